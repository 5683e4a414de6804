package ca.syberia.nda;

import ca.syberia.msg.ChannelList;
import ca.syberia.msg.RequestPending;
import ca.syberia.msg.TerminateMessage;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.Packable;
import ca.syberia.yfile.Y5Header;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;

/**
 * Data source client over a TCP connection.
 */
public class TcpDataSource
        implements NmxDataSource {

    /** Length of time between channel list updates, in ms */
    public static final int LIST_TIMEOUT_MS = 1000 * 60 * 1;

    /** Protocol version number */
    public static final int protocolVersion = 0;

    /** Server host */
    private String host;

    /** Server port */
    private int port;

    /** User name */
    private String username;

    /** Password */
    private String password;

    /** Message link for data */
    private TcpMsgLink connection;

    /** Channel list */
    private ChannelList channelList = null;

    /** The time the channel list was last received */
    private long channelListRxTime = 0l;

    /**
     * No connection is made here; the first request opens it.
     */
    public TcpDataSource(String dsHost, int dsPort,
                         String dsUsername, String dsPassword) {
        host = dsHost;
        port = dsPort;
        password = dsPassword;
        username = dsUsername;
    }

    private boolean isConnected() {
        if ((connection != null) &&
                (connection.isConnected())) {
            return true;
        }
        return false;
    }

    /** Wait for a ReadyMessage */
    protected void waitForReady()
            throws IOException {
        // Blocks until a ReadyMessage arrives. Read timeouts just retry, other packets are
        // dropped, and a TerminateMessage ends the wait with an IOException.
        while (true) {
            try {
                Packable pkt = connection.read();
                checkForTerminate(pkt);
                if (pkt instanceof ReadyMessage) {
                    return;
                }
            } catch (InterruptedIOException iioe) {
                continue;
            }
        }
    }

    private void connect()
            throws IOException {
        if (isConnected()) {
            return;
        }

        // open connection to the server
        Socket socket = new Socket(host, port);
        // READ_CONNECT_TIME makes the link read the server's 4-byte connect time before any
        // message is exchanged.
        connection = new TcpMsgLink(socket,
                new NdaMessageDecoder(), 10000,
                TcpMsgLink.READ_CONNECT_TIME);
        // Short read timeout; every read loop here catches InterruptedIOException and tries again.
        connection.setReadTimeout(100);

        // send a connect request to the server
        connection.write(new ConnectRequest(username, password,
                protocolVersion,
                connection.getConnectTime()));
        connection.flush();

        // The server answers the ConnectRequest with a ReadyMessage; connect returns only once it
        // has arrived.
        waitForReady();
    }

    /**
     * Tells the server we are leaving if the link is still open when collected.
     */
    public void finalize() {
        close();
    }

    protected void closeConnection() {
        try {
            // Any exception, including the one raised when no link exists, is ignored, and the
            // field is cleared either way.
            connection.close();
        } catch (Exception unused) {
            ;
        } finally {
            connection = null;
        }
    }

    /** Close the connection if open */
    public void close() {
        if (isConnected()) {
            // Sent only while the link is usable; send reports failure rather than throwing.
            connection.send(new TerminateMessage(1));
        }
        closeConnection();
    }

    /**
     * Check for a valid server connection.
     */
    private void ping() {
        try {
            // Round trip to check the existing link; on failure the link is dropped so the
            // connect() that follows opens a new one.
            connection.write(new RequestPending());
            connection.flush();
            waitForReady();
        } catch (IOException ioe) {
            closeConnection();
        }
    }

    //--------------------------------------------------------------
    // operations
    //--------------------------------------------------------------

    /** send a request to the server */
    protected void sendRequest(Packable request)
            throws IOException {
        // Ping only when a link exists; connect() then does nothing if it is still up and
        // reconnects if ping closed it.
        if (connection != null) {
            ping();
        }
        connect();
        connection.write(request);
        connection.flush();
    }

    /**
     * Check to see if a terminate message was received.
     * Throws IOException if yes
     *
     * @param pkt packet received from server
     */
    protected void checkForTerminate(Packable pkt)
            throws IOException {
        if (pkt instanceof TerminateMessage) {
            // Closed before throwing so the next request starts a fresh connection.
            closeConnection();
            String msg = ((TerminateMessage) pkt).getTermMessage();
            throw new IOException(
                    new StringBuffer("connection closed by server: ")
                            .append(msg).toString());
        }
    }

    /** not implemented for TCP */
    public void cancel() {

    }

    /** Request the channel list from the server and store it */
    protected void updateChannelList()
            throws IOException {
        // If several ChannelList packets arrive before the ReadyMessage, the last one is kept and
        // sets the receipt time.
        sendRequest(new ChannelListRequest());
        while (true) {
            try {
                Packable pkt = connection.read();
                checkForTerminate(pkt);
                if (pkt instanceof ReadyMessage) {
                    return;
                } else if (pkt instanceof ChannelList) {
                    channelList = (ChannelList) pkt;
                    channelListRxTime = System.currentTimeMillis();
                }
            } catch (InterruptedIOException iioe) {
                continue;
            }
        }
    }

    /** Get the channel list */
    public ChannelList getChannelList()
            throws IOException {
        long now = System.currentTimeMillis();
        // Refreshes when now and the last receipt fall in different one-minute buckets, not 60 s
        // after receipt: a list received at 59.9 s is fetched again from 60.0 s. Because the
        // receipt time starts at 0, the first call always fetches.
        if ((now / LIST_TIMEOUT_MS) !=
                (channelListRxTime / LIST_TIMEOUT_MS)) {
            updateChannelList();
        }

        // May be null if the server replied Ready without sending a list.
        return channelList;
    }

    /** Returns the precis list for a specific channel */
    public PrecisList getPrecisList(int instrument,
                                    int type, int channel)
            throws IOException {
        // send a PrecisListRequest to the server
        sendRequest(new PrecisListRequest(instrument,
                type, channel));

        // get responses from server
        PrecisList list = null;
        while (true) {
            try {
                Packable pkt = connection.read();
                checkForTerminate(pkt);
                if (pkt instanceof ReadyMessage) {
                    // A ReadyMessage with no list gives an empty PrecisList rather than null.
                    if (list == null) {
                        list = new PrecisList();
                    }
                    break;
                } else if (pkt instanceof PrecisList) {
                    list = (PrecisList) pkt;
                }
            } catch (InterruptedIOException iioe) {
                continue;
            }
        }

        return list;
    }

    /** Returns all precis entries */
    public PrecisList getPrecisList() throws IOException {
        // -1 in each field asks for all entries.
        return getPrecisList(ALL, ALL, ALL);
    }

    /** Returns precis list for a specific channel */
    public PrecisList getPrecisList(int key) throws IOException {
        // The key is split into instrument id, type and channel for the request.
        return getPrecisList(ChannelKey.getIDOf(key),
                ChannelKey.getTypeOf(key),
                ChannelKey.getChannelOf(key));
    }

    /** Returns a channel header */
    public ChannelHeader getChannelHeader(int key)
            throws IOException {
        // send a ChannelInfoRequest to the server
        sendRequest(new ChannelInfoRequest(key, ChannelInfoRequest.REQUEST_INFO));

        // get responses from server
        ChannelHeader header = null;
        while (true) {
            try {
                Packable pkt = connection.read();
                checkForTerminate(pkt);
                if (pkt instanceof ReadyMessage) {
                    break;
                } else if (pkt instanceof ChannelHeader) {
                    header = (ChannelHeader) pkt;
                }
            } catch (InterruptedIOException iioe) {
                continue;
            }
        }
        // Null if the server sent no ChannelHeader before Ready.
        return header;
    }

    /** Returns a y5 header */
    public Y5Header getY5Header(int key)
            throws IOException {
        // send a ChannelInfoRequest to the server
        sendRequest(new ChannelInfoRequest(key, ChannelInfoRequest.REQUEST_Y5HEADER));

        // get responses from server
        Y5Header header = null;
        while (true) {
            try {
                Packable pkt = connection.read();
                checkForTerminate(pkt);
                if (pkt instanceof ReadyMessage) {
                    break;
                } else if (pkt instanceof Y5HeaderMsg) {
                    Y5HeaderMsg msg = (Y5HeaderMsg) pkt;
                    // Headers for other keys are ignored; null is returned if none match.
                    if (msg.getKey() == key) {
                        header = msg.getY5Header();
                    }
                }
            } catch (InterruptedIOException iioe) {
                continue;
            }
        }
        return header;
    }

    /** Returns a response file input stream */
    public InputStream getResponseFile(int key)
            throws IOException {
        // send a ChannelInfoRequest to the server
        sendRequest(new ChannelInfoRequest(key, ChannelInfoRequest.REQUEST_RESPONSE));

        // get responses from server
        InputStream response = null;
        while (true) {
            try {
                Packable pkt = connection.read();
                checkForTerminate(pkt);
                if (pkt instanceof ReadyMessage) {
                    break;
                } else if (pkt instanceof ResponseFileMsg) {
                    ResponseFileMsg msg = (ResponseFileMsg) pkt;
                    // Only the response for the requested key is kept; null if none arrived.
                    if (msg.getKey() == key) {
                        response = msg.getResponseStream();
                    }
                }
            } catch (InterruptedIOException iioe) {
                continue;
            }
        }
        return response;
    }

    /** Returns the data size */
    public DataSize getDataSize(int key, int begin, int end)
            throws IOException {
        // send a DataSizeRequest to the server
        sendRequest(new DataSizeRequest(key, begin, end));

        // get responses from server
        DataSize response = null;
        while (true) {
            try {
                Packable pkt = connection.read();
                checkForTerminate(pkt);
                if (pkt instanceof ReadyMessage) {
                    if (response == null) {
                        // A ReadyMessage with no DataSize gives a default DataSize for this key
                        // instead of null.
                        response = new DataSize(key, 1, 0);
                    }
                    break;
                } else if (pkt instanceof DataSize) {
                    response = (DataSize) pkt;
                }
            } catch (InterruptedIOException iioe) {
                continue;
            }
        }
        return response;
    }

    /** Send the request a get the data */
    protected void getData(Packable request, PacketConsumer consumer)
            throws IOException {
        // return if no one is listening
        if (consumer == null) {
            // With no consumer, nothing is sent to the server.
            return;
        }

        // send the request to the server
        sendRequest(request);

        // process packets from server
        while (true) {
            try {
                Packable pkt = connection.read();
                checkForTerminate(pkt);
                if (pkt instanceof ReadyMessage) {
                    break;
                } else {
                    // Every packet except ReadyMessage goes to the consumer, whatever its type. An
                    // IOException from processPacket stops the loop and propagates.
                    consumer.processPacket(pkt);
                }
            } catch (InterruptedIOException iioe) {
                continue;
            }
        }
    }


    /**
     * Request all data for a channel over the given time period.
     *
     * @param consumer Callback to receive data.
     *
     * @exception IOException Raised if an I/O error occurs.
     */
    public void getData(int channelKey,
                        int startSec,
                        int endSec,
                        PacketConsumer consumer)
            throws IOException {
        // All of the get methods below differ only in the request they build; reading and dispatch
        // are shared.
        getData(new DataRequest(
                        channelKey, startSec, endSec),
                consumer);
    }

    /**
     * Request SOH data for a channel over the given time period.
     *
     * @param consumer Callback to receive data.
     *
     * @exception IOException Raised if an I/O error occurs.
     */
    public void getSoh(int channelKey,
                       int startSec,
                       int endSec,
                       int bundleTypes[],
                       PacketConsumer consumer)
            throws IOException {
        getData(new SohRequest(
                        channelKey, startSec, endSec, bundleTypes),
                consumer);
    }

    /**
     * Request time series packets for a channel within the given time interval
     * at the requested sample rate.
     *
     * @param sampleRate Requested sample rate.
     * @param consumer Callback to receive data packets.
     *
     * @exception IOException Raised if an I/O error occurs.
     */
    public void getTimeSeries(int channelKey,
                              int startSec,
                              int endSec,
                              int sampleRate,
                              PacketConsumer consumer)
            throws IOException {
        getData(new TimeSeriesRequest(
                        channelKey, startSec, endSec, sampleRate),
                consumer);
    }

    /**
     * Get triggers for a channel within the given time interval.
     *
     * @param consumer Callback to receive data packets.
     *
     * @exception IOException Raised if an I/O error occurs.
     */
    public void getTriggers(int channelKey,
                            int startSec,
                            int endSec,
                            PacketConsumer consumer)
            throws IOException {
        getData(new TriggerRequest(
                        channelKey, startSec, endSec),
                consumer);
    }

    /**
     * Get events within the given time interval.
     *
     * @param consumer Callback to receive data packets.
     *
     * @exception IOException Raised if an I/O error occurs.
     */
    public void getEvents(int startSec, int endSec,
                          double minAmplitude,
                          PacketConsumer consumer)
            throws IOException {
        getData(new EventRequest(
                        startSec, endSec, minAmplitude),
                consumer);
    }
}
