package ca.syberia.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * A fixed-size window onto a ThreadedMultiMappedFile. Positions are relative to m_address and are
 * bounds-checked against m_size, not against the file. Each access adds the segment's start
 * address to the pointer before passing the absolute address to the file.
 */
public class Segment implements RandomAccessIF {
	/** File that this segment is stored in. */
	protected ThreadedMultiMappedFile m_file;

	/** The start address of this segment in the file. */
	private long m_address;

	/** The size of this segment. */
	private long m_size;

	/** The current location in the segment. */
	private long m_pointer;

	/** The ID number of this segment. */
	private int m_segmentId;

	/** Flag to state if this segment is usable or not. */
	private boolean m_usable = true;

	/**
	 * The pointer starts at 0 and a new segment starts out usable. The int size is widened to
	 * long, so a segment is never larger than Integer.MAX_VALUE bytes.
	 */
	public Segment(ThreadedMultiMappedFile file, long segmentFileOffset,
			int segmentSize, int segmentId) {
		this.m_file = file;
		setAddress(segmentFileOffset);
		setSize(segmentSize);
		setPointer(0);
		setSegmentId(segmentId);
	}

	/**
	 * Check if the specified offset is still within the boundaries of the
	 * segment.
	 * 
	 * @param offset
	 *            The offset to check.
	 * @return True is offset is within the boundaries of the segment.
	 */
	boolean isValidOffset(long offset) {
		// The valid range is [0, size), so the size itself is outside. For a 100-byte segment,
		// offsets 0 to 99 pass and 100 fails.
		if ((offset >= 0) && (offset < getSize()))
			return true;
		else
			return false;
	}

	/**
	 * Check if the specified position is within the boundaries of the segment.
	 * 
	 * @param position
	 *            The position to check.
	 * @throws IOException
	 *             If position is not within the boundaries of the segment.
	 */
	private void checkValidOffset(long position) throws IOException {
		if (!(isValidOffset(position)))
			throw new IOException("Position " + position
					+ " is outside of segment.");
	}

	/**
	 * Check if we can write to the specified offset. Throws an EOFException if
	 * the offset is not valid.
	 * 
	 * @param offset
	 *            The offset address to check.
	 * @throws EOFException
	 *             Thrown if the offset is not valid ( > size of segment)
	 */
	private void canWriteAtOffset(long offset) throws EOFException {
		if (!(isValidOffset(offset))) {
			throw new EOFException("Address " + offset
					+ " is outside of segment.");
		}
	}

	/**
	 * Check if the we can write len bytes to current location in segment.
	 * Throws an EOFException if the segment will be exceeded.
	 * 
	 * @param len
	 *            The number of bytes that we need to write.
	 * @throws EOFException
	 *             Thrown if the write will exceed the maximum size of the
	 *             segment.
	 */
	private void canWrite(int len) throws EOFException {
		// This checks the last byte the access would touch, not the first. With size 100 and the
		// pointer at 96, len 4 checks offset 99 and passes, while len 5 checks offset 100 and
		// throws. A zero-length access touches no byte and passes. The check runs before any file
		// access, so a rejected call leaves both the pointer and the file unchanged.
		if (len > 0)
			canWriteAtOffset(getPointer() + len - 1);
	}

	/**
	 * Close the underlying file.
	 * 
	 * @throws IOException
	 *             Thrown if the file could not be closed.
	 */
	public void close() throws IOException {
		// This closes the underlying file itself, which any other holder of m_file will also see.
		m_file.close();
	}

