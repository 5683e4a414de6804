package ca.syberia.naqs.stndb;

import ca.syberia.msg.ChannelList;

import java.util.Collection;

/**
 * The channels of a network, as the data server sees them.
 */
public interface StationDatabase
{
	/**
	 * Returns the ChannelConfig of every channel.
	 */
	public Collection getChannels();

	/**
	 * Returns the names and keys of every channel.
	 */
	public ChannelList getChannelList();

	public String getNetworkTag();
}
