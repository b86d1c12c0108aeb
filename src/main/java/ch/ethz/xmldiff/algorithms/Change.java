package ch.ethz.xmldiff.algorithms;

import org.w3c.dom.Node;

/**
 * One change of one node in an {@link EditScript}.
 */
public class Change {
    /** the kinds of change */
    public enum Type { ADD, REMOVE, UPDATE, RENAME, MOVE, MOVE_DESTINATION }

    private final Type type;
    private final Node node;
    private final String data;
    private final Node destination;

    /**
     * @param type kind of the change
     * @param node the changed node
     * @param data the new value for UPDATE, the new name for RENAME, else null
     * @param destination for MOVE the node at the new place, else null
     */
    public Change(Type type, Node node, String data, Node destination) {
        this.type = type;
        this.node = node;
        this.data = data;
        this.destination = destination;
    }

    /** Returns the kind of the change. */
    public Type getType() {
        return type;
    }

    /** Returns the changed node. */
    public Node getNode() {
        return node;
    }

    /** Returns the new value for UPDATE, the new name for RENAME, else null. */
    public String getData() {
        return data;
    }

    /** Returns for MOVE the node at the new place, else null. */
    public Node getDestination() {
        return destination;
    }
}
