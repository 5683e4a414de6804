package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * The names and keys of the channels a server offers: an int count, then for each channel an int
 * key and a 12-byte name.
 */
public class ChannelList implements Packable
{
	public static final int MSG_TYPE = 150;
	static final int INT_SIZE = 4;
	static final int NAME_LEN = 12;
	static final int ENTRY_SIZE = INT_SIZE + NAME_LEN;

	/** Keys by name, so names come out in ascending order. */
	private TreeMap channels = new TreeMap();

	public ChannelList() {
	}

	/**
	 * @exception InvalidInputException if the data is shorter than its count says.
	 */
	public ChannelList(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		readFrom(buffer, offset, length);
	}

	/** Adds a channel. */
	public void add(int key, String name)
	{
		channels.put(name, Integer.valueOf(key));
	}

	/** Gets the key of the named channel, or -1 when there is none. */
	public int getKeyOf(String name)
	{
		Integer key = (Integer) channels.get(name);
		return (key == null) ? -1 : key.intValue();
	}

	/** Iterates over the channel names in ascending order. */
	public Iterator names()
	{
		return channels.keySet().iterator();
	}

	/** Gets the keys in the order of their names. */
	public int[] getChannelKeys()
	{
		int keys[] = new int[channels.size()];
		Iterator iter = channels.values().iterator();
		for (int i = 0; i < keys.length; i++)
			keys[i] = ((Integer) iter.next()).intValue();
		return keys;
	}

	public int getDataType()
	{
		return MSG_TYPE;
	}

	public int getDataLength()
	{
		return INT_SIZE + ENTRY_SIZE * channels.size();
	}

	public void readFrom(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		if (length < INT_SIZE)
			throw new InvalidInputException("readFrom: insufficient data");
		int count = BigEndian.readInt(buffer, offset);
		if ((count < 0) || (count > (length - INT_SIZE) / ENTRY_SIZE))
			throw new InvalidInputException("readFrom: bad channel count " + count);

		channels = new TreeMap();
		offset += INT_SIZE;
		for (int i = 0; i < count; i++) {
			int key = BigEndian.readInt(buffer, offset);
			add(key, BigEndian.readString(buffer, offset + INT_SIZE, NAME_LEN));
			offset += ENTRY_SIZE;
		}
	}

	public void writeTo(byte buffer[], int offset)
	{
		BigEndian.writeInt(buffer, offset, channels.size());
		offset += INT_SIZE;
		Iterator iter = channels.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			BigEndian.writeInt(buffer, offset, getKeyOf(name));
			BigEndian.writeString(buffer, offset + INT_SIZE, name, NAME_LEN);
			offset += ENTRY_SIZE;
		}
	}

	public String toString()
	{
		return getClass().getName() + " " + channels;
	}
}
