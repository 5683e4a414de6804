package ca.syberia.msg;

import ca.syberia.packet.RawPacket;
import ca.syberia.util.InvalidInputException;

/**
 * A request for NMX packets by sequence number (message type 145), kept as plain bytes.
 */
public class NmxpSequenceRequest extends RawPacket
{
	public static final int MSG_TYPE = 145;

	/** Keeps the length bytes that start at offset. */
	public NmxpSequenceRequest(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		super(MSG_TYPE, buffer, offset, length);
	}
}
