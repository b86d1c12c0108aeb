package ch.ethz.xmldiff.emitter;

import ch.ethz.xmldiff.algorithms.Change;
import ch.ethz.xmldiff.algorithms.EditScript;
import ch.ethz.xmldiff.util.DOMUtil;
import ch.ethz.xmldiff.util.Pair;

import java.io.IOException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Emits the edit script as XUpdate modifications, with one element per change.
 */
public class XUpdateOutput implements Emitter {
    private Document domTree;
    private EditScript editscript;
    private XMLBuilder xml;
    private static final String namespace  ="xupdate:";
    private static final String uri ="http://www.xmldb.org/xupdate";

    /**
     * Constructor for the output method for the XUpdate specification
     */
    public XUpdateOutput() {
    }

    public StringBuffer emit(EditScript es) throws IOException {
        xml = new XMLBuilder();
        xml.appendSpecialTag("?xml version=\"1.0\"?");
        // Written as a raw opening tag without increasing indentation. The endTag below cannot
        // reduce indentation below the base.
        xml.appendSpecialTag(namespace+"modifications version=\"1.0\" xmlns:xupdate=\""+uri+"\"");
        domTree = es.getDocument();
        editscript = es;
        emitChanges();
        xml.endTag(namespace + "modifications");

        return new StringBuffer(xml.toString());
    }

    protected void emitChanges() {
        // Changes are emitted in script order. findRelative relies on earlier inserts already
        // being in place.
        for (Change change:editscript) {
            emitChange(change);
        }
    }

    protected void emitChange(Change change) {
        switch (change.getType()) {
            case ADD:
                emitAddNode(change);
                break;
            case MOVE:
                emitMoveNode(change);
                break;


            case REMOVE:
                emitXUpdate("remove", change.getNode(), null);
                break;

            case RENAME:
                emitXUpdate("rename", change.getNode(), change.getData());
                break;


            case UPDATE:
                emitXUpdate("update", change.getNode(), XMLBuilder.escapeAttributeValue(change.getData()));
                break;

        }
    }
    /**
     * A separate builder renders the fragment on its own. It is then embedded as content and
     * re-indented by XMLBuilder.append.
     */
    protected String simpleTag(String name, String attribute, String value, String content) {
        return new XMLBuilder().simpleTag(namespace+name, attribute, value, content).toString();
    }
    /** generates an xupdate element of the following format:
     *  <action select=SelectValue >value</action>
     */
    protected void emitXUpdate(String action, Node select, String value) {
        String path = DOMUtil.getXPathOf(select, editscript);
        if (action.equals("insert-before"))
            // findRelative's relative has no node before it yet: those added before it come
            // later in the script, so it stands first
            path = path.replaceFirst("\\[\\d+\\]$", "[1]");
        // With a null value, such as for remove, this produces a self-closing element.
        xml.simpleTag(namespace+action, "select", path, value);
    }


    /** finds a relative (another node) for a given node (part of the script). It will
     * adapt action to be one of the following: append, insert-before, insert-after
     * */
     protected Pair<Node, String>  findRelative(Node node, String action) {
         Node relative = null;

         if ( (relative = node.getPreviousSibling()) != null ) {
             // there is a node before, which already is inserted
             action +="-after";
         }
         else if ( (relative = firstNotAdded(node.getNextSibling())) != null ) {
             // there is no node before, but one after that the script does not add - so it is
             // already there, while the added ones come later in the script
             action += "-before";
         }
         else if ( (relative = node.getParentNode()) != null ) {
             // no sibling at all found - try with parent
             action = "append";
         }
         else throw new RuntimeException("No relative found: "+node);

         return new Pair<Node, String> (relative, action);
     }

    /** returns the first of node and its following siblings that the script does not add, or null */
    protected Node firstNotAdded(Node node) {
        Change c;
        while (node != null && (c = editscript.get(node)) != null && c.getType() == Change.Type.ADD)
            node = node.getNextSibling();
        return node;
    }

    /** appends the whole node to the diff.*/
    protected void emitAddNode(Change change) {
        Node node = change.getNode();

        Node relative = null;
        // Collects the new node's attribute and child markup. This becomes the content of the
        // xupdate:element.
        XMLBuilder x = new XMLBuilder();
        switch ( node.getNodeType() ) {
            case Node.ELEMENT_NODE: case Node.TEXT_NODE: case Node.COMMENT_NODE:

                Pair<Node, String> p = findRelative(node, "insert");
                relative = p.first;
                String action = p.second;

                // add the node with all attributes and its content
                if (node.hasAttributes())  {
                    // append attributes
                    NamedNodeMap attributes = node.getAttributes();
                    for (int i=0; i<attributes.getLength(); i++) {
                        Attr attr = (Attr) attributes.item(i);
                        // Attributes are written before child content, so they come first inside
                        // the element.
                        x.simpleTag(namespace+"attribute", "name", attr.getName(), XMLBuilder.escapeAttributeValue(attr.getValue()));
                    }
                }

                if (node.hasChildNodes())
                    // render all child nodes
                    x.appendNodes(node.getFirstChild());

                // append the element and close it
                switch (node.getNodeType() ) {
                    case Node.ELEMENT_NODE:
                        emitXUpdate(action, relative, simpleTag("element", "name", node.getNodeName(), x.toString()));
                        break;

                    case Node.TEXT_NODE:
                        emitXUpdate(action, relative, simpleTag("text", null, null, XMLBuilder.escapeAttributeValue(node.getNodeValue())));
                        break;

                    case Node.COMMENT_NODE:
                        emitXUpdate(action, relative, simpleTag("comment", null, null, XMLBuilder.escapeAttributeValue(node.getNodeValue())));
                        break;
                }
                break;


            // add an attribute
            case Node.ATTRIBUTE_NODE:
                // A new attribute is appended to its owner element rather than placed relative to
                // a sibling.
                emitXUpdate("append", ((Attr) node).getOwnerElement(),
                           simpleTag("attribute", "name", ((Attr) node).getName(),
                           XMLBuilder.escapeAttributeValue(((Attr) node).getValue())));

                break;
            default:
                throw new RuntimeException("NodeType "+node.getNodeType()+" not implemented");
        }
    }

    protected void emitMoveNode(Change change) {
        Node from = change.getNode();
        Node to   = change.getDestination();

        Node relative = null;
        switch ( from.getNodeType() ) {
            case Node.ELEMENT_NODE: case Node.TEXT_NODE: case Node.COMMENT_NODE:

                // Positioning uses the destination node, while the value written below is the
                // XPath of the source node.
                Pair<Node, String> p = findRelative(to, "move");
                relative = p.first;
                String action = p.second;


                emitXUpdate(action, relative, DOMUtil.getXPathOf(from, editscript));
                break;

            case Node.ATTRIBUTE_NODE:
                // moving attributes is not supported, only reported
                System.err.println ("Move of attribute: "+DOMUtil.getXPathOf(from, editscript)+ " -> "+
                                   DOMUtil.getXPathOf(to.getNextSibling(), editscript)) ;
                break;

            default:
                throw new RuntimeException("NodeType "+from.getNodeType()+" not implemented");
        }
    }
}
