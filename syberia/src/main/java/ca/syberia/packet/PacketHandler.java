package ca.syberia.packet;

/**
 * Takes packets from a receiver for later processing.
 */
public interface PacketHandler
{
	/** Hands over one packet. */
	public void put(Packable packet);
}
