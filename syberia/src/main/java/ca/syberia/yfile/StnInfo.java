/*
 * Models the station-info record (tag 1): a station/location/channel identifier plus network,
 * site, comment, sensor and data-format text, each kept in a fixed-size byte field. The stream
 * constructor first runs the default constructor, which sets the data format to "X", and then
 * readFrom overwrites every field. writeTo emits the fields in the same order. The identifier is a
 * separate StnId object, and this class forwards its name accessors to it, so changes made through
 * either route edit the same 10 bytes.
 */
package ca.syberia.yfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;

/**
 * StationInfo record in a Syberia YFILE.<br>
 * 
 */
public class StnInfo extends YSection {

	/**
	 * The text lengths use integer division, which gives 51, 61, 31 and 51. The data section is
	 * therefore 8 + 10 + 51 + 61 + 31 + 51 + 7 = 219 bytes, and readFrom and writeTo move exactly
	 * that many.
	 */
	public static final int TAG_NUMBER = 1;
	/** Number of bytes of update flags */
	public static final int FLAG_LENGTH = 8;
	/** Number of bytes for STNID */
	public static final int STNID_LENGTH = 10;
	/** Number of bytes for NetworkID */
	public static final int NETWORK_LENGTH = 512/10;
	/** Number of bytes for sitename */
	public static final int SITENAME_LENGTH = 612/10;
	/** Number of bytes for comment */
	public static final int COMMENT_LENGTH = 312/10;
	/** Number of bytes for sensor type */
	public static final int SENSOR_LENGTH = 512/10;
	/** Number of bytes for format */
	public static final int FORMAT_LENGTH = 7;

	/** Number of bytes in the data section */
	public static final int DATA_LENGTH = FLAG_LENGTH + STNID_LENGTH +
		NETWORK_LENGTH + SITENAME_LENGTH + COMMENT_LENGTH + SENSOR_LENGTH +
		FORMAT_LENGTH;

	/** Updated fields flags */
	private byte[] updateFlags = new byte[FLAG_LENGTH];
	/** Station/location/channel identifier */
	private StnId stnid = new StnId();
	/** Network identifier */
	private byte[] networkID = new byte[NETWORK_LENGTH];
	/** Site name */
	private byte[] siteName = new byte[SITENAME_LENGTH];
	/** Comment */
	private byte[] comment = new byte[COMMENT_LENGTH];
	/** Sensor type */
	private byte[] sensorType = new byte[SENSOR_LENGTH];
	/** Data format */
	private byte[] dataFormat = new byte[FORMAT_LENGTH];


	public StnInfo() {
		super(TAG_NUMBER, DATA_LENGTH);
		setDataFormat("X");
	}

	public StnInfo(DataInput input) throws IOException {
		this();
		readFrom(input);
	}

	/**
	 * The identifier is read through StnId, which turns any zero bytes among its 10 into blanks;
	 * the other text fields keep their raw bytes as read.
	 */
	public void readFrom(DataInput input) throws IOException {
		input.readFully(updateFlags);
		stnid.readFrom(input);
		input.readFully(networkID);
		input.readFully(siteName);
		input.readFully(comment);
		input.readFully(sensorType);
		input.readFully(dataFormat);
	}

	public void writeTo(DataOutput output) throws IOException {
		output.write(updateFlags);
		stnid.writeTo(output);
		output.write(networkID);
		output.write(siteName);
		output.write(comment);
		output.write(sensorType);
		output.write(dataFormat);
	}

	public void display(PrintStream out) {
		out.println("Station Info:");
		out.println("  STNID      = "+getStnid());
		out.println("  NetworkID  = "+getNetworkID());
		out.println("  SiteName   = "+getSiteName());
		out.println("  Comment    = "+getComment());
		out.println("  SensorType = "+getSensorType());
		out.println("  DataFormat = "+getDataFormat());
	}

	/**
	 * Returns the live identifier rather than a copy, so changing it changes what writeTo emits.
	 */
	public StnId getStnid() {
		return stnid;
	}

	/**
	 * The StnId getters trim the blank padding, so a station stored as "AB" plus three blanks
	 * comes back as "AB".
	 */
	public String getStationName() {
		return stnid.getStationName(); 
	}

	public String getLocationName() {
		return stnid.getLocationName(); 
	}

	public String getChannelName() {
		return stnid.getChannelName();
	}

	public String getNetworkID() {
		return getStringField(networkID);
	}

	public String getSiteName() {
		return getStringField(siteName);
	}

	public String getComment() {
		return getStringField(comment);
	}

	public String getSensorType() {
		return getStringField(sensorType);
	}

	public String getDataFormat() {
		return getStringField(dataFormat);
	}

	/**
	 * A name longer than its slot is cut off and a shorter one is padded with blanks: "ABCDEFG"
	 * stores "ABCDE", and "AB" stores "AB" followed by three blanks.
	 */
	public void setStationName(String name) {
		stnid.setStationName(name);
	}

	public void setLocationName(String name) {
		stnid.setLocationName(name);
	}

	public void setChannelName(String name) {
		stnid.setChannelName(name);
	}

	public void setNetworkID(String id) {
		setStringField(networkID, id);
	}

	public void setSiteName(String name) {
		setStringField(siteName, name);
	}

	public void setComment(String comment) {
		setStringField(this.comment, comment);
	}

	public void setSensorType(String sensor) {
		setStringField(sensorType, sensor);
	}

	public void setDataFormat(String format) {
		setStringField(dataFormat, format);
	}

}
