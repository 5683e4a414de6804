package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to add events (message type 123), kept as plain bytes.
 */
public class EventAddRequest extends RawPacket
{
	public static final int MSG_TYPE = 123;

	/** Keeps the length bytes that start at offset. */
	public EventAddRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