	/**
	 * Flush all changes to disk.
	 * 
	 * @throws IOException
	 */
	public synchronized void flush() throws IOException {
		// This flushes the whole file, not only this segment's range.
		m_file.flush();
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#getPointer()
	 */
	public long getPointer() {
		return m_pointer;
	}

	/**
	 * Get the size of the segment.
	 * 
	 * @return The size of the segment in bytes.
	 */
	public long getSize() {
		return m_size;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#seek(long)
	 */
	public synchronized void seek(long position) throws IOException {
		// Only [0, size) is accepted, so seeking to the end position (size) throws IOException and
		// the pointer is left where it was.
		checkValidOffset(position);
		setPointer(position);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#setLength(long)
	 */
	public synchronized void setLength(long length) throws IOException {
		// This changes only the logical bound used by the offset checks. Nothing in the file is
		// resized and the pointer is not moved. The segment must still end within the file.
		if (getAddress() + length <= m_file.getSize())
			m_size = length;
		else
			throw new IOException("Length " + length + " is too large.");
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#read(byte[], int, int)
	 */
	public synchronized int read(byte[] buf, int offset, int len)
			throws IOException {
		// The check uses the full requested len. A request that reaches past the segment end
		// throws EOFException before anything is read, even if some bytes would have fit.
		canWrite(len);

		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		int bytesRead = m_file.read(address, buf, offset, len);

		// The pointer advances by the count the file reports, not by len.
		incrementPointer(bytesRead);
		return bytesRead;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#write(byte[], int, int)
	 */
	public synchronized void write(byte[] buf, int offset, int len)
			throws IOException {
		canWrite(len);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.write(address, buf, offset, len);
		// The pointer moves only after the file write returns. If the write throws, the pointer
		// keeps its old value.
		incrementPointer(len);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#write(byte[])
	 */
	public synchronized void write(byte[] buf) throws IOException {
		canWrite(buf.length);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.write(address, buf);
		incrementPointer(buf.length);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#write(int)
	 */
	public synchronized void write(int value) throws IOException {
		// One byte is stored and the pointer advances by 1.
		writeByte(value);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#writeBoolean(boolean)
	 */
	public synchronized void writeBoolean(boolean value) throws IOException {
		canWrite(1);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.writeBoolean(address, value);
		incrementPointer(1);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#writeByte(int)
	 */
	public synchronized void writeByte(int value) throws IOException {
		canWrite(1);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.writeByte(address, value);
		incrementPointer(1);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#writeBytes(java.lang.String)
	 */
	public synchronized void writeBytes(String value) throws IOException {
		// This reserves one byte per char, so it needs value.length() bytes of room.
		canWrite(value.length());
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.writeBytes(address, value);
		incrementPointer(value.length());
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#writeChar(int)
	 */
	public synchronized void writeChar(int value) throws IOException {
		canWrite(2);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.writeChar(address, value);
		incrementPointer(2);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#writeChars(java.lang.String)
	 */
	public synchronized void writeChars(String value) throws IOException {
		// This reserves two bytes per char. For example, "abc" needs 6 bytes.
		canWrite(value.length() * 2);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.writeChars(address, value);
		incrementPointer(value.length() * 2);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#writeDouble(double)
	 */
	public synchronized void writeDouble(double value) throws IOException {
		canWrite(8);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.writeDouble(address, value);
		incrementPointer(8);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#writeFloat(float)
	 */
	public synchronized void writeFloat(float value) throws IOException {
		canWrite(4);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.writeFloat(address, value);
		incrementPointer(4);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#writeInt(int)
	 */
	public synchronized void writeInt(int value) throws IOException {
		canWrite(4);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.writeInt(address, value);
		incrementPointer(4);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#writeLong(long)
	 */
	public synchronized void writeLong(long value) throws IOException {
		canWrite(8);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.writeLong(address, value);
		incrementPointer(8);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#writeShort(int)
	 */
	public synchronized void writeShort(int value) throws IOException {
		canWrite(2);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();

		m_file.writeShort(address, value);
		incrementPointer(2);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#writeUTF(java.lang.String)
	 */
	public synchronized void writeUTF(String value) throws IOException {
		// The count is a 2-byte length prefix plus the encoded bytes. For example, "abc" reserves
		// 5 bytes, and a single char above U+07FF reserves 5.
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		new DataOutputStream(encoded).writeUTF(value);
		canWrite(encoded.size());
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.writeUTF(address, value);
		incrementPointer(encoded.size());
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readBoolean()
	 */
	public synchronized boolean readBoolean() throws IOException {
		canWrite(1);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		boolean result = m_file.readBoolean(address);
		incrementPointer(1);
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readByte()
	 */
	public synchronized byte readByte() throws IOException {
		canWrite(1);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		byte result = m_file.readByte(address);
		incrementPointer(1);
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readChar()
	 */
	public synchronized char readChar() throws IOException {
		canWrite(2);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		char result = m_file.readChar(address);
		incrementPointer(2);
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readDouble()
	 */
	public synchronized double readDouble() throws IOException {
		canWrite(8);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		double result = m_file.readDouble(address);
		incrementPointer(8);
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readFloat()
	 */
	public synchronized float readFloat() throws IOException {
		canWrite(4);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		float result = m_file.readFloat(address);
		incrementPointer(4);
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readFully(byte[], int, int)
	 */
	public synchronized void readFully(byte[] buf, int offset, int len)
			throws IOException {
		canWrite(len);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.readFully(address, buf, offset, len);
		incrementPointer(len);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readFully(byte[])
	 */
	public synchronized void readFully(byte[] buf) throws IOException {
		canWrite(buf.length);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		m_file.readFully(address, buf);
		incrementPointer(buf.length);
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readInt()
	 */
	public synchronized int readInt() throws IOException {
		canWrite(4);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		int result = m_file.readInt(address);
		incrementPointer(4);
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readLine()
	 */
	public synchronized String readLine() throws IOException {
		// Only one byte of room is checked here. The pointer then advances past the line and its
		// terminator, but a line that runs on past the segment end is cut off there.
		canWrite(1);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		String result;
		synchronized (m_file) {
			result = m_file.readLine(address);
			setPointer(Math.min(m_file.getPointer() - getAddress(), getSize()));
		}
		long consumed = getAddress() + getPointer() - address;
		if (result != null && result.length() > consumed)
			result = result.substring(0, (int) consumed);
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readLong()
	 */
	public synchronized long readLong() throws IOException {
		canWrite(8);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		long result = m_file.readLong(address);
		incrementPointer(8);
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readShort()
	 */
	public synchronized short readShort() throws IOException {
		canWrite(2);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		short result = m_file.readShort(address);
		incrementPointer(2);
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readUnsignedByte()
	 */
	public synchronized int readUnsignedByte() throws IOException {
		canWrite(1);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		int result = m_file.readUnsignedByte(address);
		incrementPointer(1);
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readUnsignedShort()
	 */
	public synchronized int readUnsignedShort() throws IOException {
		canWrite(2);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		int result = m_file.readUnsignedShort(address);
		incrementPointer(2);
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#readUTF()
	 */
	public synchronized String readUTF() throws IOException {
		canWrite(2);
		// Don't add the file pointer to our address here.
		// The file knows nothing about the segment.
		long address = getAddress() + getPointer();
		String result;
		// The pointer advances past what was read, the same count writeUTF uses: the encoded
		// length plus 2.
		synchronized (m_file) {
			result = m_file.readUTF(address);
			setPointer(m_file.getPointer() - getAddress());
		}
		return result;
	}

	/**
	 * @see ca.syberia.io.RandomAccessIF#skipBytes(int)
	 */
	public synchronized int skipBytes(int numBytes) throws IOException {
		// A zero or negative count skips nothing and returns 0.
		if (numBytes <= 0)
			return 0;
		// The target position must lie in [0, size). In a 100-byte segment with the pointer at 90,
		// skipping 9 lands on 99, but skipping 10 would land on 100 and throws.
		if (!(isValidOffset(m_pointer + numBytes))) {
			// were about to exceed the end of the segment,
			// so move to the end of the segment
			m_pointer = m_size - 1;
			throw new EOFException(); // and throw the expected exception
		} else {
			m_pointer += numBytes; // just move by numBytes
			return numBytes;
		}
	}

	private void setPointer(long curPointer) {
		m_pointer = curPointer;
	}

	private void incrementPointer(long inc) {
		m_pointer += inc;
	}

	public long getAddress() {
		return m_address;
	}

	protected void setAddress(long segmentFileOffset) {
		m_address = segmentFileOffset;
	}

	public int getSegmentId() {
		return m_segmentId;
	}

	protected void setSegmentId(int id) {
		m_segmentId = id;
	}

	/**
	 * Reads and writes in this class do not consult this flag.
	 */
	void setUsable(boolean usable) {
		m_usable = usable;
	}

	boolean isUsable() {
		return m_usable;
	}

	protected void setSize(long segmentSize) {
		m_size = segmentSize;
	}

	public String toString() {
		return new StringBuffer().append("Segment #").append(getSegmentId())
				.append(" ").append(getSize()).append("bytes @").append(
						getAddress()).toString();
	}
}
