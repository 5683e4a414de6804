/*
 * Runs an interactive console client against a TCP data source. main takes an optional name,
 * password, host and port, builds the source and enters go(), which loops reading console lines.
 * Each non-blank line is split into tokens by makeArgs and dispatched by processCmd, on its
 * lower-cased first token, to a method that queries the source and prints the result. Channel and
 * precis lists are cached in fields and fetched on first need through the assert methods, while
 * "gcl" and "gpl" always refetch them. Streaming requests share TrivialPacketConsumer, which
 * prints each packet, except "yfile", which passes a fresh YFileBuilder and flushes it once the
 * request returns.
 */
import ca.syberia.msg.ChannelList;
import ca.syberia.nda.ChannelHeader;
import ca.syberia.nda.ChannelPrecis;
import ca.syberia.nda.DataSize;
import ca.syberia.nda.NmxDataSource;
import ca.syberia.nda.PacketConsumer;
import ca.syberia.nda.PrecisList;
import ca.syberia.nda.TcpDataSource;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.Instrument;
import ca.syberia.packet.Packable;
import ca.syberia.util.ConsoleMonitor;
import ca.syberia.util.Format;
import ca.syberia.util.NmxDateFormat;
import ca.syberia.util.StringQueue;
import ca.syberia.yfile.Y5Header;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.StringTokenizer;

public class TestDataSource
{
  /**
   * The one data source for the session. "close" closes it without ending the command loop, and
   * "quit" closes it and ends the loop.
   */
  private NmxDataSource ds;
  private NmxDateFormat dateFmt = new NmxDateFormat();
  private TrivialPacketConsumer handler;
  /**
   * Null means not fetched yet. assertChannelListExists fills it lazily and getChannelList
   * replaces it; the precis list below follows the same pattern.
   */
  private ChannelList channelList = null;
  private PrecisList  precisList = null;


  /**
   * Shared consumer for the data, soh, ts, trigs and events commands; it prints the string form of
   * each packet it is handed.
   */
  public class TrivialPacketConsumer implements PacketConsumer
  {
    public void processPacket (Packable packet)
    {
      System.out.println ("Handler got " + packet);
    }
  }


  /**
   * Cleared only by the quit command; go() tests it on each pass of its loop.
   */
  private boolean stayAlive = true;
  /**
   * Queue of console lines filled by ConsoleMonitor; go() calls get(100) on it and treats a null
   * result as no input yet, so the loop keeps checking stayAlive.
   */
  private StringQueue console = ConsoleMonitor.getInputQueue();
  private int currentChannel = 0;


  public TestDataSource (String name, String password, String host, int port)
  {
    // Only builds the TCP source; every later request goes through ds.
    this.ds = new TcpDataSource (host, port, name, password);
    this.handler = new TrivialPacketConsumer();
  }


  /**
   * makeArgs is a trivial method that puts each white-space separated
   * sequence of characters in the input string into a separate String
   * and returns an array of the strings.
   * There is no special handling of quotes
   */
  protected String[] makeArgs (String input)
  {
    // A null input yields an empty array. go() passes only trimmed non-empty lines, so
    // processCmd's args[0] always exists; for example "ds BHZ 100 60" gives {"ds", "BHZ", "100",
    // "60"}.
    if (input == null)  return new String [0];
    StringTokenizer st = new StringTokenizer (input);
    int argc = st.countTokens();
    String[] args = new String [argc];
    for (int ix = 0; ix < argc; ix++)
      args[ix] = st.nextToken();
    return args;
  }


  protected void assertChannelListExists() throws IOException
  {
    // Fetches only when nothing is cached; a null result leaves the field null, so the next call
    // tries again, and the IOException is printed by go().
    if (channelList == null) channelList = ds.getChannelList();
    if (channelList == null) throw new IOException ("cannot obtain channel list");
  }


  protected void assertPrecisListExists() throws IOException
  {
    if (precisList == null) precisList = ds.getPrecisList();
    if (precisList == null) throw new IOException ("cannot obtain precis list");
  }


  protected void getChannelList() throws IOException
  {
    System.out.println ("getting channel list");
    // Always refetches and replaces the cache, so a null result clears it and a later dcl fetches
    // again through the assert method.
    channelList = ds.getChannelList();
    if (channelList == null)
    {
      System.out.println ("channelList is empty");
    }
    else
      displayChannelList();
  }


