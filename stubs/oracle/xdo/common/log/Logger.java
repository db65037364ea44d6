// Stand-in for the XDO library's Logger: the library is not served by any registry, so this small
// replacement holds only what RTFAccessibilityChecker and the stand-in checker use.
package oracle.xdo.common.log;

/**
 * Static entry point of the library's logging.
 */
public class Logger
{
    private static XDOLogImpl mLog = null;

    /**
     * Sets the log that later lines go to.
     * @param pLog log
     */
    public static void setLog(XDOLogImpl pLog)
    {
        mLog = pLog;
    }

    /**
     * Logs one line to the log that was set; nothing happens when none is set.
     * @param pMessage line to log
     */
    public static void log(String pMessage)
    {
        if(mLog != null)
        {
            mLog.writeLine(pMessage);
        }
    }
}
