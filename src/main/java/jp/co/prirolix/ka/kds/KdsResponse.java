package jp.co.prirolix.ka.kds;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base for replies. The constructor parses the XML and then hands the document to the subclass
 * hook.
 */
public abstract class KdsResponse extends KdsMessage {

    /**
     * constructor.
     *
     * @param operation
     *            operation string.
     * @param xmlData
     *            response XML data.
     * @throws IllegalArgumentException
     *             failed to parse {@code xmlData}.
     */
    public KdsResponse(String operation, String xmlData) {
        super(operation);
        Document doc = null;
        // Parse failures here escape as RuntimeException. Only failures inside parseOperationPart
        // are wrapped as IllegalArgumentException.
        doc = genDocument(xmlData);
        try {
            // Runs inside the base constructor, before subclass field initializers. A subclass
            // field given an initializer would overwrite what this hook stored.
            parseOperationPart(doc);
        } catch (Exception ex) {
            throw new IllegalArgumentException("XML parse failed.", ex);
        }
    }

    /**
     * generate XML document.
     *
     * @param xmlData
     *            XML string.
     * @return xml document.
     */
    private static Document genDocument(String xmlData) {
        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        // Needed so getElementsByTagNameNS in KdsErrResponse can match by namespace URI.
        factory.setNamespaceAware(true);
        // reject DOCTYPE declarations where the parser supports it
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ex) {
            // feature not supported by this parser
        }
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            throw new RuntimeException("create builder failed.", ex);
        }

        ByteArrayInputStream is = new ByteArrayInputStream(xmlData.getBytes());

        try {
            doc = builder.parse(is);
        } catch (SAXException ex) {
            throw new RuntimeException("XML parse failed.", ex);
        } catch (IOException ex) {
            throw new RuntimeException("XML parse failed.", ex);
        }

        // Merges adjacent text nodes, so the first-child text read by getElementValue holds the
        // whole value.
        doc.normalize();

        return doc;
    }

    /**
     * get element string from specified document.
     *
     * @param doc
     *            XML document.
     * @param elementName
     *            target element name.
     * @return element string.
     */
    protected static String getElementValue(Document doc, String elementName) {
        Node valueNode = null;
        String ret = null;
        // Matches by qualified tag name anywhere in the document and takes the first in document
        // order. Only its first child text node is read.
        NodeList childNodes = doc.getElementsByTagName(elementName);
        Node item = childNodes.item(0);
        if (item != null) {
            if ((valueNode = item.getFirstChild()) != null
                    && valueNode.getNodeType() == Node.TEXT_NODE) {
                ret = valueNode.getNodeValue();
            }
        }

        return ret;
    }

    /**
     * parser for operation part.
     *
     * @param doc
     *            response XML document.
     */
    protected abstract void parseOperationPart(Document doc);

}
