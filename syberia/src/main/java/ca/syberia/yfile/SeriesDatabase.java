/*
 * Series database key record with tag number 6; it reuses the shared layout of flags, load time
 * and record ID, and adds only its tag number and a display heading.
 */
package ca.syberia.yfile;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;

/**
 * SeriesDatabase record in a Syberia YFILE.<br>
 * 
 */
public class SeriesDatabase extends DatabaseKey {

	public static final int TAG_NUMBER = 6;

	public int getTagNumber() { return TAG_NUMBER; }
	
	public SeriesDatabase() {
		super(TAG_NUMBER);
	}

	public SeriesDatabase(DataInput input) throws IOException {
		super(TAG_NUMBER, input);
	}

	public void display(PrintStream out) {
		out.println("Series Database");
		super.display(out);
	}

}
