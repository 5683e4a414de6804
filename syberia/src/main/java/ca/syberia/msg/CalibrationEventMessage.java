package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A calibration event message (message type 194), kept as plain bytes.
 */
public class CalibrationEventMessage extends RawPacket
{
	public static final int MSG_TYPE = 194;

	/** Keeps the length bytes that start at offset. */
	public CalibrationEventMessage(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
