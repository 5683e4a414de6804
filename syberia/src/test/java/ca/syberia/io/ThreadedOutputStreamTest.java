/*
 * Tests that ThreadedOutputStream, given an underlying stream that stalls, gives up with
 * InterruptedIOException after its timeout of 1000 instead of blocking. It refuses further writes
 * while the stalled one is pending and delivers the stalled byte once the stream is released.
 */
package ca.syberia.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ThreadedOutputStreamTest
{
	@Test
	public void stalledPeerTimesOutWritesInsteadOfBlocking() throws IOException
	{
		final CountDownLatch release = new CountDownLatch(1);
		final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		ThreadedOutputStream out = new ThreadedOutputStream(new OutputStream() {
			public void write(int b) throws IOException {
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
				sent.write(b);
			}
		}, 1000);
		try {
			// The underlying write of 1 blocks on the latch, so this call times out while byte 1
			// is still pending.
			out.write(1);
			fail("stalled write returned");
		} catch (InterruptedIOException expected) {
		}
		try {
			out.write(2);
			fail("writer still busy");
		} catch (InterruptedIOException expected) {
		}
		release.countDown();
		out.write(3);
		out.flush();
		// Byte 2 was refused, so only bytes 1 and 3 reach the stream.
		assertArrayEquals(new byte[] { 1, 3 }, sent.toByteArray());
		out.close();
		try {
			out.write(4);
			fail("write after close");
		} catch (IOException expected) {
		}
	}
}