  protected void displayChannelList() throws IOException
  {
    assertChannelListExists();
    System.out.println ("channel list contains:");
    // Prints each name with the key that getKeyOf returns for it.
    Iterator iter = channelList.names();
    while (iter.hasNext())
    {
      String channelName = (String)iter.next();
      System.out.println (channelName + " "
                          + channelList.getKeyOf (channelName));
    }
  }


  protected void getPrecisList (String[] args) throws IOException
  {
    System.out.println ("getting precis list");
    // The token count picks the overload: "gpl 100 200 5" passes start 100, end 200 and age 5;
    // "gpl 5" or "gpl 5 x" passes only age 5; plain "gpl" uses the no-argument form. Non-numeric
    // tokens throw NumberFormatException, which go() prints.
    if (args.length > 3)
    {
      int startSec = Integer.parseInt (args[1]);
      int endSec = Integer.parseInt (args[2]);
      int age = Integer.parseInt (args[3]);
      precisList = ds.getPrecisList (startSec, endSec, age);
    }
    else if (args.length > 1)
    {
      int age = Integer.parseInt (args[1]);
      precisList = ds.getPrecisList (age);
    }
    else
    {
      precisList = ds.getPrecisList();
    }
    if (precisList == null)
    {
      System.out.println ("precisList is empty");
    }
    else
      displayPrecisList();
  }


  protected void displayPrecisList() throws IOException
  {
    assertPrecisListExists();
    // Pads the key and both times to ten columns; the instrument name comes from the ID part of
    // the key through ChannelKey.getIDOf and Instrument.getNameOf.
    Format fmt = new Format ("%10d");
    System.out.println ("precis list contains:");
    Iterator iter = precisList.iterator();
    while (iter.hasNext())
    {
      ChannelPrecis cp = (ChannelPrecis)iter.next();
      int key = cp.getKey();
      int id = ChannelKey.getIDOf(key);
      String instrument = Instrument.getNameOf (id);
      System.out.println (cp.getName() + " "
                          + instrument + " "
                          + fmt.form (key) + " "
                          + fmt.form (cp.getStartTime()) + " "
                          + fmt.form (cp.getEndTime()));
    }
  }


  protected int getChannelKey (String name) throws IOException
  {
    assertChannelListExists();
    // Upper-cases the name, so "bhz" and "BHZ" find the same key; callers treat a return of -1 as
    // not found.
    return channelList.getKeyOf (name.toUpperCase());
  }


  /**
   * getChannelHeader.
   * - format "ch name"
   * - name is the channel name
   */
  protected void getChannelHeader(String[] args) throws IOException
  {
    // args[1] is the channel name, and any further tokens are ignored.
    if (args.length > 1)
    {
      String channelName = args[1];
      int key = getChannelKey (channelName);
      if (key == -1)
        System.out.println ("channel not found: " + channelName);
      else
      {
        System.out.println ("getting header for " + channelName);
        ChannelHeader ch = ds.getChannelHeader (key);
        if (ch == null)
          System.out.println ("channel header not found");
        else
          System.out.println ("channel header is " + ch + " " + ch.getNetwork());
      }
    }
    else
    {
      System.out.println ("usage:  ch channelName");
    }
  }


  /**
   * getY5Header.
   * - format "yf name"
   * - name is the channel name
   */
  protected void getY5Header(String[] args) throws IOException
  {
    if (args.length > 1)
    {
      String channelName = args[1];
      int key = getChannelKey (channelName);
      if (key == -1)
        System.out.println ("channel not found: " + channelName);
      else
      {
        System.out.println ("getting Y5 header for " + channelName);
        Y5Header yfl = ds.getY5Header (key);
        if (yfl == null)
          System.out.println ("Y5 header not found");
        else
          yfl.display (System.out);
      }
    }
    else
    {
      System.out.println ("usage:  yf channelName");
    }
  }


