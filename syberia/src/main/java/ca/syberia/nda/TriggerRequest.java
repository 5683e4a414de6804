package ca.syberia.nda;

import ca.syberia.util.InvalidInputException;

/**
 * The trigger request.
 */
public class TriggerRequest
        extends IntervalRequest {

    /** Protocol type code */
    public static final int MSG_TYPE = 0xe7;

    /** Construct a empty request */
    public TriggerRequest() {

    }

    /**
     * Construct the trigger request with given fields.
     *
     * @param channelKey   Channel descriptor.
     * @param startSec     Start time (UNIX time in seconds).
     * @param endSec       End time (UNIX time in seconds).
     */
    public TriggerRequest(int channelKey, int startSec, int endSec) {
        // Only the type code differs from IntervalRequest; layout, length and read and write are
        // all inherited.
        super(channelKey, startSec, endSec);
    }

    /** Construct from an existing byte array */
    public TriggerRequest(byte[] buffer, int offset, int length)
            throws InvalidInputException {
        // Parsing is fully inherited; any InvalidInputException comes from IntervalRequest.
        readFrom(buffer, offset, length);
    }

    //--------------------------------------------------------------
    // implements Packable interface
    //--------------------------------------------------------------

    // overrides Packable
    public int getDataType() {
        return MSG_TYPE;
    }
}
