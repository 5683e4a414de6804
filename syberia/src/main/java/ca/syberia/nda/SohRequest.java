package ca.syberia.nda;

import ca.syberia.util.InvalidInputException;

/**
 * The SOH request.
 */
public class SohRequest
        extends IntervalRequest {

    /** Protocol type code */
    public static final int MSG_TYPE = 0xe4;

    /**
     * Initialised at declaration so it exists before the byte-array constructor calls readFrom.
     */
    private KeySet bundleSet = new KeySet();

    /** Construct a empty request */
    public SohRequest() {
        this(0, 0, 0, null);
    }

    /**
     * Construct the SOH request with given fields.
     *
     * @param channelKey   Channel descriptor.
     * @param startSec     Start time (UNIX time in seconds).
     * @param endSec       End time (UNIX time in seconds).
     * @param bundleTypes  SOH bundle types, or NULL.
     */
    public SohRequest(int channelKey, int startSec, int endSec,
                      int bundleTypes[]) {
        super(channelKey, startSec, endSec);
        bundleSet.add(bundleTypes);
    }

    /** Construct from an existing byte array */
    public SohRequest(byte[] buffer, int offset, int length)
            throws InvalidInputException {
        readFrom(buffer, offset, length);
    }

    //--------------------------------------------------------------
    // implements Packable interface
    //--------------------------------------------------------------

    public int getDataLength() {
        // Interval fields first, then however many bytes the bundle set encodes.
        return super.getDataLength()
                + bundleSet.getDataLength();
    }

    // overrides Packable
    public int getDataType() {
        return MSG_TYPE;
    }

    /** Read fields from an existing byte array */
    public void readFrom(byte[] buffer, int offset, int length)
            throws InvalidInputException {
        super.readFrom(buffer, offset, length);
        // The bundle set starts right after the interval fields, whose size comes from the
        // superclass.
        offset += super.getDataLength();
        bundleSet.readFrom(buffer, offset, length - super.getDataLength());
    }

    /** write fields to an existing byte array */
    public void writeTo(byte[] buffer, int offset) {
        // Same field order as readFrom; the two must change together.
        super.writeTo(buffer, offset);
        offset += super.getDataLength();
        bundleSet.writeTo(buffer, offset);
    }

    /**
     * Get bundle types to be extracted.
     *
     * @return bundle types.
     */
    public int[] getBundleTypes() {
        return bundleSet.toIntArray();
    }

    /** Return a String containing the values */
    protected String toStringEx() {
        return new StringBuffer(", ")
                .append(bundleSet).toString();
    }
}
