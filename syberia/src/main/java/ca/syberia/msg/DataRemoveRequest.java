package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request to remove data channels (message type 130), kept as plain bytes.
 */
public class DataRemoveRequest extends RawPacket
{
	public static final int MSG_TYPE = 130;

	/** Keeps the length bytes that start at offset. */
	public DataRemoveRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
