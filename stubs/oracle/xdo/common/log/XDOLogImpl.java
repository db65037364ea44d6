// Stand-in for the XDO library's XDOLogImpl: the library is not served by any registry, so this
// small replacement holds only what RTFAccessibilityChecker uses.
package oracle.xdo.common.log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A log that writes each line to the stream that it was given.
 */
public class XDOLogImpl
{
    private OutputStream mDestination = null;

    /**
     * Sets the stream that the lines are written to.
     * @param pDestination output stream
     */
    public void setDestination(OutputStream pDestination)
    {
        mDestination = pDestination;
    }

    /**
     * Writes one line to the destination at once. A log without a destination drops it.
     * @param pLine line to write
     */
    void writeLine(String pLine)
    {
        if(mDestination == null)
        {
            return;
        }
        try
        {
            mDestination.write((pLine + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
            mDestination.flush();
        }
        catch(IOException e)
        {
            e.printStackTrace(System.err);
        }
    }
}
