package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * A calibration response (message type 195), kept as plain bytes.
 */
public class CalibrationResponse extends RawPacket
{
	public static final int MSG_TYPE = 195;

	/** Keeps the length bytes that start at offset. */
	public CalibrationResponse(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
