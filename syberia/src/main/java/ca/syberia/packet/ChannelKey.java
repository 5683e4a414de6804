package ca.syberia.packet;

/**
 * Packs and splits channel keys. A key holds the instrument id in bits 16-31, the data type in
 * bits 8-15 and the channel in bits 0-7.
 */
public class ChannelKey
{
	private ChannelKey() {
	}

	/** Builds the key of a channel from its instrument id, data type and channel number. */
	public static int makeKey(int id, int type, int channel)
	{
		return ((id & 0xffff) << 16) | ((type & 0xff) << 8) | (channel & 0xff);
	}

	/** Gets the instrument id of a key. */
	public static int getIDOf(int key)
	{
		return (key >>> 16) & 0xffff;
	}

	/** Gets the data type of a key. */
	public static int getTypeOf(int key)
	{
		return (key >>> 8) & 0xff;
	}

	/** Gets the channel number of a key. */
	public static int getChannelOf(int key)
	{
		return key & 0xff;
	}
}
