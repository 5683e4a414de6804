/*
 * Gathers DataPacket objects into contiguous segments and writes each segment as a Y5 file trimmed
 * to the requested interval. processPacket ends the open segment with flush() when the sample rate
 * changes or a packet starts more than half a sample from the expected end, then addPacket queues
 * packets that overlap the interval and extends the segment's count and end time. flush() trims
 * leading and trailing samples, copies the rest into one array, builds a Y5File with the header
 * and writes it under a name built from station info and start time. Callers must call flush()
 * after the last packet to write the final segment.
 */
import ca.syberia.nda.PacketConsumer;
import ca.syberia.packet.DataPacket;
import ca.syberia.packet.Packable;
import ca.syberia.util.Format;
import ca.syberia.util.NmxDateFormat;
import ca.syberia.yfile.StnInfo;
import ca.syberia.yfile.Y5File;
import ca.syberia.yfile.Y5Header;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;

public class YFileBuilder implements PacketConsumer
{
  private Y5Header     header;
  private int          startTime;
  private int          endTime;
  private int          segmentSampleRate;
  /**
   * Zero means no segment is open; addPacket starts one on the next kept packet and flush() writes
   * only when it is above zero.
   */
  private int          segmentSampleCount;
  private double       segmentStartTime;
  /**
   * Derived from segment start, count and rate rather than from packet end times.
   */
  private double       segmentEndTime;
  private LinkedList   packets = new LinkedList();


  NmxDateFormat   fmt = new NmxDateFormat ("yyyyMMdd.HHmmss");


  public YFileBuilder (Y5Header y5Header, int startSec, int endSec)
  {
    this.header = y5Header;
    this.startTime = startSec;
    this.endTime = endSec;
    this.segmentSampleRate = 0;
    this.segmentSampleCount = 0;
    this.segmentStartTime = 0.0;
    this.segmentEndTime = 0.0;
  }


  public void processPacket (Packable packet)
  {
    if (packet instanceof DataPacket)
    {
      DataPacket dp = (DataPacket)packet;
      // flush the segment if the sample rate changes
      // or if the packet leaves a gap or overlaps by more than half a sample
      int pktSampleRate = dp.getSampleRate();
      double pktStartTime = dp.getStartTime();
      // For rate 100 and a segment ending at 10.00, a packet at 10.004 gives 0.4 samples and joins
      // the segment, while one at 10.01 gives 1.0 and forces a flush. On the first packet
      // segmentSampleRate is 0, so flush() runs but writes nothing.
      double sampleDiff = pktSampleRate * (pktStartTime - segmentEndTime);
      if (   (segmentSampleRate != pktSampleRate)
          || (Math.abs (sampleDiff) > 0.5))
      {
        flush();
      }
      addPacket (dp);
    }
  }


  protected void addPacket (DataPacket dp)
  {
    double pktStartTime = dp.getStartTime();
    double pktEndTime = dp.getEndTime();
    // discard packets that lie completely outside the requested interval
    // flush() will trim any overlap within a packet
    if (   (pktStartTime < endTime)
        && (pktEndTime > startTime))
    {
      packets.add (dp);
      // The first kept packet of a segment sets its start and sample rate.
      if (segmentSampleCount == 0)
      {
        segmentStartTime = pktStartTime;
        segmentEndTime = pktStartTime;
        segmentSampleRate = dp.getSampleRate();
      }
      dp.getNumSamples();
      segmentSampleCount += dp.getNumSamples();
      // For a start of 100.0 and 250 samples at 50 per second, the end becomes 105.0.
      segmentEndTime = segmentStartTime
                       + ((double)segmentSampleCount / (double)segmentSampleRate);
    }
  }


