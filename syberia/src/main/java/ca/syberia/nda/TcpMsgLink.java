package ca.syberia.nda;

import ca.syberia.io.ThreadedOutputStream;
import ca.syberia.msg.DefaultMessageDecoder;
import ca.syberia.msg.MessageDecoder;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.Packable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * The <code>TcpMsgLink</code> class manages a TCP message connection.
 */
public class TcpMsgLink {

    /** Read signature */
    private static final int READ_SIG = 0;

    /** Read message type */
    private static final int READ_TYPE = 1;

    /** Ready length of message */
    private static final int READ_LENGTH = 2;

    /** Ready data area of message */
    private static final int READ_DATA = 3;

    /** Read of message complete */
    private static final int READ_COMPLETE = 4;

    /** Default timeout value - 10 seconds */
    private static final int DEFAULT_TIMEOUT = 10000;

    /** Initial size of the data buffer; it grows as message data arrives */
    private static final int INITIAL_DATA_BUFFER_SIZE = 8192;

    /** Header signature used to validate NM-X packet header. */
    private static final int NMX_SIGNATURE = 0x7abcde0f;

    /** Read connection time */
    public static final int READ_CONNECT_TIME = 1;

    /** Write connection time */
    public static final int WRITE_CONNECT_TIME = 2;

    /** The socket */
    private Socket socket;

    /** True if link has been closed */
    private boolean closed = false;
    /** Socket output stream */
    private OutputStream out;

    /** Socket input stream */
    private DataInputStream in;

    /**
     * Timeout in ms, restored after isPacketAvailable's temporary 1 ms poll.
     */
    private int readTimeout = 0;

    //  data members use while reading a message
    private int readState = READ_SIG;
    /**
     * Partial-read state survives an InterruptedIOException, so the next call resumes at the step
     * that timed out.
     */
    private int bytesRead = 0;
    private int rcvSig = 0;
    private int rcvType = 0;
    private int rcvLength = 0;
    private byte rcvData[];

    //  initial connection time
    private int connectTime = 0;

    /** packet wrapper used to format outgoing messages */
    private InternetPacketWrapper pktWrapper;

    /** decoder for network messages */
    private MessageDecoder decoder;

    /**
     * A message read by isPacketAvailable, handed out by the next read.
     */
    private Packable cachedRequest = null;

    /**
     * Create a new TCP Link Message object using the given TCP Socket
     * connection
     *
     * @param sock Socket to communicate with
     * @param connectAction Set connectaction.
     *
     * @throws IOException If an error occurs opening the TCP socket
     */
    public TcpMsgLink(Socket sock, MessageDecoder decoder,
                      int timeout, int connectAction)
            throws IOException {
        socket = sock;
        // Writes are buffered and go out only on flush.
        out = new BufferedOutputStream(
                new ThreadedOutputStream(socket.getOutputStream(),
                        timeout));
        in = new DataInputStream(
                new BufferedInputStream(socket.getInputStream(), 1024));
        pktWrapper = new InternetPacketWrapper();
        setDecoder(decoder);
        // close waits up to 1 second for unsent data.
        socket.setSoLinger(true, 1);
        setReadTimeout(timeout);

        //  set connection time
        connectTime = (int) (System.currentTimeMillis() / 1000);
        // Handshake: READ takes the peer's 4-byte time in place of the local clock, WRITE sends
        // the local time, and any other value keeps the local time with no exchange.
        if (connectAction == READ_CONNECT_TIME) {
            connectTime = in.readInt();
        } else if (connectAction == WRITE_CONNECT_TIME) {
            writeInt(connectTime);
        }
    }

    /** write a 4 byte int into buffer */
    private void writeInt(int value)
            throws IOException {
        // Big-endian via DataOutputStream, flushed at once so the handshake does not sit in the
        // buffer.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(4);
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(value);
        out.write(bos.toByteArray());
        out.flush();
    }

    /**
     * Set the message decoder.
     *
     * @param messageDecoder Decoder object.
     */
    public void setDecoder(MessageDecoder messageDecoder) {
        // A null decoder falls back to DefaultMessageDecoder.
        if (messageDecoder != null) {
            decoder = messageDecoder;
        } else {
            decoder = new DefaultMessageDecoder();
        }
    }

    /**
     * Get remote connection address.
     *
     * @return Remote connection address.
     */
    public InetAddress getAddress() {
        return socket.getInetAddress();
    }

    /**
     * Get remote port number.
     *
     * @return Remote port number.
     */
    public int getPort() {
        return socket.getPort();
    }

    /**
     * Get local port number.
     *
     * @return Local port number.
     */
    public int getLocalPort() {
        return socket.getLocalPort();
    }

    /**
     * Get time of connection (UNIX time in seconds)
     *
     * @return Time of connection.
     */
    public int getConnectTime() {
        return connectTime;
    }

    /**
     * Get string descriptor.
     *
     * @return String descriptor.
     */
    public String toString() {
        String addressString = getAddress().getHostAddress();
        return new StringBuffer(addressString)
                .append(":").append(getPort()).toString();
    }

    /**
     * Set read timeout.
     *
     * @param millis Read timeout in MS.
     * @exception SocketException Raised on I/O error.
     */
    public void setReadTimeout(int millis)
            throws SocketException {
        readTimeout = millis;
        socket.setSoTimeout(readTimeout);
    }