  protected void getY5File(String[] args) throws IOException
  {
    if (args.length > 3)
    {
      String channelName = args[1];
      int key = getChannelKey (channelName);
      if (key == -1)
      {
        System.out.println ("channel not found: " + channelName);
        return;
      }
      System.out.println ("getting Y5 header for " + channelName);
      Y5Header yfl = ds.getY5Header (key);
      if (yfl == null)
      {
        System.out.println ("Y5 header not found");
        return;
      }
      // Unlike ds and data, the start here is a date string parsed by NmxDateFormat, turned from
      // milliseconds into whole seconds; a duration of 60 gives endSec = startSec + 60.
      int startSec = (int)(NmxDateFormat.parseDate (args[2]).getTime() / 1000L);
      int duration = Integer.parseInt (args[3]);
      int endSec = startSec + duration;
      // The builder gets the header and interval so it can trim samples. It may write files during
      // getData when a segment breaks, and the flush that follows writes the last segment, so
      // flush must come after getData.
      YFileBuilder yflBuilder = new YFileBuilder (yfl, startSec, endSec);
      System.out.println ("getting data for " + channelName +
                          " for " + duration + " seconds starting at " + startSec);
      ds.getData (key, startSec, endSec, yflBuilder);
      yflBuilder.flush();
    }
    else
    {
      System.out.println ("usage:  yfile channelName startTime duration");
    }
  }


  protected void getResponseFile(String[] args) throws IOException
  {
    if (args.length > 1)
    {
      String channelName = args[1];
      int key = getChannelKey (channelName);
      if (key == -1)
        System.out.println ("channel not found: " + channelName);
      else
      {
        System.out.println ("getting response file for " + channelName);
        InputStream input = ds.getResponseFile (key);
        if (input == null)
          System.out.println ("response file not found");
        else
        {
          // Read errors are printed and not rethrown, and finally always closes the stream; a
          // failure in close itself leaves as IOException for go() to print.
          try
          {
            byte[] buffer = new byte [256];
            // Copies in 256-byte chunks until the end of the stream.
            int numread;
            while ((numread = input.read (buffer)) != -1)
            {
              // Writes only numread bytes, since the last read can fill the buffer only in part.
              System.out.write (buffer, 0, numread);
            }
          }
          catch (Exception any)
          {
            any.printStackTrace();
          }
          finally
          {
            input.close();
          }
        }
      }
    }
    else
    {
      System.out.println ("usage:  rf channelName");
    }
  }


  protected void getDataSize(String[] args) throws IOException
  {
    if (args.length > 3)
    {
      String channelName = args[1];
      int key = getChannelKey (channelName);
      if (key == -1)
      {
        System.out.println ("channel not found: " + channelName);
        return;
      }
      // Times here are plain integer seconds: start 1000 with duration 60 asks for 1000 to 1060.
      int startSec = Integer.parseInt (args[2]);
      int duration = Integer.parseInt (args[3]);
      int endSec = startSec + duration;
      System.out.println ("getting data size for " + channelName +
                          " for " + duration + " seconds starting at " + startSec);
      // A null result is reported as not found; otherwise the packet length and maximum packet
      // count are printed.
      DataSize size = ds.getDataSize (key, startSec, endSec);
      if (size == null)
        System.out.println ("data size not found");
      else
        System.out.println ("packet length is " + size.getPacketLength()
                            + ", packet count is " + size.getMaxPacketCount());
    }
    else
    {
      System.out.println ("usage:  ds channelName startSec duration");
    }
  }


  protected void getData(String[] args) throws IOException
  {
    if (args.length > 3)
    {
      String channelName = args[1];
      int key = getChannelKey (channelName);
      if (key == -1)
      {
        System.out.println ("channel not found: " + channelName);
        return;
      }
      int startSec = Integer.parseInt (args[2]);
      int duration = Integer.parseInt (args[3]);
      int endSec = startSec + duration;
      System.out.println ("getting data for " + channelName +
                          " for " + duration + " seconds starting at " + startSec);
      // Packets go to the shared printing handler; "end of data" is printed once the call returns.
      ds.getData (key, startSec, endSec, handler);
      System.out.println ("end of data");
    }
    else
    {
      System.out.println ("usage:  data channelName startSec duration");
    }
  }


