package ca.syberia.naqs.stndb;

import ca.syberia.msg.ChannelList;
import ca.syberia.packet.ChannelKey;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.SimpleParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Station database read from a text file:
 * <pre>
 * [Network]
 * Name = XX
 *
 * [Channels]
 * ; name = instrumentId dataType channel ringBufferFile responseFile
 * T270.BTE = 1001 1 0 rbf/T270.BTE.rbf response/T270.BTE.rsp
 * </pre>
 * Channel names are kept in upper case and hold at most 11 characters.
 */
public class SimpleStationDatabase implements StationDatabase
{
	private static final int MAX_NAME_LENGTH = 11;

	private String networkTag;
	private ArrayList channels = new ArrayList();

	public SimpleStationDatabase(String fileName)
		throws IOException
	{
		super();
		SimpleParser parser = new SimpleParser(fileName);

		parser.getHeader("Network");
		networkTag = parser.readString("Name");

		parser.getHeader("Channels");
		while (parser.isNextLineParam())
		{
			String label = parser.peekLabel();
			channels.add(parseChannel(label, parser.readString(label)));
		}
	}

	/**
	 * Parses "instrumentId dataType channel ringBufferFile responseFile" for the named channel.
	 */
	private ChannelConfig parseChannel(String name, String value)
		throws InvalidInputException
	{
		String dottedName = name.trim().toUpperCase();
		if ((dottedName.length() == 0) || (dottedName.length() > MAX_NAME_LENGTH))
			throw new InvalidInputException("Invalid channel name: " + name);

		StringTokenizer stkn = new StringTokenizer(value);
		if (stkn.countTokens() != 5)
			throw new InvalidInputException("Channel " + dottedName
				+ " needs instrumentId dataType channel ringBufferFile responseFile");
		int id = parseField(dottedName, stkn.nextToken(), 0xffff);
		int type = parseField(dottedName, stkn.nextToken(), 0xff);
		int channel = parseField(dottedName, stkn.nextToken(), 0xff);
		String rbfFile = stkn.nextToken();
		String responseFile = stkn.nextToken();

		return new ChannelConfig(ChannelKey.makeKey(id, type, channel),
								dottedName, rbfFile, responseFile);
	}

	private int parseField(String name, String field, int maxValue)
		throws InvalidInputException
	{
		try
		{
			int value = Integer.parseInt(field);
			if ((value >= 0) && (value <= maxValue))
				return value;
		}
		catch (NumberFormatException nfe) {}
		throw new InvalidInputException("Channel " + name + ": invalid number " + field);
	}

	public Collection getChannels()
	{
		return Collections.unmodifiableList(channels);
	}

	/**
	 * Builds a new list on each call, so no caller shares one with another.
	 */
	public ChannelList getChannelList()
	{
		ChannelList list = new ChannelList();
		Iterator iter = channels.iterator();
		while (iter.hasNext())
		{
			ChannelConfig cfg = (ChannelConfig)iter.next();
			list.add(cfg.getKey(), cfg.getDottedName());
		}
		return list;
	}

	public String getNetworkTag()
	{
		return networkTag;
	}
}
