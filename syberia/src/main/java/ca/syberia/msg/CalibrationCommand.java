package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A calibration command (message type 140), kept as plain bytes.
 */
public class CalibrationCommand extends RawPacket
{
	public static final int MSG_TYPE = 140;

	/** Keeps the length bytes that start at offset. */
	public CalibrationCommand(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
