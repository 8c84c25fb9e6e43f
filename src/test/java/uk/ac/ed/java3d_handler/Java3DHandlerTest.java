/*
 * Exercises Java3DHandler without a window: adding, selecting, colouring and removing geometry by
 * key, refusing null or already-live geometry, picking with the selected appearance override, and
 * the lights, fog and static shape builders. Each test starts from a new handler made live in the
 * @Before method; lightsFogAndShapes builds a second handler that is not made live and counts its
 * root's children.
 */
package uk.ac.ed.java3d_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ExponentialFog;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Light;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import org.junit.Before;
import org.junit.Test;

import com.sun.j3d.utils.geometry.Box;

public class Java3DHandlerTest {

    Java3DHandler handler;

    @Before
    public void makeLive() {
        handler = new Java3DHandler(500.0);
        handler.makeLive();
    }

    @Test
    public void geometryIsAddedGotSelectedColouredAndRemovedByItsKey() {
        List<Java3DHandler.SelectionEvent> events = new ArrayList<>();
        handler.addSelectionListener(events::add);
        BranchGroup cube = Shown.cube("cube");
        handler.addSelectableGeometry(cube);
        // Selecting by key fires an event naming the cube; selecting null then fires one with no
        // selected object and the cube as the deselected one.
        handler.selectGeometry("cube");
        assertSame(cube, handler.selected_geometry);
        assertEquals("cube", events.get(0).getSelectedObject());
        handler.selectGeometry((BranchGroup) null);
        assertNull(events.get(1).getSelectedObject());
        assertEquals("cube", events.get(1).getDeselectedObject());

        BranchGroup part = Shown.cube("part");
        // part goes under the cube's transform group, and each branch group stays found by its own
        // key.
        handler.addGeometry(part, "cube");
        assertSame(cube, handler.getGeometry("cube"));
        assertSame(part, handler.getGeometry("part"));
        assertSame("added under the object's transform group",
                   handler.getTransformGroup("cube"), part.getParent());

        Box box = (Box) handler.getTransformGroup("cube").getChild(0);
        // The face's Appearance is fetched before setColour, so the check sees the change through
        // the appearance the face already had.
        Appearance appearance = box.getShape(Box.FRONT).getAppearance();
        handler.setColour("cube", Java3DColours.COLOUR_RED);
        Color3f colour = new Color3f();
        appearance.getMaterial().getAmbientColor(colour);
        assertEquals(Java3DColours.COLOUR_RED, colour);

        // Removing the cube's key also drops geometry added under it and detaches the cube, which
        // is then no longer live.
        handler.removeGeometry("cube");
        assertNull(handler.getGeometry("cube"));
        assertNull("its parts go with it", handler.getGeometry("part"));
        assertFalse(cube.isLive());
    }

    @Test
    public void nullAndLiveGeometryIsRefused() {
        BranchGroup live = Shown.cube("live");
        // live is added first so it is already live for the calls below that pass it again; the
        // calls given Shown.cube("new") are refused for their null argument.
        handler.addGeometry(live);
        Runnable[] refused = {
            () -> handler.addGeometry((Shape3D) null),
            () -> handler.addGeometry((BranchGroup) null),
            () -> handler.addGeometry(live),
            () -> handler.addGeometry(live, "live"),
            () -> handler.addGeometry(Shown.cube("new"), null),
            () -> handler.addSelectableGeometry(null),
            () -> handler.addSelectableGeometry(live),
            () -> handler.addSelectableGeometry(live, "live"),
            () -> handler.addSelectableGeometry(Shown.cube("new"), null),
            () -> handler.setSelectedAppearance(null),
            () -> handler.setSelectedAppearance(Shown.cube("new"), null),
        };
        // Each call must throw Java3DHandlerException; the AssertionError from fail is not one, so
        // it passes the catch and ends the test naming the call's index.
        for (int i = 0; i < refused.length; i++) {
            try {
                refused[i].run();
                fail("call " + i + " was not refused");
            } catch (Java3DHandler.Java3DHandlerException expected) {
            }
        }
    }

    @Test
    public void pickTogglesTheSelectionAndSelectedAppearanceOverrides() {
        BranchGroup cube = Shown.cube("cube");
        Appearance selected = new Appearance();
        // The selected appearance is registered before the cube is added, and
        // getSelectedAppearance returns that same object.
        handler.setSelectedAppearance(cube, selected);
        assertSame(selected, handler.getSelectedAppearance(cube));
        handler.addSelectableGeometry(cube);
        BranchGroup other = Shown.cube("other");
        handler.addSelectableGeometry(other);
        Shape3D face = ((Box) handler.getTransformGroup("cube").getChild(0)).getShape(Box.FRONT);

        // Picking empty space with nothing selected must leave nothing selected.
        handler.pick(null);
        assertNull("empty space picked with nothing selected", handler.selected_geometry);
        handler.pick(cube);
        assertSame(cube, handler.selected_geometry);
        // Selecting the cube turns on the appearance override of its faces.
        assertTrue(face.getAppearanceOverrideEnable());
        handler.pick(other);
        assertSame(other, handler.selected_geometry);
        // Picking the other cube moves the selection and turns the first cube's override off.
        assertFalse(face.getAppearanceOverrideEnable());
        // Picking the selected object again deselects it.
        handler.pick(other);
        assertNull(handler.selected_geometry);
    }

    @Test
    public void lightsFogAndShapes() {
        Java3DHandler lit = new Java3DHandler(500.0);
        lit.enableLight();
        lit.enableFog();
        int lights = 0;
        int fogs = 0;
        for (int i = 0; i < lit.root_branch_group.numChildren(); i++) {
            Node child = lit.root_branch_group.getChild(i);
            lights += child instanceof Light ? 1 : 0;
            fogs += child instanceof ExponentialFog ? 1 : 0;
        }
        // Six lights and one exponential fog are direct children of the root branch group.
        assertEquals(6, lights);
        assertEquals(1, fogs);

        GeometryArray axes = (GeometryArray) Java3DHandler.renderAxes(10).getGeometry();
        Point3d end = new Point3d();
        axes.getCoordinate(5, end);
        // With size 10, vertex 5 of the axes is (0, 0, -5), half the size along negative z.
        assertEquals(new Point3d(0, 0, -5), end);
        // The grid for size 10 has 12 × 48 = 576 vertices and the planes 4 × 4 × 3 × 4 = 192, the
        // second-last of which is (5, 0, 5).
        assertEquals(12 * 48, ((GeometryArray) Java3DHandler.renderGrid(10).getGeometry()).getVertexCount());
        GeometryArray planes = (GeometryArray) Java3DHandler.renderPlanes(10).getGeometry();
        assertEquals(4 * 4 * 3 * 4, planes.getVertexCount());
        planes.getCoordinate(planes.getVertexCount() - 2, end);
        assertEquals(new Point3d(5, 0, 5), end);
    }
}
