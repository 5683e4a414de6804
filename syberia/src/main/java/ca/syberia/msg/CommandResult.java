package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A command result (message type 193), kept as plain bytes.
 */
public class CommandResult extends RawPacket
{
	public static final int MSG_TYPE = 193;

	/** Keeps the length bytes that start at offset. */
	public CommandResult(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
