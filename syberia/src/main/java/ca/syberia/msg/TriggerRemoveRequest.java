package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to remove trigger channels (message type 132), kept as plain bytes.
 */
public class TriggerRemoveRequest extends RawPacket
{
	public static final int MSG_TYPE = 132;

	/** Keeps the length bytes that start at offset. */
	public TriggerRemoveRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