  protected void getSoh(String[] args) throws IOException
  {
    if (args.length > 3)
    {
      String channelName = args[1];
      int key = getChannelKey (channelName);
      if (key == -1)
      {
        System.out.println ("channel not found: " + channelName);
        return;
      }
      int startSec = Integer.parseInt (args[2]);
      int duration = Integer.parseInt (args[3]);
      int endSec = startSec + duration;
      // Every token after the fourth is a bundle number: "soh X 100 60 3 7" gives bundleCount 2
      // and bundles {3, 7}, and with exactly four tokens an empty array is passed.
      int bundleCount = args.length - 4;
      int[] bundles = new int[bundleCount];
      for (int ix = 0; ix < bundleCount; ix++)
        bundles [ix] = Integer.parseInt (args[ix + 4]);
      System.out.println ("getting soh for " + channelName +
                          " for " + duration + " seconds starting at " + startSec +
                          " (" + bundleCount + " bundles)");
      ds.getSoh (key, startSec, endSec, bundles, handler);
      System.out.println ("end of data");
    }
    else
    {
      System.out.println ("usage:  soh channelName startSec duration [bundle1] [bundle2] [...]");
    }
  }


  protected void getTimeSeries(String[] args) throws IOException
  {
    if (args.length > 3)
    {
      String channelName = args[1];
      int key = getChannelKey (channelName);
      if (key == -1)
      {
        System.out.println ("channel not found: " + channelName);
        return;
      }
      int startSec = Integer.parseInt (args[2]);
      int duration = Integer.parseInt (args[3]);
      int endSec = startSec + duration;
      // Stays 0 when the fifth token is absent, and that 0 is passed on unchanged.
      int sampleRate = 0;
      if (args.length > 4)
        sampleRate = Integer.parseInt (args[4]);
      System.out.println ("getting time series for " + channelName +
                          " for " + duration + " seconds starting at " + startSec +
                          " at sample rate " + sampleRate);
      ds.getTimeSeries (key, startSec, endSec, sampleRate, handler);
      System.out.println ("end of data");
    }
    else
    {
      System.out.println ("usage:  ts channelName startSec duration [sampleRate]");
    }
  }


  protected void getTriggers(String[] args) throws IOException
  {
    if (args.length > 3)
    {
      String channelName = args[1];
      // "all", in any case, skips the lookup and sends key 0; any other name must resolve, since
      // -1 is rejected below.
      int key = 0;
      if (! channelName.equalsIgnoreCase ("all"))
        key = getChannelKey (channelName);
      if (key == -1)
      {
        System.out.println ("channel not found: " + channelName);
        return;
      }
      int startSec = Integer.parseInt (args[2]);
      int duration = Integer.parseInt (args[3]);
      int endSec = startSec + duration;
      System.out.println ("getting triggers for " + channelName +
                          " for " + duration + " seconds starting at " + startSec);
      ds.getTriggers (key, startSec, endSec, handler);
      System.out.println ("end of triggers");
    }
    else
    {
      System.out.println ("usage:  trigs channelName startSec duration");
    }
  }


  protected void getEvents(String[] args) throws IOException
  {
    if (args.length > 2)
    {
      int startSec = Integer.parseInt (args[1]);
      int duration = Integer.parseInt (args[2]);
      int endSec = startSec + duration;
      System.out.println ("getting events for " + duration + " seconds starting at " + startSec);
      // Events take no channel; the third argument is fixed at 0.0.
      ds.getEvents (startSec, endSec, 0.0, handler);
      System.out.println ("end of events");
    }
    else
    {
      System.out.println ("usage:  events startSec duration");
    }
  }


  protected void showHelp() throws IOException
  {
    // The short aliases tr, ev, q and h that processCmd also accepts are not listed here.
    System.out.println ("The following commands are supported:");
    System.out.println ("  dcl    - display channel list");
    System.out.println ("  gcl    - get channel list");
    System.out.println ("  gpl    - get precis list");
    System.out.println ("  dpl    - display precis list");
    System.out.println();
    System.out.println ("  ch     - get channel header");
    System.out.println ("  ds     - get data size");
    System.out.println ("  yf     - get y5 file header for channel");
    System.out.println ("  yfile  - extract yfile for channel and interval");
    System.out.println ("  rf     - get response file for channel");
    System.out.println ("  data   - get data");
    System.out.println ("  soh    - get filtered soh");
    System.out.println ("  ts     - get time series (decimated)");
    System.out.println ("  trigs  - get triggers");
    System.out.println ("  events - get events");
    System.out.println();
    System.out.println ("  quit   - quit this program");
    System.out.println ("  close  - close the data connection");
  }


