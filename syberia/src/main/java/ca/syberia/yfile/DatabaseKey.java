package ca.syberia.yfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Station/Series database record format of a Syberia YFILE.<br>
 * 
 */
public class DatabaseKey extends YSection {

	/** Number of bytes of update flags */
	public static final int FLAG_LENGTH = 8;
	/** Number of bytes in RecordID */
	public static final int KEY_LENGTH = 16;
	/** Number of bytes in the data section */
	public static final int DATA_LENGTH = FLAG_LENGTH + 8 + KEY_LENGTH;

	/** Updated fields flags */
	private byte[] updateFlags = new byte[FLAG_LENGTH];
	/** Time of database load */
	private double loadDate = 0;
	/** Record identifier */
	private byte[] recordID = new byte[KEY_LENGTH];


	/**
	 * Subclasses supply their own tag number. The data section is DATA_LENGTH = 8 + 8 + 16 = 32
	 * bytes.
	 */
	protected DatabaseKey(int tagnum) {
		super(tagnum, DATA_LENGTH);
	}

	protected DatabaseKey(int tagnum, DataInput input)
	throws IOException
	{
		this(tagnum);
		readFrom(input);
	}

	/**
	 * Field order must match writeTo: the flags, then the 8-byte loadDate, then the 16-byte record
	 * ID.
	 */
	public void readFrom(DataInput input) throws IOException {
		input.readFully(updateFlags);
		loadDate = input.readDouble();
		input.readFully(recordID);
	}

	public void writeTo(DataOutput output) throws IOException {
		output.write(updateFlags);
		output.writeDouble(loadDate);
		output.write(recordID);
	}

	public void display(PrintStream out) {
		out.println("  LoadDate = "+getLoadDate());
		out.println("  RecordID = "+getRecordID());
	}

	public double getLoadDate() {
		return loadDate;
	}

	public void setLoadDate(double loadDate) {
		this.loadDate = loadDate;
	}

	public String getRecordID() {
		return getStringField(recordID);
	}

	public void setRecordID(String recordID) {
		setStringField(this.recordID, recordID);
	}

}
