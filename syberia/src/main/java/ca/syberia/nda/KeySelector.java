package ca.syberia.nda;

import ca.syberia.packet.ChannelKey;

/**
 * A filter for channel keys.
 * This class supports the three NDA data fields that comprise a channel key: 
 * instrument, data type, and channel.
 */
public class KeySelector 
{
	/** Matches any value for a key field. */
	public static final int ALL = -1;

	/**
	 * Each spec is either an exact field value or ALL (-1), which matches anything.
	 */
	private int instSpec;
	private int typeSpec;
	private int chanSpec;

	/** Creates a key selector for the specified instrument id, data type, and channel. */
	public KeySelector(int instrument, int type, int channel) {
		instSpec = instrument;
		typeSpec = type;
		chanSpec = channel;
	}

	/** Checks for a match with the specified key field. */
	private boolean isMatching(int spec, int field) {
		if ((spec == ALL) || (field == spec))
			return true;
		return false;
	}

	/** Returns true if the specified key value has a matching instrument, type, and channel. */
	public boolean isMatching(int key) {
		// ChannelKey splits the key into its three fields, and all three must match.
		if (!isMatching(instSpec, ChannelKey.getIDOf(key)))
			return false;
		if (!isMatching(typeSpec, ChannelKey.getTypeOf(key)))
			return false;
		if (!isMatching(chanSpec, ChannelKey.getChannelOf(key)))
			return false;
		return true;
	}

	/** Extracts the key values that match the key selector from a list of keys. */
	public int[] getMatchingKeys(int[] keys) {
		// A null list gives an empty array, never null.
		if (keys == null)
			return new int[0];
		int keyCount = keys.length;
		int selected = 0;
		// The array is sized for the case where every key matches, then trimmed to the match
		// count. Input order and duplicates are kept.
		int[] selectedKeys = new int[keyCount];
		for (int i = 0; i < keyCount; i++) {
			if (isMatching(keys[i])) {
				selectedKeys[selected] = keys[i];
				++selected;
			}
		}
		int[] matchingKeys = new int[selected];
		System.arraycopy(selectedKeys, 0, matchingKeys, 0, selected);
		return matchingKeys;
	}
}
