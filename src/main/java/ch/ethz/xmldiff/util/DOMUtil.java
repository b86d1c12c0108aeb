package ch.ethz.xmldiff.util;

import ch.ethz.xmldiff.algorithms.Change;
import ch.ethz.xmldiff.algorithms.EditScript;
import ch.ethz.xmldiff.emitter.XMLBuilder;

import java.util.LinkedList;
import java.util.Queue;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Helper methods to obtain various information about DOM nodes.
 */
public class DOMUtil {

	/**
	 * Get the owner of this node. This is quite easy for most nodes, but for
	 * attributes this method of course will return the element which the
	 * attribute is owned by. For nodes without a parent, <code>null</code>
	 * will be returned as usual.
	 * 
	 * @param n
	 *            to return the parent of
	 * @return the parent node
	 */
	public static Node parentOf(final Node n) {
		Node p = null;
		switch (n.getNodeType()) {
		// The DOM gives attributes no parent node, so the owner element is used instead.
		case Node.ATTRIBUTE_NODE:
			p = ((Attr) n).getOwnerElement();
			break;
		default:
			p = n.getParentNode();
		}
		return p;
	}

	/**
	 * Simple helper method to return the value of a node. For elements and
	 * attributes this is the node name, for all other nodes
	 * {@link Node#getNodeValue()}.
	 * 
	 * @param n
	 *            The Node to determine the value from
	 * @return the value fitting the specific node type
	 */
	public static String nodeValue(final Node n) {
		String v = null;
		switch (n.getNodeType()) {
		// Elements and attributes are compared by name only; an attribute's value plays no part.
		case Node.ATTRIBUTE_NODE:
		case Node.ELEMENT_NODE:
			v = n.getNodeName();
			break;
		default:
			v = n.getNodeValue();
		}
		return v;
	}

	/**
	 * Simple helper method to compare if two nodes have the same value as
	 * returned by {@link #nodeValue(Node)}.
	 * 
	 * @param x
	 *            first Node to compare
	 * @param y
	 *            second Node to compare
	 * @return whether the node values equal
	 */
	public static boolean nodeValuesEqual(final Node x, final Node y) {
		// Callers must pass nodes of the same type, or an IllegalArgumentException is thrown.
		if (x.getNodeType() != y.getNodeType())
			throw new IllegalArgumentException("Nodetypes have to be equal");

		final String xValue = nodeValue(x), yValue = nodeValue(y);

		// Two null values count as equal.
		if (xValue != null)
			return xValue.equals(yValue);
		else
			return (yValue == null);
	}

	/**
	 * Tiny helper method to return the name of a node in a format which fits to
	 * XPath.
	 * 
	 * @param node
	 * @return name of the node
	 */
	protected static String getXPathNodeIdentifier(final Node node) {
		String name;
		switch (node.getNodeType()) {
		case Node.ATTRIBUTE_NODE:
			name = "@" + node.getNodeName();
			break;
		case Node.ELEMENT_NODE:
			name = node.getNodeName();
			break;
		case Node.TEXT_NODE:
			name = "text()";
			break;
		case Node.COMMENT_NODE:
			name = "comment()";
			break;
		case Node.DOCUMENT_TYPE_NODE:
			name = "DOCTYPE";
			break;
		default:
			// Other types fall back to the DOM node name, such as "#cdata-section" for CDATA
			// sections.
			name = node.getNodeName();
		}
		return name;
	}

	/**
	 * Helper method to determine whether the current node should be counted
	 * when determining the position of the reference node according to the
	 * edit script.
	 * 
	 * @param current
	 * @param reference
	 * @param es
	 * 
	 * @return whether <code>current</code> should be counted as index when suffixing <code>reference</code> with its position between its siblings
	 */
	protected static boolean shallNodeBeCounted(final Node current,
			final Node reference, final EditScript es) {
		boolean result = false;
		
		// The decision depends on the change recorded for the sibling; an unchanged sibling counts
		// only if its step name equals the reference's.
		final Change c = es.get(current);
		final String curName = getXPathNodeIdentifier(current),
			refName = getXPathNodeIdentifier(reference);
		if (c == null) {
			result = curName.equals(refName);
		} else {
			switch (c.getType()) {
			case ADD:
				result = curName.equals(refName);
				break;
			case REMOVE:
				// skip deleted nodes
				result = false;
				break;
			case UPDATE:
				result = curName.equals(refName);
				break;
			// The change data is compared with the reference's current step name.
			case RENAME:
				// count element, if old (original) node name matches
				result = (c.getData().equals(refName));
				break;
			case MOVE:
				// A moved sibling with the same name counts unless its destination is the
				// reference itself.
				if (curName.equals(refName)) {
					// count moved node unless it was moved to the reference
					result = (c.getDestination() != reference);
				} else
					result = false;
				break;
			case MOVE_DESTINATION:
				// skip move destinations
				result = false;
				break;
			default:
				result = false;
			}
		}
		return result;
	}

