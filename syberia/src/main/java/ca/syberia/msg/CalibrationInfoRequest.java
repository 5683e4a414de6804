package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request for calibration information (message type 102), kept as plain bytes.
 */
public class CalibrationInfoRequest extends RawPacket
{
	public static final int MSG_TYPE = 102;

	/** Keeps the length bytes that start at offset. */
	public CalibrationInfoRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
