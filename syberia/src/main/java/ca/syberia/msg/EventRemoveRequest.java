package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to remove events (message type 133), kept as plain bytes.
 */
public class EventRemoveRequest extends RawPacket
{
	public static final int MSG_TYPE = 133;

	/** Keeps the length bytes that start at offset. */
	public EventRemoveRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
