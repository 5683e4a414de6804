package ca.syberia.io;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * An output stream whose writes and flushes are carried out by one background writer thread. A
 * call that the writer has not finished within the timeout throws InterruptedIOException, so a
 * peer that stops reading cannot block the caller. The writer goes on with that call's bytes; the
 * next call waits for it first, within its own timeout.
 */
public class ThreadedOutputStream extends OutputStream {

	/** The stream the writer thread writes to. */
	private OutputStream out;

	/** Longest wait of one call in milliseconds. */
	private int timeout;

	private Thread writer;

	private final Object lock = new Object();

	/** Bytes of the job handed to the writer, null for a flush. */
	private byte[] jobData;

	/** Jobs handed out, jobs taken by the writer and jobs finished. */
	private long given = 0;
	private long taken = 0;
	private long done = 0;

	/** The first failure of the underlying stream; every later call reports it. */
	private IOException failure;

	private boolean closed = false;

	public ThreadedOutputStream(OutputStream out, int timeoutMillis) {
		this.out = out;
		this.timeout = timeoutMillis;
		writer = new Thread(new Runnable() {
			public void run() {
				runWriter();
			}
		}, "ThreadedOutputStream");
		writer.setDaemon(true);
		writer.start();
	}

	public void write(int b) throws IOException {
		byte[] data = new byte[1];
		data[0] = (byte) b;
		perform(data);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return;
		// The bytes are copied, because the writer may still use them after a timed-out call has
		// returned.
		byte[] data = new byte[len];
		System.arraycopy(b, off, data, 0, len);
		perform(data);
	}

	public void flush() throws IOException {
		perform(null);
	}

	/**
	 * Ends the writer thread and closes the underlying stream, which also frees a writer blocked
	 * in it.
	 */
	public void close() throws IOException {
		synchronized (lock) {
			if (closed)
				return;
			closed = true;
			lock.notifyAll();
		}
		out.close();
	}

	/**
	 * Hands a job to the writer and waits until it is done.
	 */
	private void perform(byte[] data) throws IOException {
		long deadline = System.currentTimeMillis() + timeout;
		synchronized (lock) {
			checkState();
			// Only one job at a time: wait for an earlier one, perhaps from a timed-out call.
			while (done < given) {
				waitUntil(deadline);
				checkState();
			}
			jobData = data;
			long ticket = ++given;
			lock.notifyAll();
			while (done < ticket) {
				if (closed)
					throw new IOException("Stream closed");
				waitUntil(deadline);
			}
			if (failure != null)
				throw new IOException(failure.getMessage(), failure);
		}
	}

	private void checkState() throws IOException {
		if (closed)
			throw new IOException("Stream closed");
		if (failure != null)
			throw new IOException(failure.getMessage(), failure);
	}

	/**
	 * Waits on the lock until notified or the deadline passes.
	 */
	private void waitUntil(long deadline) throws InterruptedIOException {
		try {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0)
				throw new InterruptedIOException("Write timed out after " + timeout + " ms");
			lock.wait(left);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Write interrupted");
		}
	}

	private void runWriter() {
		for (;;) {
			byte[] data;
			synchronized (lock) {
				while (!closed && taken == given) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (closed)
					return;
				data = jobData;
				jobData = null;
				taken++;
			}

			IOException error = null;
			try {
				if (data != null)
					out.write(data);
				else
					out.flush();
			} catch (IOException e) {
				error = e;
			}

			synchronized (lock) {
				if (error != null && failure == null)
					failure = error;
				done++;
				lock.notifyAll();
			}
		}
	}
}
