package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * An event packet (message type 6), kept as plain bytes.
 */
public class EventPacket extends RawPacket
{
	public static final int MSG_TYPE = 6;

	/** Keeps the length bytes that start at offset. */
	public EventPacket(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
