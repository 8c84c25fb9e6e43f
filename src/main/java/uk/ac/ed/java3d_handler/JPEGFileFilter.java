package uk.ac.ed.java3d_handler;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter to accept jpeg images
 *
 */
class JPEGFileFilter extends FileFilter
{

  /**
   * the first file extension
   */
  public static final String jpg = "jpg";
  /**
   * the second file extension
   */
  public static final String jpeg = "jpeg";

  /**
   * Construct
   */
  public JPEGFileFilter()
  { }

  /**
   * Accept files or directories
   *
   * @param file the file name
   * @return true if accepted, otherwise false
   */
  public boolean accept( File file )
  {
    // Directories are accepted so the chooser can still browse into them.
    if ( file.isDirectory() )
    {
      return true;
    }

    String extension = null;
    String file_name = file.getName();
    int i = file_name.lastIndexOf( '.' );

    // i > 0 rejects names that start with the dot, and the upper bound rejects a trailing dot.
    // "a.JPG" and "b.jpeg" pass, while "c.jpe" does not.
    if ( ( i > 0 ) && (i < file_name.length() - 1 ) )
    {
      extension = file_name.substring( i + 1 ).toLowerCase();
    }

    if ( ( extension != null ) &&
         ( extension.equals( jpeg ) ||
           extension.equals( jpg ) ) )
    {
      return true;
    }
    else
    {
       return false;
    }
  }

  /**
   * Return the requested file type
   *
   * @return the type
   */
  public String getDescription()
  {
    return new String( "JPEG file" );
  }

}
