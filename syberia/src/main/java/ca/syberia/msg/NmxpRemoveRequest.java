package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to remove NMX packet channels (message type 135), kept as plain bytes.
 */
public class NmxpRemoveRequest extends RawPacket
{
	public static final int MSG_TYPE = 135;

	/** Keeps the length bytes that start at offset. */
	public NmxpRemoveRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
