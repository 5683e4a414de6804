package ca.syberia.yfile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * StnId data used in various YFILE records.
 * This is a 10 byte field composed of:
 * <ul>
 * <li>5 character station name
 * <li>2 character location code
 * <li>3 character channel code
 * </ul>
 * 
 */
public class StnId {

	/** ASCII for blank character */
	public static final byte BLANK = 0x20;

	/** Local storage of STNID */
	private byte[] data = new byte[10];


	/**
	 * Starts as all blanks, so unset parts are written as spaces rather than zero bytes.
	 */
	public StnId() {
		for (int ix = 0; ix < data.length; ix++)
			data[ix] = BLANK;
	}

	/**
	 * Replace any unspecified characters with blanks.
	 */
	private void sanitize() {
		// Zero bytes read from a file become blanks, so writeTo emits spaces for them.
		for (int ix = 0; ix < data.length; ix++) {
			if (data[ix] == 0x00)
				data[ix] = BLANK;
		}
	}

	public void readFrom(DataInput input) throws IOException {
		input.readFully(data);
		sanitize();
	}

	public void writeTo(DataOutput output) throws IOException {
		output.write(data);
	}

	private String getSubString(int offset, int length) {
		String str = new String(data, offset, length);
		return str.trim();
	}

	private void setSubString(String str, int offset, int length) {
		byte[] temp = str.getBytes();
		// The whole part is blanked first so a shorter name leaves no old characters. Longer names
		// are cut; for example, "HHZX" as a channel stores "HHZ".
		for (int ix = 0; ix < length; ix++)
			data[offset+ix] = BLANK;
		int len = temp.length;
		if (len > length)
			len = length;
		System.arraycopy(temp, 0, data, offset, len);
	}

	public String getStationName() {
		return getSubString(0, 5);
	}

	public String getLocationName() {
		return getSubString(5, 2);
	}

	public String getChannelName() {
		return getSubString(7, 3);
	}

	public void setStationName(String name) {
		setSubString(name, 0, 5);
	}

	public void setLocationName(String name) {
		setSubString(name, 5, 2);
	}

	public void setChannelName(String name) {
		setSubString(name, 7, 3);
	}

	/**
	 * A blank location gives a result like "ABC..HHZ".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(getStationName());
		sb.append(".").append(getLocationName());
		sb.append(".").append(getChannelName());
		return sb.toString();
	}

}
