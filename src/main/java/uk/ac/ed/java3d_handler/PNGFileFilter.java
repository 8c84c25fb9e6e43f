package uk.ac.ed.java3d_handler;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter to accept png images
 *
 */
class PNGFileFilter extends FileFilter
{

  /**
   * the file extension
   */
  public static final String png = "png";

  /**
   * Construct
   */
  public PNGFileFilter()
  { }

  /**
   * accept files of this type
   *
   * @param file the file
   * @return true if accepted
   */
  public boolean accept( File file )
  {
    if ( file.isDirectory() )
    {
      return true;
    }

    String extension = null;
    String file_name = file.getName();
    int i = file_name.lastIndexOf( '.' );

    if ( ( i > 0 ) && (i < file_name.length() - 1 ) )
    {
      extension = file_name.substring( i + 1 ).toLowerCase();
    }

    if ( ( extension != null ) && ( extension.equals( png ) ) )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * return the requested file type
   *
   * @return the type
   */
  public String getDescription()
  {
    return new String( "PNG file" );
  }

}
