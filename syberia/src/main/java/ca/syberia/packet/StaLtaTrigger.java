package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * A short-term/long-term average trigger packet (message type 5), kept as plain bytes.
 */
public class StaLtaTrigger extends RawPacket
{
	public static final int MSG_TYPE = 5;

	/** Keeps the length bytes that start at offset. */
	public StaLtaTrigger(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
