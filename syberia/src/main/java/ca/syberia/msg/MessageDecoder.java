package ca.syberia.msg;

import ca.syberia.packet.Packable;

import java.io.IOException;

/**
 * Makes message objects from the type, length and data of received messages.
 */
public interface MessageDecoder
{
	/**
	 * Rebuilds the message of the given type from the first length bytes of data.
	 * @exception IOException if the data does not hold a message of that type.
	 */
	public Packable decodeMessage(int type, int length, byte data[])
		throws IOException;
}
