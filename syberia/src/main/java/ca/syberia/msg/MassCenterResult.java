package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A mass centre result (message type 192), kept as plain bytes.
 */
public class MassCenterResult extends RawPacket
{
	public static final int MSG_TYPE = 192;

	/** Keeps the length bytes that start at offset. */
	public MassCenterResult(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
