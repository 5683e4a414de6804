package ca.syberia.naqs.config;

/**
 * A constraint on long values.
 *
 * @see LongParam
 */
public abstract class LongConstraint extends Constraint {

    /**
     * Tests whether a value satisfies the constraint.
     *
     * @param val value to be tested.
     * @return true if the value is acceptable, false if not.
     */
    public abstract boolean isGood(long val);

    /**
     * Returns the value in a form suitable for printing to the user.
     *
     * @param val the value.
     * @return the value as a string.
     */
    public String getValueString(long val) {
        return Long.toString(val);
    }

    /**
     * Converts text to a value.
     *
     * @param str the text to convert.
     * @return the value.
     * @throws NumberFormatException if the text is not a long.
     */
    public long valueOf(String str) {
        return Long.parseLong(str);
    }

} // end class LongConstraint
