package ca.syberia.naqs.config;

/**
 * A rule that limits the values a Param may take.
 *
 * @see Param
 */
public abstract class Constraint implements Serialisable {

    /**
     * Returns a text description of the constraint suitable for use in a
     * message to the user.
     *
     * @return the constraint's description.
     */
    public abstract String getDescription();

} // end class Constraint
