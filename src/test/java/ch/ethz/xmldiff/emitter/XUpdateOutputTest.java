/*
 * Checks the XUpdate emitter through round trips and the DOM emitter against expected text. The
 * cases cover inserting into elements that exist at that moment, escaping special characters in
 * values, keeping CDATA, and getting the same text when the same script is emitted twice.
 */
package ch.ethz.xmldiff.emitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.ethz.xmldiff.XUpdate;
import ch.ethz.xmldiff.algorithms.EditScript;
import ch.ethz.xmldiff.algorithms.simple.SimpleDiff;

import org.junit.Test;

public class XUpdateOutputTest {

    @Test
    public void insertsNameOnlyNodesThatAreThere() throws Exception {
        // The empty s gains children, so they are appended with s as the select.
        String xupdate = XUpdate.assertRoundTrip("<r><s/></r>", "<r><s><p/><q/></s></r>");
        assertTrue(xupdate, xupdate.contains("<xupdate:append select=\"/r[1]/s[1]\">"));
        // Both new elements go before the existing e, one of them carrying an attribute.
        XUpdate.assertRoundTrip("<r><e/></r>", "<r><p/><q k=\"v\"/><e/></r>");
        // the relative stands first while the nodes added before it are not there yet
        XUpdate.assertRoundTrip("<r><!--a--><x/></r>", "<r><!--n--><!--m--><!--a--><x/></r>");
    }

    @Test
    public void valuesAreEscaped() throws Exception {
        String oldXml = "<r k='&amp;'>a &amp; b<s/></r>";
        String newXml = "<r k='&lt;&quot;' n='&gt;'><q z='&amp;'>x &lt; y</q>a &gt; b<!--&--><s>c &amp; d</s></r>";
        XUpdate.assertRoundTrip(oldXml, newXml);

        String dom = new SimpleDOMOutput().emit(new SimpleDiff().diff(XUpdate.parse(oldXml), XUpdate.parse(newXml))).toString();
        // Added nodes are printed before the old text, and the removed text stays in the document.
        assertEquals("<r k=\"&amp;\" n=\"&gt;\">\n  <q z=\"&amp;\">\n    x &lt; y\n  </q>\n  a &gt; b\n"
                + "  <!-- & -->\n\n  a &amp; b\n  <s>\n    c &amp; d\n  </s>\n</r>", dom);
        // The DOM output must parse again, so its escaping has to keep it well-formed.
        XUpdate.parse(dom);
    }

    @Test
    public void eachEmitStartsAfreshAndKeepsCdata() throws Exception {
        XUpdate.assertRoundTrip("<r/>", "<r><a><![CDATA[x<y]]></a></r>");
        EditScript es = new SimpleDiff().diff(XUpdate.parse("<r/>"), XUpdate.parse("<r><a><![CDATA[x<y]]></a></r>"));
        for (Emitter emitter : new Emitter[] { new XUpdateOutput(), new SimpleDOMOutput() }) {
            String first = emitter.emit(es).toString();
            assertTrue(first, first.contains("<![CDATA[x<y]]>"));
            // A second emit of the same script gives the same text, so nothing carries over from
            // one emit to the next.
            assertEquals(first, emitter.emit(es).toString());
        }
    }
}
