package ca.syberia.naqs.config;

/**
 * A constraint on double values.
 *
 * @see DoubleParam
 */
public abstract class DoubleConstraint extends Constraint {

    /**
     * Tests whether a value satisfies the constraint.
     *
     * @param val value to be tested.
     * @return true if the value is acceptable, false if not.
     */
    public abstract boolean isGood(double val);

    /**
     * Returns the value in a form suitable for printing to the user.
     *
     * @param val the value.
     * @return the value as a string.
     */
    public String getValueString(double val) {
        return Double.toString(val);
    }

    /**
     * Converts text to a value.
     *
     * @param str the text to convert.
     * @return the value.
     * @throws NumberFormatException if the text is not a double.
     */
    public double valueOf(String str) {
        return Double.parseDouble(str);
    }

} // end class DoubleConstraint
