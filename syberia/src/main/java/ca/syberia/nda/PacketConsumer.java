package ca.syberia.nda;

import ca.syberia.packet.Packable;

import java.io.IOException;

/** Used to obtain packets from an NMX network. */
public interface PacketConsumer
{
	/**
	 * Process the packet returned by the server in response to an NMX network request.
	 * @param packet a packet returned by the server
	 * @throws IOException if an error occurs while extracting the packet.
	 */
	void processPacket(Packable packet) throws IOException;
}
