/*
 * Parses the XML file named by the first argument with external entities turned off, then prints
 * its DOM tree to standard output as indented pseudo-XML. Each element is annotated with its
 * parent's name, its path from getXPathOf and the name of its next non-text sibling. Comments
 * before the first other top-level node go through printComment, which also prints their path.
 */
package ch.ethz.xmldiff.sandbox;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JAXPTest {

	/**
	 * Get XPath of a node and its position, e.g.:
	 * <code>/article[3]/subsection[4]/paragraph[5]</code>
	 * 
	 * @param node
	 * @return XPath
	 */
	public static String getXPathOf(final Node node) {
		Node current = node;
		final StringBuffer sb = new StringBuffer();

		// Walks up to the document node, building the path from the leaf outward.
		while ((current != null) && (current.getNodeType() != Node.DOCUMENT_NODE)) {
			// Positions are zero-based and count every preceding non-text sibling, whatever its
			// name: in <r><a/> <b/> <c/></r>, c gets index 2, giving /r[0]/c[2].
			int i = 0;
			Node sibling = current.getPreviousSibling();
			while (sibling != null) {
				if (sibling.getNodeType() != Node.TEXT_NODE)
					i++;
				sibling = sibling.getPreviousSibling();
			}
			sb.insert(0, current.getNodeName() + "[" + i + "]");
			// Both inserts go at position 0, so the slash lands before the step just added.
			sb.insert(0, "/");
			current = current.getParentNode();
		}

		return sb.toString();
	}

	public static void traverse(final Node root, final int indent) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < indent; i++)
			sb.append("  ");
		final String indentStr = sb.toString();

		switch (root.getNodeType()) {
		case Node.ATTRIBUTE_NODE:
			// skip
			break;
		case Node.TEXT_NODE:
			final String text = root.getNodeValue();
			// Whitespace-only text, such as indentation between tags, prints nothing.
			if (!text.matches("^\\s*$"))
				System.out.println(indentStr + "'" + root.getNodeValue() + "'");
			break;
		case Node.COMMENT_NODE:
			printComment(root, indentStr);
			break;
		default:
			System.out.print(indentStr + "<" + root.getNodeName());
			final NamedNodeMap attr = root.getAttributes();
			if (attr != null) {
				for (int i = 0; i < attr.getLength(); i++) {
					final Node n = attr.item(i);
					System.out.print(" " + n.getNodeName() + "=\""
							+ n.getNodeValue() + "\"");
				}
			}
			System.out.println(">");

			// For the root element the parent is the Document, whose DOM node name is "#document".
			System.out.println(indentStr + "  " + "// Parent: "
					+ root.getParentNode().getNodeName());
			System.out.println(indentStr + "  " + "// Path: "
					+ JAXPTest.getXPathOf(root));
			// Text siblings are skipped so that the "Next" line names the following element or
			// comment.
			Node n = root.getNextSibling();
			// jump over white space nodes
			while ((n != null) && (n.getNodeType() == Node.TEXT_NODE)) {
				n = n.getNextSibling();
			}
			if (n != null)
				System.out.println(indentStr + "  " + "// Next: "
						+ n.getNodeName());

			// Children are printed one indent level deeper before the closing tag.
			final NodeList nl = root.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++)
				traverse(nl.item(i), indent + 1);

			System.out.println(indentStr + "</" + root.getNodeName() + ">");
			break;
		}
	}

	private static void printComment(final Node root, final String indentStr) {
		System.out.println(indentStr + root.getNodeName() + ": "
				+ root.getTextContent());
		System.out.println(indentStr + "#Path: " + JAXPTest.getXPathOf(root));
	}

	public static void main(final String[] args) {

		if (args.length < 1) {
			System.out.println("Usage: java JAXPTest foo.xml");
			return;
		}

		try {
			final DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			// do not resolve external entities
			builderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			builderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			final DocumentBuilder builder = builderFactory
					.newDocumentBuilder();

			final Document xml;
			try (InputStream in = new FileInputStream(args[0])) {
				xml = builder.parse(in);
			}

			// Leading comments are printed without indentation before the first other top-level
			// node is traversed.
			Node first = xml.getFirstChild();
			while ((first != null)
					&& (first.getNodeType() == Node.COMMENT_NODE)) {
				printComment(first, "");
				first = first.getNextSibling();
			}
			if (first != null)
				traverse(first, 0);

		} catch (final Exception e) {
			// Any parse, I/O or configuration failure is printed to standard error instead of
			// ending the program with a stack trace.
			System.err.println(e);
		}
	}
}
