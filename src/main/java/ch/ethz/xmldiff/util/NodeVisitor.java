package ch.ethz.xmldiff.util;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * <p>
 * This class is basicly a help class to travel over nodes. Its use requires
 * only to set the node to start with and to override onre of the visit(x)
 * methods with some extensions.
 * </p>
 * <p>
 * The {@link NodeVisitor#go()} method starts processing nodes by calling
 * {@link #visit(Node)}, which will then call the right method for the
 * node type.
 * </p>
 * 
 */
public class NodeVisitor {

	/**
	 * Current node to work with.
	 */
	protected Node node;
	/**
	 * Flag to mark this class working in preorder or postorder mode.
	 */
	protected boolean preorder = true;

	/**
	 * Empty Constructor
	 */
	public NodeVisitor() {

	}

	/**
	 * Set start node.
	 * 
	 * @param n
	 */
	public NodeVisitor(final Node n) {
		node = n;
	}

	/**
	 * Start processing with the node set. Will throw an error if no node yet
	 * set.
	 * 
	 * @return this reference
	 */
	public NodeVisitor go() {
		// Only the constructor taking a node sets the start node; the empty constructor leaves it
		// null.
		if (node == null)
			throw new IllegalArgumentException("You must supply a node!");
		visit(node);
		return this;
	}

	/**
	 * Alternative {@link NodeVisitor#go()} method which takes as node.
	 * 
	 * @return this reference
	 */
	public NodeVisitor go(final Node n) {
		// The given node is not stored, and a null argument fails inside visit rather than at the
		// check in go().
		visit(n);
		return this;
	}

	/**
	 * Set this class to work in preorder mode: visit parents before their
	 * children
	 * 
	 * @return this reference
	 */
	public NodeVisitor setPreorder() {
		preorder = true;
		return this;
	}

	/**
	 * Set this class to work in postorder mode: visit children before their
	 * parents
	 * 
	 * @return this reference
	 */
	public NodeVisitor setPostorder() {
		preorder = false;
		return this;
	}

	/**
	 * Visit a node and forward to the right routine depending on it´s node
	 * type.
	 * 
	 * @param n
	 *            Node to start with
	 */
	protected void visit(final Node n) {
		// Entity references, processing instructions and other unlisted types throw, so a walk
		// over a tree containing them stops there.
		switch (n.getNodeType()) {
		case Node.ATTRIBUTE_NODE:
			internalVisitAttribute((Attr) n);
			break;
		case Node.DOCUMENT_NODE:
			internalVisitDocument((Document) n);
			break;
		case Node.ELEMENT_NODE:
			internalVisitElement((Element) n);
			break;
		case Node.COMMENT_NODE:
			visitComment((Comment) n);
			break;
		case Node.TEXT_NODE:
			visitText((Text) n);
			break;
		case Node.CDATA_SECTION_NODE:
			visitCDATASection((CDATASection) n);
			break;
		// visitDocumentType is private, so subclasses cannot react to doctype nodes and they are
		// always passed over.
		case Node.DOCUMENT_TYPE_NODE:
			visitDocumentType((DocumentType) n);
			break;
		default:
			throw new RuntimeException("NodeType not supported: "
					+ n.getNodeType());
		}
	}

	/**
	 * Visits the element, its children and then its attributes, so that
	 * attribute nodes are walked like child nodes.
	 * 
	 * @param element
	 */
	private void internalVisitElement(final Element element) {
		if (preorder)
			this.visitElement(element);

		Node n = element.getFirstChild();
		while (n != null) {
			// The next sibling is read before visiting, so a visit may remove the current node
			// without cutting the loop short.
			final Node next = n.getNextSibling();
			visit(n);
			n = next;
		}

		// Attributes come after all children; in postorder the element itself comes last.
		final NamedNodeMap attrs = element.getAttributes();
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++)
				visit(attrs.item(i));
		}

		if (!preorder)
			this.visitElement(element);
	}

	/**
	 * Visits the document and its children, in the same manner as
	 * {@link NodeVisitor#internalVisitElement(Element)}.
	 * 
	 * @param doc
	 */
	private void internalVisitDocument(final Document doc) {
		if (preorder)
			visitDocument(doc);

		Node n = doc.getFirstChild();
		while (n != null) {
			final Node next = n.getNextSibling();
			visit(n);
			n = next;
		}

		if (!preorder)
			visitDocument(doc);
	}

	/**
	 * Here, attributes also can have children nodes and so on.
	 * 
	 * @param attribute
	 */
	private void internalVisitAttribute(final Attr attribute) {
		if (preorder)
			visitAttribute(attribute);

		// Attribute children are visited too, so visitText also sees the text of attribute values.
		Node n = attribute.getFirstChild();
		while (n != null) {
			final Node next = n.getNextSibling();
			visit(n);
			n = next;
		}

		if (!preorder)
			visitAttribute(attribute);
	}

	/**
	 * Empty.
	 */
	protected void visitAttribute(final Attr attr) {
	}

	/**
	 * Empty.
	 */
	protected void visitCDATASection(final CDATASection section) {
	}

	/**
	 * Empty.
	 */
	protected void visitComment(final Comment comment) {
		// do nothing, this can be overridden
	}

	/**
	 * Empty.
	 */
	protected void visitDocument(final Document document) {
		// do nothing, this can be overridden
	}

	/**
	 * Empty.
	 */
	protected void visitElement(final Element element) {
		// do nothing, this can be overridden
	}

	/**
	 * Empty.
	 */
	protected void visitText(final Text text) {
		// do nothing, this can be overridden
	}

	/**
	 * Empty.
	 */
	private void visitDocumentType(final DocumentType type) {
		// document types are ignored
	}
}
