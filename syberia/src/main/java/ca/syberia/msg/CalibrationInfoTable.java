package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A table of calibration information (message type 151), kept as plain bytes.
 */
public class CalibrationInfoTable extends RawPacket
{
	public static final int MSG_TYPE = 151;

	/** Keeps the length bytes that start at offset. */
	public CalibrationInfoTable(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
