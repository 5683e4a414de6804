package ca.syberia.naqs.config;

/**
 * Thrown when a parameter refuses a new value: no write permission, a
 * constraint violation or a format error.  Unchecked, so the Param
 * constructors can assign their initial value without a throws clause.
 */
public class UpdateException extends RuntimeException {

    public UpdateException(String msg) {
        super(msg);
    }

} // end class UpdateException
