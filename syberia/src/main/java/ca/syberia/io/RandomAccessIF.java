package ca.syberia.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Random access to a store of bytes that can be read and written with
 *  the DataInput and DataOutput methods at a movable pointer.
 */
public interface RandomAccessIF
	extends DataInput, DataOutput
{
  /** Reads up to len bytes into b at off.
   *  @return the number of bytes read, or -1 at the end of the store.
   */
  public int read (byte[] b, int off, int len)
    throws IOException;

  public void close ()
    throws IOException;

  /** Writes out any changes still held in memory. */
  public void flush ()
    throws IOException;

  /** @return the position of the next read or write. */
  public long getPointer ()
    throws IOException;

  /** @return the size of the store in bytes. */
  public long getSize ()
    throws IOException;

  /** Moves the pointer to pos. */
  public void seek (long pos)
    throws IOException;

  public void setLength (long newLength)
    throws IOException;
}
