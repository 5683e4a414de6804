package ca.syberia.nda;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * The timeseries request.
 */
public class TimeSeriesRequest
        extends IntervalRequest {

    /** Protocol type code */
    public static final int MSG_TYPE = 0xe6;

    private int sampleRate;

    /** Construct a empty request */
    public TimeSeriesRequest() {
        this(0, 0, 0, 0);
    }

    /**
     * Construct the timeseries request with given fields.
     *
     * @param channelKey   Channel descriptor.
     * @param startSec     Start time (UNIX time in seconds).
     * @param endSec       End time (UNIX time in seconds).
     * @param outputRate   Requested output sample rate.
     */
    public TimeSeriesRequest(int channelKey, int startSec, int endSec,
                             int outputRate) {
        super(channelKey, startSec, endSec);
        sampleRate = outputRate;
    }

    /** Construct from an existing byte array */
    public TimeSeriesRequest(byte[] buffer, int offset, int length)
            throws InvalidInputException {
        readFrom(buffer, offset, length);
    }

    //--------------------------------------------------------------
    // implements Packable interface
    //--------------------------------------------------------------

    public int getDataLength() {
        // Interval fields plus a 4-byte sample rate.
        return super.getDataLength() + INT_SIZE;
    }

    // overrides Packable
    public int getDataType() {
        return MSG_TYPE;
    }

    /** Read fields from an existing byte array */
    public void readFrom(byte[] buffer, int offset, int length)
            throws InvalidInputException {
        // The whole length is checked before any field is read, so short input fails without
        // changing this request.
        int dataLength = getDataLength();
        if ((length < dataLength) ||
                (offset + dataLength) > buffer.length) {
            throw new InvalidInputException("readFrom: insufficient data");
        }

        super.readFrom(buffer, offset, length);
        // The sample rate follows the interval fields, at the offset given by the superclass
        // length.
        offset += super.getDataLength();
        sampleRate = BigEndian.readInt(buffer, offset);
    }

    /** write fields to an existing byte array */
    public void writeTo(byte[] buffer, int offset) {
        // Same order as readFrom; the two must change together.
        super.writeTo(buffer, offset);
        offset += super.getDataLength();
        BigEndian.writeInt(buffer, offset, sampleRate);
    }

    /**
     * Get requested output sample rate.
     *
     * @return Requested output sample rate.
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /** Return a String containing the values */
    protected String toStringEx() {
        return new StringBuffer(", ")
                .append(sampleRate).toString();
    }
}
