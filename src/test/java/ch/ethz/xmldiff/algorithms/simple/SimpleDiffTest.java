package ch.ethz.xmldiff.algorithms.simple;

import static org.junit.Assert.assertEquals;

import ch.ethz.xmldiff.XUpdate;
import ch.ethz.xmldiff.algorithms.Change;
import ch.ethz.xmldiff.algorithms.EditScript;
import ch.ethz.xmldiff.util.DOMUtil;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SimpleDiffTest {
    private Document doc;

    /** diffs the texts; the script's changes, one "TYPE name data" each, in script order */
    private String diff(String oldXml, String newXml) throws Exception {
        doc = XUpdate.parse(oldXml);
        EditScript es = new SimpleDiff().diff(doc, XUpdate.parse(newXml));
        assertEquals(doc, es.getDocument());
        StringBuffer sb = new StringBuffer();
        for (Change c : es)
            sb.append(c.getType()).append(' ').append(c.getNode().getNodeName())
                .append(c.getData() == null ? "" : " " + c.getData()).append(", ");
        return sb.toString();
    }

    @Test
    public void attributesGoByName() throws Exception {
        assertEquals("UPDATE a 3, REMOVE b, ADD c, ", diff("<r a='1' b='2'/>", "<r a='3' c='4'/>"));
        // the added attribute is set on the old element, the removed one stays
        assertEquals("<r a=\"1\" b=\"2\" c=\"4\"/>", DOMUtil.dumpNode(doc.getDocumentElement()));
    }

    @Test
    public void unmatchedChildrenArePairedFromTheEndOfTheRun() throws Exception {
        // a and b, t and u, c and d never match: they are paired, the element diffed before its rename
        assertEquals("ADD y, RENAME a b, UPDATE #text u, UPDATE #comment d, ",
                diff("<r><a><x/></a>t<!--c--></r>", "<r><b><x/><y/></b>u<!--d--></r>"));
        // pairing stops at differing types: the rest is added before the run and removed
        assertEquals("ADD #text, ADD #comment, REMOVE a, REMOVE #text, UPDATE #comment e, ",
                diff("<r><k/><a/>t<!--c--><z/></r>", "<r><k/>u<!--n--><!--e--><z/></r>"));
        StringBuffer children = new StringBuffer();
        for (Node c = doc.getDocumentElement().getFirstChild(); c != null; c = c.getNextSibling())
            children.append(DOMUtil.nodeValue(c)).append(' ');
        assertEquals("k u n a t c z ", children.toString());
    }

    @Test
    public void childrenMatchInOrderAndMatchedElementsAreDiffed() throws Exception {
        assertEquals("UPDATE #text v, ADD e, ", diff("<r><e>u</e></r>", "<r><e>v</e><e/></r>"));
        assertEquals("ADD x, REMOVE b, ", diff("<r><a/><b/><c/></r>", "<r><x/><a/><c/></r>"));
        assertEquals("", diff("<!DOCTYPE r><r><a>t</a></r>", "<r><a>t</a></r>"));
    }

    @Test
    public void appliedXUpdateGivesTheNewDocument() throws Exception {
        XUpdate.assertRoundTrip("<r><a x='1'><b/>t<c/></a><d/></r>", "<r><z y='2'><c/>u<b/></z><!--k--></r>");
        XUpdate.assertRoundTrip("<r><a><b><c/></b></a><a/></r>", "<r><x><y><c k='v'/></y></x><x/></r>");
        XUpdate.assertRoundTrip("<r><a/><!--c--><a/>x</r>", "<r><!--c2--><a/>y<!--d--><a>q</a></r>");
    }
}
