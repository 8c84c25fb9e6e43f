/*
 * Gives the UI tests a shared Robot and small helpers around it. show must run first, since it
 * creates the robot that settle, click, drag and pixel all use. Each robot action ends in settle,
 * so the next assertion sees what was rendered. cube builds a pickable test object, and find and
 * findOpen locate Swing components in the open windows by predicate.
 */
package uk.ac.ed.java3d_handler;

import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;

import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Primitive;

/**
 * Test helper: shows panels in a frame on the test display, drives them with a
 * robot as a user would and waits for Java 3D to answer.
 */
class Shown {

    /**
     * Replaced on each show and null until the first one, so settle, click, drag and pixel throw a
     * NullPointerException if called before show.
     */
    static Robot robot;

    /** shows the panel in a 400x300 frame and gives its canvas the focus */
    static void show(final Java3DPanel panel) throws Exception {
        robot = new Robot();
        JFrame frame = new JFrame("test");
        frame.add(panel);
        frame.setSize(400, 300);
        frame.setVisible(true);
        // A frame number above zero means the view has drawn at least once, so the canvas is on
        // screen before it takes the focus.
        waitFor(() -> panel.getView().getFrameNumber() > 0);
        panel.getCanvas().requestFocus();
        // Returns only after the panel's behaviour is enabled, so robot input sent afterwards can
        // reach it.
        waitFor(() -> panel.behaviour.getEnable());
        settle();
    }

    static void close() {
        // Disposes every window, including frames from earlier show calls and any dialogs the
        // tests opened.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times at 50 ms, so a condition gets about 20 seconds before the test
        // fails. A condition that is already true returns without sleeping.
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** lets the behaviour and the renderer work through what was sent */
    static void settle() throws InterruptedException {
        robot.waitForIdle();
        // waitForIdle only drains the AWT event queue, so the fixed sleep gives the Java 3D
        // threads time to act as well.
        Thread.sleep(400);
    }

    static Point centre(Java3DPanel panel) {
        Point location = panel.getCanvas().getLocationOnScreen();
        // Screen coordinates of the canvas middle. For example, a 380x240 canvas at (10, 30) gives
        // (200, 150), and integer halving rounds odd sizes down.
        return new Point(location.x + panel.getCanvas().getWidth() / 2,
                         location.y + panel.getCanvas().getHeight() / 2);
    }

    static void click(Java3DPanel panel, int button) throws InterruptedException {
        Point centre = centre(panel);
        robot.mouseMove(centre.x, centre.y);
        // button is an InputEvent mask such as BUTTON1_DOWN_MASK, as Robot.mousePress expects.
        robot.mousePress(button);
        robot.mouseRelease(button);
        settle();
    }

    /** drags with the first button from the centre of the canvas by (dx, dy) */
    static void drag(Java3DPanel panel, int dx, int dy) throws InterruptedException {
        Point centre = centre(panel);
        robot.mouseMove(centre.x, centre.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        settle();
        // Moving through the halfway point, with a settle between moves, gives the behaviour
        // separate drag steps instead of one jump. Integer halving makes a dx of 41 stop at 20
        // first.
        robot.mouseMove(centre.x + dx / 2, centre.y + dy / 2);
        settle();
        robot.mouseMove(centre.x + dx, centre.y + dy);
        settle();
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        settle();
    }

    static Color pixel(Java3DPanel panel, int x, int y) {
        Point location = panel.getCanvas().getLocationOnScreen();
        // x and y are relative to the top-left corner of the canvas and are shifted to screen
        // coordinates for the robot.
        return robot.getPixelColor(location.x + x, location.y + y);
    }

    /** a selectable blue cube of half size 5 at the origin, under its own transform group */
    static BranchGroup cube(String key) {
        BranchGroup branch_group = new BranchGroup();
        // Pick reporting lets a pick path report this branch group. The user data holds the key
        // string, and the toolbar test selects a cube built with "cube" by calling
        // selectGeometry("cube").
        branch_group.setCapability(BranchGroup.ENABLE_PICK_REPORTING);
        branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        branch_group.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        branch_group.setCapability(BranchGroup.ALLOW_DETACH);
        branch_group.setUserData(key);
        TransformGroup transform_group = new TransformGroup();
        transform_group.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
        transform_group.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);
        // Transform read and write allow the transform to be read and changed after the scene is
        // live.
        transform_group.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        transform_group.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        branch_group.addChild(transform_group);
        Appearance appearance = new Appearance();
        // Material read and write let the cube's colour be changed while live.
        appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
        appearance.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
        appearance.setMaterial(Java3DColours.generateMaterial(Java3DColours.COLOUR_BLUE));
        // Geometry picking lets picks read the box's geometry, and appearance modify lets its
        // appearance be changed once live.
        transform_group.addChild(new Box(5f, 5f, 5f, Primitive.GENERATE_NORMALS
                                         | Primitive.ENABLE_GEOMETRY_PICKING
                                         | Primitive.ENABLE_APPEARANCE_MODIFY, appearance));
        return branch_group;
    }

    static Component find(Container container, Predicate<Component> wanted) {
        // Searches depth first, testing each component before its children, and returns the first
        // match. It returns null if nothing in the tree matches.
        for (Component component : container.getComponents()) {
            if (wanted.test(component)) {
                return component;
            }
            if (component instanceof Container) {
                Component found = find((Container) component, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the component of an open window that the test wants, once one shows */
    static Component findOpen(Predicate<Component> wanted) throws InterruptedException {
        // A one-element array holds the result, because the lambda can only capture effectively
        // final locals.
        Component[] found = new Component[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // Hidden windows are skipped, and once a match is found later windows are not
                // searched. If nothing matching shows within the waitFor limit, the test fails
                // instead of returning null.
                if (window.isShowing() && found[0] == null) {
                    found[0] = find(window, wanted);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
