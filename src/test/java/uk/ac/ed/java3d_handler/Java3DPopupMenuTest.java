/*
 * Checks which items Java3DPopupMenu builds from a model's allowances and that choosing them acts
 * on the owning panel only. items flattens a new menu into text: each JMenuItem's trimmed label
 * followed by a comma, and every other component, such as a separator, as "|". The fields give
 * each test a handler, a panel on it and that panel's model, and Shown.close runs after each test.
 */
package uk.ac.ed.java3d_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;

import javax.media.j3d.Transform3D;
import javax.media.j3d.View;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;

public class Java3DPopupMenuTest {

    Java3DHandler handler = new Java3DHandler(500.0);

    Java3DPanel panel = new Java3DPanel(handler);

    Java3DModel model = panel.getModel();

    @After
    public void close() {
        Shown.close();
    }

    String items() {
        String items = "";
        for (Component item : new Java3DPopupMenu(model).getComponents()) {
            items += item instanceof JMenuItem ? ((JMenuItem) item).getText().trim() + "," : "|";
        }
        return items;
    }

    @Test
    public void menuHoldsWhatTheModelAllows() {
        // A new model allows nothing, so the menu is empty.
        assertEquals("", items());
        // Entry allowance - 1 lists the view items for allowances 1 to 9; Reset appears whenever
        // any view change is allowed.
        String[] view_items = { "Move,Rotate,Zoom,Reset,", "Move,Reset,", "Rotate,Reset,", "Zoom,Reset,",
                                "Move,Rotate,Reset,", "Move,Zoom,Reset,", "Rotate,Zoom,Reset,",
                                "Rotate,Reset,", "Rotate,Zoom,Reset," };
        for (int allowance = 1; allowance <= 9; allowance++) {
            model.allowViewTransformation(allowance);
            assertEquals(view_items[allowance - 1], items());
        }
        model.allowViewTransformation(Java3DModel.NOT_ALLOWED);
        model.allowSelection(Java3DModel.ALLOWED);
        String[] selected_items = { "Move selected,Rotate selected,Scale selected,", "Move selected,",
                                    "Rotate selected,", "Scale selected,", "Move selected,Rotate selected,",
                                    "Move selected,Scale selected,", "Rotate selected,Scale selected," };
        for (int allowance = 1; allowance <= 7; allowance++) {
            model.allowTransformation(allowance);
            // With selection allowed the menu opens with Select and a separator, followed by the
            // selected-object items the transformation allowance permits.
            assertEquals("Select,|" + selected_items[allowance - 1], items());
        }
        model.alllowViewPositionSwitching(Java3DModel.ALLOWED);
        model.alllowViewProjectionSwitching(Java3DModel.ALLOWED);
        model.allowPrinting(true);
        model.allowSaving(true);
        model.setDefaultViewPosition(Java3DPanel.LEFT_VIEW);
        // Allowance 7 from the loop above still holds, so only Rotate and Scale selected remain;
        // positions, projections, printing and saving each add a group after a separator.
        assertEquals("Select,|Rotate selected,Scale selected,|Top,Bottom,Front,Back,Left,Right,|"
                     + "Parallel,Perspective,|Print Image...,|Save Image...,", items());
        Java3DPopupMenu menu = new Java3DPopupMenu(model);
        assertTrue(menu.position_menu_items[Java3DPanel.LEFT_VIEW].isSelected());
        // The menu marks the chosen default position and the projection in use, here perspective.
        assertTrue(menu.projection_menu_items[Java3DPanel.PERSPECTIVE_PROJECTION].isSelected());
    }

    @Test
    public void rightClickShowsTheMenuWhoseItemsActOnThisPanelOnly() throws Exception {
        // A second panel on the same handler gives a model whose mode and default position must
        // stay untouched by this panel's menu.
        Java3DModel other = new Java3DPanel(handler).getModel();
        handler.makeLive();
        model.allowViewTransformation(Java3DModel.ALLOWED);
        model.alllowViewPositionSwitching(Java3DModel.ALLOWED);
        model.alllowViewProjectionSwitching(Java3DModel.ALLOWED);
        Shown.show(panel);

        Shown.click(panel, InputEvent.BUTTON3_DOWN_MASK);
        Java3DPopupMenu menu = panel.popup_menu;
        assertTrue(menu.isShowing());

        menu.mode_menu_items[Java3DModel.VIEW_ZOOM].doClick();
        assertEquals(Java3DModel.VIEW_ZOOM, model.getMode());
        assertEquals(Java3DModel.SELECT, other.getMode());

        menu.position_menu_items[Java3DPanel.TOP_VIEW].doClick();
        assertEquals(Java3DPanel.TOP_VIEW, model.getDefaultViewPosition());
        // Choosing Top stores it as the default position and sets the view to the handler's
        // default transform for the top view.
        assertEquals(handler.getDefaultTransform(Java3DPanel.TOP_VIEW), panel.getViewTransform(new Transform3D()));
        menu.projection_menu_items[Java3DPanel.PARALLEL_PROJECTION].doClick();
        assertEquals(View.PARALLEL_PROJECTION, panel.getView().getProjectionPolicy());
        // Choosing Parallel switches the View's projection policy and sets the screen scale to
        // exactly the handler's default parallel scale.
        assertEquals(handler.getDefaultParallelScale(), panel.getView().getScreenScale(), 0);

        panel.setViewTransform(new Transform3D());
        // After the view is set to identity, Reset returns it to the chosen default position, top,
        // while the other panel keeps FRONT_VIEW.
        menu.reset_menu_item.doClick();
        assertEquals(handler.getDefaultTransform(Java3DPanel.TOP_VIEW), panel.getViewTransform(new Transform3D()));
        assertEquals(Java3DPanel.FRONT_VIEW, other.getDefaultViewPosition());
    }
}
