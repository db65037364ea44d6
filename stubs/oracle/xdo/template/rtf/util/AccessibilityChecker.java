// Stand-in for the XDO library's AccessibilityChecker: the library is not served by any registry,
// so this small replacement holds only what RTFAccessibilityChecker calls. It checks an RTF
// template for a document title, alternative text on each picture and a header row on each table.
package oracle.xdo.template.rtf.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xdo.common.log.Logger;

/**
 * Checks an RTF template for accessibility problems.
 */
public class AccessibilityChecker
{
    /** A control word with its parameter, a hex character, a control symbol, a brace or text. */
    private static final Pattern mToken = Pattern.compile(
        "\\\\([a-zA-Z]+)(-?[0-9]+)? ?|\\\\'([0-9a-fA-F]{2})|\\\\([^a-zA-Z'])|([{}])|([^\\\\{}\r\n]+)|[\\s\\S]");
    private static final int NO_ROW = 0;
    private static final int IN_ROW = 1;
    private static final int AFTER_ROW = 2;

    private String mRtfPath;
    private Deque<Group> mGroups = new ArrayDeque<Group>();
    private boolean mTitled = false;
    private int mPictures = 0;
    private List<String> mImageProblems = new ArrayList<String>();
    private List<String> mTableProblems = new ArrayList<String>();
    private int mTables = 0;
    private int mRowState = NO_ROW;
    private boolean mFirstRow = false;
    private boolean mHeader = false;
    private List<String> mProblems = new ArrayList<String>();

    /**
     * One RTF group: its first control word, its own text and what the checks note on it.
     */
    private static class Group
    {
        private String mWord = null;
        private StringBuilder mText = new StringBuilder();
        private boolean mHidden;
        private int mNumber = 0;
        private boolean mHasAlt = false;
        private String mName = null;
        private String mValue = null;

        private Group(boolean pHidden)
        {
            mHidden = pHidden;
        }
    }

    /**
     * コンストラクタ
     * @param pRtfPath path of the RTF template to check
     */
    public AccessibilityChecker(String pRtfPath)
    {
        mRtfPath = pRtfPath;
    }

    /**
     * Reads the template and finds its problems.
     * @throws IOException when the file can't be read or is not RTF
     */
    public void check() throws IOException
    {
        Logger.log("Check RTF file: " + mRtfPath);
        String rtf = new String(Files.readAllBytes(Paths.get(mRtfPath)), StandardCharsets.ISO_8859_1);
        if(!rtf.startsWith("{\\rtf"))
        {
            throw new IOException("Not an RTF file: " + mRtfPath);
        }
        mGroups.push(new Group(false));
        Matcher m = mToken.matcher(rtf);
        while(m.find())
        {
            Group group = mGroups.peek();
            if(m.group(1) != null)
            {
                String word = m.group(1);
                String param = m.group(2);
                if(word.equals("bin") && param != null)
                {
                    // Binary data is skipped whole: it may hold any byte, braces among them.
                    m.region(Math.min(m.end() + Integer.parseInt(param), rtf.length()), rtf.length());
                }
                else if(word.equals("u") && param != null)
                {
                    group.mText.append((char) Integer.parseInt(param));
                }
                else
                {
                    controlWord(word, group);
                }
            }
            else if(m.group(3) != null)
            {
                group.mText.append((char) Integer.parseInt(m.group(3), 16));
            }
            else if(m.group(4) != null && "\\{}".contains(m.group(4)))
            {
                group.mText.append(m.group(4));
            }
            else if("{".equals(m.group(5)))
            {
                mGroups.push(new Group(group.mHidden));
            }
            else if("}".equals(m.group(5)) && mGroups.size() > 1)
            {
                closeGroup(mGroups.pop());
            }
            else if(m.group(6) != null)
            {
                group.mText.append(m.group(6));
            }
        }
        if(!mTitled)
        {
            mProblems.add("Document title is missing.");
        }
        mProblems.addAll(mImageProblems);
        mProblems.addAll(mTableProblems);
        for(String problem : mProblems)
        {
            Logger.log(problem);
        }
    }

    /**
     * Notes a control word: the first one names its group, and the table words move the row state.
     * Rows belong to one table while no \par stands between a \row and the next \trowd.
     */
    private void controlWord(String pWord, Group pGroup)
    {
        if(pGroup.mWord == null)
        {
            pGroup.mWord = pWord;
            if(pWord.equals("nonshppict"))
            {
                pGroup.mHidden = true;
            }
            else if(pWord.equals("pict") && !pGroup.mHidden)
            {
                pGroup.mNumber = ++mPictures;
            }
        }
        if(pWord.equals("trowd") && mRowState != IN_ROW)
        {
            mFirstRow = mRowState == NO_ROW;
            if(mFirstRow)
            {
                mTables++;
                mHeader = false;
            }
            mRowState = IN_ROW;
        }
        else if(pWord.equals("trhdr") && mRowState == IN_ROW && mFirstRow)
        {
            mHeader = true;
        }
        else if(pWord.equals("row") && mRowState == IN_ROW)
        {
            if(mFirstRow && !mHeader)
            {
                mTableProblems.add("Table " + mTables + " has no header row.");
            }
            mRowState = AFTER_ROW;
        }
        else if(pWord.equals("par") && mRowState == AFTER_ROW)
        {
            mRowState = NO_ROW;
        }
    }

    /**
     * Takes what a closed group tells: a title, a shape property, or a picture's alternative text.
     */
    private void closeGroup(Group pGroup)
    {
        String text = pGroup.mText.toString();
        Group parent = mGroups.peek();
        if("title".equals(pGroup.mWord) && !text.trim().isEmpty())
        {
            mTitled = true;
        }
        else if("sn".equals(pGroup.mWord))
        {
            parent.mName = text.trim();
        }
        else if("sv".equals(pGroup.mWord))
        {
            parent.mValue = text;
        }
        else if("sp".equals(pGroup.mWord) && "wzDescription".equals(pGroup.mName)
            && pGroup.mValue != null && !pGroup.mValue.trim().isEmpty())
        {
            for(Group outer : mGroups)
            {
                if(outer.mNumber > 0)
                {
                    outer.mHasAlt = true;
                    break;
                }
            }
        }
        else if(pGroup.mNumber > 0 && !pGroup.mHasAlt)
        {
            mImageProblems.add("Image " + pGroup.mNumber + " has no alternative text.");
        }
    }

    /**
     * @return the problems found, one a line, or a line that says there are none
     */
    public String getMessage()
    {
        if(mProblems.isEmpty())
        {
            return "No accessibility problems found.";
        }
        return String.join(System.lineSeparator(), mProblems);
    }

    /**
     * @return the number of problems found; 0 means the template passed
     */
    public int getStatus()
    {
        return mProblems.size();
    }
}
