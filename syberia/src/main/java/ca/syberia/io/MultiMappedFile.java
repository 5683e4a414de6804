package ca.syberia.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** One logical file kept as a chain of volume files. Each volume is a
 *  MappedRandomAccessFile whose header holds the chain id, the global
 *  offset of its first byte and whether it is the last of the chain.
 *  Positions given to this class are global; a read or write that
 *  reaches the end of a volume goes on in the next one.
 */
public class MultiMappedFile
	implements RandomAccessIF
{
  /** The volumes, ordered by start offset. */
  private MappedRandomAccessFile[] m_volumes;

  /** The chain id read from each volume's header. */
  private long[] m_chainIds;

  /** Volumes written since the last flush. */
  private boolean[] m_dirty;

  /** The global position of the next read or write. */
  private long m_pointer = 0;

  /** The logical size: the end of the last volume. */
  private long m_size;

  /** Most bytes one call hands to a volume when writing. */
  private int m_bufWrite;

  /** Most bytes one call takes from a volume when reading. */
  private int m_bufRead;

  /** Volume last used, looked at first. */
  private int m_current = 0;

  private byte[] m_scratch = new byte[8];

  /** Creates a new chain of volumes in directory, size bytes in all, each
   *  volume holding at most avail bytes.
   */
  public MultiMappedFile (String directory, long size, long avail,
			  int bufWrite, int bufRead)
    throws IOException
  {
    m_bufWrite = bufWrite;
    m_bufRead = bufRead;
    m_size = size;

    int count = (int) ((size + avail - 1) / avail);
    if (count == 0)
      count = 1;

    long chainId = System.currentTimeMillis();
    while (nameFor (directory, chainId, 0).exists ())
      chainId++;

    m_volumes = new MappedRandomAccessFile[count];
    m_chainIds = new long[count];
    m_dirty = new boolean[count];
    try
      {
	for (int i = 0; i < count; i++)
	  {
	    long start = i * avail;
	    long length = Math.min (avail, size - start);
	    m_volumes[i] = new MappedRandomAccessFile
	      (nameFor (directory, chainId, i).getPath (), start, length,
	       i == count - 1, chainId);
	    m_chainIds[i] = chainId;
	  }
      }
    catch (IOException e)
      {
	delete ();
	throw e;
      }
  }

  /** Opens the existing volumes named. They need not be given in order
   *  nor make up a complete chain; see isComplete().
   */
  public MultiMappedFile (String[] names, int bufWrite, int bufRead)
    throws FileNotFoundException, IOException
  {
    m_bufWrite = bufWrite;
    m_bufRead = bufRead;
    m_volumes = new MappedRandomAccessFile[names.length];
    try
      {
	for (int i = 0; i < names.length; i++)
	  {
	    // Opening for writing would create a missing volume as an empty file.
	    if (!new File (names[i]).isFile ())
	      throw new FileNotFoundException (names[i]);
	    m_volumes[i] = new MappedRandomAccessFile (names[i]);
	  }
	Arrays.sort (m_volumes);

	m_chainIds = new long[m_volumes.length];
	m_dirty = new boolean[m_volumes.length];
	m_size = 0;
	for (int i = 0; i < m_volumes.length; i++)
	  {
	    m_chainIds[i] = readChainId (m_volumes[i]);
	    m_size = Math.max (m_size, m_volumes[i].getGlobalEndPtr ());
	  }
      }
    catch (IOException e)
      {
	close ();
	throw e;
      }
  }

  private static File nameFor (String directory, long chainId, int index)
  {
    return new File (directory, "volume_" + chainId + "_" + index + ".mmf");
  }

  /** Reads the header of an opened volume again, through a stream of its
   *  own, for the chain id the volume does not hand out.
   */
  private static long readChainId (MappedRandomAccessFile volume)
    throws IOException
  {
    RandomAccessFile file = new RandomAccessFile (volume.getName (), "r");
    try
      {
	return volume.new VolumeHeader (file).getChainID ();
      }
    finally
      {
	file.close ();
      }
  }

  /** @return true when the volumes cover 0 to the size without a gap or
   *  an overlap, all carry one chain id, and only the last is flagged
   *  as the last of the chain.
   */
  public boolean isComplete ()
  {
    if (m_volumes.length == 0)
      return false;
    long expected = 0;
    for (int i = 0; i < m_volumes.length; i++)
      {
	MappedRandomAccessFile volume = m_volumes[i];
	if (volume.getGlobalStartPtr () != expected
	    || m_chainIds[i] != m_chainIds[0]
	    || volume.isTheLastFile () != (i == m_volumes.length - 1))
	  return false;
	expected = volume.getGlobalEndPtr ();
      }
    return true;
  }

  /** @return the volume file names, ordered by start offset. */
  public String[] getVolumeFileNames ()
  {
    String[] names = new String[m_volumes.length];
    for (int i = 0; i < m_volumes.length; i++)
      names[i] = m_volumes[i].getName ();
    return names;
  }

  public void close ()
    throws IOException
  {
    IOException failure = null;
    for (int i = 0; i < m_volumes.length; i++)
      {
	if (m_volumes[i] == null)
	  continue;
	try
	  {
	    m_volumes[i].close ();
	  }
	catch (IOException e)
	  {
	    if (failure == null)
	      failure = e;
	  }
      }
    if (failure != null)
      throw failure;
  }

  /** Closes the file and removes its volume files. */
  public void delete ()
    throws IOException
  {
    close ();
    for (int i = 0; i < m_volumes.length; i++)
      {
	if (m_volumes[i] == null)
	  continue;
	File file = new File (m_volumes[i].getName ());
	if (file.exists () && !file.delete ())
	  throw new IOException ("Cannot delete " + file);
      }
  }

  public void flush ()
    throws IOException
  {
    for (int i = 0; i < m_volumes.length; i++)
      {
	if (m_dirty[i])
	  {
	    m_volumes[i].flush ();
	    m_dirty[i] = false;
	  }
      }
  }

  public long getPointer ()
  {
    return m_pointer;
  }

  public long getSize ()
  {
    return m_size;
  }

  public void seek (long pos)
    throws IOException
  {
    m_pointer = pos;
  }

  /** Resizes the last volume so the file ends at size. Volumes that would
   *  lie wholly past the new end are removed, the first excepted.
   */
  public void setLength (long size)
    throws IOException
  {
    int last = m_volumes.length - 1;
    while (last > 0 && m_volumes[last].getGlobalStartPtr () >= size)
      last--;
    for (int i = m_volumes.length - 1; i > last; i--)
      {
	m_volumes[i].close ();
	new File (m_volumes[i].getName ()).delete ();
      }

    MappedRandomAccessFile volume = m_volumes[last];
    long start = volume.getGlobalStartPtr ();
    volume.close ();
    // Reopening with a new header keeps the volume's data up to its new
    // length.
    m_volumes = Arrays.copyOf (m_volumes, last + 1);
    m_volumes[last] = new MappedRandomAccessFile (volume.getName (), start,
						  size - start, true,
						  m_chainIds[last]);
    m_chainIds = Arrays.copyOf (m_chainIds, last + 1);
    m_dirty = Arrays.copyOf (m_dirty, last + 1);
    m_dirty[last] = true;
    m_current = 0;
    m_size = size;
  }

  /** @return the index of the volume holding pos, or -1 if none does. */
  private int volumeAt (long pos)
  {
    if (m_current < m_volumes.length && m_volumes[m_current].contains (pos))
      return m_current;
    for (int i = 0; i < m_volumes.length; i++)
      {
	if (m_volumes[i].contains (pos))
	  {
	    m_current = i;
	    return i;
	  }
      }
    return -1;
  }

  /** @return the volume holding pos, which must lie below the size. */
  private int requireVolumeAt (long pos)
    throws IOException
  {
    int index = volumeAt (pos);
    if (index < 0)
      throw new IOException ("No volume holds position " + pos);
    return index;
  }

  private static int chunk (int len, long room, int buf)
  {
    long n = Math.min (len, room);
    if (buf > 0)
      n = Math.min (n, buf);
    return (int) n;
  }

  // reading

  public int read (byte[] b, int off, int len)
    throws IOException
  {
    if (len == 0)
      return 0;
    if (m_pointer >= m_size)
      return -1;
    len = (int) Math.min (len, m_size - m_pointer);
    int done = 0;
    while (done < len)
      {
	MappedRandomAccessFile volume = m_volumes[requireVolumeAt (m_pointer)];
	int n = chunk (len - done, volume.getGlobalEndPtr () - m_pointer,
		       m_bufRead);
	volume.seek (m_pointer);
	n = volume.read (b, off + done, n);
	if (n < 0)
	  break;
	done += n;
	m_pointer += n;
      }
    return (done == 0) ? -1 : done;
  }

  public void readFully (byte[] b, int off, int len)
    throws IOException
  {
    if (len > m_size - m_pointer)
      throw new EOFException ();
    int done = 0;
    while (done < len)
      {
	int n = read (b, off + done, len - done);
	if (n < 0)
	  throw new EOFException ();
	done += n;
      }
  }

  public void readFully (byte[] b)
    throws IOException
  {
    readFully (b, 0, b.length);
  }

  /** @return the next byte, or -1 at the end of the file. */
  public int read ()
    throws IOException
  {
    if (m_pointer >= m_size)
      return -1;
    readFully (m_scratch, 0, 1);
    return m_scratch[0] & 0xff;
  }

  public int skipBytes (int n)
    throws IOException
  {
    if (n <= 0 || m_pointer >= m_size)
      return 0;
    int skipped = (int) Math.min (n, m_size - m_pointer);
    m_pointer += skipped;
    return skipped;
  }

  public boolean readBoolean ()
    throws IOException
  {
    return readUnsignedByte () != 0;
  }

  public byte readByte ()
    throws IOException
  {
    return (byte) readUnsignedByte ();
  }

  public int readUnsignedByte ()
    throws IOException
  {
    int b = read ();
    if (b < 0)
      throw new EOFException ();
    return b;
  }

  public short readShort ()
    throws IOException
  {
    return (short) readUnsignedShort ();
  }

  public int readUnsignedShort ()
    throws IOException
  {
    return (int) readBigEndian (2);
  }

  public char readChar ()
    throws IOException
  {
    return (char) readBigEndian (2);
  }

  public int readInt ()
    throws IOException
  {
    return (int) readBigEndian (4);
  }

  public long readLong ()
    throws IOException
  {
    return readBigEndian (8);
  }

  public float readFloat ()
    throws IOException
  {
    return Float.intBitsToFloat (readInt ());
  }

  public double readDouble ()
    throws IOException
  {
    return Double.longBitsToDouble (readLong ());
  }

  private long readBigEndian (int n)
    throws IOException
  {
    readFully (m_scratch, 0, n);
    long v = 0;
    for (int i = 0; i < n; i++)
      v = (v << 8) | (m_scratch[i] & 0xff);
    return v;
  }

  /** Reads a line of bytes as RandomAccessFile.readLine does.
   *  @return the line without its end, or null at the end of the file.
   */
  public String readLine ()
    throws IOException
  {
    StringBuffer line = new StringBuffer ();
    int c = -1;
    while ((c = read ()) != -1 && c != '\n')
      {
	if (c == '\r')
	  {
	    long mark = m_pointer;
	    if (read () != '\n')
	      m_pointer = mark;
	    break;
	  }
	line.append ((char) c);
      }
    if (c == -1 && line.length () == 0)
      return null;
    return line.toString ();
  }

  public String readUTF ()
    throws IOException
  {
    return DataInputStream.readUTF (this);
  }

  // writing

  public void write (byte[] b, int off, int len)
    throws IOException
  {
    if (len > m_size - m_pointer)
      throw new EOFException ("Write of " + len + " bytes at " + m_pointer
			      + " passes the end " + m_size);
    int done = 0;
    while (done < len)
      {
	int index = requireVolumeAt (m_pointer);
	MappedRandomAccessFile volume = m_volumes[index];
	int n = chunk (len - done, volume.getGlobalEndPtr () - m_pointer,
		       m_bufWrite);
	volume.seek (m_pointer);
	volume.write (b, off + done, n);
	m_dirty[index] = true;
	done += n;
	m_pointer += n;
      }
  }

  public void write (byte[] b)
    throws IOException
  {
    write (b, 0, b.length);
  }

  public void write (int b)
    throws IOException
  {
    writeBigEndian (b, 1);
  }

  public void writeBoolean (boolean v)
    throws IOException
  {
    writeBigEndian (v ? 1 : 0, 1);
  }

  public void writeByte (int v)
    throws IOException
  {
    writeBigEndian (v, 1);
  }

  public void writeShort (int v)
    throws IOException
  {
    writeBigEndian (v, 2);
  }

  public void writeChar (int v)
    throws IOException
  {
    writeBigEndian (v, 2);
  }

  public void writeInt (int v)
    throws IOException
  {
    writeBigEndian (v, 4);
  }

  public void writeLong (long v)
    throws IOException
  {
    writeBigEndian (v, 8);
  }

  public void writeFloat (float v)
    throws IOException
  {
    writeInt (Float.floatToIntBits (v));
  }

  public void writeDouble (double v)
    throws IOException
  {
    writeLong (Double.doubleToLongBits (v));
  }

  private void writeBigEndian (long v, int n)
    throws IOException
  {
    for (int i = n - 1; i >= 0; i--)
      {
	m_scratch[i] = (byte) v;
	v >>>= 8;
      }
    write (m_scratch, 0, n);
  }

  /** Writes the low byte of each char. */
  public void writeBytes (String s)
    throws IOException
  {
    byte[] b = new byte[s.length ()];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) s.charAt (i);
    write (b);
  }

  public void writeChars (String s)
    throws IOException
  {
    byte[] b = new byte[2 * s.length ()];
    for (int i = 0; i < s.length (); i++)
      {
	b[2*i] = (byte) (s.charAt (i) >>> 8);
	b[2*i + 1] = (byte) s.charAt (i);
      }
    write (b);
  }

  public void writeUTF (String s)
    throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream (s.length () + 2);
    new DataOutputStream (bytes).writeUTF (s);
    write (bytes.toByteArray ());
  }
}
