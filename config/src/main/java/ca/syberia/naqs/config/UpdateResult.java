package ca.syberia.naqs.config;

/**
 * Results interface between update system and callback methods.
 */
public class UpdateResult {

    /**
     * Closes every posted message, so a result with any message in it ends with '~'.
     */
    static final char SEPARATOR = '~';

    StringBuffer m_result;
    int m_errorCount;
    int m_lastError;

    public UpdateResult() {
        m_result = new StringBuffer();
        m_errorCount = 0;
        m_lastError = 0;
    }

    /**
     * Get the result string.
     */
    public String getResult() {
        // The success text is added only when no error was posted, and is not kept in m_result.
        if (isSuccess())
            return m_result.toString() + "Successful update.";
        return m_result.toString();
    }

    /**
     * Check if an error has occurred
     */
    public boolean isSuccess() {
        return m_errorCount == 0;
    }

    private String nameOf(Object obj) {
        String objName = obj.getClass().getName();
        // For a name with no package, lastIndexOf gives -1 and start becomes 0, keeping the whole
        // name; "a.b.LongParam" becomes "LongParam".
        int start = objName.lastIndexOf('.') + 1;
        int end = objName.length();
        return objName.substring(start, end);
    }

    /**
     * Add error message to response string.
     */
    public void postException(Object obj, UpdateException e) {
        postError(obj, e.getMessage());
    }

    /**
     * Add error message to response string.
     */
    public void postError(Object obj, String errMsg) {
        m_result.append("Error: ");
        m_result.append(nameOf(obj));
        m_result.append(": ");
        m_result.append(errMsg);
        m_result.append(SEPARATOR);
        m_errorCount++;
    }

    /**
     * Warnings do not raise m_errorCount, so a result with only warnings still counts as a
     * success.
     */
    public void postWarning(Object obj, String errMsg) {
        m_result.append("Warning: ");
        m_result.append(nameOf(obj));
        m_result.append(": ");
        m_result.append(errMsg);
        m_result.append(SEPARATOR);
    }

} // end class UpdateResult
