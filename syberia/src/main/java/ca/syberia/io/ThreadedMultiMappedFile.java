/*
 * Gives several threads shared, address-based access to one MultiMappedFile built by the
 * constructor. Each public method locks this wrapper and forwards to that file. The read and write
 * methods take an absolute address, seek the file to it, and do the transfer while still holding
 * the lock. The file's current position is the only state these calls share, and the lock stops
 * another thread from moving it between one thread's seek and its transfer. Callers therefore
 * never depend on where an earlier call left the pointer.
 */
package ca.syberia.io;

import java.io.FileNotFoundException;
import java.io.IOException;

/** This class is identical to the MultiMappedFile class except that
 *  the non-private member functions are synchronized.
 */
public class ThreadedMultiMappedFile
{
  /**
   * Assigned only in the constructors; every method reaches the file through this field.
   */
  private MultiMappedFile m_file;

  public ThreadedMultiMappedFile (String directory, long size, long avail,
				  int bufWrite, int bufRead)
    throws IOException
  {
    super();
    m_file = new MultiMappedFile (directory, size, avail, bufWrite, bufRead);
  }

  public ThreadedMultiMappedFile
      (String directory, long size, long avail)
    throws IOException
  {
    // Defaults to a 16*1024 = 16384-byte write buffer and a 128*1024 = 131072-byte read buffer;
    // the volume-name constructor below uses the same pair.
    this (directory, size, avail, 16*1024, 128*1024);
  }

  public ThreadedMultiMappedFile (long size, long avail)
    throws IOException
  {
    // Uses the current directory "./" when no directory is given.
    this ("./", size, avail);
  }
  
  public ThreadedMultiMappedFile 
      (String[] names, int bufWrite, int bufRead)
    throws FileNotFoundException, IOException 
  {
    super();
    m_file = new MultiMappedFile (names, bufWrite, bufRead);
  }
  
  public ThreadedMultiMappedFile (String[] names)
    throws FileNotFoundException, IOException 
  {
    this (names, 16*1024, 128*1024);
  }
  
  public synchronized boolean isComplete ()
  {
    return m_file.isComplete();
  }

  /**
   * Shares the lock, so close waits for any read or write already running through this wrapper
   * instead of cutting it off.
   */
  public synchronized void close ()
    throws IOException
  {
    m_file.close();
  }
  
  public synchronized void delete ()
    throws IOException
  {
    m_file.delete();
  }

  public synchronized void flush ()
    throws IOException
  {
    m_file.flush();
  }
  
  /**
   * Reports the position left by the last completed call; since every addressed call seeks first,
   * no later access depends on this value.
   */
  public synchronized long getPointer()
  {
    return m_file.getPointer();
  }

  public synchronized long getSize()
  {
    return m_file.getSize();
  }
  
  public synchronized void setLength (long size)
    throws IOException
  {
    m_file.setLength(size);
  }

  /**
   * Not synchronized itself: every caller is a synchronized method that already holds this
   * object's lock, so the seek and the transfer after it run as one step; it would need its own
   * locking if it were made public.
   */
  private void seek (long pos)
    throws IOException
  {
    m_file.seek(pos);
  }

  public synchronized int read (long addr, byte[] b, int off, int len)
    throws IOException
  {
    // Seek and read must stay in one locked call: if thread A reads at address 100 while thread B
    // writes at 500, splitting them could let B's seek run between A's seek and read, so A would
    // read from 500.
    seek(addr);
    return m_file.read (b,off,len);
  }

  public synchronized void readFully (long addr, byte[] b, int off, int len)
    throws IOException
  {
    seek(addr);
    m_file.readFully (b,off,len);
  }
  
  public synchronized int read (long addr)
    throws IOException
  {
    seek(addr);
    return m_file.read();
  }

  public synchronized String readLine (long addr)
    throws IOException
  {
    seek(addr);
    return m_file.readLine();
  }

