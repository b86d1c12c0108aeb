package ch.ethz.xmldiff.algorithms.simple;

import ch.ethz.xmldiff.algorithms.Change;
import ch.ethz.xmldiff.algorithms.DiffAlgorithm;
import ch.ethz.xmldiff.algorithms.DiffFeature;
import ch.ethz.xmldiff.algorithms.EditScript;
import ch.ethz.xmldiff.util.DOMUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <b>SimpleDiff</b> is the simple add/change/delete diff. It matches the children of two nodes
 * in order and reports what was added, removed, updated or renamed; it finds no moves.
 * <p>
 * The script's document is the old document: removed nodes stay in it, added nodes are copied
 * into it at their new place and added attributes are set on the old element.
 */
public class SimpleDiff implements DiffAlgorithm {

    /**
     * Diffs the two documents. doc1 is changed: it becomes the script's document.
     */
    public EditScript diff(Document doc1, Document doc2) {
        EditScript found = new EditScript(doc1);
        diffChildren(doc1, doc2, found);

        // children before their parent, so that a change never names a node renamed before it
        EditScript es = new EditScript(doc1);
        for (Node n : DOMUtil.traverse(doc1)) {
            Change c = found.get(n);
            if (c != null)
                es.add(c);
        }
        return es;
    }

    /**
     * Returns no features: this algorithm detects no moves and wraps no other one.
     */
    public EnumSet<DiffFeature> getFeatures() {
        return EnumSet.noneOf(DiffFeature.class);
    }

    /**
     * Returns the name of this algorithm.
     */
    public String getName() {
        return "SimpleDiff";
    }

    /** two nodes match when their types and their values are equal */
    private static boolean matches(Node x, Node y) {
        return x.getNodeType() == y.getNodeType() && DOMUtil.nodeValuesEqual(x, y);
    }

    /** the children of a node, doctype nodes left out */
    private static List<Node> children(Node parent) {
        List<Node> result = new ArrayList<Node>();
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling())
            if (c.getNodeType() != Node.DOCUMENT_TYPE_NODE)
                result.add(c);
        return result;
    }

    private static void add(EditScript found, Change.Type type, Node node, String data) {
        found.add(new Change(type, node, data, null));
    }

    /**
     * Matches the children along a longest common subsequence and diffs each run of unmatched
     * children between two matches.
     */
    private void diffChildren(Node oldParent, Node newParent, EditScript found) {
        List<Node> o = children(oldParent), n = children(newParent);
        int[][] lcs = new int[o.size() + 1][n.size() + 1];
        for (int i = o.size() - 1; i >= 0; i--)
            for (int j = n.size() - 1; j >= 0; j--)
                lcs[i][j] = matches(o.get(i), n.get(j)) ? lcs[i + 1][j + 1] + 1
                        : Math.max(lcs[i + 1][j], lcs[i][j + 1]);

        int i = 0, j = 0, runI = 0, runJ = 0;
        while (i < o.size() || j < n.size()) {
            if (i < o.size() && j < n.size() && matches(o.get(i), n.get(j))) {
                diffRun(oldParent, o.subList(runI, i), n.subList(runJ, j), o.get(i), found);
                if (o.get(i).getNodeType() == Node.ELEMENT_NODE)
                    diffElement((Element) o.get(i), (Element) n.get(j), found);
                runI = ++i;
                runJ = ++j;
            } else if (j == n.size() || (i < o.size() && lcs[i + 1][j] >= lcs[i][j + 1]))
                i++;
            else
                j++;
        }
        diffRun(oldParent, o.subList(runI, i), n.subList(runJ, j), null, found);
    }

    /**
     * Diffs a run of unmatched children. Old and new ones are paired from the end while their
     * types agree; the other new ones are added before the run, the other old ones removed.
     * @param next the old child that follows the run, or null at the end
     */
    private void diffRun(Node oldParent, List<Node> oldRun, List<Node> newRun, Node next, EditScript found) {
        int paired = 0;
        while (paired < oldRun.size() && paired < newRun.size()
                && oldRun.get(oldRun.size() - 1 - paired).getNodeType()
                    == newRun.get(newRun.size() - 1 - paired).getNodeType())
            paired++;

        int removed = oldRun.size() - paired, added = newRun.size() - paired;
        for (int k = 0; k < paired; k++) {
            Node x = oldRun.get(removed + k), y = newRun.get(added + k);
            // paired nodes never match, or the run would have been shorter: names or values differ
            if (x.getNodeType() == Node.ELEMENT_NODE) {
                diffElement((Element) x, (Element) y, found);
                add(found, Change.Type.RENAME, x, y.getNodeName());
            } else
                add(found, Change.Type.UPDATE, x, y.getNodeValue());
        }

        Node before = oldRun.isEmpty() ? next : oldRun.get(0);
        for (Node y : newRun.subList(0, added)) {
            Node copy = found.getDocument().importNode(y, true);
            oldParent.insertBefore(copy, before);
            add(found, Change.Type.ADD, copy, null);
        }
        for (Node x : oldRun.subList(0, removed))
            add(found, Change.Type.REMOVE, x, null);
    }

    /** diffs the attributes by name, then the children */
    private void diffElement(Element x, Element y, EditScript found) {
        NamedNodeMap attributes = x.getAttributes();
        for (int k = 0; k < attributes.getLength(); k++) {
            Attr a = (Attr) attributes.item(k);
            Attr b = y.getAttributeNode(a.getName());
            if (b == null)
                add(found, Change.Type.REMOVE, a, null);
            else if (!a.getValue().equals(b.getValue()))
                add(found, Change.Type.UPDATE, a, b.getValue());
        }
        attributes = y.getAttributes();
        for (int k = 0; k < attributes.getLength(); k++) {
            Attr b = (Attr) attributes.item(k);
            if (!x.hasAttribute(b.getName())) {
                Attr copy = (Attr) found.getDocument().importNode(b, true);
                x.setAttributeNode(copy);
                add(found, Change.Type.ADD, copy, null);
            }
        }
        diffChildren(x, y, found);
    }
}
