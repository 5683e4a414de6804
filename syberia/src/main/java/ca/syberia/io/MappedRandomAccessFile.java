package ca.syberia.io;

import java.io.DataInput;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Implementation of the RandomAccessFile for volumes.
 * For core part it uses the java.io.RandomAccessFile but it
 * adds its own headers to the volumes.
 * 
 */
@SuppressWarnings("rawtypes")
public class MappedRandomAccessFile extends RandomAccessFile implements RandomAccessIF, Comparable {

    private static final String ID_CHARSET = "UTF-8";
    
    /**
     * Rather then trying to determine how many bytes to write
     * using the sizeof approach - I shall hard code the length
     * here
     */
    public static long getHeaderSize() { return 4+8+8+4+8+4; }
    
    /**
     * Opens an existing volume and reads its header from the current position. A header read this
     * way refuses any later write. If the header cannot be read, the file is closed again.
     */
    public MappedRandomAccessFile(String fileName) throws FileNotFoundException, IOException {
        super(fileName, "rw");
        m_name = fileName;
        try {
            m_volumeHeader = new VolumeHeader(this);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    public MappedRandomAccessFile(String fileName, long startOffset,long volumeSize,boolean isLastFile, long chainID) throws FileNotFoundException, IOException {
        super(fileName, "rw");
        m_name = fileName;
        // The caller's size excludes the header and the stored size includes it. For example, 1000
        // becomes 1036.
        long actualVolumeSize = volumeSize + getHeaderSize();
        m_volumeHeader = new VolumeHeader(startOffset,actualVolumeSize,isLastFile, chainID);
        // The header goes to the start of the file before it is extended, leaving the pointer just
        // past the 36 header bytes.
        m_volumeHeader.write(this);

        /*
         * Note pre-allocating data here
         */
        setLength(actualVolumeSize);
    }

    /**
     * Sets the file length. If the underlying setLength fails, the
     * missing length is written out as 0xFF bytes instead, starting
     * at the current file pointer.
     */
    public void setLength(long size) throws IOException {
        try{
            super.setLength(size);
        }catch(Exception e){
            long currentSize = getSize();
            // A negative size is treated as an empty file.
            if (currentSize < 0) { currentSize = 0; }
            byte[] buffer = new byte[100*1024];

            // Padding bytes are 0xFF, not zero.
            Arrays.fill(buffer, (byte)-1);

            // The fallback fills from the current pointer. Growing from 0 to 256000 gives 2 runs
            // of 102400 and a leftover of 51200.
            long runs = (size-currentSize) / buffer.length;
            int leftover = (int) ((size-currentSize) % buffer.length);
            for(int i=0; i < runs ; i++){
                write(buffer);
            }
            buffer = new byte[leftover];
            Arrays.fill(buffer, (byte)-1);
            write(buffer);
        }
    }

    public String getName() { return m_name; }
    public long getGlobalStartPtr() { return m_volumeHeader.getStartOffset(); }
    /**
     * This is an exclusive end. Start 5000 with stored size 1036 gives 5000 + 1036 - 36 = 6000.
     */
    public long getGlobalEndPtr() { return m_volumeHeader.getStartOffset() + m_volumeHeader.getVolumeSize() - m_volumeHeader.length(); }
    /**
     * This is a half-open range, so a position equal to the end belongs to the next volume.
     */
    public boolean contains(long position) { if (position >= getGlobalStartPtr() && position < getGlobalEndPtr()) return true;  return false; }
    public boolean isTheLastFile() { return m_volumeHeader.isLastFile(); }

    public void seek(long globalPos) throws IOException {
        // Maps a global position to a local one past the header. Global 5100 with start 5000 seeks
        // to local 136.
        super.seek(globalPos - getGlobalStartPtr() + m_volumeHeader.length());
    }

    /**
     * Orders volumes by start offset alone. Any other argument type throws ClassCastException.
     */
    public int compareTo(Object aFile) {
        MappedRandomAccessFile otherFile = (MappedRandomAccessFile)aFile;
        if(m_volumeHeader.getStartOffset() < otherFile.m_volumeHeader.getStartOffset()) {
            return -1;
        } else if(m_volumeHeader.getStartOffset() == otherFile.m_volumeHeader.getStartOffset()) {
            return 0;
        }
        return 1;
    }

    public long getDatalength() {
        // Data capacity is the stored size minus the 36 header bytes.
        return m_volumeHeader.getVolumeSize() - m_volumeHeader.length();
    }

    public class VolumeHeader  {

        private static final String START_ID = "NMXV";
        private static final String FOOTER_ID = "VOLF";
        /**
         * This must equal getHeaderSize(). The layout is a 4-byte start label, 8-byte start
         * offset, 8-byte size, 4-byte last-file flag, 8-byte chain ID and 4-byte end label.
         */
        private static final long HEADER_LENGTH = 4+8+8+4+8+4;
        private long m_startOffset = 0;
        private long m_volumeSize;
        private boolean m_isLastFile = false;
        private long m_chainID;
        private boolean m_isHeaderFromFile=false;

        public VolumeHeader(long startOffset,long size,boolean isLastFile, long chainId) {
            setStartOffset(startOffset);
            setVolumeSize(size);
            setLastFile(isLastFile);
            setChainID(chainId);
            m_isHeaderFromFile = false;
        }

        public VolumeHeader(RandomAccessFile file) throws IOException {
            read(file);
            m_isHeaderFromFile=true;
        }

        public void write(RandomAccessFile file) throws IOException {
            verifyWritable();
            // Field order and widths must mirror read() and HEADER_LENGTH exactly.
            file.write(START_ID.getBytes(ID_CHARSET));
            file.writeLong(getStartOffset());
            file.writeLong(getVolumeSize());
            file.writeInt(isLastFile()?1:0);
            file.writeLong(getChainID());
            file.write(FOOTER_ID.getBytes(ID_CHARSET));
        }

        private void verifyWritable() throws IOException {
            // A header loaded from an existing file must not be rewritten.
            if(m_isHeaderFromFile) { throw new IOException("Closed segment cannot be updated!");}
        }

        private void read(RandomAccessFile file) throws IOException {
            if (!verifyID(file, START_ID)) { throw new IOException("No volume start label"); }
            setStartOffset(file.readLong());
            setVolumeSize(file.readLong());
            setLastFile((file.readInt() != 0));
            setChainID(file.readLong());
            if (!verifyID(file, FOOTER_ID)) { throw new IOException("No volume end label"); }
        }

        public long length() {
            return HEADER_LENGTH;
        }
        public long getVolumeSize() { return m_volumeSize; }
        public void setVolumeSize(long volumeSize) { this.m_volumeSize = volumeSize; }
        public void setStartOffset(long globalPosition) { this.m_startOffset = globalPosition; }
        public long getStartOffset() { return m_startOffset; }
        public boolean isLastFile() { return m_isLastFile; }
        public void setLastFile(boolean isLastFile) { this.m_isLastFile = isLastFile; }
        private void setChainID(long chainID) { this.m_chainID = chainID; }
        public long getChainID() { return m_chainID; }

        /**
         * verifyID() is called to check the header at start of block consists of
         * a specified string + length.
         * The assumption being made is that any strings that are sent to the
         * record are ASCII-able (i.e. 8th bit always 0).
         *
         * @param file the input stream
         * @param idString the expected string
         * @return true if the expected string is found
         */
        private boolean verifyID(DataInput file, String idString)  throws IOException {
            // The character count is used as the byte count, which holds only for ASCII labels.
            byte[] readBytes = new byte[idString.length()];
            file.readFully(readBytes);
            String readString = makeString(readBytes);
            if(!readString.equals(idString)) return (false);
            else                             return (true);
        }

        private String makeString(byte[] bytes) throws IOException {
            return new String(bytes, ID_CHARSET);
        }


    }

    // Implementation of RandomAccessIF

    public void    flush()                  throws IOException { getFD().sync(); }
    public long    getPointer()             throws IOException { return getFilePointer(); }
    /**
     * This is the whole file length, header included.
     */
    public long    getSize()                throws IOException { return super.length(); }


    String m_name;
    private VolumeHeader m_volumeHeader =null;
}