    /**
     * Check to see if the connection is established.
     *
     * @return True if connected.
     */
    public boolean isConnected() {
        // setSoTimeout throws once the local socket is closed, so this reports only a local close,
        // not whether the peer is still there.
        try {
            socket.setSoTimeout(readTimeout);
            return true;
        } catch (Exception any) {
            return false;
        }
    }

    //--------------------------------------------------------------
    // operations
    //--------------------------------------------------------------

    /**
     * See if packet is available. This read one packet and caches
     * result.
     *
     * @return true if packet is available.
     * @exception IOException Raised if an I/O error occurs.
     */
    public boolean isPacketAvailable()
            throws IOException {
        // 1 ms poll; a timeout just means no complete message yet, and any partial progress is
        // kept in the read state.
        if (cachedRequest == null) {
            try {
                //  save timeout and set to min value
                socket.setSoTimeout(1);
                cachedRequest = readInput();
            } catch (InterruptedIOException iioe) {
            } finally {
                //  reset original timeout value
                socket.setSoTimeout(readTimeout);
            }
        }

        if (cachedRequest != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Read one message.
     *
     * @return The message read.
     */
    public Packable read()
            throws IOException {
        Packable request;

        // A cached message is returned first so messages keep their arrival order.
        if (cachedRequest != null) {
            //  use cached request from isPacketAvailable test
            request = cachedRequest;
            cachedRequest = null;
        } else {
            //  read new request if no cached request available
            request = readInput();
        }

        return request;
    }

    private Packable readInput()
            throws IOException {
        //  read 4 byte signature
        if (readState == READ_SIG) {
            // Every message must start with this signature; on a mismatch the read fails with no
            // attempt to resynchronise.
            rcvSig = readHeaderInt();
            if (rcvSig != NMX_SIGNATURE) {
                throw new IOException("invalid packet signature");
            }
            readState = READ_TYPE;
        }

        //  read type
        if (readState == READ_TYPE) {
            rcvType = readHeaderInt();
            readState = READ_LENGTH;
        }

        //  read length and allocate data buffer
        if (readState == READ_LENGTH) {
            // A length of zero or less skips the data step, and the decoder then gets a null
            // buffer.
            rcvLength = readHeaderInt();
            bytesRead = 0;
            if (rcvLength > 0) {
                // Starts at no more than 8192 bytes and grows as data arrives, so a large length
                // is not allocated up front. For a 20000-byte message: 8192, then 16384, then
                // 20000.
                rcvData = new byte[Math.min(rcvLength,
                        INITIAL_DATA_BUFFER_SIZE)];
                readState = READ_DATA;
            } else {
                readState = READ_COMPLETE;
            }
        }

        //  read data if length > 0
        if (readState == READ_DATA) {
            while (bytesRead < rcvLength) {
                // Grow only once the current buffer is full.
                if (bytesRead >= rcvData.length) {
                    growDataBuffer();
                }
                int count = in.read(rcvData, bytesRead,
                        rcvData.length - bytesRead);
                // -1 means the peer closed the stream.
                if (count < 0) {
                    throw new EOFException("connection closed");
                }
                bytesRead += count;
            }

            if (bytesRead >= rcvLength) {
                readState = READ_COMPLETE;
            }
        }

        //  convert message to object
        if (readState == READ_COMPLETE) {
            // The reference is dropped and the state reset before decoding, so the next message
            // gets its own buffer.
            byte[] msgBuffer = rcvData;
            rcvData = null;
            readState = READ_SIG;
            return decoder.decodeMessage(rcvType, rcvLength, msgBuffer);
        }

        // Reached only if readState holds a value outside the states above.
        throw new IOException(
                new StringBuffer("invalid state: ")
                        .append(readState).toString());
    }

    /**
     * Read one 4 byte header int. On a read timeout the bytes of it already read are put back, so
     * the next call reads the whole int again.
     */
    private int readHeaderInt()
            throws IOException {
        in.mark(4);
        try {
            return in.readInt();
        } catch (InterruptedIOException iioe) {
            in.reset();
            throw iioe;
        }
    }

    /** Enlarge the data buffer, up to the length of the message */
    private void growDataBuffer() {
        // Doubles, capped at the message length; long arithmetic keeps the doubling from
        // overflowing int.
        int newSize = (int) Math.min((long) rcvData.length * 2,
                (long) rcvLength);
        byte[] larger = new byte[newSize];
        System.arraycopy(rcvData, 0, larger, 0, bytesRead);
        rcvData = larger;
    }

    /** Send the give data object */
    public void write(Packable pkt)
            throws IOException {
        // The wrapper adds the framing header; the bytes stay buffered until flush.
        byte data[] = pktWrapper.makeWrappedPacket(pkt);
        out.write(data);
    }

    /** write the packet and return true/false success status */
    public boolean send(Packable pkt) {
        // Swallows IOException and returns false instead.
        try {
            write(pkt);
            return true;
        } catch (IOException ioe) {
            return false;
        }
    }

    /** Flush the data buffer */
    public void flush()
            throws IOException {
        out.flush();
    }

    /** Close connection */
    public void close() {
        // Runs only once; later calls do nothing. Flushes, then closes the socket before its
        // streams, ignoring IOExceptions.
        if (!closed) {
            try {
                flush();
            } catch (IOException ignore) {
            }
            try {
                socket.close();
                in.close();
                out.close();
            } catch (IOException ignore) {
            }
            closed = true;
        }
    }

    public void finalize() {
        close();
    }
}
