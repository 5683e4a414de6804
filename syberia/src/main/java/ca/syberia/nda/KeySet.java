package ca.syberia.nda;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Maintains a sorted set of channel keys.
 */
public class KeySet
{
	static final int INT_SIZE = 4;
	static final int ENTRY_SIZE = INT_SIZE;
	static final int MIN_REQUEST_SIZE = INT_SIZE;
	
	/**
	 * A TreeSet of Integer keeps keys ascending and drops duplicates, so size() can be less than
	 * the number of keys added.
	 */
	private TreeSet set = new TreeSet();

	/** Creates an empty key set. */
	public KeySet() {
	}
	
	/** Creates a new key set with the specified keys. */
	public KeySet(int[] keys) {
		this.add(keys);
	}

	/** Creates a set of channel keys from NDA network bytes. */
	public KeySet(byte[] buffer, int offset, int length)
		throws InvalidInputException
	{
		readFrom(buffer, offset, length);
	}
	
	/** Adds a key to this set. */
	public void add(int key) {
		set.add(new Integer(key));
	}
	
	/** Adds an array of keys to this set. */
	public void add(int[] keys) {
		if (keys == null)
			return;
		int numEntries = keys.length;
		for (int i = 0; i < numEntries; i++)
			this.add(keys[i]);
	}
	
	public int getDataLength() {
		// A 4-byte count plus 4 bytes per key, so 3 keys take 4 + 12 = 16 bytes.
		return INT_SIZE + (ENTRY_SIZE * this.size());
	}
	
	/** Fills the key set with the contents of a byte array. */
	public void readFrom(byte buffer[], int offset, int length)
		throws InvalidInputException
	{
		if (length < INT_SIZE)
			throw new InvalidInputException("readFrom: insufficient data");
			
		int numChannels = BigEndian.readInt(buffer, offset);
		// A negative count gives a negative size, passes the check and yields an empty set.
		long requestSize = (long) numChannels * ENTRY_SIZE;
		if (requestSize > (length - INT_SIZE))
			throw new InvalidInputException("readFrom: insufficient data");
		
		// The set is replaced only after the length checks pass, so a rejected buffer leaves the
		// old contents. Duplicate keys on the wire collapse into one entry.
		set = new TreeSet();
		offset += INT_SIZE;
		for (int i = 0; i < numChannels; i++) {
			this.add(BigEndian.readInt(buffer, offset));
			offset += ENTRY_SIZE;
		}
	}

	/** Writes the key set to a byte array. */
	public void writeTo(byte buffer[], int offset) {
		// The count written is the deduplicated size, followed by keys in ascending order.
		BigEndian.writeInt(buffer, offset, this.size());
		offset += INT_SIZE;
		Iterator iter = this.iterator();
		while (iter.hasNext()) {
			int key = ((Integer)iter.next()).intValue();
			BigEndian.writeInt(buffer, offset, key);
			offset += INT_SIZE;
		}
	}

	public Iterator iterator() {
		return set.iterator();
	}
	
	public int size() {
		return set.size();
	}
	
	/** Prints the key set as a list of keys. */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		Iterator iter = this.iterator();
		while (iter.hasNext()) {
			sb.append(iter.next());
			if (iter.hasNext())
				sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	}
	
	public int[] toIntArray()
	{
		int arraySize = this.size();
		int[] array = new int[arraySize];
		Iterator iter = this.iterator();
		for (int i = 0; i < arraySize; i++) {
			// Stops early rather than failing if the iterator ends before arraySize entries.
			if (!iter.hasNext())
				break;
			array[i] = ((Integer)iter.next()).intValue();
		}
		return array;
	}
}
