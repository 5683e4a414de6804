package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to add serial channels (message type 124), kept as plain bytes.
 */
public class SerialAddRequest extends RawPacket
{
	public static final int MSG_TYPE = 124;

	/** Keeps the length bytes that start at offset. */
	public SerialAddRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
