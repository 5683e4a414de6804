package ca.syberia.naqs.stndb;

/**
 * One channel of the station database: its key, its dotted name, the ring buffer file that holds
 * its packets and its response file ("none" when it has none).
 */
public class ChannelConfig
{
	private int key;
	private String dottedName;
	private String ringBufferFile;
	private String responseFile;

	public ChannelConfig(int key, String dottedName, String ringBufferFile, String responseFile)
	{
		super();
		this.key = key;
		this.dottedName = dottedName;
		this.ringBufferFile = ringBufferFile;
		this.responseFile = responseFile;
	}

	public int getKey()
	{
		return key;
	}

	public String getDottedName()
	{
		return dottedName;
	}

	/**
	 * The ring buffer file of this channel.
	 */
	public String getChannelPathName()
	{
		return ringBufferFile;
	}

	public String getResponseFile()
	{
		return responseFile;
	}
}
