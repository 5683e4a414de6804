package ca.syberia.yfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;

/**
 * StnResponse record in a Syberia YFILE.<br>
 * 
 */
public class StnResponse extends YSection {

	/**
	 * DATA_LENGTH is 8 flag bytes + a 260-byte path field = 268.
	 */
	public static final int TAG_NUMBER = 26;
	/** Number of bytes of update flags */
	public static final int FLAG_LENGTH = 8;
	/** Number of bytes in the filename */
	public static final int PATH_LENGTH = 260;
	/** Number of bytes in the data section */
	public static final int DATA_LENGTH = FLAG_LENGTH + PATH_LENGTH;


	/** Updated fields flags */
	byte[] updateFlags = new byte[8];
	/** Path/Name of response file */
	byte[] responseFile = new byte[PATH_LENGTH];


	public StnResponse() { 
		super(TAG_NUMBER, DATA_LENGTH);
	}

	public StnResponse(DataInput input) throws IOException {
		this();
		readFrom(input);
	}

	/**
	 * Reads exactly DATA_LENGTH bytes, in the order writeTo writes them.
	 */
	public void readFrom(DataInput input) throws IOException {
		input.readFully(updateFlags);
		input.readFully(responseFile);
	}

	public void writeTo(DataOutput output) throws IOException {
		output.write(updateFlags);
		output.write(responseFile);
	}

	public void display(PrintStream out) {
		out.println("Station Response:");
		out.println("  ResponseFile = "+getResponseFile());
	}

	public void setResponseFile(String name) {
		setStringField(responseFile, name);
	}

	public String getResponseFile() {
		return getStringField(responseFile);
	}

}
