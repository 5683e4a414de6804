package ca.syberia.naqs.config;

/**
 * A constraint on int values.
 *
 * @see IntParam
 */
public abstract class IntConstraint extends Constraint {

    /**
     * Tests whether a value satisfies the constraint.
     *
     * @param val value to be tested.
     * @return true if the value is acceptable, false if not.
     */
    public abstract boolean isGood(int val);

    /**
     * Returns the value in a form suitable for printing to the user.
     *
     * @param val the value.
     * @return the value as a string.
     */
    public String getValueString(int val) {
        return Integer.toString(val);
    }

    /**
     * Converts text to a value.
     *
     * @param str the text to convert.
     * @return the value.
     * @throws NumberFormatException if the text is not an int.
     */
    public int valueOf(String str) {
        return Integer.parseInt(str);
    }

} // end class IntConstraint
