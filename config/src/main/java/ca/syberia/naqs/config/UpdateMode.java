/*
 * Carries a caller's permission level and a test-or-commit flag; the param putValue methods check
 * getWho against write permission and store the value only when isFinal.
 */
package ca.syberia.naqs.config;

/**
 * This class describes the parameter update mode.
 */
public class UpdateMode {

    public static final int TEST = 0;
    public static final int FINAL = 1;

    private final int m_mode;
    private final int m_who;

    public UpdateMode(int mode, int who) {
        m_mode = mode;
        m_who = who;
    }

    public int getWho() {
        return m_who;
    }

    public int getMode() {
        return m_mode;
    }

    public boolean isTest() {
        return m_mode == TEST;
    }

    /**
     * Any mode other than TEST counts as final, so an unknown value such as 5 still commits.
     */
    public boolean isFinal() {
        return !isTest();
    }
}
