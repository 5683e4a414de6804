package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to remove serial channels (message type 134), kept as plain bytes.
 */
public class SerialRemoveRequest extends RawPacket
{
	public static final int MSG_TYPE = 134;

	/** Keeps the length bytes that start at offset. */
	public SerialRemoveRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
