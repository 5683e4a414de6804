package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A sensor command request (message type 142), kept as plain bytes.
 */
public class SensorCommandRequest extends RawPacket
{
	public static final int MSG_TYPE = 142;

	/** Keeps the length bytes that start at offset. */
	public SensorCommandRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
