/*
 * Builds XML text in one buffer through chained calls, and each call starts by writing the current
 * indentation string. With pretty printing, that string is a newline plus two spaces for each open
 * element. Start calls raise it and end calls lower it, so every startTag for a node with children
 * needs a matching endTag. appendNode recurses over a DOM subtree, and toString strips the newline
 * that leads the buffer.
 */
package ch.ethz.xmldiff.emitter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLBuilder {
    private StringBuffer sb;
    private StringBuffer indentation;
    private static final String indentString = "  ";
    private boolean prettyPrint  ;

    /**
     * Constructor, creates pretty printed output
     */
    public XMLBuilder () {
        this(true);
    }
    
    public XMLBuilder(boolean prettyPrint) {
        this.sb = new StringBuffer();
        this.prettyPrint = prettyPrint;
        // Pretty mode seeds the indentation with a newline, so each appended piece starts on its
        // own line; otherwise nothing separates the pieces.
        this.indentation = new StringBuffer(prettyPrint?"\n":"");
    }
    
    protected void appendAttributes(NamedNodeMap attributes) {
        // DOM gives null attributes for nodes that are not elements, such as text nodes or the
        // document itself.
        if (attributes == null)
            return;
        
        for (int i =0 ; i< attributes.getLength(); i++) {
            Node attr = attributes.item(i);
            sb.append(" ").append(attr.getNodeName()).append("=\"");
            sb.append (escapeAttributeValue(attr.getNodeValue()) ).append("\"");
        }
    }
    
    
    public static String escapeAttributeValue(String s) {
        // The ampersand must be replaced first. Otherwise the "&" in "&lt;" and the others would
        // be escaped again. The value must not be null.
        return s.replaceAll("&", "&amp;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("\"", "&quot;");
    }
    
    public XMLBuilder startTag(Node node) {
        sb.append(indentation).append("<").append(node.getNodeName());
        appendAttributes(node.getAttributes());
        // A childless node is self-closed and leaves the indentation unchanged, so no endTag may
        // follow it.
        if (node.getFirstChild() == null )
            sb.append( "/>");
        else {
            sb.append (">");
            incIndent();
        }
        
        return this;
    }
    
    public XMLBuilder simpleTag(String name, String attribute, String value, String content) {
        sb.append(indentation).append("<").append(name);
        if (attribute!=null)
            sb.append(" ").append(attribute).append("=\"").append(escapeAttributeValue(value)).append("\"");  
        
        // Only the attribute value is escaped; content goes in as given, so callers can pass XML
        // that is already built.
        if (content==null)
            sb.append("/>");
        else {
            sb.append(">");
            incIndent();
            append(content);
            endTag(name);
        }
        return this;
    }
    
    public XMLBuilder endTag(Node node) {
        return endTag(node.getNodeName());
    }
    
    public XMLBuilder endTag(String name) {
        decIndent();
        sb.append(indentation).append("</"+name+">");
        return this;
    }
    
    public XMLBuilder appendSpecialTag(String content) {
        sb.append(indentation).append("<").append(content).append(">");
        return this;
    }
    
    protected void incIndent() {
        if (prettyPrint)
            indentation.append(indentString);
    }
    protected void decIndent() {
        int l = indentation.length();
        int i = indentString.length();
        
        // With pretty printing off, the indentation stays empty and nothing is removed. The check
        // also keeps the leading newline: a newline plus two spaces (length 3) shrinks to the bare
        // newline (length 1), which is never removed.
        if (l>i) {
            indentation.delete(l-i,l);
        }
    }
    
        
    public void appendNode(Node node) {
        switch ( node.getNodeType() ) {
            case Node.ELEMENT_NODE: 
            case Node.DOCUMENT_NODE:
                startTag(node);
                for (Node child = node.getFirstChild(); child!=null; child = child.getNextSibling())
                    appendNode(child);
                // This matches startTag, which raises the indentation only when the node has
                // children.
                if (node.hasChildNodes()) endTag(node);
                
                break;
                
            case Node.TEXT_NODE:
                String text = node.getNodeValue();
                // Whitespace-only text, such as line breaks between elements, is dropped; any
                // other text is trimmed and escaped.
                text =  text.trim();
                if (text.length() >0) {
                    sb.append( indentation);
                    sb.append(escapeAttributeValue(text));
                }
                
                break;
                
            case Node.COMMENT_NODE:
                sb.append(indentation);
                String comment  = node.getTextContent();
                comment = comment.trim();
                sb.append ("<!-- ").append(comment).append(" -->\n");
                break;

            case Node.CDATA_SECTION_NODE:
                // CDATA content is written raw; other node types, such as processing instructions,
                // produce no output.
                sb.append(indentation).append("<![CDATA[").append(node.getNodeValue()).append("]]>");
                break;
        }
    }
    
    
    public XMLBuilder appendNodes(Node node) {
        while (node!=null) {
            appendNode(node);
            node = node.getNextSibling();
        }
        return this;
    }
    
    public void append(String xml) {       
        sb.append(indentation);
        // Each newline inside the given text becomes the current indentation, so multi-line output
        // from another pretty-printing builder is re-indented at this builder's depth.
        sb.append(xml.replaceAll("\n",  indentation.toString()));
    }
    
    
    
    @Override
    public String toString() {
        if (prettyPrint && sb.length() > 0)
            // cut the leading \n from the XML content, leaving the buffer as it is
            return sb.substring(1);
        return sb.toString();
    }
}
