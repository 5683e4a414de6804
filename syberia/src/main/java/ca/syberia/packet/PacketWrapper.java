package ca.syberia.packet;

/**
 * Adds and reads the header that frames a packet for transport.
 */
public interface PacketWrapper
{
	/** Makes the framed form of a packet: the header, then the packet's data. */
	public byte[] makeWrappedPacket(Packable packet);

	/** Gets the data type written in the header of a framed packet. */
	public int getDataType(byte wrapped[]);

	/** Gets the data length written in the header of a framed packet. */
	public int getDataLength(byte wrapped[]);

	/** Tells whether the first length bytes of buffer hold a whole framed packet. */
	public boolean isValidPacket(byte wrapped[], int length);

	/** Gets the offset of the data within a framed packet. */
	public int getDataOffset();
}
