package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to add trigger channels (message type 122), kept as plain bytes.
 */
public class TriggerAddRequest extends RawPacket
{
	public static final int MSG_TYPE = 122;

	/** Keeps the length bytes that start at offset. */
	public TriggerAddRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
