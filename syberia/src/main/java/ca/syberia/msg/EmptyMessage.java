package ca.syberia.msg;

import ca.syberia.packet.Packable;

/**
 * A message that carries no data: only its type means anything.
 */
public abstract class EmptyMessage implements Packable
{
	public EmptyMessage() {
	}

	public int getDataLength()
	{
		return 0;
	}

	/** Reads nothing, so any length is accepted. */
	public void readFrom(byte buffer[], int offset, int length)
	{
	}

	public void writeTo(byte buffer[], int offset)
	{
	}
}
