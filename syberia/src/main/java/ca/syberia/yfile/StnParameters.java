/*
 * Holds the station-parameters record (tag 3): validity window, sensitivity, sample rate, clock
 * drift, unit and flag text, a one-byte update flag and trailing filler. The default constructor
 * seeds a sample rate of 100.0, "none" for both unit fields, empty channel flags and update flag
 * 'U'. The stream constructor then overwrites all of these through readFrom. readFrom and writeTo
 * walk the fields in the same order, so each method mirrors the other.
 */
package ca.syberia.yfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;

/**
 * StationParameters record in a Syberia YFILE.<br>
 * 
 */
public class StnParameters extends YSection {

	/**
	 * The data section is 16 flag bytes, two 8-byte times, four 4-byte floats, two 24-byte unit
	 * fields, 27 channel-flag bytes, one update byte and 4 filler bytes: 16 + 16 + 16 + 48 + 27 +
	 * 1 + 4 = 128.
	 */
	public static final int TAG_NUMBER = 3;
	/** Number of bytes of update flags */
	public static final int FLAG_LENGTH = 16;
	/** Number of bytes in the data section */
	public static final int DATA_LENGTH = FLAG_LENGTH + 8 * 2 + 4 * 4 + 24 * 2 + 27 + 1 + 4;

	/** Updated fields flags */
	byte[] updateFlags = new byte[FLAG_LENGTH];
	/** Start time of parameters */
	double startValidTime = 0;
	/** End time of parameters */
	double endValidTime = 0;
	/** Sensor sensitivity */
	double sensitivity = 0;
	/** Sensitivity reference frequency in Hz */
	double sensitivityFreq = 0;
	/** Sample rate in Hz (samples/second) */
	double sampleRate = 0;
	/** Max clock drift in seconds/sample */
	double maxClockDrift = 0;
	/** Sensitivity units */
	byte[] sensitivityUnits = new byte[24];
	/** Calibration units */
	byte[] calibrationUnits = new byte[24];
	/** Station flags */
	byte[] channelFlags = new byte[27];
	/** Update parameter flag */
	byte updateFlag = 0;
	/** Filler to make 4-byte boundary */
	byte[] filler = new byte[4];


	public StnParameters() 
	{
		super(TAG_NUMBER, DATA_LENGTH);
		setSampleRate(100.0);
		setSensitivityUnits("none");
		setCalibrationUnits("none");
		setChannelFlags("");
		setUpdateFlag('U');
	}

	public StnParameters(DataInput input) throws IOException {
		this();
		readFrom(input);
	}

	/**
	 * The two validity times are full doubles, but sensitivity, its frequency, sample rate and
	 * clock drift arrive as 4-byte floats widened to double. The filler is read into its array so
	 * that writeTo can emit it again unchanged.
	 */
	public void readFrom(DataInput input) throws IOException {
		input.readFully(updateFlags);
		startValidTime = input.readDouble();
		endValidTime = input.readDouble();
		sensitivity = input.readFloat();
		sensitivityFreq = input.readFloat();
		sampleRate = input.readFloat();
		maxClockDrift = input.readFloat();
		input.readFully(sensitivityUnits);
		input.readFully(calibrationUnits);
		input.readFully(channelFlags);
		updateFlag = input.readByte();
		input.readFully(filler);
	}

	/**
	 * The float fields are narrowed on output. A value such as 100.0 survives exactly, while one
	 * needing more than about seven significant digits comes back rounded.
	 */
	public void writeTo(DataOutput output) throws IOException {
		output.write(updateFlags);
		output.writeDouble(startValidTime);
		output.writeDouble(endValidTime);
		output.writeFloat((float)sensitivity);
		output.writeFloat((float)sensitivityFreq);
		output.writeFloat((float)sampleRate);
		output.writeFloat((float)maxClockDrift);
		output.write(sensitivityUnits);
		output.write(calibrationUnits);
		output.write(channelFlags);
		output.writeByte(updateFlag);
		output.write(filler);
	}

	public void display(PrintStream out) {
		out.println("Station Parameters:");
		out.println("  StartValidTime    = "+getStartValidTime());
		out.println("  EndValidTime      = "+getEndValidTime());
		out.println("  Sensitivity       = "+getSensitivity());
		out.println("  SensitivityFreq   = "+getSensitivityFreq());
		out.println("  SampleRate        = "+getSampleRate());
		out.println("  MaxClockDrift     = "+getMaxClockDrift());
		out.println("  UpdateFlag        = "+getUpdateFlag());
		out.println("  SensitivityUnits  = "+getSensitivityUnits());
		out.println("  CalibrationUnits  = "+getCalibrationUnits());
		out.println("  ChannelFlags      = "+getChannelFlags());
	}

	public void setStartValidTime(double startValidTime) {
		this.startValidTime = startValidTime;
	}

	public void setEndValidTime(double endValidTime) {
		this.endValidTime = endValidTime;
	}

	public void setSensitivity(double sensitivity) {
		this.sensitivity = sensitivity;
	}

	public void setSensitivityFreq(double sensitivityFreq) {
		this.sensitivityFreq = sensitivityFreq;
	}

	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setMaxClockDrift(double maxClockDrift) {
		this.maxClockDrift = maxClockDrift;
	}

	/**
	 * Only the low 8 bits of the char are kept, so 'U' round-trips, while a char above 255 loses
	 * its high byte.
	 */
	public void setUpdateFlag(char updateFlag) {
		this.updateFlag = (byte)updateFlag;
	}

	public void setSensitivityUnits(String units) {
		setStringField(sensitivityUnits, units);
	}

	public void setCalibrationUnits(String units) {
		setStringField(calibrationUnits, units);
	}

	public void setChannelFlags(String flags) {
		setStringField(channelFlags, flags, 32);
	}

	public double getStartValidTime() {
		return startValidTime;
	}

	public double getEndValidTime() {
		return endValidTime;
	}

	public double getSensitivity() {
		return sensitivity;
	}

	public double getSensitivityFreq() {
		return sensitivityFreq;
	}

	public double getSampleRate() {
		return sampleRate;
	}

	public double getMaxClockDrift() {
		return maxClockDrift;
	}

	/**
	 * The byte is signed, so a stored value from 0x80 to 0xFF widens to a char from 0xFF80 to
	 * 0xFFFF rather than to 128 through 255.
	 */
	public char getUpdateFlag() {
		return (char)updateFlag;
	}

	public String getSensitivityUnits() {
		return getStringField(sensitivityUnits); 
	}

	public String getCalibrationUnits() {
		return getStringField(calibrationUnits);
	}

	public String getChannelFlags() {
		return getStringField(channelFlags);
	}

}
