/*
 * Command-line runner that copies an RTF template into tmp/ under a working directory, runs the
 * XDO AccessibilityChecker on the copy, and writes the checker's message and status to files
 * there. main builds every path from args[1], sets up TBLogger and ReturnFile, clears old outputs,
 * creates the log and tmp directories, copies the input, then calls runRTFChecker. A setup failure
 * writes a result marker of "1" and exits with code 1. Once the check has been tried, the end
 * marker is written and the exit code is 0.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.log.XDOLogImpl;
import oracle.xdo.template.rtf.util.AccessibilityChecker;

/**
 * XDO AccessibilityChecker compatible program.
 *
 */
public class RTFAccessibilityChecker
{
    private int mCurrentLogLevel = 5;
    public static final String mOutTxtFileName = "achecker.txt";
    public static final String mTmpRTFFileName = "tmp.rtf";
    public static final String mTmpXSLFileName = "tmp.xsl";
    public File mInTemplateFile = null;
    public File mTmpRTFFile = null;
    public File mTmpXSLFile = null;
    public File mOutFile = null;
    public File mLogFile = null;
    /**
     * Both suffixes start and end with a slash so they can be appended straight to the working
     * directory path; ReturnFile and TBLogger build the same tmp and log paths on their own.
     */
    private static String mLogDir = "/log/";
    private static String mTmpDir = "/tmp/";
    private TBLogger mLg;
    public String mCurrentDirPath = "";
    protected ReturnFile   mRf;
    
    public RTFAccessibilityChecker()
    {
    }

    /**
     * 
     * @param args
     * args[0] RTF Accessibility Checker Target File Path
     * args[1] Working directory path
     */
    public static void main(String[] args)
    {
        // With fewer than two arguments this throws ArrayIndexOutOfBoundsException before any log
        // or marker file exists.
        RTFAccessibilityChecker rtfChecker = new RTFAccessibilityChecker();
        rtfChecker.mInTemplateFile = new File(args[0]);
        rtfChecker.mCurrentDirPath = args[1];
        rtfChecker.mOutFile = new File(rtfChecker.mCurrentDirPath + mTmpDir, mOutTxtFileName);
        rtfChecker.mTmpRTFFile = new File(rtfChecker.mCurrentDirPath + mTmpDir + mTmpRTFFileName);
        rtfChecker.mTmpXSLFile = new File(rtfChecker.mCurrentDirPath + mTmpDir, mTmpXSLFileName);
        // The XDO library logs to log/xdoachecker.log, while TBLogger writes its own
        // log/achecker.log in the same directory.
        rtfChecker.mLogFile = new File(rtfChecker.mCurrentDirPath + mLogDir, "xdoachecker.log");

        // The TBLogger constructor deletes the old log and setLogs creates log/ and opens a new
        // file, so this must come before any println.
        rtfChecker.mLg = new TBLogger(rtfChecker.mCurrentDirPath);
        rtfChecker.mLg.setLogs();
        rtfChecker.mRf = new ReturnFile(rtfChecker.mCurrentDirPath);
        
        // Only the result marker is removed here, and a missing file counts as success, so a first
        // run passes.
        if(!rtfChecker.mRf.deleteReturnFile())
        {
            rtfChecker.mLg.println("Return File delete failed.");
            rtfChecker.mLg.closeLogs();
            rtfChecker.mRf.createResultReturnFile(false);
            System.exit(1);
        }
        
        // Removing the old achecker.txt keeps a stale message from being read as this run's
        // output.
        if(rtfChecker.mOutFile.exists())
        {
            if(!rtfChecker.mOutFile.delete())
            {
                rtfChecker.mLg.println("Accessibility Checker File delete failed.");
                rtfChecker.mLg.closeLogs();
                rtfChecker.mRf.createResultReturnFile(false);
                System.exit(1);
            }
        }
        // mkdir creates one level only, so the working directory itself must already exist.
        if(!rtfChecker.createDirs())
        {
            rtfChecker.mLg.closeLogs();
            rtfChecker.mRf.createResultReturnFile(false);
            System.exit(1);
        }
        // The checker runs on a copy in tmp/, not on the input file. A failed copy is logged and
        // the old copy removed, so the check then fails and writes no result.
        rtfChecker.copyFiles(rtfChecker.mInTemplateFile, rtfChecker.mTmpRTFFile);
        // runRTFChecker returns true whenever the check ran, whatever its status, because the
        // status goes into the result marker; the end marker holds "0" in both branches.
        if(rtfChecker.runRTFChecker())
        {
            rtfChecker.mRf.createEndReturnFile(true);
        }
        else
        {
            rtfChecker.mRf.createEndReturnFile(false);
        }
        rtfChecker.mLg.closeLogs();
        System.exit(0);
    }
    
