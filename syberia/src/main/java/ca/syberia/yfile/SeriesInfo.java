/*
 * Holds the series-info record (tag 5): start and end times, sample count, DC offset, amplitude
 * limits and format labels, each in a fixed-size slot of a 64-byte data section. The no-argument
 * constructor seeds the two format labels with defaults. The stream constructor runs it first,
 * then replaces every field through readFrom. writeTo emits the fields in the same order readFrom
 * consumes them, so each method mirrors the other. display turns the double times into text
 * through one formatter shared by all instances.
 */
package ca.syberia.yfile;

import ca.syberia.util.NmxDateFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;

/**
 * SeriesInfo record in a Syberia YFILE.<br>
 * 
 */
public class SeriesInfo extends YSection {

	public static final int TAG_NUMBER = 5;
	/** Number of bytes of update flags */
	public static final int FLAG_LENGTH = 16;
	/** Number of bytes in the data section */
	public static final int DATA_LENGTH = FLAG_LENGTH + 8 * 2 + 4 * 4 + 8 * 2;

	/**
	 * Every SeriesInfo uses this one static formatter; getStartTimeString and getEndTimeString
	 * both pass their raw double times through it.
	 */
	static NmxDateFormat dateFormatter = new NmxDateFormat();

	/** Updated fields flags */
	byte[] updateFlags = new byte[FLAG_LENGTH];
	/** Series start time */
	double startTime = 0;
	/** Series end time */
	double endTime = 0;
	/** Number of samples */
	int numSamples = 0;
	/** DC Offset that must be removed */
	int dcOffset = 0;
	/** Maximum signal amplitude */
	int maxAmplitude = 0;
	/** Minimum signal amplitude */
	int minAmplitude = 0;
	/** File format of data */
	byte[] format = new byte[8];
	/** Format version */
	byte[] formatVersion = new byte[8];


	/**
	 * The defaults go into the fixed 8-byte format and version arrays through the inherited string
	 * setter; readFrom overwrites both when the record is built from a stream.
	 */
	public SeriesInfo()
	{
		super(TAG_NUMBER, DATA_LENGTH);
		setFormat("YFILE");
		setFormatVersion("5.0");
	}

	public SeriesInfo(DataInput input) throws IOException {
		this();
		readFrom(input);
	}

	/**
	 * Reads exactly the 64-byte data section in this order: 16 flag bytes, two 8-byte times, four
	 * 4-byte ints, then the two 8-byte text fields, for 16 + 16 + 16 + 16 = 64. writeTo must keep
	 * this same order, and multi-byte values follow the byte order of the supplied DataInput.
	 */
	public void readFrom(DataInput input) throws IOException {
		input.readFully(updateFlags);
		startTime = input.readDouble();
		endTime = input.readDouble();
		numSamples = input.readInt();
		dcOffset = input.readInt();
		maxAmplitude = input.readInt();
		minAmplitude = input.readInt();
		input.readFully(format);
		input.readFully(formatVersion);
	}

	public void writeTo(DataOutput output) throws IOException {
		output.write(updateFlags);
		output.writeDouble(startTime);
		output.writeDouble(endTime);
		output.writeInt(numSamples);
		output.writeInt(dcOffset);
		output.writeInt(maxAmplitude);
		output.writeInt(minAmplitude);
		output.write(format);
		output.write(formatVersion);
	}

	public void display(PrintStream out) {
		out.println("Series info:");
		out.println("  StartTime     = "+getStartTimeString());
		out.println("  EndTime       = "+getEndTimeString());
		out.println("  NumSamples    = "+getNumSamples());
		out.println("  DcOffset      = "+getDcOffset());
		out.println("  MaxAmplitude  = "+getMaxAmplitude());
		out.println("  MinAmplitude  = "+getMinAmplitude());
		out.println("  Format        = "+getFormat());
		out.println("  FormatVersion = "+getFormatVersion());
	}

	public void setStartTime(double startTime) { this.startTime = startTime; }
	public void setEndTime(double endTime) { this.endTime = endTime; }
	public void setNumSamples(int numSamples) { this.numSamples = numSamples; }
	public void setDcOffset(int dcOffset) { this.dcOffset = dcOffset; }
	public void setMaxAmplitude(int amp) { this.maxAmplitude = amp; }
	public void setMinAmplitude(int amp) { this.minAmplitude = amp; }
	public void setFormat(String format) { setStringField(this.format, format); }
	public void setFormatVersion(String version) {
		setStringField(this.formatVersion, version);
	}

	public double getStartTime() {
		return startTime;
	}

	public double getEndTime() {
		return endTime;
	}

	public int getNumSamples() {
		return numSamples;
	}

	public int getDcOffset() {
		return dcOffset;
	}

	public int getMaxAmplitude() {
		return maxAmplitude;
	}

	public int getMinAmplitude() {
		return minAmplitude;
	}

	public String getFormat() {
		return getStringField(format);
	}

	public String getFormatVersion() {
		return getStringField(formatVersion);
	}

	public String getStartTimeString() {
		return dateFormatter.format(getStartTime());
	}

	public String getEndTimeString() {
		return dateFormatter.format(getEndTime());
	}
	
}
