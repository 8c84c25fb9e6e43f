/*
 * Checks through JUnit that one toolbar drives every panel built on the same handler. Each mode
 * button sets that mode on both models and the matching cursor, the reset button returns each view
 * to its own default, and the selected-object buttons follow the handler's selection.
 */
package uk.ac.ed.java3d_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.swing.AbstractButton;

import org.junit.Test;

public class Java3DToolbarTest {

    /**
     * Shared by both panels and the toolbar. JUnit builds these fields again for each test method,
     * so one test's modes or selection never carry into another.
     */
    Java3DHandler handler = new Java3DHandler(500.0);

    Java3DPanel one = new Java3DPanel(handler);

    Java3DPanel two = new Java3DPanel(handler);

    Java3DToolbar toolbar = new Java3DToolbar(handler);

    @Test
    public void buttonsSetTheModeAndCursorOfEveryModelAndResetEveryView() {
        // The array order has to match the mode numbers, because the loop expects the button at
        // index i to set mode i: move is 0 and select scale is 6.
        AbstractButton[] mode_buttons = { toolbar.move_button, toolbar.zoom_button, toolbar.rotate_button,
                                          toolbar.select_button, toolbar.select_move_button,
                                          toolbar.select_rotate_button, toolbar.select_scale_button };
        for (int mode = 0; mode < mode_buttons.length; mode++) {
            mode_buttons[mode].doClick();
            assertEquals(mode, one.getModel().getMode());
            assertEquals(mode, two.getModel().getMode());
            assertSame(two.mode_cursors[mode], two.getCursor());
        }
        // Without distinct cursor objects, the assertSame above could not tell the modes apart.
        assertNotSame(two.mode_cursors[0], two.mode_cursors[1]);

        Transform3D moved = new Transform3D();
        moved.setTranslation(new javax.vecmath.Vector3d(1, 2, 3));
        one.setViewTransform(moved);
        // Panel one keeps the front default that the first assertion after the reset expects.
        // Panel two gets the top default, so reset must restore each panel's own default rather
        // than one shared view.
        two.getModel().setDefaultViewPosition(Java3DPanel.TOP_VIEW);
        two.setViewTransform(moved);
        toolbar.reset_button.doClick();
        assertEquals(handler.getDefaultTransform(Java3DPanel.FRONT_VIEW), one.getViewTransform(new Transform3D()));
        assertEquals(handler.getDefaultTransform(Java3DPanel.TOP_VIEW), two.getViewTransform(new Transform3D()));
    }

    @Test
    public void selectedObjectButtonsAreEnabledOnlyWhileSomethingIsSelected() {
        BranchGroup cube = Shown.cube("cube");
        handler.addSelectableGeometry(cube);
        handler.makeLive();
        AbstractButton[] selected_buttons = { toolbar.select_move_button, toolbar.select_rotate_button,
                                              toolbar.select_scale_button };

        handler.pick(cube);
        for (AbstractButton button : selected_buttons) {
            assertTrue(button.isEnabled());
        }
        // A second pick of the already selected cube turns the selection off, so the buttons go
        // back to disabled.
        handler.pick(cube);
        for (AbstractButton button : selected_buttons) {
            assertFalse(button.isEnabled());
        }
        // Selecting by the key string the cube was built with re-enables them without a pick.
        handler.selectGeometry("cube");
        for (AbstractButton button : selected_buttons) {
            assertTrue(button.isEnabled());
        }
    }
}
