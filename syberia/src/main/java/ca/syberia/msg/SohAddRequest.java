package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to add state of health channels (message type 121), kept as plain bytes.
 */
public class SohAddRequest extends RawPacket
{
	public static final int MSG_TYPE = 121;

	/** Keeps the length bytes that start at offset. */
	public SohAddRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
