/*
 * Holds an ordered list of ChannelPrecis entries and converts it to and from its wire form: a
 * big-endian int count followed by one fixed-size record per entry. readFrom replaces the list
 * contents, and writeTo emits the entries in list order. getDataLength gives the byte count
 * writeTo fills, so callers size the buffer with it first; for example, three 24-byte entries need
 * 4 + 72 = 76 bytes.
 */
package ca.syberia.nda;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A count-prefixed list of ChannelPrecis entries of 24 bytes each.
 */
public class PrecisList implements Packable
{
	public static final int MSG_TYPE        = 0xFD;
	static final int INT_SIZE         = 4;
	static final int MIN_REQUEST_SIZE = INT_SIZE;

	/**
	 * Insertion order is kept here, and both writeTo and toString iterate in that order.
	 */
	private List channels = new LinkedList();

	public PrecisList() {
	}

	public PrecisList(ChannelPrecis[] entries) {
		this.add(entries);
	}

	public PrecisList(byte[] buffer, int offset, int length)
		throws InvalidInputException
	{
		readFrom(buffer, offset, length);
	}

	/**
	 * Null entries are skipped, so the count written always equals the entries actually stored.
	 */
	public void add(ChannelPrecis entry) {
		if (entry != null)
			channels.add(entry);
	}

	public void add(ChannelPrecis[] entries) {
		if (entries != null) {
			int numEntries = entries.length;
			for (int i = 0; i < numEntries; i++)
				this.add(entries[i]);
		}
	}

	public void add(int key, String name, int startTime, int endTime) {
		this.add(new ChannelPrecis(key, name, startTime, endTime));
	}

	public int getDataType() {
		return MSG_TYPE;
	}

	/** A count followed by 24 bytes per channel precis. */
	public int getDataLength() {
		return INT_SIZE + ChannelPrecis.ENTRY_SIZE * this.getChannelCount();
	}

	public void readFrom(byte buffer[], int offset, int length)
		throws InvalidInputException {
		// last is the exclusive end of the readable region; each entry is given only the bytes
		// between its offset and last.
		int last = offset + length;
		if ((length < INT_SIZE) || (last > buffer.length))
			throw new InvalidInputException("readFrom: insufficient data");

		int numChannels = BigEndian.readInt(buffer, offset);
		// Clearing makes readFrom a replacement rather than an append; if an entry fails to parse,
		// the entries read before it stay in the list.
		channels.clear();
		offset += INT_SIZE;
		for (int i = 0; i < numChannels; i++) {
			ChannelPrecis cp = new ChannelPrecis();
			cp.readFrom(buffer, offset, last - offset);
			this.add(cp);
			// Each entry advances by the fixed ENTRY_SIZE, matching the per-entry size that
			// getDataLength counts.
			offset += ChannelPrecis.ENTRY_SIZE;
		}
	}

	public void writeTo(byte buffer[], int offset) {
		BigEndian.writeInt(buffer, offset, this.getChannelCount());
		offset += INT_SIZE;

		for (Iterator iter = this.iterator(); iter.hasNext();) {
			ChannelPrecis cp = (ChannelPrecis) iter.next();
			cp.writeTo(buffer, offset);
			offset += ChannelPrecis.ENTRY_SIZE;
		}
	}

	public Iterator iterator() {
		return channels.iterator();
	}

	public int getChannelCount() {
		return channels.size();
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName() + " [");

		for (Iterator iter = this.iterator(); iter.hasNext();) {
			sb.append(iter.next());
			if (iter.hasNext())
				sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	}
}
