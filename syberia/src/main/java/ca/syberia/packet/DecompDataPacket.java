package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * A data packet whose samples have been decompressed, sent as a message of type 4.
 */
public class DecompDataPacket extends DataPacket
{
	/** The message type that carries decompressed data packets. */
	public static final int MSG_TYPE = 4;

	public DecompDataPacket(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(buffer, offset, length);
	}

	public int getDataType()
	{
		return MSG_TYPE;
	}
}
