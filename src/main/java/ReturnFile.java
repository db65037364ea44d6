/*
 * Writes one-line marker files into tmp/ under a working directory so another process can read the
 * outcome. RunRTFAccessibilityChecker_ret.txt holds the check result and
 * RunRTFAccessibilityChecker_ret_e.txt marks that the run ended. Each holds "0" or "1", and tmp/
 * is created first when needed.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class ReturnFile
{
    static private final String mReturnFileName  = "RunRTFAccessibilityChecker_ret.txt";
    static private final String mReturnFileNameE = "RunRTFAccessibilityChecker_ret_e.txt";

    private String mCurrentDirPath = "";

    public File mReturnFile = null;

    /**
     * コンストラクタ
     */
    public ReturnFile(String path)
    {
        mCurrentDirPath = path;
    }

    /**
     * 戻りファイルを削除
     * @return 戻りファイルの削除が成功した場合はtrue、失敗した場合はfalse
     */
    public boolean deleteReturnFile()
    {
        // Only the result marker is deleted here; an end marker from an earlier run stays in
        // place.
        File retFile = new File(getReturnFilePath(mReturnFileName));
        if (retFile.exists()) {
            if (!retFile.delete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * ファイルのフルパスを取得する
     * @param pFile ファイル名
     * @return ファイルのフルパス
     */
    private String getReturnFilePath(String pFile) {
        return getTmpDirName() + pFile;
    }

    /**
     * ディレクトリ名を取得する
     * @return ディレクトリ名
     */
    private String getTmpDirName() {
        return mCurrentDirPath + "/tmp/";
    }

    /**
     * ディレクトリの作成
     * @return ディレクトリの作成が成功した場合はtrue、失敗した場合はfalse
     */
    private boolean createDirs()
    {
        boolean ret = true;

        File tmpDir = new File(getTmpDirName());
        if(!tmpDir.exists())
        {
            if(!tmpDir.mkdir())
            {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 終了を示す戻りファイルを作成する。
     * pRetに関わらず常に'0'が書き込まれる。
     * @param pRet 未使用
     */
    public void createEndReturnFile(boolean pRet)
    {
        createFile(mReturnFileNameE, true);
    }

    /**
     * チェック結果の戻りファイルを作成する。
     * pRetがtrueの場合'0'、falseの場合'1'が書き込まれる。
     * @param pRet 判断用変数
     */
    public void createResultReturnFile(boolean pRet)
    {
        createFile(mReturnFileName, pRet);
    }

    /**
     * ファイルを作成する
     * pRetがtrueの場合'0'をファイルに書き込む
     * pRetがfalseの場合'1'をファイルに書き込む
     * @param pFile ファイル名
     * @param pRet  判断用変数
     */
    private void createFile(String pFile, boolean pRet)
    {
        // The result of createDirs is not checked. If tmp/ cannot be made, opening the stream
        // throws FileNotFoundException, an IOException, which is caught below and printed to
        // standard error.
        createDirs();
        File retFile = new File(this.getReturnFilePath(pFile));

        try
        {
            // FileOutputStream truncates an existing marker, so each call leaves exactly one line
            // in the file.
            PrintWriter retPw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(retFile), "UTF-8"), true);
            if(pRet)
            {
                retPw.println("0");
            }
            else
            {
                retPw.println("1");
            }
            retPw.close();
        } catch(IOException e)
        {
            e.printStackTrace(System.err);
        }
    }



}
