package jp.co.prirolix.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A DIDL-Lite (or other metadata) document held as a DOM tree. Values are addressed by a path
 * and an index: "name" is the text of the index-th element of that qualified name in document
 * order, "name@attr" an attribute of that element, and "@attr" an attribute of the object
 * element (the root's first child element, or the root when it has none). Names are qualified
 * names as written in the document ("upnp:class", "res@dlna:cleartextSize").
 */
public class DIDLLite implements Parcelable {

	/**
	 * The namespaces a value may belong to. Each declared one is an xmlns attribute of the root.
	 */
	public enum NameSpace_t {
		NS_DEFAULT(null, null),
		NS_XMLNS(null, "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/"),
		NS_DC("dc", "http://purl.org/dc/elements/1.1/"),
		NS_UPNP("upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/"),
		NS_DLNA("dlna", "urn:schemas-dlna-org:metadata-1-0/"),
		NS_DTCP("dtcp", "urn:schemas-dtcp-or-jp:elements-1-0/"),
		NS_ARIB("arib", "urn:schemas-arib-or-jp:elements-1-0/"),
		NS_AML("aml", "urn:schemas-alpha-media-link-net:device-1-0/"),
		NS_UNKNOWN(null, null);

		final String prefix;
		final String uri;

		NameSpace_t(String prefix, String uri) {
			this.prefix = prefix;
			this.uri = uri;
		}
	}

	/** The kind of empty document: 0 a bare root, 1 a root with a container, 2 with an item. */
	private static final String[] OBJECT_ELEMENT = {null, "container", "item"};

	private static final String ROOT = "DIDL-Lite";

	private Document m_doc;

	/**
	 * An empty document of the given kind: 0 holds only the DIDL-Lite root, 1 a container and 2
	 * an item under it.
	 */
	public DIDLLite(int kind) {
		m_doc = newBuilder().newDocument();
		Element root = m_doc.createElement(ROOT);
		root.setAttribute("xmlns", NameSpace_t.NS_XMLNS.uri);
		m_doc.appendChild(root);
		if (kind > 0 && kind < OBJECT_ELEMENT.length) {
			root.appendChild(m_doc.createElement(OBJECT_ELEMENT[kind]));
		}
	}

	/**
	 * Parses a whole metadata document.
	 */
	public DIDLLite(String metaData) throws DataFormatException {
		this(metaData, true);
	}

	/**
	 * Parses a whole metadata document. With emptyAllowed false an empty string is refused too.
	 */
	public DIDLLite(String metaData, boolean emptyAllowed) throws DataFormatException {
		if (metaData == null || (!emptyAllowed && metaData.length() == 0)) {
			throw new DataFormatException("metadata is empty");
		}
		m_doc = parse(metaData);
	}

	private static DocumentBuilder newBuilder() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Document parse(String xml) throws DataFormatException {
		try {
			return newBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (SAXException e) {
			throw new DataFormatException("metadata is not well-formed", e);
		} catch (IOException e) {
			throw new DataFormatException("metadata cannot be read", e);
		}
	}

	/**
	 * Replaces the document by the given XML, which declares its own namespaces.
	 */
	public void addElementNS(String xml) throws DataFormatException {
		if (xml == null) {
			throw new IllegalArgumentException("xml is null");
		}
		m_doc = parse(xml);
	}

	/**
	 * Appends a copy of an element of another document under the object element.
	 */
	public void addElement(Element element) {
		if (element == null) {
			throw new IllegalArgumentException("element is null");
		}
		getObjectElement().appendChild(m_doc.importNode(element, true));
	}

	private Element getObjectElement() {
		Element root = m_doc.getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return root;
	}

	/**
	 * The index-th element of that qualified name in document order, or null.
	 */
	public Element getElement(String name, int index) {
		if (name == null || index < 0) {
			return null;
		}
		NodeList list = m_doc.getElementsByTagName(name);
		if (index >= list.getLength()) {
			return null;
		}
		return (Element) list.item(index);
	}

	/**
	 * The value at the path, or null when the element or attribute is missing.
	 */
	public String getValue(String path, int index) {
		if (path == null) {
			throw new IllegalArgumentException("path is null");
		}
		int at = path.indexOf('@');
		String elementName = at < 0 ? path : path.substring(0, at);
		Element element;
		if (elementName.length() == 0) {
			element = index == 0 ? getObjectElement() : null;
		} else {
			element = getElement(elementName, index);
		}
		if (element == null) {
			return null;
		}
		if (at < 0) {
			return element.getTextContent();
		}
		Attr attr = element.getAttributeNode(path.substring(at + 1));
		return attr == null ? null : attr.getValue();
	}

	/**
	 * Sets the value at the path. An element path with index -1, or with the index one past the
	 * last such element, appends a new element under the object element; an attribute needs its
	 * element to exist.
	 */
	public void setValue(String path, String value, int index, NameSpace_t nameSpace) {
		if (path == null || value == null) {
			throw new IllegalArgumentException("invalid argument");
		}
		int at = path.indexOf('@');
		String elementName = at < 0 ? path : path.substring(0, at);
		Element element;
		if (elementName.length() == 0) {
			if (index != 0) {
				throw new IndexOutOfBoundsException("index " + index);
			}
			element = getObjectElement();
		} else {
			int count = m_doc.getElementsByTagName(elementName).getLength();
			if (index >= 0 && index < count) {
				element = getElement(elementName, index);
			} else if (at < 0 && (index == -1 || index == count)) {
				element = m_doc.createElement(elementName);
				getObjectElement().appendChild(element);
			} else {
				throw new IndexOutOfBoundsException("no element " + elementName + " at " + index);
			}
		}
		if (at < 0) {
			element.setTextContent(value);
		} else {
			element.setAttribute(path.substring(at + 1), value);
		}
	}

	/**
	 * The element at the index written as XML text, or null.
	 */
	public String getTagEx(String name, int index) {
		Element element = getElement(name, index);
		if (element == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		write(element, sb);
		return sb.toString();
	}

	/**
	 * The whole document written as XML text.
	 */
	public String getMetaData() {
		StringBuilder sb = new StringBuilder();
		write(m_doc.getDocumentElement(), sb);
		return sb.toString();
	}

	private static void write(Node node, StringBuilder sb) {
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			sb.append('<').append(node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node a = attrs.item(i);
				sb.append(' ').append(a.getNodeName()).append("=\"");
				escape(a.getNodeValue(), sb, true);
				sb.append('"');
			}
			if (node.getFirstChild() == null) {
				sb.append("/>");
			} else {
				sb.append('>');
				for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
					write(n, sb);
				}
				sb.append("</").append(node.getNodeName()).append('>');
			}
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			escape(node.getNodeValue(), sb, false);
			break;
		default:
			break;
		}
	}

	private static void escape(String s, StringBuilder sb, boolean attr) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append(attr ? "&quot;" : "\""); break;
			default: sb.append(c); break;
			}
		}
	}

	/** The root's attributes, among them its namespace declarations. */
	public NamedNodeMap getNameSpace() {
		return m_doc.getDocumentElement().getAttributes();
	}

	public void addNameSpace(NameSpace_t nameSpace) {
		if (nameSpace.prefix != null) {
			m_doc.getDocumentElement().setAttribute("xmlns:" + nameSpace.prefix, nameSpace.uri);
		}
	}

	/** Declares prefix namespace as the given URI on the root. */
	public void addNameSpace(String namespace, String value) {
		if (namespace == null || value == null) {
			throw new IllegalArgumentException("invalid argument");
		}
		m_doc.getDocumentElement().setAttribute("xmlns:" + namespace, value);
	}

	public void removeNameSpace(NameSpace_t nameSpace) {
		if (nameSpace.prefix != null) {
			m_doc.getDocumentElement().removeAttribute("xmlns:" + nameSpace.prefix);
		}
	}

	private boolean hasNameSpace(NameSpace_t nameSpace) {
		return m_doc.getDocumentElement().hasAttribute("xmlns:" + nameSpace.prefix);
	}

	public boolean isDcNameSpace() {
		return hasNameSpace(NameSpace_t.NS_DC);
	}

	public boolean isUpnpNameSpace() {
		return hasNameSpace(NameSpace_t.NS_UPNP);
	}

	public boolean isDlnaNameSpace() {
		return hasNameSpace(NameSpace_t.NS_DLNA);
	}

	public boolean isDtcpNameSpace() {
		return hasNameSpace(NameSpace_t.NS_DTCP);
	}

	public boolean isAribNameSpace() {
		return hasNameSpace(NameSpace_t.NS_ARIB);
	}

	public boolean isAmlNameSpace() {
		return hasNameSpace(NameSpace_t.NS_AML);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getMetaData());
	}

	public static final Parcelable.Creator<DIDLLite> CREATOR = new Parcelable.Creator<DIDLLite>() {
		public DIDLLite createFromParcel(Parcel in) {
			try {
				return new DIDLLite(in.readString());
			} catch (DataFormatException e) {
				throw new IllegalStateException(e);
			}
		}

		public DIDLLite[] newArray(int size) {
			return new DIDLLite[size];
		}
	};
}
