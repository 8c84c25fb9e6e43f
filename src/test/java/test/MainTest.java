/*
 * Runs the program's entry point with standard output captured, then finds the resulting Main
 * frame among the open AWT frames and checks its title, its three tab titles and the components
 * each tab holds. The helper all walks a Swing container tree collecting components of one type,
 * and cubeColour reads back the colour a panel's cube is drawn in. The frame is disposed in a
 * finally block so a failed assertion does not leave its window open.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;

import org.junit.Test;

import com.sun.j3d.utils.geometry.Box;

import uk.ac.ed.java3d_handler.Java3DColours;
import uk.ac.ed.java3d_handler.Java3DHandler;
import uk.ac.ed.java3d_handler.Java3DPanel;
import uk.ac.ed.java3d_handler.Java3DToolbar;

public class MainTest {

    /**
     * Adds to found each descendant of container that is an instance of type, recursing only into
     * containers that do not match, and returns found; a matching component is not searched
     * inside, so matches nested in matches are not counted.
     */
    static <T> List<T> all(Container container, Class<T> type, List<T> found) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            } else if (component instanceof Container) {
                all((Container) component, type, found);
            }
        }
        return found;
    }

    /**
     * Child 0 of the "cube" transform group is cast to Box, and the ambient colour of its front
     * face's material is copied into a fresh Color3f for comparison.
     */
    static Color3f cubeColour(Java3DPanel panel) {
        TransformGroup transform_group = panel.getTransformGroup("cube");
        Color3f colour = new Color3f();
        ((Box) transform_group.getChild(0)).getShape(Box.FRONT).getAppearance().getMaterial().getAmbientColor(colour);
        return colour;
    }

    @Test
    public void startsTheFrameWithThreeTabsOfPanels() {
        // Standard output is swapped for an in-memory stream so the "done" message can be checked;
        // the finally restores it even if main throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString().contains("done"));
        Main main = null;
        // If more than one Main frame is open, the last one listed is the one checked.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof Main) {
                main = (Main) frame;
            }
        }
        try {
            assertEquals("Java3d Test", main.getTitle());
            assertEquals(3, main.tabbedPane.getTabCount());
            assertEquals("One", main.tabbedPane.getTitleAt(0));
            assertEquals("Two", main.tabbedPane.getTitleAt(1));
            assertEquals("Three", main.tabbedPane.getTitleAt(2));

            // The first tab must hold one toolbar and six 3D panels that all share one handler,
            // which holds six models, as many as there are panels.
            assertEquals(1, all(main.panels[0], Java3DToolbar.class, new ArrayList<>()).size());
            List<Java3DPanel> panels = all(main.panels[0], Java3DPanel.class, new ArrayList<>());
            assertEquals(6, panels.size());
            Java3DHandler handler = panels.get(0).getHandler();
            for (Java3DPanel panel : panels) {
                assertSame(handler, panel.getHandler());
            }
            assertEquals(6, handler.getModels().length);
            assertEquals(Java3DColours.COLOUR_RED, cubeColour(panels.get(0)));

            Java3DPanel two = all(main.panels[1], Java3DPanel.class, new ArrayList<>()).get(0);
            assertEquals(Java3DColours.COLOUR_DARK_BLUE, cubeColour(two));
            assertEquals(1, all(main.panels[2], Java3DPanel.class, new ArrayList<>()).size());
        } finally {
            main.dispose();
        }
    }
}
