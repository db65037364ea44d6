/*
 * Runs RTFAccessibilityChecker's main class in a separate java process, using the current JVM and
 * classpath, then asserts on its exit code and on the files it leaves under the work directory's
 * tmp and log folders. Each test writes its input with rtf(), starts the process with run(), and
 * reads results with read(). The tests cover a passing template, one with problems, input that
 * can't be checked, and setup failures.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs RTFAccessibilityChecker as the program runs, in a child JVM, and reads what it wrote.
 */
public class RTFAccessibilityCheckerTest
{
    /**
     * JUnit supplies a new directory per test, used both for the input and as the work directory,
     * so one test's outputs never reach another.
     */
    @TempDir
    Path mDir;

    /**
     * Starts the program on an RTF file and a working directory.
     * @return the exit code
     */
    private int run(Path pRtf, Path pWorkDir) throws IOException, InterruptedException
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            "RTFAccessibilityChecker", pRtf.toString(), pWorkDir.toString());
        // Merging and discarding the child's output means nothing has to read it, so waitFor
        // cannot stall on a full pipe.
        pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
        return pb.start().waitFor();
    }

    private Path rtf(String pText) throws IOException
    {
        // Every call overwrites the same in.rtf.
        return Files.writeString(mDir.resolve("in.rtf"), pText);
    }

    private String read(String pPath) throws IOException
    {
        // Trimming drops the trailing line separator that written files may end with.
        return Files.readString(mDir.resolve(pPath)).trim();
    }

    @Test
    public void passingTemplate() throws Exception
    {
        // The title is non-blank, the only picture carries a wzDescription value, and the table's
        // first row has \trhdr, so no problem is reported.
        Path in = rtf("{\\rtf1{\\info{\\title Report}}\n"
            + "{\\*\\shppict{\\pict{\\*\\picprop{\\sp{\\sn wzDescription}{\\sv Logo}}}\\pngblip 8950}}\n"
            + "\\trowd\\trhdr\\cellx900 Name\\cell\\row\n\\trowd\\cellx900 Tom\\cell\\row\n\\par}");
        assertEquals(0, run(in, mDir));
        assertEquals("0", read("tmp/RunRTFAccessibilityChecker_ret.txt"));
        assertEquals("0", read("tmp/RunRTFAccessibilityChecker_ret_e.txt"));
        assertEquals("No accessibility problems found.", read("tmp/achecker.txt"));
        assertEquals(Files.readString(in), read("tmp/tmp.rtf"));
        assertTrue(Files.exists(mDir.resolve("log/achecker.log")));
        assertTrue(read("log/xdoachecker.log").contains("tmp.rtf"));
    }

    @Test
    public void templateWithProblems() throws Exception
    {
        // Traced: the blank title counts as missing; the top-level picture is image 1; the
        // \nonshppict picture is not numbered; image 2 has alt text; image 3's value is empty; the
        // \par ends table 1, so table 2 starts at C, whose row lacks \trhdr.
        Path in = rtf("{\\rtf1{\\info{\\title  }}\n"
            + "{\\pict\\pngblip 89}{\\nonshppict{\\pict\\wmetafile8 01}}\n"
            + "{\\*\\shppict{\\pict{\\*\\picprop{\\sp{\\sn wzDescription}{\\sv Logo}}}\\pngblip 89}}\n"
            + "{\\*\\shppict{\\pict{\\*\\picprop{\\sp{\\sn wzDescription}{\\sv }}}\\pngblip 89}}\n"
            + "\\trowd\\trhdr\\cellx900 A\\cell\\row\n\\trowd\\cellx900 B\\cell\\row\n\\par\n"
            + "\\trowd\\cellx900 C\\cell\\row\n\\trowd\\trhdr\\cellx900 D\\cell\\row\n}");
        assertEquals(0, run(in, mDir));
        assertEquals("1", read("tmp/RunRTFAccessibilityChecker_ret.txt"));
        assertEquals(String.join(System.lineSeparator(), "Document title is missing.",
            "Image 1 has no alternative text.", "Image 3 has no alternative text.",
            "Table 2 has no header row."), read("tmp/achecker.txt"));
    }

    @Test
    public void uncheckableInputLeavesNoResult() throws Exception
    {
        Files.createDirectories(mDir.resolve("tmp"));
        // Stale results are planted before each run to show that an unreadable or non-RTF input
        // removes them.
        for(Path in : new Path[] {mDir.resolve("missing.rtf"), rtf("plain text")})
        {
            Files.writeString(mDir.resolve("tmp/RunRTFAccessibilityChecker_ret.txt"), "0");
            Files.writeString(mDir.resolve("tmp/achecker.txt"), "No accessibility problems found.");
            Files.writeString(mDir.resolve("tmp/tmp.rtf"), "{\\rtf1{\\info{\\title Old}}}");
            assertEquals(0, run(in, mDir));
            assertFalse(Files.exists(mDir.resolve("tmp/RunRTFAccessibilityChecker_ret.txt")));
            assertFalse(Files.exists(mDir.resolve("tmp/achecker.txt")));
            assertEquals("0", read("tmp/RunRTFAccessibilityChecker_ret_e.txt"));
        }
    }

    @Test
    public void setupFailuresExitWithOne() throws Exception
    {
        Path in = rtf("{\\rtf1{\\info{\\title Report}}}");
        // A non-empty directory at achecker.txt makes its deletion fail.
        Files.createDirectories(mDir.resolve("tmp/achecker.txt"));
        Files.writeString(mDir.resolve("tmp/achecker.txt/keep"), "x");
        assertEquals(1, run(in, mDir));
        assertEquals("1", read("tmp/RunRTFAccessibilityChecker_ret.txt"));
        assertTrue(read("log/achecker.log").contains("Accessibility Checker File delete failed."));

        // A work directory that doesn't exist also exits with 1.
        assertEquals(1, run(in, mDir.resolve("no/such/dir")));
    }
}
