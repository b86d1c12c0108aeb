/*
 * Checks that DOMBuilder.parseDocument drops whitespace-only text nodes but keeps other text
 * exactly as written.
 */
package ch.ethz.xmldiff.parser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DOMBuilderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parseDocumentRemovesWhitespaceOnlyText() throws Exception {
        File file = folder.newFile("t.xml");
        Files.writeString(file.toPath(), "<r>\n  <s> hi </s>\n  <t/>\n</r>");
        Document doc = DOMBuilder.parseDocument(file.getPath());
        Node r = doc.getDocumentElement();
        // Only s and t remain; the newlines and indentation between them are gone.
        assertEquals(2, r.getChildNodes().getLength());
        // Surrounding spaces in real text are kept.
        assertEquals(" hi ", r.getFirstChild().getFirstChild().getNodeValue());
        assertEquals("t", r.getLastChild().getNodeName());
    }
}
