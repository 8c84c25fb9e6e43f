/*
 * Drives the input behaviour of a Java3DPanel showing one selectable cube and checks how drags,
 * key presses and clicks change the view transform, the cube's transform and the selection under
 * each mode and allowance of the panel's model. Each test starts from a new handler and panel, lit
 * and made live, holding a cube that was given a selected appearance before being added as
 * selectable. Some tests send real input through Shown's robot and wait with Shown.settle; others
 * call panel.behaviour.mouseDragged directly with pixel deltas, so no window timing is involved.
 * The helpers read back the view transform, a transform's translation and the cube's transform.
 */
package uk.ac.ed.java3d_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class Java3DBehaviorTest {

    Java3DHandler handler;
    Java3DPanel panel;
    Java3DModel model;
    BranchGroup cube;

    @Before
    public void showCube() throws Exception {
        handler = new Java3DHandler(500.0);
        panel = new Java3DPanel(handler);
        model = panel.getModel();
        handler.enableLight();
        handler.makeLive();
        cube = Shown.cube("cube");
        handler.setSelectedAppearance(cube);
        handler.addSelectableGeometry(cube);
        Shown.show(panel);
    }

    @After
    public void close() {
        Shown.close();
    }

    /**
     * Each call passes a new Transform3D, so a snapshot taken before an action stays independent
     * of one taken after it.
     */
    Transform3D view() {
        return panel.getViewTransform(new Transform3D());
    }

    Vector3d position(Transform3D transform) {
        Vector3d position = new Vector3d();
        transform.get(position);
        return position;
    }

    Transform3D cubeTransform() {
        Transform3D transform = new Transform3D();
        handler.getTransformGroup("cube").getTransform(transform);
        return transform;
    }

    @Test
    public void dragMovesTheViewInMoveMode() throws Exception {
        model.allowViewTransformation(Java3DModel.ALLOWED);
        model.setMode(Java3DModel.VIEW_MOVE);

        Shown.drag(panel, 20, -10);

        Vector3d position = position(view());
        // The view's x moves by minus the horizontal drag times the view move factor and its y by
        // the second drag argument times it, so a drag of (20, -10) puts the view at (-20f, -10f).
        assertEquals(-20 * handler.getViewMoveFactor(), position.x, 1e-9);
        assertEquals(-10 * handler.getViewMoveFactor(), position.y, 1e-9);
    }

    @Test
    public void arrowKeysShiftTheViewInMoveModeButNotInSelectMode() throws Exception {
        model.allowViewTransformation(Java3DModel.ALLOWED);
        model.setMode(Java3DModel.VIEW_MOVE);

        Shown.robot.keyPress(KeyEvent.VK_RIGHT);
        Shown.robot.keyRelease(KeyEvent.VK_RIGHT);
        Shown.settle();
        // One right-arrow press in VIEW_MOVE shifts the view x by minus one move factor, the same
        // as a one-pixel drag to the right would by the rule above.
        assertEquals(-handler.getViewMoveFactor(), position(view()).x, 1e-12);

        model.setMode(Java3DModel.SELECT);
        // In SELECT mode the up arrow must leave the view exactly as this snapshot has it.
        Transform3D moved = view();
        Shown.robot.keyPress(KeyEvent.VK_UP);
        Shown.robot.keyRelease(KeyEvent.VK_UP);
        Shown.settle();
        assertEquals(moved, view());
    }

    @Test
    public void clickSelectsAndClickAgainDeselectsWhereSelectionIsAllowed() throws Exception {
        final List<Java3DHandler.SelectionEvent> events = new ArrayList<>();
        handler.addSelectionListener(events::add);
        // The colour here is recorded before any selection, so the selected appearance can be
        // detected by its change and later by its removal.
        Color unselected = Shown.pixel(panel, 200, 145);

        Shown.click(panel, InputEvent.BUTTON1_DOWN_MASK);
        // The first click comes before selection is allowed, so nothing may be selected.
        assertNull("selection not allowed", handler.selected_geometry);

        model.allowSelection(Java3DModel.ALLOWED);
        Shown.click(panel, InputEvent.BUTTON1_DOWN_MASK);
        assertSame(cube, handler.selected_geometry);
        assertEquals("cube", events.get(0).getSelectedObject());
        assertNotEquals("selected appearance shows", unselected, Shown.pixel(panel, 200, 145));

        // Clicking the already selected cube toggles it off, fires a deselection event naming it
        // and restores the recorded pixel.
        Shown.click(panel, InputEvent.BUTTON1_DOWN_MASK);
        assertNull(handler.selected_geometry);
        assertEquals("cube", events.get(1).getDeselectedObject());
        assertEquals(unselected, Shown.pixel(panel, 200, 145));
    }

    @Test
    public void eachModeActsOnlyWhereItsAllowancePermits() {
        // the allowances under which each mode (VIEW_MOVE .. SELECT_SCALE) changes something
        String[] permitted = { "1256", "14679", "135789", "", "1256", "1357", "1467" };
        // Entry m of permitted lists, as digits, the allowances 0 to 9 under which a drag in mode
        // m must change the view or the selected cube. For example permitted[0] is "1256", so mode
        // 0 changes something only under allowances 1, 2, 5 and 6, and permitted[3] is empty, so
        // mode 3 never changes anything. These sets match the menus that Java3DPopupMenuTest
        // expects for the same allowances: "135789" are exactly the allowances whose view menu
        // lists Rotate.
        handler.selectGeometry(cube);
        for (int mode = 0; mode < Java3DModel.NUMBER_OF_MODES; mode++) {
            for (int allowance = 0; allowance <= 9; allowance++) {
                // Model and cube transform are reset on every round so the previous drag's change
                // cannot make this round's comparison look changed.
                model.reset();
                handler.getTransformGroup("cube").setTransform(new Transform3D());
                // View and object allowances are set to the same value, so the one digit in
                // permitted covers both kinds of mode.
                model.allowViewTransformation(allowance);
                model.allowTransformation(allowance);
                model.setMode(mode);
                Transform3D view = view();
                Transform3D object = cubeTransform();

                panel.behaviour.mouseDragged(7, 5);

                // Counts as changed if either the view or the cube's transform differs from its
                // snapshot.
                boolean changed = !view.equals(view()) || !object.equals(cubeTransform());
                assertEquals("mode " + mode + ", allowance " + allowance,
                             permitted[mode].contains("" + allowance), changed);
            }
        }
    }

    @Test
    public void zoomMovesAlongTheViewInPerspectiveAndScalesInParallel() {
        model.allowViewTransformation(Java3DModel.ALLOWED);
        model.setMode(Java3DModel.VIEW_ZOOM);
        double distance = position(view()).z;

        panel.behaviour.mouseDragged(0, 10);
        // In perspective, zoom moves the view along z by the vertical drag times the zoom factor:
        // from distance d, a drag of 10 ends at d + 10 times the factor.
        assertEquals(distance + 10 * handler.getViewZoomFactor(), position(view()).z, 1e-9);

        model.setDefaultViewProjection(Java3DPanel.PARALLEL_PROJECTION);
        double scale = panel.getView().getScreenScale();
        panel.behaviour.mouseDragged(0, 10);
        // In parallel projection the same drag raises the inverse of the screen scale instead, so
        // a scale s becomes 1 / (1/s + 10 times the view scale factor).
        assertEquals(1.0 / (1.0 / scale + 10 * handler.getViewScaleFactor()),
                     panel.getView().getScreenScale(), 1e-12);
    }

    @Test
    public void rotateTurnsTheViewInPlaceAndOriginFocusedRotateCirclesTheOrigin() {
        model.setMode(Java3DModel.VIEW_ROTATE);
        model.allowViewTransformation(Java3DModel.ALLOWED);
        Vector3d start = position(view());

        panel.behaviour.mouseDragged(40, 0);
        // Plain view rotation keeps the eye where it was and only turns it, so the translation is
        // unchanged while the whole transform differs from default transform 0.
        assertEquals(start, position(view()));
        assertNotEquals(new Transform3D(panel.getHandler().getDefaultTransform(0)), view());

        model.reset();
        model.allowViewTransformation(Java3DModel.ORIGIN_FOCUSED_ROTATE_ONLY);
        panel.behaviour.mouseDragged(40, 30);
        Matrix3d orientation = new Matrix3d();
        view().get(orientation);
        Vector3d looking_back = new Vector3d();
        orientation.getColumn(2, looking_back);
        looking_back.scale(start.length());
        Vector3d position = position(view());
        // Under origin-focused rotation the eye stays at its starting distance from the origin and
        // faces it: the view's third rotation column, its local z axis, scaled by that distance
        // must equal the eye's position.
        assertTrue(position.epsilonEquals(looking_back, 1e-9));
        // Requires the eye to end more than one unit off the y-z plane, so the drag must have
        // swung it sideways.
        assertTrue(Math.abs(position.x) > 1);
    }

    @Test
    public void dragsMoveRotateAndScaleTheSelectedObjectAndListenersHearEach() {
        final List<Java3DHandler.TransformEvent> events = new ArrayList<>();
        handler.addTransformListener(events::add);
        model.allowTransformation(Java3DModel.ALLOWED);

        model.setMode(Java3DModel.SELECT_MOVE);
        panel.behaviour.mouseDragged(10, 0);
        // With nothing selected a SELECT_MOVE drag fires no transform event.
        assertTrue("nothing selected", events.isEmpty());

        handler.selectGeometry("cube");
        panel.behaviour.mouseDragged(10, 0);
        // A 10 pixel horizontal drag moves the cube 10 times the move factor along x.
        assertEquals(10 * handler.getMoveFactor(), position(cubeTransform()).x, 1e-9);

        model.setMode(Java3DModel.SELECT_ROTATE);
        panel.behaviour.mouseDragged(180, 0);
        Matrix3d orientation = new Matrix3d();
        cubeTransform().get(orientation);
        // m00 must be the cosine of 180 times the rotate factor in degrees, as for a turn about y
        // or z.
        assertEquals(Math.cos(Math.toRadians(180 * handler.getRotateFactor())), orientation.m00, 1e-9);

        model.setMode(Java3DModel.SELECT_SCALE);
        panel.behaviour.mouseDragged(0, 1000);
        // Scale becomes 1 plus the vertical drag times the scale factor, here 1 + 1000k.
        assertEquals(1 + 1000 * handler.getScaleFactor(), cubeTransform().getScale(), 1e-9);
        // This drag would take the scale below zero, so the scale must stay at 1 + 1000k.
        panel.behaviour.mouseDragged(0, -1000000);
        assertEquals("scale stays above zero", 1 + 1000 * handler.getScaleFactor(), cubeTransform().getScale(), 1e-9);

        // Four events come from the four drags made with the cube selected, so the drag whose
        // scale is held still notifies listeners.
        assertEquals(4, events.size());
        assertEquals(Java3DHandler.TRANSFORM_TRANSLATE, events.get(0).getType());
        assertEquals(Java3DHandler.TRANSFORM_ROTATE, events.get(1).getType());
        assertEquals(Java3DHandler.TRANSFORM_SCALE, events.get(2).getType());
        assertEquals("cube", events.get(2).getObject());
    }
}
