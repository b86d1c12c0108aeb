/*
 * Runs the JAXPTest sandbox program with stdout captured into a buffer. It checks that each node
 * is printed with comment lines naming its parent, its path and its next sibling, and that running
 * without a file prints the usage.
 */
package ch.ethz.xmldiff.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JAXPTestTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String run(final String... args) {
		final PrintStream out = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			JAXPTest.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void printsTreeWithParentPathAndNextSibling() throws Exception {
		final File file = folder.newFile("t.xml");
		Files.writeString(file.toPath(), "<r>\n  <s>hi</s>\n  <t/>\n</r>");
		final String out = run(file.getPath());
		// The printed path counts positions from 0, and the indentation text between elements is
		// not counted: t is at index 1.
		assertTrue(out, out.contains("<s>\n    // Parent: r\n    // Path: /r[0]/s[0]\n    // Next: t\n    'hi'\n  </s>"));
		assertTrue(out, out.contains("// Path: /r[0]/t[1]"));
	}

	@Test
	public void printsUsageWithoutFile() {
		// Running with no arguments prints only the usage line.
		assertEquals("Usage: java JAXPTest foo.xml", run().trim());
	}
}
