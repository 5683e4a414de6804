/*
 * Extends AppLog with millisecond timestamps and a thread label in front of each entry's source,
 * passing every constructor's arguments straight to AppLog.
 */
package ca.syberia.util;

import java.io.IOException;

public class ThreadedAppLog extends AppLog {
    private String m_threadName;
    
    public ThreadedAppLog(String logPath, String logFileName, int msgThreshold) throws IOException {
        super(logPath, logFileName, msgThreshold);
    }
    public ThreadedAppLog(String logPath,String logFileName)throws IOException{
        super(logPath, logFileName);
    }
    public ThreadedAppLog(String logFileName, int msgThreshold)throws IOException{
        super(logFileName, msgThreshold);
    }
    public ThreadedAppLog(String logFileName)throws IOException{
        super(logFileName);
    }
    public ThreadedAppLog(LogConfig config)throws IOException{
        super(config);
    }
    
    protected String getDateFormat() {
        return "yyyy-MM-dd HH:mm:ss.SSS";
    }
    
    public String getThreadName() {return m_threadName;}
    
    public void setThreadName(String aThreadName) {
        m_threadName = aThreadName; }
    
    /**
     * Uses the name given to setThreadName when one is set; otherwise it uses the name of
     * whichever thread calls this, so each line is tagged with the thread doing the logging.
     */
    protected String getSource() {
        if (m_threadName != null) {
            return m_threadName + " " + super.getSource();
        }
        else {
            return Thread.currentThread().getName() + " " + super.getSource();
        }
    }

}
