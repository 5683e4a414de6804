package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * A message whose data is kept as plain bytes, for types that nothing here takes apart.
 */
public class RawPacket implements Packable
{
	private int type;
	private byte data[] = new byte[0];

	/**
	 * Keeps the first length bytes of data; null data or a length of zero or less keeps none.
	 */
	public RawPacket(int type, int length, byte data[])
	{
		this.type = type;
		if ((data != null) && (length > 0)) {
			this.data = new byte[length];
			System.arraycopy(data, 0, this.data, 0, length);
		}
	}

	/**
	 * Keeps the length bytes that start at offset.
	 */
	protected RawPacket(int type, byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		this.type = type;
		readFrom(buffer, offset, length);
	}

	public int getDataType()
	{
		return type;
	}

	public int getDataLength()
	{
		return data.length;
	}

	public void readFrom(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		if (length <= 0) {
			data = new byte[0];
			return;
		}
		data = new byte[length];
		System.arraycopy(buffer, offset, data, 0, length);
	}

	public void writeTo(byte buffer[], int offset)
	{
		System.arraycopy(data, 0, buffer, offset, data.length);
	}

	public String toString()
	{
		return getClass().getName() + " (" + type + ", " + data.length + " bytes)";
	}
}
