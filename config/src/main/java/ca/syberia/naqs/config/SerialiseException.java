package ca.syberia.naqs.config;

/**
 * Thrown when an object cannot be serialised to or restored from a stream.
 */
public class SerialiseException extends Exception {

    public SerialiseException(String msg) {
        super(msg);
    }

} // end class SerialiseException
