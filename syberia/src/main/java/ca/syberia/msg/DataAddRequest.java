package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to add data channels (message type 120), kept as plain bytes.
 */
public class DataAddRequest extends RawPacket
{
	public static final int MSG_TYPE = 120;

	/** Keeps the length bytes that start at offset. */
	public DataAddRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
