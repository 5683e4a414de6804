/*
 * Integration tests that drive AccessDataServer against a data server reachable on local port
 * 28002. They check the channel count and one channel's sample rate. They also check that
 * calculateNumberOfSamples and the length of getData agree for the same windows.
 */
package ca.syberia.dataServer.test;

import ca.syberia.msg.ChannelList;

import java.io.IOException;

import junit.framework.TestCase;

public class AccessDataServerTest extends TestCase {

    /**
     * Epoch milliseconds 120000 ms apart, which gives 120 s, or 60000 samples at the 500 Hz
     * checked below.
     */
    private static final long START_TIME = 1129140960000L;
    private static final long END_TIME = 1129141080000L;
    private static final String CHANNEL = "T270.BTE";
    private AccessDataServer m_dataServer;

    public void setUp()
    {
        m_dataServer = new AccessDataServer("testuser", "<PASSWORD>", "localhost", 28002);
    }

    public void testGetChannelList() throws Exception
    {
        ChannelList channelList = m_dataServer.getChannelList();
        assertNotNull(channelList);
        assertEquals("Size", 64, channelList.getChannelKeys().length);
    }

    public void testGetSampleRate() throws Exception
    {
        int sampleRate = m_dataServer.getSampleRate(CHANNEL, START_TIME);
        assertEquals(500, sampleRate);
    }

    public void testGetNumberOfSamples() throws Exception
    {
        assertEquals(60000, m_dataServer.calculateNumberOfSamples(CHANNEL, START_TIME, END_TIME));
        // A 444 ms extension adds 0.444 * 500 = 222 samples; adding 500 ms at either end adds 250.
        assertEquals(60222, m_dataServer.calculateNumberOfSamples(CHANNEL, START_TIME, END_TIME + 444));
        assertEquals(60250, m_dataServer.calculateNumberOfSamples(CHANNEL, START_TIME, END_TIME + 500));
        assertEquals(60250, m_dataServer.calculateNumberOfSamples(CHANNEL, START_TIME - 500, END_TIME));
        // 1129259430840 - 1129258769160 = 661680 ms. The expected 66168 corresponds to 661.68 s at
        // 100 samples per second.
        assertEquals(66168, m_dataServer.calculateNumberOfSamples("DUN4.BTE", 1129258769160L, 1129259430840L));

    }

    /**
     * Uses the same windows and counts as testGetNumberOfSamples, so the returned array length
     * must match the computed sample count.
     */
    public void testGetData() throws Exception
    {
        runGetDataTest(CHANNEL, START_TIME, END_TIME, 60000);
        runGetDataTest(CHANNEL, START_TIME, END_TIME + 444, 60222);
        runGetDataTest(CHANNEL, START_TIME, END_TIME + 500, 60250);
        runGetDataTest(CHANNEL, START_TIME - 500, END_TIME, 60250);
        runGetDataTest("DUN4.BTE", 1129258769160L, 1129259430840L, 66168);
    }

    private void runGetDataTest(String channel, long startTime, long endTime, int sampleCount)
            throws IOException
    {
        int[] samples = m_dataServer.getData(channel, startTime, endTime);
        assertNotNull(samples);
        assertEquals(sampleCount, samples.length);
    }

}
