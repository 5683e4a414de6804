package ca.syberia.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/** This is a wrapper class around a RandomAccessFile.
 */
public class SimpleRandomAccess
        extends RandomAccessFile
	implements RandomAccessIF
{

  /** Creates a random access file stream to read from, and optionally
   *  to write to, the file specified by the File argument.
   *  @param file the file object.
   *  @param mode the access mode, as described in RandomAccessFile.
   *  @exception FileNotFoundException if the file object represents
   *  a non-existent file and write access is specified, if the file
   * object represents a directory, or if an error occurs.
   */
  public  SimpleRandomAccess (File file, String mode)
    throws FileNotFoundException
  {
    super(file,mode);
  }

  /** Creates a random access file stream to read from, and optionally
   *  to write to, a file with the specified name.
   *  @param name the name of the file.
   *  @param mode the access mode, as described in RandomAccessFile.
   *  @exception FileNotFoundException if the named file does not exist and
   *  write access is requested, or if the file object represents a directory.
   */
  public SimpleRandomAccess (String name, String mode)
    throws FileNotFoundException
  {
    super(name,mode);
  }

  public void flush ()
    throws IOException
  {
  }
  
  public long getPointer()
    throws IOException
  {
    return(super.getFilePointer());
  }
  
  public long getSize()
    throws IOException
  {
    return(super.length());
  }

}
