/*
 * Tests DOMUtil: XPath building that takes an edit script's changes into account, the depth-first
 * and breadth-first traversal orders, node comparison and naming helpers, and NodeVisitor in
 * preorder and postorder.
 */
package ch.ethz.xmldiff.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.ethz.xmldiff.XUpdate;
import ch.ethz.xmldiff.algorithms.Change;
import ch.ethz.xmldiff.algorithms.EditScript;

import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMUtilTest {

	private static String names(final List<Node> nodes) {
		final StringBuffer sb = new StringBuffer();
		for (final Node n : nodes)
			sb.append(n.getNodeName()).append(' ');
		return sb.toString();
	}

	@Test
	public void xpathFollowsTheEditScript() throws Exception {
		final Document doc = XUpdate.parse("<r><a/><a/><b/><c/><a k='v'/></r>");
		final Node r = doc.getDocumentElement();
		final EditScript es = new EditScript(doc);
		// The first a is removed, the second a is marked added, b is renamed to a and c to x; the
		// last a is left unchanged.
		es.add(new Change(Change.Type.REMOVE, r.getFirstChild(), null, null));
		es.add(new Change(Change.Type.ADD, r.getChildNodes().item(1), null, null));
		es.add(new Change(Change.Type.RENAME, r.getChildNodes().item(2), "a", null));
		es.add(new Change(Change.Type.RENAME, r.getChildNodes().item(3), "x", null));
		// the removed a is skipped, the added a and b renamed to a are counted
		assertEquals("/r[1]/a[3]", DOMUtil.getXPathOf(r.getLastChild(), es));
		// An attribute path is its element's path followed by /@ and the name.
		assertEquals("/r[1]/a[3]/@k", DOMUtil.getXPathOf(((Element) r.getLastChild()).getAttributeNode("k"), es));
		assertEquals("/", DOMUtil.getXPathOf(doc, es));
	}

	@Test
	public void traversalsAndNodeHelpers() throws Exception {
		final Document doc = XUpdate.parse("<r k='v'><a>t</a><!--c--><b/></r>");
		// Postorder: children come before their parent, and an attribute comes after the element's
		// children, with its own text first.
		assertEquals("#text a #comment b #text k r #document ", names(DOMUtil.traverse(doc)));
		// Level by level, with an element's attributes after its child nodes on the same level.
		assertEquals("#document r a #comment b k #text #text ", names(DOMUtil.traverseBreadthFirst(doc)));

		final Node r = doc.getDocumentElement();
		// Elements with the same name compare equal whatever their children.
		assertTrue(DOMUtil.nodeValuesEqual(r, doc.createElement("r")));
		assertFalse(DOMUtil.nodeValuesEqual(r.getFirstChild().getFirstChild(), doc.createTextNode("u")));
		try {
			// Nodes of different types cannot be compared and throw IllegalArgumentException.
			DOMUtil.nodeValuesEqual(r, r.getFirstChild().getFirstChild());
			throw new AssertionError("no exception for differing node types");
		} catch (final IllegalArgumentException expected) {
		}
		assertEquals("COMMENT_NODE", DOMUtil.nameNodeType(r.getChildNodes().item(1)));
		assertEquals("<a>\n  t\n</a>", DOMUtil.dumpNode(r.getFirstChild()));
	}

	@Test
	public void visitorWalksPreAndPostorder() throws Exception {
		final Document doc = XUpdate.parse("<r><a><b/></a><c/></r>");
		final StringBuffer sb = new StringBuffer();
		final NodeVisitor visitor = new NodeVisitor(doc) {
			@Override
			protected void visitElement(final Element element) {
				sb.append(element.getNodeName());
			}
		};
		visitor.go();
		visitor.setPostorder().go();
		// Preorder gives r a b c, then the same visitor reset to postorder gives b a c r, both
		// appended to the same buffer.
		assertEquals("rabcbacr", sb.toString());
	}
}
