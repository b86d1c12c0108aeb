/*
 * Tests the command-line entry point by calling Main.main with System.out and System.err
 * redirected into buffers. The run helper returns what was printed on stdout and leaves stderr in
 * the err field, so err must only be read after a run call. The tests check three things: that the
 * XUpdate output, applied to the old example file, gives the new one; that -dom and -moves change
 * the output as described; and that bad arguments and bad files print usage or the error, never a
 * stack trace.
 */
package ch.ethz.xmldiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.ethz.xmldiff.algorithms.DiffFeature;
import ch.ethz.xmldiff.algorithms.movedetector.MoveDetector;
import ch.ethz.xmldiff.algorithms.simple.SimpleDiff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.EnumSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MainTest {
    /**
     * Both paths are relative, so the tests expect to run from the project root, where the
     * examples folder is.
     */
    private static final String OLD = "examples/old.xml", NEW = "examples/new.xml";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stderr of the most recent run call; it is overwritten on every call.
     */
    private String err;

    /** runs the program and returns what it prints on stdout; stderr goes to err */
    private String run(String... args) {
        // The real streams are saved so that the finally block can restore them even if main
        // throws. Otherwise later tests would print into a buffer nobody reads.
        PrintStream out = System.out, error = System.err;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream(), errBuffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBuffer, true));
        System.setErr(new PrintStream(errBuffer, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
            System.setErr(error);
        }
        err = errBuffer.toString();
        return outBuffer.toString();
    }

    @Test
    public void xupdateOutputTurnsOldIntoNew() throws Exception {
        String xupdate = run(OLD, NEW);
        // The example files differ at least by a renamed note element under library, and the
        // script must select it by its 1-based XPath position.
        assertTrue(xupdate, xupdate.contains("<xupdate:rename select=\"/library[1]/note[1]\">"));
        // The old file is parsed again here, separately from the run. The patched document is then
        // compared with a fresh parse of the new file.
        Document doc = XUpdate.parse(Files.readString(new File(OLD).toPath()));
        XUpdate.apply(doc, xupdate);
        XUpdate.assertSameXml(XUpdate.parse(Files.readString(new File(NEW).toPath())), doc);
    }

    @Test
    public void domOutputPrintsTheScriptsDocument() throws Exception {
        String dom = run("-dom", OLD, NEW);
        // the old document, with the added nodes copied in and the removed ones still there
        Element library = XUpdate.parse(dom).getDocumentElement();
        assertEquals("ann", library.getAttribute("owner"));
        assertEquals("yes", library.getAttribute("open"));
        assertTrue(dom, dom.startsWith("<library") && dom.contains("<author>") && dom.contains("<shelf>"));
    }

    @Test
    public void movesPassesTheResultThrough() {
        // For these files the move detector adds nothing to the script, so the printed XUpdate is
        // identical.
        assertEquals(run(OLD, NEW), run("-moves", OLD, NEW));
        MoveDetector moves = new MoveDetector(new SimpleDiff());
        assertEquals("MoveDetector", moves.getName());
        assertEquals(EnumSet.of(DiffFeature.MOVE_DETECTION, DiffFeature.IS_DECORATOR), moves.getFeatures());
    }

    @Test
    public void wrongArgumentsPrintUsageAndBadFilesTheError() throws Exception {
        String usage = "Usage: java -jar xmldiff.jar [-dom] [-moves] old.xml new.xml";
        // Traced through Main: one file leaves 1 argument after the options; -x sets wrong; three
        // files leave 3 arguments. Each prints the usage and returns.
        assertEquals(usage, run(OLD).trim());
        assertEquals(usage, run("-x", OLD, NEW).trim());
        assertEquals(usage, run(OLD, NEW, NEW).trim());

        // Main catches the exception and prints only its toString to stderr, so stdout stays empty
        // and err starts with the exception class and its message.
        assertEquals("", run(OLD, "missing.xml"));
        assertTrue(err, err.startsWith("java.io.FileNotFoundException: missing.xml"));
        File bad = folder.newFile("bad.xml");
        // The s element is never closed, so parsing fails with a SAX error.
        Files.writeString(bad.toPath(), "<r><s></r>");
        run(OLD, bad.getPath());
        assertTrue(err, err.contains("org.xml.sax.SAXParseException"));
        // A tab followed by "at " would be a stack-trace line, and none may appear.
        assertFalse(err, err.contains("\tat "));
    }
}
