package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to cancel a command (message type 143), kept as plain bytes.
 */
public class CancelCommandRequest extends RawPacket
{
	public static final int MSG_TYPE = 143;

	/** Keeps the length bytes that start at offset. */
	public CancelCommandRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
