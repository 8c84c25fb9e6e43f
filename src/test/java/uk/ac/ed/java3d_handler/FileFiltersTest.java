/*
 * Checks the JPEG, PNG and GIF filters against parallel arrays indexed alike: each filter must
 * accept the temporary directory and the space-separated names in its accepted entry, in either
 * letter case, refuse those in its refused entry, and report its own description.
 */
package uk.ac.ed.java3d_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.junit.Test;

public class FileFiltersTest {

    @Test
    public void eachFilterAcceptsDirectoriesAndItsOwnExtensionsOnly() {
        FileFilter[] filters = { new JPEGFileFilter(), new PNGFileFilter(), new GIFFileFilter() };
        String[] accepted = { "a.jpg b.JPEG", "shot.png c.d.PNG", "e.gif" };
        // Refused names cover another type's extension, a bare name equal to the extension, a name
        // whose only dot is its first character, a name ending in a dot, and a second extension
        // after the right one.
        String[] refused = { "a.png jpg .jpg a.jpg.txt", "a.jpg png .png a.", "a.png gif" };
        String[] descriptions = { "JPEG file", "PNG file", "GIF file" };
        for (int i = 0; i < filters.length; i++) {
            assertTrue(filters[i].accept(new File(System.getProperty("java.io.tmpdir"))));
            for (String name : accepted[i].split(" ")) {
                assertTrue(name, filters[i].accept(new File(name)));
            }
            for (String name : refused[i].split(" ")) {
                assertFalse(name, filters[i].accept(new File(name)));
            }
            assertEquals(descriptions[i], filters[i].getDescription());
        }
    }
}
