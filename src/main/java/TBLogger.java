/*
 * Text logger for the checker that writes to log/achecker.log under a working directory. The
 * constructor deletes any previous log. setLogs creates log/ and replaces the default
 * standard-output writer with a UTF-8 file writer, and println, getLogWriter and closeLogs all use
 * that one shared writer. showLogFile closes the log, opens it through the Windows shell and ends
 * the process.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Logger Class
 *
 */
public class TBLogger
{
    private String mCurrentDirPath = "";
    public File mLogFile = null;
    /**
     * Until setLogs succeeds, output goes to standard output; this writer has no auto-flush, so
     * text stays buffered until a flush or close.
     */
    private PrintWriter mSystemLog = new PrintWriter(System.out);

    /**
     * コンストラクタ
     */
    public TBLogger(String path)
    {
        mCurrentDirPath = path;
        // The old log is removed even if setLogs is never called afterwards.
        this.deleteLogs();
    }

    /**
     * Log ファイルのパスを取得する
     * @return Log ファイルパス
     */
    public String getLogFileName() {
        return getLogDirName() + "/achecker.log";
    }

    /**
     * ログディレクトリ名を取得する
     * @return ログディレクトリ
     */
    private String getLogDirName() {
        return mCurrentDirPath + "/log";
    }

    /**
     * ディレクトリの作成
     * @return ディレクトリの作成が成功した場合はtrue、失敗した場合はfalse
     */
    private boolean createDirs()
    {
        boolean ret = true;

        File logDir = new File(getLogDirName());
        if(!logDir.exists())
        {
            if(!logDir.mkdir())
            {
                ret = false;
                System.out.println("Log Dir creations failed");
            }
        }
        return ret;
    }

    /**
     * ログファイル出力の設定をする
     */
    public void setLogs()
    {
        createDirs();
        File logFile = new File(getLogFileName());
        try
        {
            // Auto-flush is on, so each println reaches the file at once. If opening fails, the
            // standard-output writer stays in use.
            mSystemLog = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8"), true);
        } catch(IOException e)
        {
            e.printStackTrace(System.err);
        }
    }

    /**
     * ログ出力先に文字列を出力する
     * @param str 出力文字列
     */
    public void println(String str)
    {
        mSystemLog.println(str);
    }

    /**
     * ログ出力先にオブジェクトを出力する
     * @param obj 出力オブジェクト
     */
    public void println(Object obj)
    {
        mSystemLog.println(obj);
    }

    /**
     * ログ出力先をクローズ
     */
    public void closeLogs()
    {
        mSystemLog.close();
    }

    /**
     * ログファイルを削除
     */
    private void deleteLogs()
    {
        File logFile = new File(getLogFileName());
        if(logFile.exists())
        {
            logFile.delete();
        }
    }

    /**
     * ログライターを取得する
     * @return ログライター
     */
    public PrintWriter getLogWriter()
    {
        return mSystemLog;
    }

    /**
     * Log ファイルを表示する
     *
     */
    public void showLogFile()
    {
        closeLogs();
        // cmd's FOR loop expands %~sa to the short 8.3 form of the log path, and START opens that
        // file with its associated program.
        runCmd("cmd.exe /C FOR %a In (\""
            +getLogFileName()
            +"\") DO START %~sa");
        // Ends the JVM, so nothing after a call to showLogFile runs.
        System.exit(0);
    }

    /**
     * コマンドを実行する
     * @param cmd コマンド
     */
    public void runCmd(String cmd)
    {
        try
        {
            Process process = Runtime.getRuntime().exec (cmd);
            InputStream is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            // The child's output is read to the end and discarded, so runCmd returns only once the
            // child closes its standard output.
            while ((line = br.readLine()) != null) {
            }
        }
        catch(Exception e)
        {
        }
    }

}
