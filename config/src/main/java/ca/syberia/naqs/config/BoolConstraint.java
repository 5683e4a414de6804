package ca.syberia.naqs.config;

/**
 * A constraint on boolean values, which also names them.
 *
 * @see BoolParam
 */
public abstract class BoolConstraint extends Constraint {

    /**
     * Tests whether a value satisfies the constraint.
     *
     * @param val value to be tested.
     * @return true if the value is acceptable, false if not.
     */
    public abstract boolean isGood(boolean val);

    /**
     * Returns the name of the value, suitable for printing to the user.
     *
     * @param val the value.
     * @return the value as a string.
     */
    public abstract String getValueString(boolean val);

    /**
     * Converts a name to a value.
     *
     * @param str the text to convert.
     * @return the value.
     * @throws IllegalArgumentException if the text names no value.
     */
    public abstract boolean valueOf(String str);

} // end class BoolConstraint
