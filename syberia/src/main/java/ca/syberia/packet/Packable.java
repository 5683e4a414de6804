package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
 * An object that can be packed into and read from a byte array, such as a message or a packet.
 */
public interface Packable
{
	/** Gets the number that classifies this kind of data. */
	public int getDataType();

	/** Gets the length in bytes of the packed form. */
	public int getDataLength();

	/** Fills this object from length bytes of buffer, starting at offset. */
	public void readFrom(byte buffer[], int offset, int length)
		throws InvalidInputException;

	/** Packs this object into buffer, starting at offset. */
	public void writeTo(byte buffer[], int offset);
}
