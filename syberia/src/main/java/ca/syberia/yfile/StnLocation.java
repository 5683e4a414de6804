/*
 * Holds the station-location record (tag 2): latitude, longitude, elevation, depth, azimuth and
 * dip, after a block of update flags. The values live in memory as doubles but cross the stream as
 * 4-byte floats. That gives a 32-byte data section of 8 flag bytes plus six floats, and readFrom
 * and writeTo must keep the same field order.
 */
package ca.syberia.yfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintStream;

/**
 * StationLocation record in a Syberia YFILE.<br>
 * 
 */
public class StnLocation extends YSection {

	public static final int TAG_NUMBER = 2;
	/** Number of bytes of update flags */
	public static final int FLAG_LENGTH = 8;
	/** Number of bytes in the data section */
	public static final int DATA_LENGTH = FLAG_LENGTH + 4 * 6;

	/** Updated fields flags */
	private byte[] updateFlags = new byte[FLAG_LENGTH];
	/** Latitude in degrees */
	private double latitude = 0;
	/** Longitude in degrees */
	private double longitude = 0;
	/** Elevation in meters */
	private double elevation = 0;
	/** Depth in meters */
	private double depth = 0;
	/** Azimuth in degrees */
	private double azimuth = 0;
	/** Dip in degrees */
	private double dip = 0;


	public StnLocation() {
		super(TAG_NUMBER, DATA_LENGTH);
	}

	public StnLocation(DataInput input) throws IOException {
		this();
		readFrom(input);
	}

	/**
	 * Each float is widened to double, which is exact, so the value in memory equals the one
	 * stored in the stream.
	 */
	public void readFrom(DataInput input) throws IOException {
		input.readFully(updateFlags);
		latitude = input.readFloat();
		longitude = input.readFloat();
		elevation = input.readFloat();
		depth = input.readFloat();
		azimuth = input.readFloat();
		dip = input.readFloat();
	}

	/**
	 * Each double is narrowed to a float, which keeps roughly seven significant digits, so a
	 * latitude set to 45.123456789 does not read back with all its digits.
	 */
	public void writeTo(DataOutput output) throws IOException {
		output.write(updateFlags);
		output.writeFloat((float)latitude);
		output.writeFloat((float)longitude);
		output.writeFloat((float)elevation);
		output.writeFloat((float)depth);
		output.writeFloat((float)azimuth);
		output.writeFloat((float)dip);
	}

	public void display(PrintStream out) {
		out.println("Station Location:");
		out.println("  Latitude  = "+getLatitude());
		out.println("  Longitude = "+getLongitude());
		out.println("  Elevation = "+getElevation());
		out.println("  Depth     = "+getDepth());
		out.println("  Azimuth   = "+getAzimuth());
		out.println("  Dip       = "+getDip());
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public double getElevation() { return elevation; }
	public double getDepth() { return depth; }
	public double getAzimuth() { return azimuth; }
	public double getDip() { return dip; }

	/**
	 * The setters store any double without range checks; a value is narrowed only when writeTo
	 * runs.
	 */
	public void setLatitude(double degrees) {
		this.latitude = degrees;
	}

	public void setLongitude(double degrees) {
		this.longitude = degrees;
	}

	public void setElevation(double meters) {
		this.elevation = meters;
	}

	public void setDepth(double meters) {
		this.depth = meters;
	}

	public void setAzimuth(double degrees) {
		this.azimuth = degrees;
	}

	public void setDip(double degrees) {
		this.dip = degrees;
	}

}
