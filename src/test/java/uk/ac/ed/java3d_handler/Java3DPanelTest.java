package uk.ac.ed.java3d_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Java3DPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Java3DPanel panel;

    @Before
    public void showCube() throws Exception {
        Java3DHandler handler = new Java3DHandler(500.0);
        panel = new Java3DPanel(handler);
        handler.enableLight();
        handler.makeLive();
        handler.addSelectableGeometry(Shown.cube("cube"));
        Shown.show(panel);
    }

    @After
    public void close() {
        Shown.close();
    }

    /** asks the model to save, and answers the file chooser with the file name */
    File save(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        Thread saving = new Thread(() -> panel.getModel().saveCanvas());
        saving.start();
        JFileChooser chooser = Shown.findOpen(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        saving.join(10000);
        return file;
    }

    @Test
    public void saveWritesTheCanvasPicture() throws Exception {
        BufferedImage image = ImageIO.read(save("shot.png"));

        assertEquals(panel.getCanvas().getWidth(), image.getWidth());
        assertEquals(panel.getCanvas().getHeight(), image.getHeight());
        Color corner = new Color(image.getRGB(5, 5));
        Color background = Java3DHandler.COLOUR_DEFAULT_BACKGROUND.get();
        assertEquals(background.getRed(), corner.getRed(), 3);
        assertEquals(background.getGreen(), corner.getGreen(), 3);
        assertEquals(background.getBlue(), corner.getBlue(), 3);
        assertNotEquals(corner, new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2)));
    }

    @Test
    public void saveWithoutAnExtensionSaysItCannotWrite() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        File file;
        try {
            file = save("shot");
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString(), out.toString().contains("ERROR: Cannot write file shot"));
        assertFalse(file.exists());
    }
}
