/*
 * Holds a byte array plus how many of its leading bytes are valid, either wrapping an array the
 * caller supplies or filling one from an input stream. The stream constructor reads exactly the
 * given length, or reads until end of stream when no length is given. It logs timing when debug
 * logging is on and closes the stream once reading completes. Callers pair getBuffer with
 * getLength, since the array can be longer than the data.
 */
package ca.syberia.util;

import java.io.IOException;
import java.io.InputStream;

public class DataBuffer {
    private static final int BUFFER_SIZE_IF_NO_CONTENT_LENGTH = 1024;
    private byte[] m_buffer;
    private int m_validLength;

    public DataBuffer(byte[] buffer, int validLength) {
        setBuffer(buffer);
        setValidLength(validLength);
    }

    public DataBuffer(InputStream inputStream, int contentLength) throws IOException {
        if (Log.isDebug()) {
            Log.debug("DataBuffer", 1, "Reading data block " + contentLength + " bytes...");
        }

        long startInputTime = System.currentTimeMillis();
        if (contentLength > 0) {
            readWithContentLength(inputStream, contentLength);
        }
        else {
            readWithNoContentLength(inputStream);
        }
        long finishInputTime = System.currentTimeMillis();
        // Elapsed milliseconds. Bytes per millisecond approximates kB/s, e.g. 20480 bytes in 10 ms
        // logs 2048kB/s, and the rate is omitted under 1 ms to avoid dividing by zero.
        int inputTime = (int)(finishInputTime - startInputTime);

        // Report time taken to read input
        if (Log.isDebug()) {
            Log.debug("DataBuffer", 2,
                    "Read data block: " + m_validLength + " bytes in " + inputTime + "ms " +
                    (inputTime > 0 ? "(" + (m_validLength / (finishInputTime - startInputTime)) + "kB/s)" : ""));
        }

        inputStream.close();
    }

    private void readWithNoContentLength(InputStream inputStream) throws IOException {
        int bytesRead     = 0;
        int totalRead     = 0;
        m_buffer = new byte[BUFFER_SIZE_IF_NO_CONTENT_LENGTH];
        while ((bytesRead = inputStream.read(m_buffer, totalRead, m_buffer.length - totalRead)) != -1) {
            totalRead += bytesRead;
            // Grows as soon as the array is full, so the next read never asks for zero bytes,
            // which would return 0 rather than -1 and never end; e.g. after 1024 bytes the array
            // becomes 2048.
            if (totalRead == m_buffer.length) { // time to get a bigger buffer!
                byte[] newBuffer = new byte[m_buffer.length + BUFFER_SIZE_IF_NO_CONTENT_LENGTH];
                System.arraycopy(m_buffer, 0, newBuffer, 0, m_buffer.length);
                m_buffer = newBuffer;
            }
        }
        setValidLength(totalRead);
    }

    private void readWithContentLength(InputStream inputStream, int contentLength) throws IOException {
        int bytesReadSoFar = 0;

        setBuffer(new byte[contentLength]);
        // A read may return fewer bytes than asked, so it repeats at the advancing offset until
        // contentLength bytes are in.
        while (bytesReadSoFar < contentLength) {
            int rc = inputStream.read(m_buffer, bytesReadSoFar, contentLength - bytesReadSoFar);
            if (rc < 0) { // unexpected end of stream
                throw new IOException("End of stream reached:  Read " + bytesReadSoFar + " of " + contentLength
                        + " bytes");
            }
            bytesReadSoFar += rc;
        }
        setValidLength(contentLength);
    }

    /**
     * Returns the internal array itself; bytes past getLength are not data.
     */
    public byte[] getBuffer() {
        return m_buffer;
    }

    public int getLength() {
        return m_validLength;
    }

    private void setBuffer(byte[] newBuffer) {
        m_buffer = newBuffer;
    }

    private void setValidLength(int newValidLength) {
        m_validLength = newValidLength;
    }

}
