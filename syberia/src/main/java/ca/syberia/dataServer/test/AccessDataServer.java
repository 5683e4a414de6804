/*
 * Fetches sample data for one named channel over a time window given in milliseconds, from a TCP
 * data source built from the constructor's host, port and login. The channel list is fetched once
 * and cached, and it maps a channel name to the key that the data source queries by. getData asks
 * the source for whole seconds around the window. A TraceDataConsumer trims each delivered packet
 * to the window and collects the slices in arrival order. A separate sample-rate query sizes the
 * result array, and the slices are then copied into it back to back.
 */
package ca.syberia.dataServer.test;

import ca.syberia.msg.ChannelList;
import ca.syberia.nda.NmxDataSource;
import ca.syberia.nda.PacketConsumer;
import ca.syberia.nda.TcpDataSource;
import ca.syberia.packet.DataPacket;
import ca.syberia.packet.Packable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class AccessDataServer
{

    /**
     * Callers pass times in milliseconds; dividing by this gives the seconds used by the data
     * source and the alignment math.
     */
    private static final double MILLSECS_PER_SEC = 1000.;
    private NmxDataSource m_dataSource;
    private ChannelList channelList = null;
    public AccessDataServer(String name, String password, String host, int port)
    {
        m_dataSource = new TcpDataSource(host, port, name, password);
    }

    /**
     * Queries the server only while no list is cached. A null reply becomes an IOException, so
     * callers after this can use channelList without a null check.
     */
    protected void assertChannelListExists() throws IOException
    {
    	if (channelList == null)
    	{ 
	        channelList = m_dataSource.getChannelList();
	        if (channelList == null)
	            throw new IOException("cannot obtain channel list");
    	}
    }

    /**
     * Unlike assertChannelListExists, this refetches unconditionally and stores whatever comes
     * back, including null.
     */
    protected void getChannelListFromDataServer() throws IOException
    {
        channelList = m_dataSource.getChannelList();
    }

    public ChannelList getChannelList() throws IOException
    {
        assertChannelListExists();
        return channelList;
    }

    /**
     * Names are upper-cased before lookup, so "t270.bte" and "T270.BTE" resolve to the same key.
     */
    protected int getChannelKey(String name) throws IOException
    {
        assertChannelListExists();
        return channelList.getKeyOf(name.toUpperCase());
    }

    /**
     * Requests a single second starting at startTime. The rate comes from the last DataPacket
     * delivered; if none arrives, the result is the consumer's initial 0.
     */
    public int getSampleRate(String channelName, double startTime) throws IOException
    {
        SampleRateDataConsumer dataConsumer = new SampleRateDataConsumer();
        int key = getChannelKey(channelName);
        m_dataSource.getData(key, intTime(startTime), intTime(startTime), dataConsumer);
        return dataConsumer.getSampleRate();
    }

    public int[] getData(String channelName, double startTime, double endTime) throws IOException
    {
        int key = getChannelKey(channelName);
        ArrayList sampleList = new ArrayList();
        PacketConsumer dataConsumer = new TraceDataConsumer(sampleList, startTime, endTime);
        // The end second is truncated and then incremented, so a window ending partway into a
        // second still gets that second's packets.
        m_dataSource.getData(key, intTime(startTime), intTime(endTime) + 1, dataConsumer);
        // This makes a second server request to learn the sample rate; the array length comes from
        // that rate rather than from the number of samples collected.
        int numberOfSamples = calculateNumberOfSamples(channelName, startTime, endTime);
        return createArray(sampleList, numberOfSamples);
    }

    protected int calculateNumberOfSamples(String channelName, double startTime, double endTime) throws IOException
    {
        int sampleRate = getSampleRate(channelName, startTime);
        double alignedStartTime = calculateAlignedTimeOfSample(startTime / MILLSECS_PER_SEC, sampleRate);
        double alignedEndTime = calculateAlignedTimeOfSample(endTime / MILLSECS_PER_SEC, sampleRate);
        // The 0.0005 s pad keeps floating error from dropping a whole sample when truncating. For
        // 500 Hz and a 120.444 s span, 120.4445 * 500 = 60222.25, which truncates to 60222.
        double duration = (alignedEndTime - alignedStartTime + .0005);
        return (int) (duration * sampleRate);
    }

    protected int[] createArray(ArrayList sampleList, int numberOfSamples)
    {
        // Slots after the last copied sample stay at Java's default 0.
        int[] array = new int[numberOfSamples];
        int startIndex = 0;
        Iterator i = sampleList.iterator();
        while (i.hasNext())
        {
            int[] packetArray = (int[]) i.next();
            System.arraycopy(packetArray, 0, array, startIndex, packetArray.length);
            startIndex += packetArray.length;
        }
        return array;
    }
    /**
     * Converts milliseconds to whole seconds, truncating, and clamps anything outside
     * 0..Integer.MAX_VALUE to those ends.
     */
    private int intTime(double time)
    {
        int newTime;
        if (time/MILLSECS_PER_SEC > Integer.MAX_VALUE)
        {
            newTime = Integer.MAX_VALUE;
        } else if (time/MILLSECS_PER_SEC < 0) {
            newTime = 0;
        }else {
            newTime = (int)(time/MILLSECS_PER_SEC);
        }
        return newTime;
    }

    /**
     * Snaps a time in seconds down to the nearest sample instant within its second, working in 0.1
     * ms steps. At 500 Hz, timeSteps is 20. For x.444 s, adding 0.00005 gives x.44405, so the
     * fraction is 4440.5 tenth-milliseconds; 4440.5 / 20 truncates to 222, and the result is x +
     * 0.0001 * 222 * 20 = x.444.
     */
    protected double calculateAlignedTimeOfSample(double sampleTime, int sampleRate)
    {
       double timeSteps = 10000. / sampleRate;
       // Adds half a 0.1 ms step so a value stored just below a step boundary is not truncated
       // into the previous sample.
       sampleTime += .00005;
       int fracSteps = (int)(((sampleTime * 10000.) % 10000.) / timeSteps);
       int startTimeSecs = (int)sampleTime;
       return startTimeSecs + .0001 * fracSteps * timeSteps;
    }

    /**
     * Collects, for each DataPacket, the samples that fall in the requested window, and appends
     * them as an int[] to the shared list. Window bounds are kept in seconds and compared directly
     * with the packet's start and end times.
     */
    public class TraceDataConsumer implements PacketConsumer
    {
        private ArrayList m_list;
        private double m_startTime;
        private double m_endTime;
        public TraceDataConsumer(ArrayList arrayList, double startTime, double endTime)
        {
            m_list = arrayList;
            m_startTime = startTime / MILLSECS_PER_SEC;
            m_endTime = endTime / MILLSECS_PER_SEC;
        }
        public void processPacket(Packable packet)
        {
            if (!(packet instanceof DataPacket))
            {
                return;
            }
            
            DataPacket data = (DataPacket) packet;
            
            int[] intSamps = data.getSamples();
            int sampleRate = data.getSampleRate();
            double packetStart = data.getStartTime();
            double packetEnd = data.getEndTime();
            
            int firstIndex = 0;
            int lastIndex = intSamps.length - 1;
            
            // Packets lying wholly after the window or wholly before it add nothing.
            if (packetStart > getEndTime())
                return;
            
            if (packetEnd < getStartTime())
                return;
            
            // For a packet straddling the window start, firstIndex is the offset of the first
            // sample at or after the start. packetStart is then moved to the window start, so the
            // following last-packet test sees that value.
            if (isFirstPacket(packetStart, packetEnd))
            {
                firstIndex = calculateFirstSampleInTimeRange(packetStart, sampleRate);
                packetStart = m_startTime;
            }
            if (isLastPacket(packetStart, packetEnd))
            {
                // Measured from the packet's own start, not the adjusted packetStart, so the index
                // stays relative to intSamps. The minus one leaves out the sample exactly at the
                // end time, making the window half-open.
                lastIndex = calculateNumberOfSamplesInEndTimeRange(data.getStartTime(), sampleRate) - 1;
            }
            // Possible when rounding puts the end before the start inside one packet; nothing is
            // added then.
            if (lastIndex < firstIndex)
                return;
            int[] samples = new int[lastIndex - firstIndex + 1];
            for (int index = firstIndex; index <= lastIndex; index++)
            {
                samples[index - firstIndex] = intSamps[index];
            }
            m_list.add(samples);
        }

        private boolean isFirstPacket(double packetStartTime, double packetEndTime)
        {
            if (packetStartTime <= getStartTime()
                    && packetEndTime >= getStartTime())
                return true;
            return false;
        }

        private boolean isLastPacket(double packetStartTime, double packetEndTime)
        {
            if (packetStartTime <= getEndTime() && packetEndTime >= getEndTime())
                return true;
            return false;
        }

        /**
         * Counts sample periods from the aligned packet start to the aligned window end, rounded
         * to the nearest whole sample. For a packet at x.000 and an end at x.444 at 500 Hz, this
         * is round(0.444 * 500) = 222, so the last index kept is 221.
         */
        protected int calculateNumberOfSamplesInEndTimeRange(double packetTime, int sampleRate)
        {
            double alignedPacketTime = calculateAlignedTimeOfSample(packetTime, sampleRate);
            double alignedEndTime = calculateAlignedTimeOfSample(getEndTime(), sampleRate);
            double timeFromStartTime = alignedEndTime - alignedPacketTime;
            return (int) Math.round(timeFromStartTime * sampleRate);
        }

        /**
         * Counts sample periods from the aligned packet start to the aligned window start, giving
         * the index of the first sample inside the window.
         */
        protected int calculateFirstSampleInTimeRange(double packetTime, int sampleRate)
        {
            double alignedPacketTime = calculateAlignedTimeOfSample(packetTime, sampleRate);
            double alignedStartTime = calculateAlignedTimeOfSample(getStartTime(), sampleRate);
            double timeFromStartTime = alignedStartTime - alignedPacketTime;
            return (int) Math.round(timeFromStartTime * sampleRate);
        }

        public double getEndTime()
        {
            return m_endTime;
        }

        public double getStartTime()
        {
            return m_startTime;
        }
    }

    /**
     * Records only the sample rate of the DataPackets it receives, each one overwriting the
     * previous value.
     */
    public class SampleRateDataConsumer implements PacketConsumer
    {
        private int m_sampleRate;
        public void processPacket(Packable packet)
        {
            if (!(packet instanceof DataPacket))
            {
                return;
            }
            DataPacket data = (DataPacket) packet;
            setSampleRate(data.getSampleRate());
        }

        public int getSampleRate()
        {
            return m_sampleRate;
        }

        public void setSampleRate(int sampleRate)
        {
            this.m_sampleRate = sampleRate;
        }
    }

}
