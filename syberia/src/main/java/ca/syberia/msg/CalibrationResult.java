package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A calibration result (message type 191), kept as plain bytes.
 */
public class CalibrationResult extends RawPacket
{
	public static final int MSG_TYPE = 191;

	/** Keeps the length bytes that start at offset. */
	public CalibrationResult(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
