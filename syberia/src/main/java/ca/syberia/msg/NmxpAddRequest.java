package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to add NMX packet channels (message type 125), kept as plain bytes.
 */
public class NmxpAddRequest extends RawPacket
{
	public static final int MSG_TYPE = 125;

	/** Keeps the length bytes that start at offset. */
	public NmxpAddRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
