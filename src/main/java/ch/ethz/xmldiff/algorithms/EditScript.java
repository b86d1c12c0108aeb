package ch.ethz.xmldiff.algorithms;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The changes of a diff, in the order they were added, on the nodes of one document.
 */
public class EditScript implements Iterable<Change> {
    private final Document document;
    private final List<Change> changes = new ArrayList<Change>();
    private final Map<Node, Change> byNode = new IdentityHashMap<Node, Change>();

    /**
     * @param document the document whose nodes the changes refer to
     */
    public EditScript(Document document) {
        this.document = document;
    }

    /** Appends a change to the script. */
    public void add(Change change) {
        changes.add(change);
        byNode.put(change.getNode(), change);
    }

    /** Returns the change of the given node, or null if it has none. */
    public Change get(Node node) {
        return byNode.get(node);
    }

    /** Returns the document whose nodes the changes refer to. */
    public Document getDocument() {
        return document;
    }

    /** Iterates over the changes in the order they were added. */
    public Iterator<Change> iterator() {
        return changes.iterator();
    }
}
