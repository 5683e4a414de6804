package ca.syberia.packet;

import ca.syberia.util.BigEndian;

/**
 * Frames packets for TCP and UDP links: int signature 0x7abcde0f, int type, int length, then
 * length data bytes.
 */
public class InternetPacketWrapper implements PacketWrapper
{
	/** The signature that starts every framed packet. */
	public static final int SIGNATURE = 0x7abcde0f;
	/** The length of the header, which is also the offset of the data. */
	public static final int HEADER_LEN = 12;

	public byte[] makeWrappedPacket(Packable packet)
	{
		int length = packet.getDataLength();
		byte wrapped[] = new byte[HEADER_LEN + length];
		BigEndian.writeInt(wrapped, 0, SIGNATURE);
		BigEndian.writeInt(wrapped, 4, packet.getDataType());
		BigEndian.writeInt(wrapped, 8, length);
		packet.writeTo(wrapped, HEADER_LEN);
		return wrapped;
	}

	public int getDataType(byte wrapped[])
	{
		return BigEndian.readInt(wrapped, 4);
	}

	public int getDataLength(byte wrapped[])
	{
		return BigEndian.readInt(wrapped, 8);
	}

	/** True when the signature is right and the data announced in the header fits in length. */
	public boolean isValidPacket(byte wrapped[], int length)
	{
		if (length < HEADER_LEN)
			return false;
		if (BigEndian.readInt(wrapped, 0) != SIGNATURE)
			return false;
		int dataLength = getDataLength(wrapped);
		return (dataLength >= 0) && (dataLength <= length - HEADER_LEN);
	}

	public int getDataOffset()
	{
		return HEADER_LEN;
	}
}
