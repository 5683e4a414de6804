package ca.syberia.yfile;

import ca.syberia.util.LittleEndianDataInput;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * DataTag record in a Syberia Y(file).
 * This is used to store the location information, as well as indicate
 * if the data section of the record is in big or little endian order.
 * 
 */
public class DataTag {

	/** Number of bytes in a record */
	public static final int LENGTH = 16;

	/** Character indicating most significant byte first */
	private static final char MSB_FIRST = 'M';
	/** Character indicating least significant byte first */
	private static final char LSB_FIRST = 'I';
	/** Magic byte */
	private static final byte MAGIC = 0x1f;

	/** True if data byte order is forward */
	private boolean forward;
	private byte magic;
	private int type;
	private int next;
	private int nextSame;
	private int spare;


	/**
	 * Magic is always set to MAGIC here, so tags built in code pass the check in readFrom.
	 */
	public DataTag(int type, int next, int nextsame, boolean forward) {
		this.forward = forward;
		this.magic = MAGIC;
		this.type = type;
		this.next = next;
		this.nextSame = nextsame;
		this.spare = 0;
	}

	public DataTag(int type, int next, int nextsame) {
		this(type, next, nextsame, true);
	}

	/**
	 * nextSame defaults to 0 and the byte order to forward ('M').
	 */
	public DataTag(int type, int next) {
		this(type, next, 0, true);
	}

	
	public DataTag(DataInput input) throws IOException {
		readFrom(input);
	}

	public void readFrom(DataInput input) throws IOException {
		// The format and magic bytes are single bytes, so they can be read before the byte order
		// is known.
		char form = (char)input.readByte();
		if ((form != DataTag.MSB_FIRST) && (form != DataTag.LSB_FIRST))
			throw new IOException("Invalid DataTag format");
		// forward is set before the magic check, so a failed read leaves this tag partly updated.
		forward = (form == DataTag.MSB_FIRST);

		magic = input.readByte();
		if (magic != DataTag.MAGIC)
			throw new IOException("Invalid DataTag");

		// Only the fields after the first two bytes are swapped. A tag is 1 + 1 + 2 + 4 + 4 + 4 =
		// 16 bytes, matching LENGTH.
		if (!isForwardByteOrder())
			input = new LittleEndianDataInput(input);
		
		// readShort sign-extends, so a stored type above 32767 comes back negative.
		type = input.readShort();
		next = input.readInt();
		nextSame = input.readInt();
		spare = input.readInt();
	}

	public void writeTo(DataOutput output) throws IOException {
		output.writeByte(getFormat());
		output.writeByte(magic);
		// As in readFrom, the fields after the first two bytes follow the byte order of the format.
		output.writeShort(forward ? type : Short.reverseBytes((short)type));
		output.writeInt(forward ? next : Integer.reverseBytes(next));
		output.writeInt(forward ? nextSame : Integer.reverseBytes(nextSame));
		output.writeInt(forward ? spare : Integer.reverseBytes(spare));
	}

	/**
	 * Scans data file until the requested type is found.
	 */
	public static DataTag getTag(DataInput input, int type)
	throws IOException
	{
		// One tag object is reused for every record read. There is no end test, so the loop ends
		// only when readFrom throws, either at end of stream or on a bad format or magic byte.
		DataTag tag = new DataTag(0, 0);

		for (;;) {
			tag.readFrom(input);
			if (tag.getType() == type)
				return tag;
			// next holds the length of the record's data section, so this skips to the following
			// tag.
			input.skipBytes(tag.getNext());
		}
	}

	/**
	 * Write a record to the YFILE.
	 * The DataTag is automatically created and the Taggable interface is
	 * used to write the data section of the record.
	 */
	public static void writeRecord(DataOutput output, Taggable rec)
	throws IOException
	{
		// next is set to the data length, which matches the skip in getTag.
		DataTag tag = new DataTag(rec.getTagNumber(), rec.getDataLength());
		tag.writeTo(output);
		rec.writeTo(output);
	}

	public int getType() {
		return type;
	}

	public int getNext() {
		return next;
	}

	public int getNextSame() {
		return nextSame;
	}

	public boolean isForwardByteOrder() {
		return forward;
	}

	public void setForwardByteOrder(boolean forward) {
		this.forward = forward;
	}

	public char getFormat() {
		return this.forward ? DataTag.MSB_FIRST : DataTag.LSB_FIRST;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("Tag ");
		sb.append(type).append(" (");
		sb.append(getFormat()).append("): ");
		sb.append(next).append(", ").append(nextSame).append(", ");
		sb.append(spare);
		return sb.toString();
	}

}
