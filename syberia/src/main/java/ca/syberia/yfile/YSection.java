package ca.syberia.yfile;

import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Base class for COUGAR YFile sections.
 * Each section is identified by an integer type tag and has
 * a fixed data length.
 */
public abstract class YSection implements Taggable
{
	/** Tag number for data tag. */
	private int tag;

	/** Data length for data tag. */
	private int len;


	//----------------------------------------------------------------------
	// constructors

	protected YSection(int tagnum, int length)
	{
		tag = tagnum;
		len = length;
	}

	//----------------------------------------------------------------------
	// methods

	//** @see Taggable#getDataLength() */
	public int getDataLength() { return len; }

	//** @see Taggable#getTagNumber() */
	public int getTagNumber() { return tag; }

	public abstract void readFrom(DataInput input)
	                                   throws IOException;

	//** @see Taggable#readFrom(DataInput, int) */
	public void readFrom(DataInput input, int length)
		throws IOException
	{
		// The declared length must equal the fixed section size exactly; on a mismatch nothing is
		// read.
		if (length != len)
			throw new IOException("Incorrect data length for " + getClass().getName());

		readFrom(input);
	}

	//----------------------------------------------------------------------
	// string field helper methods

	protected void setStringField(byte[] dest, String value, int pad)
	{
		// Uses the platform default charset.
		byte[] source = value.getBytes();

		Arrays.fill(dest, (byte)pad);
		// At least the last byte always stays as padding, so with pad 0 the field keeps a
		// terminator. For example, "ABCDEFGHIJ" in 8 bytes stores "ABCDEFG".
		int bytesToCopy = Math.min(source.length, dest.length - 1);
		System.arraycopy(source, 0, dest, 0, bytesToCopy);
	}

	protected void setStringField(byte[] dest, String value)
	{
		setStringField(dest, value, 0);
	}

	protected String getStringField(byte[] field)
	{
		// This local shadows the field len.
		int len = 0;
		int fieldlen = field.length;

		// Stops at the first zero byte. A field with no zero byte returns all of its bytes.
		for (len = 0; (len < fieldlen) && (field[len] != 0x00); len++)
			;

		return new String(field, 0, len);
	}
}
