package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.NmxDateFormat;

/**
 * One NMX packet, as kept in a ring buffer slot and sent as the data of a message of type 1.
 * Big-endian header: byte packet type, int channel key, int sequence number, double time of the
 * first sample, int sample rate, int count; then count 32-bit samples for a data packet (packet
 * type 1), or count payload bytes for any other packet.
 */
public class NmxPacket implements Packable
{
	/** The message type that carries NMX packets. */
	public static final int MSG_TYPE = 1;
	/** The packet type of data packets. */
	public static final int DATA_PACKET = 1;
	/** The length of the packet header. */
	public static final int HEADER_LEN = 25;

	protected int packetType;
	protected int key;
	protected int sequence;
	protected double startTime;
	protected int sampleRate;
	protected int count;
	/** The whole packet, header included. */
	protected byte packet[];

	protected NmxPacket() {
	}

	/**
	 * Copies the packet that starts at offset. Its length comes from its header.
	 * @exception InvalidInputException if the buffer holds less than the whole packet.
	 */
	public NmxPacket(byte buffer[], int offset)
		throws InvalidInputException
	{
		readFrom(buffer, offset, buffer.length - offset);
	}

	public int getDataType()
	{
		return MSG_TYPE;
	}

	public int getDataLength()
	{
		return packet.length;
	}

	/** Gets the size in bytes of one item counted in the header: a sample or a payload byte. */
	protected int getItemSize()
	{
		return (packetType == DATA_PACKET) ? 4 : 1;
	}

	/**
	 * Reads the packet that starts at offset; bytes past its end within length are ignored.
	 * @exception InvalidInputException if length is less than the whole packet.
	 */
	public void readFrom(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		if (length < HEADER_LEN)
			throw new InvalidInputException("readFrom: insufficient data");

		packetType = buffer[offset] & 0xff;
		key = BigEndian.readInt(buffer, offset + 1);
		sequence = BigEndian.readInt(buffer, offset + 5);
		startTime = BigEndian.readDouble(buffer, offset + 9);
		sampleRate = BigEndian.readInt(buffer, offset + 17);
		count = BigEndian.readInt(buffer, offset + 21);

		long packetLength = HEADER_LEN + (long) count * getItemSize();
		if ((count < 0) || (packetLength > length))
			throw new InvalidInputException("readFrom: packet longer than data");
		packet = new byte[(int) packetLength];
		System.arraycopy(buffer, offset, packet, 0, packet.length);
	}

	public void writeTo(byte buffer[], int offset)
	{
		System.arraycopy(packet, 0, buffer, offset, packet.length);
	}

	public String toString()
	{
		return getClass().getName() + " type " + packetType
			+ " key 0x" + Integer.toHexString(key)
			+ " seq " + sequence
			+ " " + new NmxDateFormat().format(startTime);
	}
}