  protected String createYFileName (Y5Header header, double startTime)
  {
    StnInfo stnInfo = header.getStnInfo();
    NmxDateFormat fmt = new NmxDateFormat ("yyyyMMdd.HHmmss");
    // The name is "Y", upper-cased station and location, "_", upper-cased channel, "_", then the
    // start time in the yyyyMMdd.HHmmss pattern.
    String filename = "Y"
                      + stnInfo.getStationName().toUpperCase()
                      + stnInfo.getLocationName().toUpperCase()
                      + "_"
                      + stnInfo.getChannelName().toUpperCase()
                      + "_"
                      + fmt.format (startTime);
    return filename;
  }


  protected void writeYFile (Y5File yfile, String filename)
  {
    try
    {
      // The file goes to the given name relative to the working directory; write errors are
      // printed and not thrown, and finally closes the stream.
      DataOutputStream dos = new DataOutputStream (
                             new BufferedOutputStream (
                             new FileOutputStream (filename)));
      try
      {
        yfile.writeTo (dos);
      }
      finally
      {
        dos.close();
      }
    }
    catch (Exception any)
    {
      System.out.println ("error writing yfile: " + filename);
      any.printStackTrace();
    }
  }


  public void flush()
  {
    if (segmentSampleCount > 0)
    {
      double rounder = 0.00005;
      Format fmt = new Format ("%.9f");
      System.out.println ("Writing YFile:");
      System.out.println ("  StartTime:  " + fmt.form (segmentStartTime));
      System.out.println ("  EndTime:    " + fmt.form (segmentEndTime));
      System.out.println ("  SampleRate: " + segmentSampleRate);
      System.out.println ("  NumSamples: " + segmentSampleCount);
      // adjust start and end time
      int startSkip = 0;
      System.out.println ("diff (seconds) = " + (startTime - segmentStartTime));
      System.out.println ("diff (samples) = " + (segmentSampleRate * (startTime - segmentStartTime)));
      if (segmentStartTime < startTime)
        startSkip = (int)Math.ceil (segmentSampleRate * (startTime - segmentStartTime - rounder));
      segmentSampleCount -= startSkip;
      segmentStartTime += ((double)startSkip / (double)segmentSampleRate);
      int endSkip = 0;
      if (segmentEndTime > endTime)
        endSkip = (int)(segmentSampleRate * (segmentEndTime + rounder - endTime));
      segmentSampleCount -= endSkip;
      segmentEndTime -= ((double)endSkip / (double)segmentSampleRate);
      System.out.println ("  StartSkip:  " + startSkip);
      System.out.println ("  EndSkip:    " + endSkip);
      System.out.println ("  StartTime:  " + fmt.form (segmentStartTime));
      System.out.println ("  EndTime:    " + fmt.form (segmentEndTime));
      System.out.println ("  SampleRate: " + segmentSampleRate);
      System.out.println ("  NumSamples: " + segmentSampleCount);
      int samples[] = new int [segmentSampleCount];
      int offset = 0;
      Iterator iter = packets.iterator();
      while (iter.hasNext())
      {
        DataPacket dp = (DataPacket)iter.next();
        int pktSamples[] = dp.getSamples();
        int numSamples = pktSamples.length;
        // startSkip is used up across packets: packets no longer than the remaining skip are
        // passed over and shrink it, and the first longer one is copied from that index, after
        // which the skip is zero.
        if (numSamples > startSkip)
        {
          int samplesToCopy = numSamples - startSkip;
          // Caps copying at the trimmed count, which drops the trailing samples removed by
          // endSkip.
          int maxToCopy = segmentSampleCount - offset;
          if (samplesToCopy > maxToCopy)
            samplesToCopy = maxToCopy;
          System.arraycopy (pktSamples, startSkip,
                            samples, offset,
                            samplesToCopy);
          startSkip = 0;
          offset += samplesToCopy;
        }
        else
          startSkip -= numSamples;
      }
      System.out.println ("  offset:   " + offset);
      Y5File yfile = new Y5File (header, samples, segmentStartTime, segmentSampleRate);
      // Cleared before writing so the next packet starts a new segment.
      packets.clear();
      segmentSampleCount = 0;
      // write out the yfile
      String filename = createYFileName (header, segmentStartTime);
      writeYFile (yfile, filename);
    }
  }


}
