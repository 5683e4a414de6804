/*
 * Tests the messages exchanged between server and client. Each message type is sent through a
 * TcpMsgLink pair over a loopback socket and must come back as the same class with the same
 * wrapped bytes. Decoded content is then checked field by field, and the decoder must refuse data
 * cut short. It also checks how TcpDataSource reacts when a terminate message replaces the reply
 * it awaits, and how KeySelector and KeySet match and encode channel keys.
 */
package ca.syberia.nda;

import static org.junit.Assert.*;

import ca.syberia.msg.ChannelList;
import ca.syberia.msg.RequestPending;
import ca.syberia.msg.TerminateMessage;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.DataPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;
import ca.syberia.yfile.Y5Header;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class NdaMessagesTest
{
	static final int BTE = ChannelKey.makeKey(1001, 1, 0);
	static final int SOH = ChannelKey.makeKey(1001, 2, 0);
	static final int HHZ = ChannelKey.makeKey(1002, 1, 3);

	private InternetPacketWrapper wrapper = new InternetPacketWrapper();
	private TcpMsgLink sender, receiver;

	/** An NMX data packet of the given samples. */
	static byte[] nmxData(int key, double start, int rate, int[] samples)
	{
		// Byte 0 is set to 1, the key goes at 1, 77 at 5, the start time as a double at 9, the
		// rate at 17 and the sample count at 21. Four bytes per sample follow from 25.
		byte[] b = new byte[25 + 4 * samples.length];
		b[0] = 1;
		BigEndian.writeInt(b, 1, key);
		BigEndian.writeInt(b, 5, 77);
		BigEndian.writeDouble(b, 9, start);
		BigEndian.writeInt(b, 17, rate);
		BigEndian.writeInt(b, 21, samples.length);
		for (int i = 0; i < samples.length; i++)
			BigEndian.writeInt(b, 25 + 4 * i, samples[i]);
		return b;
	}

	/** Every message the server and client exchange, as sent. */
	static Packable[] messages() throws IOException
	{
		int now = (int) (System.currentTimeMillis() / 1000);
		ChannelList channels = new ChannelList();
		channels.add(SOH, "T270.SOH");
		channels.add(BTE, "T270.BTE");
		PrecisList precis = new PrecisList();
		precis.add(BTE, "T270.BTE", 1000, 2000);
		precis.add(HHZ, "T300.HHZ", 1500, 2500);
		Y5Header header = new Y5Header();
		header.getStnInfo().setStationName("T270");
		header.getStnInfo().setChannelName("BTE");
		header.getSeriesInfo().setNumSamples(1234);
		return new Packable[] {
			new ConnectRequest("test", "secret", 1, now), new ConnectResponse(1),
			new ReadyMessage(), new ChannelListRequest(), channels,
			new PrecisListRequest(1001, KeySelector.ALL, KeySelector.ALL), precis,
			new ChannelInfoRequest(BTE, 1), new ChannelHeader(BTE, "T270.BTE", "XX"),
			new Y5HeaderMsg(BTE, header), new ResponseFileMsg(BTE, "poles 2".getBytes()),
			new DataRequest(BTE, 1000, 1060), new SohRequest(SOH, 1000, 1060, new int[] {9, 4, 9}),
			new TimeSeriesRequest(BTE, 1000, 1060, 20), new TriggerRequest(BTE, 1000, 1060),
			new DataSizeRequest(BTE, 1000, 1060), new EventRequest(1000, 1060, 2.5),
			new DataSize(BTE, 425, 7), new NaqsTrigger(BTE, "T270.BTE", 1030.5, 12),
			new NaqsEvent(1031.25, 60, 1.5), new TerminateMessage(2, "invalid logon"),
			new RequestPending(), new CancelRequest() };
	}

	private Packable trip(Packable sent) throws IOException
	{
		sender.write(sent);
		sender.flush();
		Packable back = receiver.read();
		// An NmxPacket is decoded as a DataPacket, so class and bytes are compared only for the
		// other messages.
		if (!(sent instanceof NmxPacket)) {
			assertEquals(sent.getClass(), back.getClass());
			assertArrayEquals(sent.toString(), wrapper.makeWrappedPacket(sent),
				wrapper.makeWrappedPacket(back));
		}
		return back;
	}

	@Test
	public void messagesSurviveTheLink() throws Exception
	{
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Socket client = new Socket("127.0.0.1", listener.getLocalPort());
		Socket server = listener.accept();
		listener.close();
		try {
			// The sender is built with WRITE_CONNECT_TIME and the receiver with READ_CONNECT_TIME,
			// and both must end up with the same connect time.
			sender = new TcpMsgLink(server, new NdaMessageDecoder(), 5000, TcpMsgLink.WRITE_CONNECT_TIME);
			receiver = new TcpMsgLink(client, new NdaMessageDecoder(), 5000, TcpMsgLink.READ_CONNECT_TIME);
			assertEquals(sender.getConnectTime(), receiver.getConnectTime());
			Packable[] sent = messages();
			Packable[] back = new Packable[sent.length];
			for (int i = 0; i < sent.length; i++)
				back[i] = trip(sent[i]);

			ConnectRequest connect = (ConnectRequest) back[0];
			// isValid accepts the password the request was built with and rejects any other.
			assertTrue(connect.isValid("secret"));
			assertFalse(connect.isValid("wrong"));
			ChannelList channels = (ChannelList) back[4];
			Iterator names = channels.names();
			// The channels were added as SOH, then BTE, but come back sorted by name, and
			// getChannelKeys follows the same order.
			assertEquals("T270.BTE", names.next());
			assertEquals("T270.SOH", names.next());
			assertFalse(names.hasNext());
			assertEquals(SOH, channels.getKeyOf("T270.SOH"));
			assertEquals(-1, channels.getKeyOf("T999.BTE"));
			assertArrayEquals(new int[] {BTE, SOH}, channels.getChannelKeys());
			// The request selects station 1001, so HHZ of station 1002 is dropped.
			assertArrayEquals(new int[] {BTE, SOH},
				((PrecisListRequest) back[5]).getMatchingKeys(new int[] {BTE, HHZ, SOH}));
			Y5HeaderMsg y5 = (Y5HeaderMsg) back[9];
			assertEquals("T270", y5.getY5Header().getStnInfo().getStationName());
			assertEquals("BTE", y5.getY5Header().getStnInfo().getChannelName());
			assertEquals(1234, y5.getY5Header().getSeriesInfo().getNumSamples());
			// The bundle types 9, 4, 9 come back sorted, with the duplicate removed.
			assertArrayEquals(new int[] {4, 9}, ((SohRequest) back[12]).getBundleTypes());
			assertEquals("invalid logon", ((TerminateMessage) back[20]).getTermMessage());

			int[] samples = {5, -7, 1 << 20, 0, 3, -1};
			Packable dp = trip(new NmxPacket(nmxData(BTE, 1000.25, 4, samples), 0));
			assertTrue(dp instanceof DataPacket);
			DataPacket packet = (DataPacket) dp;
			assertArrayEquals(samples, packet.getSamples());
			assertEquals(4, packet.getSampleRate());
			assertEquals(1000.25, packet.getStartTime(), 0);
			// The end time is the start plus count over rate: 1000.25 + 6 / 4 = 1001.75.
			assertEquals(1001.75, packet.getEndTime(), 1e-9);

			// A header that arrives in two pieces is read whole after the 1 ms polls in between.
			byte[] ready = wrapper.makeWrappedPacket(new ReadyMessage());
			// Only the first six bytes are sent, half of the 12-byte wrapper header.
			server.getOutputStream().write(ready, 0, 6);
			for (int i = 0; i < 10; i++) {
				Thread.sleep(5);
				assertFalse(receiver.isPacketAvailable());
			}
			server.getOutputStream().write(ready, 6, ready.length - 6);
			assertTrue(receiver.read() instanceof ReadyMessage);
		} finally {
			client.close();
			server.close();
		}
	}

	@Test(timeout = 20000)
	public void terminateInPlaceOfTheChannelListEndsTheRequest() throws Exception
	{
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final TcpDataSource ds = new TcpDataSource("127.0.0.1", listener.getLocalPort(), "test", "none");
		final String[] failure = {null};
		Thread client = new Thread() {
			public void run() {
				try {
					// The server side below first reads a ConnectRequest, so getChannelList logs
					// on before it asks for the list.
					ds.getChannelList();
				} catch (IOException ioe) {
					failure[0] = ioe.getMessage();
				}
			}
		};
		client.start();
		Socket socket = listener.accept();
		listener.close();
		try {
			TcpMsgLink server = new TcpMsgLink(socket, new NdaMessageDecoder(), 5000, TcpMsgLink.WRITE_CONNECT_TIME);
			assertTrue(server.read() instanceof ConnectRequest);
			// A ReadyMessage answers the logon, and the client's ChannelListRequest follows.
			server.write(new ReadyMessage());
			server.flush();
			assertTrue(server.read() instanceof ChannelListRequest);
			server.write(new TerminateMessage(2, "no list"));
			server.flush();
			client.join(5000);
			// The text of the TerminateMessage reaches the caller inside the IOException message.
			assertEquals("connection closed by server: no list", failure[0]);
		} finally {
			socket.close();
		}
	}

	@Test
	public void shortOrMalformedMessagesAreRefused() throws IOException
	{
		NdaMessageDecoder decoder = new NdaMessageDecoder();
		Packable[] sent = messages();
		for (int i = 0; i < sent.length; i++) {
			int length = sent[i].getDataLength();
			// these keep any tail they are given, and empty ones read nothing
			if (sent[i] instanceof ResponseFileMsg || sent[i] instanceof Y5HeaderMsg
				|| sent[i] instanceof TerminateMessage)
				length = 4;
			else if (length == 0)
				continue;
			// The message is encoded in full, then the decoder gets all but the last of its first
			// length bytes. For a ResponseFileMsg that is 3 bytes.
			byte[] data = new byte[sent[i].getDataLength()];
			sent[i].writeTo(data, 0);
			assertRefused(decoder, sent[i].getDataType(), Arrays.copyOf(data, length - 1));
		}
		// a count larger than the data that follows
		byte[] nmx = nmxData(BTE, 0, 1, new int[3]);
		// Offset 21 now claims 4 samples, which need 16 bytes after offset 25, but only 12 are
		// there.
		BigEndian.writeInt(nmx, 21, 4);
		assertRefused(decoder, NmxPacket.MSG_TYPE, nmx);
	}

	private static void assertRefused(NdaMessageDecoder decoder, int type, byte[] data)
		throws IOException
	{
		try {
			// The declared length equals the array length, so only the content itself can make the
			// decode fail.
			decoder.decodeMessage(type, data.length, data);
			fail("type " + type + " accepted " + data.length + " bytes");
		} catch (InvalidInputException expected) {
		}
	}

	@Test
	public void keySelectorAndKeySet() throws IOException
	{
		int all = KeySelector.ALL;
		// other differs in every field from the three test channels.
		int other = ChannelKey.makeKey(0xffff, 0xff, 0x80);
		int[] keys = {HHZ, BTE, other, SOH, BTE};
		// Matches keep the input order and repeats, so BTE appears twice.
		assertArrayEquals(new int[] {BTE, SOH, BTE}, new KeySelector(1001, all, all).getMatchingKeys(keys));
		assertArrayEquals(new int[] {HHZ, BTE, BTE}, new KeySelector(all, 1, all).getMatchingKeys(keys));
		assertArrayEquals(new int[] {HHZ}, new KeySelector(all, all, 3).getMatchingKeys(keys));
		assertArrayEquals(new int[] {other}, new KeySelector(0xffff, 0xff, 0x80).getMatchingKeys(keys));
		assertArrayEquals(keys, new KeySelector(all, all, all).getMatchingKeys(keys));
		// None of the keys is station 1002 with channel 2.
		assertEquals(0, new KeySelector(1002, 2, all).getMatchingKeys(keys).length);
		// A null key array gives an empty array, not null.
		assertEquals(0, new KeySelector(all, all, all).getMatchingKeys(null).length);

		KeySet set = new KeySet(new int[] {9, -3, 4, 9});
		byte[] wire = new byte[set.getDataLength()];
		set.writeTo(wire, 0);
		byte[] expected = new byte[16];
		int[] fields = {3, -3, 4, 9};
		for (int i = 0; i < 4; i++)
			BigEndian.writeInt(expected, 4 * i, fields[i]);
		// The wire form is the count, 3, then the keys sorted with the duplicate 9 dropped, each
		// as a big-endian int.
		assertArrayEquals(expected, wire);
		assertArrayEquals(new int[] {-3, 4, 9}, new KeySet(wire, 0, 16).toIntArray());
	}
}
