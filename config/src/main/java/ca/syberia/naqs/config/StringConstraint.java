package ca.syberia.naqs.config;

/**
 * A constraint on String values.
 *
 * @see StringParam
 */
public abstract class StringConstraint extends Constraint {

    /**
     * Tests whether a value satisfies the constraint.
     *
     * @param s value to be tested.
     * @return true if the value is acceptable, false if not.
     */
    public abstract boolean isGood(String s);

    /**
     * Returns the value in a form suitable for printing to the user.
     *
     * @param s the value.
     * @return the value itself.
     */
    public String getValueString(String s) {
        return s;
    }

} // end class StringConstraint
