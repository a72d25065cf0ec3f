/*
 * Pulls the text out of XML DOM elements; getNodeValuesByTagName applies the recursive
 * getTextValue to each element that matches a tag.
 */
package com.draratro.huey.dlna.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomUtil {

	public DomUtil() {
	}

	/**
	 * Gives null, not an empty array, for a null argument or when nothing matches; otherwise one
	 * string per element, in document order.
	 */
	public static String[] getNodeValuesByTagName(Document document, String tagName) {
		String[] result = null;
		if ((document != null) && (tagName != null)) {
			NodeList nodes = document.getElementsByTagName(tagName);
			int div = nodes.getLength();
			if (div == 0) {
				return result;
			}
			else {
				result = new String[div];
				for (int i = 0; i < div; i++) {
					result[i] = getTextValue(nodes.item(i));
				}
			}
		}
		return result;
	}

	public static String getTextValue(Node node) {
		if (node == null)
			return null;
		// For <a>x<b>y</b></a> the element yields xy, while CDATA sections and all other non-text
		// node types give null.
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			StringBuffer ret = new StringBuffer();
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				// children without text (e.g. comments) contribute nothing
				String text = getTextValue(children.item(i));
				if (text != null)
					ret.append(text);
			}
			return ret.toString();
		case Node.TEXT_NODE:
			return node.getNodeValue();
		default:
			return null;
		}
	}

}
