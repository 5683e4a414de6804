package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * An error message (message type 190), kept as plain bytes.
 */
public class ErrorMessage extends RawPacket
{
	public static final int MSG_TYPE = 190;

	/** Keeps the length bytes that start at offset. */
	public ErrorMessage(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