	/**
	 * Get the XPath of a node in a given document according to the old tree
	 * and the edit script to recover the old XPath. Each step carries the
	 * position of the node among its counted siblings (see
	 * {@link #shallNodeBeCounted(Node, Node, EditScript)}); attributes are
	 * given without a position.
	 *
	 * @param n
	 *            Node to give the XPath of
	 * @param es
	 *            EditScript to recover the old tree
	 * @return XPath of <code>n</code> including positioning in its parent's
	 *         children
	 */
	public static String getXPathOf(final Node n, final EditScript es) {

		Node node = n;
		final StringBuffer sb = new StringBuffer();

		// root only, no sub-steps needed
		if (n.getNodeType() == Node.DOCUMENT_NODE)
			return "/";

		// Steps are prepended while climbing. parentOf leads from an attribute to its owner
		// element, so attribute paths continue through that element.
		while ((node != null) && (node.getNodeType() != Node.DOCUMENT_NODE)) {

			// Positions are one-based, so a node preceded by two counted siblings gets [3].
			int i = 1;
			final String name = getXPathNodeIdentifier(node);

			// attributes are specified w/o an index
			if (node.getNodeType() == Node.ATTRIBUTE_NODE)
				sb.insert(0, name);
			else {
				Node sibling = node.getPreviousSibling();
				// count node if that one is counted as well
				while (sibling != null) {
					if (shallNodeBeCounted(sibling, node, es))
						i++;
					sibling = sibling.getPreviousSibling();
				}

				sb.insert(0, name + "[" + i + "]");
			}
			sb.insert(0, "/");
			node = parentOf(node);
		}

		return sb.toString();
	}

	/**
	 * Remove empty nodes. Empty means that the node value
	 * (<code>getNodeValue()</code>) has only whitespace in it!
	 * 
	 * @param doc
	 */
	public static void normalize(final Document doc) {
		new NodeVisitor(doc) {
			@Override
			protected void visitText(final Text text) {
				// Removing the current text node does not end the walk, because NodeVisitor reads
				// the next sibling before visiting.
				if ((text.getNodeValue().matches("^\\s*$"))
						&& (text.getParentNode() != null))
					text.getParentNode().removeChild(text);
			}
		}.go();
	}

	/**
	 * Traverse a DOM in Breadth-First order.
	 * 
	 * @param node
	 *            Node to start with
	 * @return List with all nodes in BFS-order.
	 */
	public static LinkedList<Node> traverseBreadthFirst(final Node node) {
		final Queue<Node> queue = new LinkedList<Node>();
		final LinkedList<Node> result = new LinkedList<Node>();
		queue.add(node);

		while (!queue.isEmpty()) {
			final Node n = queue.remove();
			// add node w/o further processing, will be done later on
			result.add(n);
			// Children are queued before attributes, so the list runs level by level with a node's
			// children ahead of its attributes.
			for (Node c = n.getFirstChild(); c != null; c = c
					.getNextSibling())
				queue.add(c);

			if (n.hasAttributes()) {
				final NamedNodeMap attrs = n.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++)
					queue.add(attrs.item(i));
			}
		}

		return result;
	}

	/**
	 * Traverse a DOM using {@link NodeVisitor}. A node is added after all of
	 * its children and attributes have been visited.
	 * 
	 * @param node
	 *            Node to start with
	 * @return List with all nodes, children before their parents
	 */
	public static LinkedList<Node> traverse(final Node node) {
		final LinkedList<Node> result = new LinkedList<Node>();
		new NodeVisitor(node) {
			// super.visit walks the whole subtree first, so each node is added after its
			// descendants even in the visitor's default preorder mode.
			@Override
			protected void visit(final Node n) {
				super.visit(n);
				result.add(n);
			}
		}.go();

		return result;
	}

	/**
	 * Friendly names for node types used in the Java DOM, indexed by the node
	 * type number.
	 */
	private static final String[] nodeTypeNames = { "ATTRIBUTE_VALUE_NODE",
			"ELEMENT_NODE", "ATTRIBUTE_NODE", "TEXT_NODE", "CDATA_SECTION_NODE",
			"ENTITY_REFERENCE_NODE", "ENTITY_NODE",
			"PROCESSING_INSTRUCTION_NODE", "COMMENT_NODE", "DOCUMENT_NODE",
			"DOCUMENT_TYPE_NODE", "DOCUMENT_FRAGMENT_NODE", "NOTATION_NODE" };

	/**
	 * Helper method to get the more verbose name for node types defined by the
	 * DOM. Just look up the definition in {@link Node}.
	 *
	 * @param n
	 * @return verbose name of node type as defined by {@link Node}
	 */
	public static String nameNodeType(final Node n) {
		// ELEMENT_NODE is type 1, so slot 0 only pads the array; a type above 12 throws
		// ArrayIndexOutOfBoundsException.
		return nodeTypeNames[n.getNodeType()];
	}
	/**
	 * Debug support: dump the given node (subtree) into a String using
	 * {@link XMLBuilder} support.
	 * 
	 * @param n
	 *            The node (subtree) to dump out as debug String
	 * @return String with the XML code represented by the (sub)tree at
	 *         <code>n</code>
	 */
	public static String dumpNode(final Node n) {
		final XMLBuilder xml = new XMLBuilder();
		xml.appendNode(n);
		return xml.toString();
	}
}
