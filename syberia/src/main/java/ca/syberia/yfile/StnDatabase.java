/*
 * Station database key record with tag number 4; it reuses the shared 32-byte layout of flags,
 * load time and record ID and adds a display heading.
 */
package ca.syberia.yfile;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;

/**
 * StationDatabase record in a Syberia Y(file).<br>
 * 
 */
public class StnDatabase extends DatabaseKey {

	public static final int TAG_NUMBER = 4;

	public StnDatabase() {
		super(TAG_NUMBER);
	}

	public StnDatabase(DataInput input) throws IOException {
		super(TAG_NUMBER, input);
	}

	public void display(PrintStream out) {
		out.println("Station Database");
		super.display(out);
	}

}
