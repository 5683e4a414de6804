package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * Makes packet objects from the data of NMX packet messages.
 */
public class NmxPacketFactory
{
	private NmxPacketFactory() {
	}

	/**
	 * Makes a DataPacket for a packet of type 1 and a plain NmxPacket for any other.
	 * @exception InvalidInputException if the data holds less than a whole packet.
	 */
	public static NmxPacket makePacket(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		if ((length >= NmxPacket.HEADER_LEN) && ((buffer[offset] & 0xff) == NmxPacket.DATA_PACKET))
			return new DataPacket(buffer, offset, length);
		NmxPacket packet = new NmxPacket();
		packet.readFrom(buffer, offset, length);
		return packet;
	}
}
