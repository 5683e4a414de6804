package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A connect message (message type 100), kept as plain bytes.
 */
public class ConnectMessage extends RawPacket
{
	public static final int MSG_TYPE = 100;

	/** Keeps the length bytes that start at offset. */
	public ConnectMessage(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
