package ca.syberia.nda;

import ca.syberia.packet.Packable;

/**
 * Base time series packet.
 */
public class TimeSeriesPacket
        implements Packable {

    /** Type value used to identify the TimeSeries message */
    public static final int MSG_TYPE = 0x102;

    /** Construct an empty packet */
    public TimeSeriesPacket() {

    }

    /** Construct from an existing byte array */
    public TimeSeriesPacket(byte[] buffer, int offset, int length) {

    }

    //--------------------------------------------------------------
    // implements Packable interface
    //--------------------------------------------------------------

    public int getDataType() {
        // This packet carries only its type code: length 0, and readFrom and writeTo move no
        // bytes.
        return MSG_TYPE;
    }

    public int getDataLength() {
        return 0;
    }

    /** write fields to an existing byte array */
    public void writeTo(byte[] buffer, int offset) {
    }

    /** Read fields from an existing byte array */
    public void readFrom(byte[] buffer, int offset, int length) {
    }

    /**
     * Return string representation.
     *
     * @return String representation.
     */
    public String toString() {
        // Only the class name, since there are no fields to show.
        return getClass().getName();
    }
}
