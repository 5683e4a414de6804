package ca.syberia.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads from another DataInput with multi-byte values stored least significant byte first.
 * Single bytes, byte arrays and lines are passed through unchanged.
 */
public class LittleEndianDataInput implements DataInput
{
	private DataInput in;
	private byte buffer[] = new byte[8];

	public LittleEndianDataInput(DataInput input) {
		in = input;
	}

	/** Reads count bytes and returns them as a value, the first byte least significant. */
	private long readValue(int count) throws IOException
	{
		in.readFully(buffer, 0, count);
		long value = 0;
		for (int i = count - 1; i >= 0; i--)
			value = (value << 8) | (buffer[i] & 0xff);
		return value;
	}

	public void readFully(byte b[]) throws IOException {
		in.readFully(b);
	}

	public void readFully(byte b[], int off, int len) throws IOException {
		in.readFully(b, off, len);
	}

	public int skipBytes(int n) throws IOException {
		return in.skipBytes(n);
	}

	public boolean readBoolean() throws IOException {
		return in.readBoolean();
	}

	public byte readByte() throws IOException {
		return in.readByte();
	}

	public int readUnsignedByte() throws IOException {
		return in.readUnsignedByte();
	}

	public short readShort() throws IOException {
		return (short) readValue(2);
	}

	public int readUnsignedShort() throws IOException {
		return (int) readValue(2);
	}

	public char readChar() throws IOException {
		return (char) readValue(2);
	}

	public int readInt() throws IOException {
		return (int) readValue(4);
	}

	public long readLong() throws IOException {
		return readValue(8);
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	public String readLine() throws IOException {
		return in.readLine();
	}

	/** The length in front of the string is read least significant byte first too. */
	public String readUTF() throws IOException {
		return DataInputStream.readUTF(this);
	}
}
