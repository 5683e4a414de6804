package ca.syberia.nda;

import ca.syberia.msg.ChannelList;
import ca.syberia.yfile.Y5Header;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides access to seismic data stored in an Nmx archive system.
 *
 * <p><strong>Error Handling</strong>
 * <p>The methods in this interface can throw an {@code IOException}
 * for many reasons.
 * Issues may arise because of errors with the server, such as:
 * <ul>
 * <li>The server may fail to respond to messages correctly.
 * <li>The packet field values may be structured correctly but invalid.
 * <li>The server may be down or there may be network errors.
 * </ul>
 *
 * <p>The following examples illustrate possible exception scenarios:
 * <ul>
 * <li>A channel key for a channel-specific method does not exist.
 * <li>The start time or end time of a time-specific method
 *     does not specify an ordered bounding interval.
 * <li>The start time of a data request does not fall within the range of archive data.
 * </ul>
 *
 */
public interface NmxDataSource
{
	/** Specifies that all channels of a specific type are to be considered. */
	int ALL = -1;

	/** Closes this connection with the data source. */
	void close();
	/**
	 * Methods that take a PacketConsumer deliver results through processPacket instead of
	 * returning them.
	 */
	void cancel();
	/**
	 * Times below are seconds since 1970, as in the request messages.
	 */
	ChannelList getChannelList() throws IOException;
	PrecisList getPrecisList() throws IOException;
	PrecisList getPrecisList(int instrumentId) throws IOException;
	/**
	 * Any argument may be ALL, which equals KeySelector.ALL (-1).
	 */
	PrecisList getPrecisList(int instrumentId, int dataType, int channel) throws IOException;
	ChannelHeader getChannelHeader(int channelKey) throws IOException;
	Y5Header getY5Header(int channelKey) throws IOException;
	InputStream getResponseFile(int channelKey) throws IOException;
	/**
	 * The result carries the byte and message counts for one channel over [startSec, endSec].
	 */
	DataSize getDataSize(int channelKey, int startSec, int endSec) throws IOException;
	void getData(int channelKey, int startSec, int endSec, PacketConsumer packetConsumer) throws IOException;
	void getTimeSeries(int channelKey, int startSec, int endSec, int sps, PacketConsumer packetConsumer) throws IOException;
	void getSoh(int channelKey, int startSec, int endSec, int[] sohIds, PacketConsumer packetConsumer) throws IOException;
	void getTriggers(int channelKey, int startSec, int endSec, PacketConsumer packetConsumer) throws IOException;
	/**
	 * Events are not tied to a channel, so no channel key is taken, matching EventRequest.
	 */
	void getEvents(int startSec, int endSec, double minAmp, PacketConsumer packetConsumer) throws IOException;
}