    /**
     * Returns false only when an exception is thrown; in that case no result marker is written,
     * and main still writes the end marker.
     */
    private boolean runRTFChecker()
    {

        FileOutputStream fos = null;
        try
        {
            mLg.println("Run XDO AccessibilityChecker Start");

            Date now = new Date();
            DateFormat df = DateFormat.getDateTimeInstance();
            mLg.println(df.format(now));
            // The XDO log object is given the stream to log/xdoachecker.log and installed with
            // Logger.setLog before the checker is built; fos stays open until the method ends.
            XDOLogImpl fileLog = new XDOLogImpl();
            fos = new FileOutputStream(this.mLogFile.getAbsolutePath());
            fileLog.setDestination(fos);
            Logger.setLog(fileLog);

            mLg.println("RTF file: " + mTmpRTFFile.getAbsolutePath());
            AccessibilityChecker checker =
                new AccessibilityChecker(mTmpRTFFile.getAbsolutePath());

            checker.check();

            String msg = checker.getMessage();
            int status = checker.getStatus();

            PrintWriter retPw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(this.mOutFile.getAbsolutePath()), "UTF-8"), true);
            retPw.println(msg);
            retPw.close();
            
            // Status 0 writes "0" to the result marker; any other status writes "1".
            if(status == 0)
            {
                mRf.createResultReturnFile(true);
            }
            else
            {
                mRf.createResultReturnFile(false);
            }
            
            mLg.println("Run XDO AccessibilityChecker end");
            fos.flush();
            fos.close();

            return true;

        }
        catch(Exception e)
        {
            e.printStackTrace(mLg.getLogWriter());
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch(IOException ce)
                {
                    ce.printStackTrace(mLg.getLogWriter());
                }
            }
            return false;
        }
    }

    /**
     * Both directories are tried even if the first fails, so each failure is reported, on standard
     * output rather than in the log.
     */
    private boolean createDirs()
    {
        boolean ret = true;

        File logDir = new File(mCurrentDirPath + mLogDir);
        File tmpDir = new File(mCurrentDirPath + mTmpDir);
        if(!logDir.exists())
        {
            if(!logDir.mkdir())
            {
                ret = false;
                System.out.println("Log Dir creations failed");
            }
        }
        if(!tmpDir.exists())
        {
            if(!tmpDir.mkdir())
            {
                ret = false;
                System.out.println("Tmp Dir creations failed");
            }
        }
        return ret;
    }
    
    /**
     * An existing target is overwritten. Data is copied in 256-byte chunks until read returns -1.
     * If the copy fails, the target is deleted, so no copy from an earlier run is left to check.
     */
    private void copyFiles(File in, File out)
    {
        try
        {
            FileInputStream input = new FileInputStream(in);
            FileOutputStream output = new FileOutputStream(out);
            int len;
            byte[] buf = new byte[256];
            
            // The last read may return fewer than 256 bytes, so only len bytes are written each
            // time.
            while((len = input.read(buf)) != -1)
            {
                output.write(buf, 0, len);
            }
            output.flush();
            output.close();
            input.close();
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace(mLg.getLogWriter());
            out.delete();
        }
        catch(IOException e)
        {
            e.printStackTrace(mLg.getLogWriter());
            out.delete();
        }

    }

}
