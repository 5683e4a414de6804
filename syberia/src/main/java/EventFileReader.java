/*
 * Reads a text event log line by line. Lines whose first token is "e" become NaqsEvent objects,
 * and lines whose first token is "t" become NaqsTrigger objects; all other lines and any line that
 * fails to parse are skipped. One reader is opened lazily on the first call and shared by
 * nextEvent and nextTrigger, so mixing the two calls skips lines the other would have returned.
 * close drops the reader, so the next call reads the file again from its start.
 */
import ca.syberia.nda.NaqsEvent;
import ca.syberia.nda.NaqsTrigger;
import ca.syberia.util.NmxDateFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

public class EventFileReader 
{
	private File elf;
	private BufferedReader input = null;
	private NmxDateFormat eventDateFormat = new NmxDateFormat("MMM-d-HH:mm:ss-yyyy");
	private NmxDateFormat trigDateFormat = new NmxDateFormat("yyyy-MM-dd-HH:mm:ss.SSS");
	
	public EventFileReader(File file)
	{
		super();
		elf = file;
	}
	
	public EventFileReader(String filename)
	{
		super();
		elf = new File(filename);
	}
	
	
	public EventFileReader(String path, String filename)
	{
		super();
		elf = new File(path,filename);
	}
	
	/**
	 * Expects the tokens "e", weekday, month, day, time, year, pretrigger and duration. The four
	 * date tokens are joined with dashes to match the event pattern: "e Mon Jan 5 12:00:00 2001 10
	 * 60" gives "Jan-5-12:00:00-2001" and duration 60. A missing token or a parse error returns
	 * null.
	 */
	private NaqsEvent parseEvent(String line)
	{
		try
		{
			StringTokenizer stkn = new StringTokenizer(line);
			String type = stkn.nextToken();
			if (!type.equalsIgnoreCase("e"))
				return null;
				
			stkn.nextToken();			// day of week
			StringBuffer sb = new StringBuffer();
			sb.append(stkn.nextToken()+"-");
			sb.append(stkn.nextToken()+"-");
			sb.append(stkn.nextToken()+"-");
			sb.append(stkn.nextToken());
			String dateString = sb.toString();

			long time = eventDateFormat.parse(dateString).getTime();
			
			stkn.nextToken();			// pretrigger
			int duration = Integer.parseInt(stkn.nextToken());
			// The parsed milliseconds are scaled by 0.001 to give seconds.
			return new NaqsEvent(0.001*time,duration,1.0);
		}
		catch (Exception any)
		{
			return null;
		}
	}
	
	public NaqsEvent nextEvent()
	{
		try
		{
			// The file is opened on the first read, and a missing file ends up in the catch below
			// as a null result.
			if (input == null)
				input = new BufferedReader(new FileReader(elf));
			for (;;)
			{
				String line = input.readLine();
				if (line == null)
					return null;
				NaqsEvent event = parseEvent(line);
				if (event != null)
					return event;
			}
		}
		catch (Exception any)
		{
			// ignore errors and assume end of file
			return null;
		}
	}

	/**
	 * Expects the tokens "t", a yyyy-MM-dd-HH:mm:ss.SSS timestamp, a channel name and a duration.
	 * The channel name is cut at its first dash unless the dash comes first: "ABC-HHZ" gives
	 * "ABC", while "-X" stays whole.
	 */
	private NaqsTrigger parseTrigger(String line)
	{
		try
		{
			StringTokenizer stkn = new StringTokenizer(line);
			String type = stkn.nextToken();
			if (!type.equalsIgnoreCase("t"))
				return null;
			String dateString = stkn.nextToken();
			
			long time = trigDateFormat.parse(dateString).getTime();
			
			String channelName = stkn.nextToken();
			int dashPos = channelName.indexOf('-');
			if (dashPos > 0)
				channelName = channelName.substring(0,dashPos);
			
			int duration = Integer.parseInt(stkn.nextToken());
			return new NaqsTrigger(1,
								channelName,0.001*time,duration);
		}
		catch (Exception any)
		{
			return null;
		}
	}
	
	public NaqsTrigger nextTrigger()
	{
		try
		{
			if (input == null)
				input = new BufferedReader(new FileReader(elf));
			for (;;)
			{
				String line = input.readLine();
				if (line == null)
					return null;
				NaqsTrigger trigger = parseTrigger(line);
				if (trigger != null)
					return trigger;
			}
		}
		catch (Exception any)
		{
			// ignore errors and assume end of file
			return null;
		}
	}
	
	public void close()
	{
		try
		{
			if (input != null)
				input.close();
		}
		catch (Exception e) {}
		// input is cleared even when close throws, so the next read reopens the file from the
		// start.
		input = null;
	}
}