  public synchronized void readFully (long addr, byte[] b)
    throws IOException
  {
    seek(addr);
    m_file.readFully(b);
  }

  public synchronized boolean readBoolean (long addr)
    throws IOException
  {
    seek(addr);
    return m_file.readBoolean();
  }

  public synchronized byte readByte (long addr)
    throws IOException
  {
    seek(addr);
    return m_file.readByte();
  }

  public synchronized int readUnsignedByte (long addr)
    throws IOException
  {
    seek(addr);
    return m_file.readUnsignedByte();
  }
  
  public synchronized short readShort (long addr) 
    throws IOException 
  {
    seek(addr);
    return m_file.readShort();
  }
  
  public synchronized int readUnsignedShort (long addr)
    throws IOException
  {
    seek(addr);
    return m_file.readUnsignedShort();
  }
  
  public synchronized char readChar (long addr)
    throws IOException 
  {
    seek(addr);
    return m_file.readChar();
  }

  public synchronized int readInt (long addr)
    throws IOException
  {
    seek(addr);
    return m_file.readInt();
  }

  public synchronized long readLong (long addr)
    throws IOException 
  {
    seek(addr);
    return m_file.readLong();
  }

  public synchronized float readFloat (long addr)
    throws IOException 
  {
    seek(addr);
    return m_file.readFloat();
  }

  public synchronized double readDouble (long addr) 
    throws IOException 
  {
    seek(addr);
    return m_file.readDouble();
  }

  public synchronized String readUTF (long addr)
    throws IOException 
  {
    seek(addr);
    return m_file.readUTF();
  }

  /**
   * Writes follow the same seek-then-transfer pattern under the same lock, so a read and a write
   * at different addresses cannot interleave.
   */
  public synchronized void write (long addr, int b)
    throws IOException
  {
    seek(addr);
    m_file.write(b);
  }

  public synchronized void write (long addr, byte[] b)
    throws IOException
  {
    seek(addr);
    m_file.write(b);
  }

  public synchronized void write (long addr, byte[] b, int off, int len)
    throws IOException
  {
    seek(addr);
    m_file.write(b,off,len);
  }

  public synchronized void writeBoolean (long addr, boolean v)
    throws IOException 
  {
    seek(addr);
    m_file.writeBoolean(v);
  }

  public synchronized void writeByte (long addr, int v)
    throws IOException
  {
    seek(addr);
    m_file.writeByte(v);
  }

  public synchronized void writeShort (long addr, int v)
    throws IOException 
  {
    seek(addr);
    m_file.writeShort(v);
  }
  
  public synchronized void writeChar (long addr, int v)
    throws IOException 
  {
    seek(addr);
    m_file.writeChar(v);
  }

  public synchronized void writeInt (long addr, int v)
    throws IOException 
  {
    seek(addr);
    m_file.writeInt(v);
  }

  public synchronized void writeLong (long addr, long v)
    throws IOException 
  {
    seek(addr);
    m_file.writeLong(v);
  }

  public synchronized void writeFloat (long addr, float v)
    throws IOException
  {
    seek(addr);
    m_file.writeFloat(v);
  }

  public synchronized void writeDouble (long addr, double v)
    throws IOException 
  {
    seek(addr);
    m_file.writeDouble(v);
  }

  public synchronized void writeBytes (long addr, String s)
    throws IOException 
  {
    seek(addr);
    m_file.writeBytes(s);
  }

  public synchronized void writeChars (long addr, String s)
    throws IOException 
  {
    seek(addr);
    m_file.writeChars(s);
  }

  public synchronized void writeUTF (long addr, String s)
    throws IOException 
  {
    seek(addr);
    m_file.writeUTF(s);
  }
  
  /**
   * Locked like the other accessors, so no read, write or length change through this wrapper runs
   * while the names are fetched.
   */
  public synchronized String[] getVolumeFileNames()
  {
    return m_file.getVolumeFileNames();
  }

}
