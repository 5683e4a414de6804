package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to remove state of health channels (message type 131), kept as plain bytes.
 */
public class SohRemoveRequest extends RawPacket
{
	public static final int MSG_TYPE = 131;

	/** Keeps the length bytes that start at offset. */
	public SohRemoveRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
