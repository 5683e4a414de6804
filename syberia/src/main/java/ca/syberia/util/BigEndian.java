package ca.syberia.util;

/**
 * Reads and writes values in byte arrays, most significant byte first.
 */
public class BigEndian
{
	private BigEndian() {
	}

	/** Reads the int that starts at offset. */
	public static int readInt(byte buffer[], int offset)
	{
		return ((buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
			| ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
	}

	/** Writes value as four bytes starting at offset. */
	public static void writeInt(byte buffer[], int offset, int value)
	{
		buffer[offset] = (byte) (value >>> 24);
		buffer[offset + 1] = (byte) (value >>> 16);
		buffer[offset + 2] = (byte) (value >>> 8);
		buffer[offset + 3] = (byte) value;
	}

	/** Reads the double that starts at offset. */
	public static double readDouble(byte buffer[], int offset)
	{
		long high = readInt(buffer, offset) & 0xffffffffL;
		long low = readInt(buffer, offset + 4) & 0xffffffffL;
		return Double.longBitsToDouble((high << 32) | low);
	}

	/** Writes value as eight bytes starting at offset. */
	public static void writeDouble(byte buffer[], int offset, double value)
	{
		long bits = Double.doubleToLongBits(value);
		writeInt(buffer, offset, (int) (bits >>> 32));
		writeInt(buffer, offset + 4, (int) bits);
	}

	/** Reads the bytes up to the first zero within length bytes from offset. */
	public static String readString(byte buffer[], int offset, int length)
	{
		int end = offset;
		while ((end < offset + length) && (buffer[end] != 0))
			end++;
		return new String(buffer, offset, end - offset);
	}

	/** Writes at most length - 1 bytes of s at offset, zero-filled to length bytes. */
	public static void writeString(byte buffer[], int offset, String s, int length)
	{
		byte bytes[] = s.getBytes();
		int count = Math.min(bytes.length, length - 1);
		System.arraycopy(bytes, 0, buffer, offset, count);
		for (int i = count; i < length; i++)
			buffer[offset + i] = 0;
	}
}