  /**
   * the channel command arguments are channel names
   */
  protected void processCmd(String[] args) throws IOException
  {
    // Only the first token is lower-cased and the whole array is passed on, so handlers read their
    // arguments from index 1 and keep the case of channel names.
    String cmd = args[0].toLowerCase();
    if (cmd.equals ("gcl"))
    {
      getChannelList();
    }
    else if (cmd.equals ("dcl"))
    {
      displayChannelList();
    }
    else if (cmd.equals ("gpl"))
    {
      getPrecisList (args);
    }
    else if (cmd.equals ("dpl"))
    {
      displayPrecisList();
    }
    else if (cmd.equals ("ch"))
    {
      getChannelHeader(args);
    }
    else if (cmd.equals ("ds"))
    {
      getDataSize(args);
    }
    else if (cmd.equals ("yf"))
    {
      getY5Header(args);
    }
    else if (cmd.equals ("yfile"))
    {
      getY5File(args);
    }
    else if (cmd.equals ("rf"))
    {
      getResponseFile(args);
    }
    else if (cmd.equals ("data"))
    {
      getData(args);
    }
    else if (cmd.equals ("soh"))
    {
      getSoh(args);
    }
    else if (cmd.equals ("ts"))
    {
      getTimeSeries(args);
    }
    else if (cmd.equals ("trigs") || cmd.equals ("tr"))
    {
      getTriggers(args);
    }
    else if (cmd.equals ("events") || cmd.equals ("ev"))
    {
      getEvents(args);
    }
    else if (cmd.equals ("quit") || cmd.equals ("q"))
    {
      System.out.println ("quitting... goodbye");
      // The source is closed before stayAlive is cleared; the loop ends after this command
      // returns.
      ds.close();
      stayAlive = false;
    }
    else if (cmd.equals ("close"))
    {
      System.out.println ("closing ds");
      // Unlike quit, this leaves stayAlive set, so the loop keeps reading commands.
      ds.close();
    }
    else if (cmd.equals ("help") || cmd.equals ("h"))
    {
      showHelp();
    }
    else
    {
      System.out.println ("unknown command " + cmd);
      System.out.println ("type help for help");
    }
  }


  public void go()
  {
    // Reset so go() can be entered again after a quit.
    stayAlive = true;
    System.out.print (">");
    while (stayAlive)
    {
      try
      {
        // A null result means no line arrived, and no prompt is printed for it.
        String input = console.get (100);
        if (input != null)
        {
          input = input.trim();
          // A blank line skips processCmd but still gets a fresh prompt below.
          if (input.length() > 0)
            processCmd (makeArgs (input));
          System.out.print (">");
        }
      }
      catch (InterruptedException ie) {}
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
      catch (Exception any)
      {
        // Any other failure, such as a NumberFormatException from a bad number, is printed and the
        // loop goes on, but no new prompt is printed because the exception skips that step.
        any.printStackTrace();
      }
    }
  }


  /**
   * Main program entry point.
   *
   * @param args Command line arguments.
   */
  public static void main (String[] args)
  {
    System.out.println ("TestDataSource - "
                        + "test program for Syberia Data Service");
    System.out.println ("copyright (C) Example Corp., 2001");

    String name = "test";
    String passwd = "none";
    String host = "localhost";
    int port = 28002;

    // A first argument starting with "-" prints usage and exits. Otherwise arguments override the
    // defaults in order, so two arguments set name and password and keep localhost:28002; a
    // non-numeric port throws out of main.
    if ((args.length > 0) && (args[0].startsWith ("-")))
    {
      System.out.println ("usage: TestDataSource [name [password [host [port]]]]");
      System.exit(0);
    }
    if (args.length > 0)
      name = args[0];
    if (args.length > 1)
      passwd = args[1];
    if (args.length > 2)
      host = args[2];
    if (args.length > 3)
      port = Integer.parseInt (args[3]);

    System.out.println ("Connecting to " + host + ":" + port + " as " + name);
    TestDataSource tc = new TestDataSource (name, passwd, host, port);
    tc.go();
  }
}
