/*
 * Test helper for round-trip checks. It parses XML text through DOMBuilder by way of a temp file.
 * It applies XUpdate modifications one after another, resolving each select against the document
 * as changed so far. It then compares two documents after normalizing them and trimming text and
 * comment values. assertRoundTrip ties these steps together: it diffs, emits, applies and
 * compares.
 */
package ch.ethz.xmldiff;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.ethz.xmldiff.algorithms.simple.SimpleDiff;
import ch.ethz.xmldiff.emitter.XUpdateOutput;
import ch.ethz.xmldiff.parser.DOMBuilder;
import ch.ethz.xmldiff.util.DOMUtil;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Test helper: applies XUpdate, as XUpdateOutput writes it, to a document, and compares
 * documents with their text and comments trimmed.
 */
public final class XUpdate {

    /** writes the text to a file and parses it with DOMBuilder */
    public static Document parse(String xml) throws Exception {
        // DOMBuilder.parseDocument takes a path, so the text goes through a temporary file, which
        // is deleted when the JVM exits.
        File file = File.createTempFile("xmldiff", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), xml);
        return DOMBuilder.parseDocument(file.getPath());
    }

    /** applies each modification in turn; every select must name a node at that moment */
    public static void apply(Document doc, String modifications) throws Exception {
        // The modifications are parsed with a default JAXP factory, which is not namespace-aware,
        // so node names keep their xupdate: prefix. The string comparisons below depend on that.
        Document mods = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(modifications)));
        for (Node m = mods.getDocumentElement().getFirstChild(); m != null; m = m.getNextSibling()) {
            if (m.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String select = ((Element) m).getAttribute("select");
            // The select is evaluated on the document as it is now, so positions reflect the
            // changes already applied. A select that finds nothing yields null and fails the
            // assertion.
            Node target = (Node) XPathFactory.newInstance().newXPath().evaluate(select, doc, XPathConstants.NODE);
            assertNotNull(select + " names no node in " + DOMUtil.dumpNode(doc), target);
            // Content is trimmed, so update and rename values lose any leading and trailing
            // whitespace.
            String action = m.getNodeName(), text = m.getTextContent().trim();
            // By default, new nodes go before the target in its parent. Any action not matched
            // below, such as insert-before, ends up with these defaults.
            Node parent = target.getParentNode(), before = target;
            // In DOM an attribute has no parent node, so it is removed through its owner element.
            if (action.equals("xupdate:remove") && target instanceof Attr)
                ((Attr) target).getOwnerElement().removeAttributeNode((Attr) target);
            else if (action.equals("xupdate:remove"))
                parent.removeChild(target);
            else if (action.equals("xupdate:update"))
                target.setTextContent(text);
            else if (action.equals("xupdate:rename"))
                doc.renameNode(target, null, text);
            else {
                if (action.equals("xupdate:append")) {
                    parent = target;
                    before = null;
                } else if (action.equals("xupdate:insert-after"))
                    before = target.getNextSibling();
                // Every child is inserted before the same node, so the new nodes keep their order
                // from the modification.
                for (Node c = m.getFirstChild(); c != null; c = c.getNextSibling())
                    insert(doc, build(doc, c), parent, before);
            }
        }
    }

    /**
     * Attributes are set on the parent, not inserted as children. A null from build, meaning
     * whitespace-only text, is skipped.
     */
    private static void insert(Document doc, Node node, Node parent, Node before) {
        if (node instanceof Attr)
            ((Element) parent).setAttributeNode((Attr) node);
        else if (node != null)
            parent.insertBefore(node, before);
    }

    private static Node build(Document doc, Node c) {
        // Trimmed text content, used for attribute, text and comment values.
        String text = c.getTextContent().trim();
        switch (c.getNodeName()) {
            case "xupdate:element":
                Element e = doc.createElement(((Element) c).getAttribute("name"));
                // Nested contents are built recursively and appended to the new element, which is
                // not yet in the document.
                for (Node k = c.getFirstChild(); k != null; k = k.getNextSibling())
                    insert(doc, build(doc, k), e, null);
                return e;
            case "xupdate:attribute":
                Attr a = doc.createAttribute(((Element) c).getAttribute("name"));
                a.setValue(text);
                return a;
            case "xupdate:text": case "#text":
                // Whitespace-only text, such as indentation between modification elements, yields
                // no node.
                return text.isEmpty() ? null : doc.createTextNode(text);
            case "xupdate:comment":
                return doc.createComment(text);
            default:
                // Anything else, such as a literal element or a CDATA section (named
                // #cdata-section), is imported with its subtree unchanged.
                return doc.importNode(c, true);
        }
    }

    /** asserts that both documents are equal, with whitespace-only text left out and all text trimmed */
    public static void assertSameXml(Document expected, Document actual) {
        // Both documents are modified in place before the comparison.
        for (Document doc : new Document[] { expected, actual }) {
            // Merges adjacent text nodes, so text split across nodes compares as one node.
            doc.normalize();
            DOMUtil.normalize(doc);
            // Only text and comment nodes are trimmed; CDATA sections keep their exact value.
            for (Node n : DOMUtil.traverse(doc))
                if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.COMMENT_NODE)
                    n.setNodeValue(n.getNodeValue().trim());
        }
        assertTrue(DOMUtil.dumpNode(actual) + "\nis not\n" + DOMUtil.dumpNode(expected), expected.isEqualNode(actual));
    }

    /** diffs the two texts as the program does, applies the XUpdate to the old one and compares with the new one */
    public static String assertRoundTrip(String oldXml, String newXml) throws Exception {
        // SimpleDiff changes its first document, so the diff gets its own parse of the old text.
        // The document that is patched is parsed fresh on the next line.
        String xupdate = new XUpdateOutput().emit(new SimpleDiff().diff(parse(oldXml), parse(newXml))).toString();
        Document doc = parse(oldXml);
        apply(doc, xupdate);
        assertSameXml(parse(newXml), doc);
        return xupdate;
    }
}
