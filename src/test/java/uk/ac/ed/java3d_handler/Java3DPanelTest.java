/*
 * Shows a panel holding one lit, selectable cube and checks what reaches the screen, a saved image
 * file and a printed PDF. save runs the model's saveCanvas on its own thread so this thread stays
 * free to find the file chooser it opens, check the chooser's filters and approve a file in the
 * JUnit temporary folder. The print test needs a print service that writes PDF files into a PDF
 * folder in the user's home directory, and the pdftoppm command on the path.
 */
package uk.ac.ed.java3d_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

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
        JFileChooser chooser = (JFileChooser) Shown.findOpen(JFileChooser.class::isInstance);
        // The chooser must offer exactly All Files, JPEG and PNG filters, in that order.
        assertEquals("All Files JPEG file PNG file", Arrays.stream(chooser.getChoosableFileFilters())
                     .map(FileFilter::getDescription).collect(Collectors.joining(" ")));
        // The chooser is set and approved on the Swing event thread, as Swing components require.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Waits at most ten seconds for the save to finish before the caller checks its result.
        saving.join(10000);
        return file;
    }

    @Test
    public void fogTintsTheShapesTowardsTheBackgroundWithoutHidingThem() throws Exception {
        Color clear = Shown.pixel(panel, 200, 145);
        // The panel is built straight from the 500.0 value and set up through its own calls rather
        // than through a handler.
        Java3DPanel foggy = new Java3DPanel(500.0);
        foggy.enableLight();
        foggy.enableFog();
        foggy.makeLive();
        foggy.addSelectableGeometry(Shown.cube("cube"));
        Shown.show(foggy);
        Color fogged = Shown.pixel(foggy, 200, 145);
        Color background = Java3DHandler.COLOUR_DEFAULT_BACKGROUND.get();
        // Fog must pull the cube's red channel towards the background's by more than 3 levels
        // while staying more than 3 below it, so the cube is tinted but still visible.
        assertTrue(clear + " " + fogged, fogged.getRed() > clear.getRed() + 3
                   && fogged.getRed() < background.getRed() - 3);
    }

    @Test
    public void saveWritesTheCanvasPicture() throws Exception {
        BufferedImage image = ImageIO.read(save("shot.png"));

        // The saved image matches the canvas size, its corner pixel is within 3 levels of the
        // background in each channel, and its centre pixel differs from the corner, so the cube
        // was captured.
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
        // A name with no extension gives no format to write, so an error naming the file is
        // printed and nothing is created.
        assertTrue(out.toString(), out.toString().contains("ERROR: Cannot write file shot"));
        assertFalse(file.exists());
    }

    @Test
    public void printSendsTheCanvasPictureToThePrinter() throws Exception {
        File printed = new File(System.getProperty("user.home"), "PDF");
        File[] before = printed.listFiles();
        // The count of PDFs already present lets the wait below notice the new one.
        int count = before == null ? 0 : before.length;
        Thread printing = new Thread(() -> panel.getModel().printCanvas());
        printing.start();
        JButton print = (JButton) Shown.findOpen(c -> c instanceof JButton && "Print".equals(((JButton) c).getText()));
        // The print dialog's button is clicked on the Swing event thread while printCanvas waits
        // on its own thread.
        SwingUtilities.invokeAndWait(print::doClick);
        printing.join(10000);
        Shown.waitFor(() -> printed.listFiles() != null && printed.listFiles().length > count);
        File pdf = null;
        for (File file : printed.listFiles()) {
            // The newest file by modification time is taken as this test's PDF.
            pdf = pdf == null || file.lastModified() > pdf.lastModified() ? file : pdf;
        }
        Path written = pdf.toPath();
        // the printer writes the file a while after it appears
        Shown.waitFor(() -> {
            try {
                return new String(Files.readAllBytes(written)).trim().endsWith("%%EOF");
            } catch (IOException ex) {
                return false;
            }
        });
        // The empty file serves as the output prefix: with -singlefile pdftoppm writes only the
        // first page, at 20 dpi, to the prefix plus ".png".
        File page = folder.newFile("page");
        Process to_png = new ProcessBuilder("pdftoppm", "-png", "-r", "20", "-singlefile",
                                            pdf.getPath(), page.getPath()).inheritIO().start();
        assertEquals(0, to_png.waitFor());
        BufferedImage image = ImageIO.read(new File(page.getPath() + ".png"));
        Color background = Java3DHandler.COLOUR_DEFAULT_BACKGROUND.get();
        int background_pixels = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                Color pixel = new Color(image.getRGB(x, y));
                // A pixel counts as background when each channel lies within 12 levels of the
                // background colour.
                if (Math.abs(pixel.getRed() - background.getRed()) < 12
                    && Math.abs(pixel.getGreen() - background.getGreen()) < 12
                    && Math.abs(pixel.getBlue() - background.getBlue()) < 12) {
                    background_pixels++;
                }
            }
        }
        // Background must cover more than a fifth of the page, so the canvas picture, not a blank
        // page, was printed.
        assertTrue("the picture's background fills a fifth of the page",
                   background_pixels > image.getWidth() * image.getHeight() / 5);
        pdf.delete();
    }
}
