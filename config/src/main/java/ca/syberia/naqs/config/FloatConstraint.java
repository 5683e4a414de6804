package ca.syberia.naqs.config;

/**
 * A constraint on float values.
 *
 * @see FloatParam
 */
public abstract class FloatConstraint extends Constraint {

    /**
     * Tests whether a value satisfies the constraint.
     *
     * @param val value to be tested.
     * @return true if the value is acceptable, false if not.
     */
    public abstract boolean isGood(float val);

    /**
     * Returns the value in a form suitable for printing to the user.
     *
     * @param val the value.
     * @return the value as a string.
     */
    public String getValueString(float val) {
        return Float.toString(val);
    }

    /**
     * Converts text to a value.
     *
     * @param str the text to convert.
     * @return the value.
     * @throws NumberFormatException if the text is not a float.
     */
    public float valueOf(String str) {
        return Float.parseFloat(str);
    }

} // end class FloatConstraint
