/**
 * Holds the event file directory and file name read from the EventData ini section.
 */
public class EventSourceConfig
{
	private String directory;
	private String filename;
	
	public EventSourceConfig(String dirSpec, String fileSpec)
	{
		super();
		directory = dirSpec;
		filename = fileSpec;
	}
	
	public String getDirectory()
	{
		return directory;
	}
	
	public String getFilename()
	{
		return filename;
	}

}
