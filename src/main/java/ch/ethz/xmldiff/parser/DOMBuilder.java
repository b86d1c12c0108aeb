package ch.ethz.xmldiff.parser;

import ch.ethz.xmldiff.util.DOMUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class DOMBuilder {
    /** shared document builder, created once and reused */
    private static DocumentBuilder builder = null;

    /** parses a document and returns the xml as a DOM object */
    public static Document parseDocument(String filename) throws ParserConfigurationException, SAXException, IOException {

        // create a DOMBuilder, if not already done
        if (builder == null) {
            // The factory is configured only on the first call. Later calls reuse the same builder
            // and its settings.
            final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            // do not resolve external entities or DTDs
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            builder = builderFactory.newDocumentBuilder();

        }

        final Document xml;
        try (InputStream in = new FileInputStream(filename)) {
            // parse the XML
            xml = builder.parse(in);
        }

        // Every parsed document is normalized through DOMUtil before it is returned.
        normalizeEmptyTags(xml);

        return xml;
    }

    /** normalizes the parsed document */
    private static void normalizeEmptyTags(Document doc) {
        DOMUtil.normalize(doc);
    }

}
