package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A mass centre command (message type 141), kept as plain bytes.
 */
public class MassCenterCommand extends RawPacket
{
	public static final int MSG_TYPE = 141;

	/** Keeps the length bytes that start at offset. */
	public MassCenterCommand(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
