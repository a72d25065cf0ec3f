/*
 * Builds an XMLTagItem tree from XML text, an Android XML resource or a ready pull parser, and
 * returns its root. Each failure yields XMLTagItem.NULL_TAG rather than null. The string and
 * resource overloads both feed the parser-based walk, which keeps a cursor on the currently open
 * element and moves it down and up as tags open and close.
 */
package com.draratro.scalar.webapi.client;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class XMLParser {
	private static final String TAG = XMLParser.class.getSimpleName();
	
	private XMLParser(){
	}
	
	static XMLTagItem parseXML(XmlPullParser parser){
		XMLTagItem root = XMLTagItem.NULL_TAG;
		try {
			XMLTagItem tmpNode = XMLTagItem.NULL_TAG; 
			// Starts with next(), so the parser's initial START_DOCUMENT state is passed over.
			int eventType = parser.next();
			while (eventType != parser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					XMLTagItem node = new XMLTagItem();
					node.setName(parser.getName());

					// The first opened tag becomes the root; every later one attaches under the
					// open cursor node.
					if (tmpNode == XMLTagItem.NULL_TAG) {
						root = node;
					} else {
						tmpNode.putChild(node);
					}
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						node.putAttribute(parser.getAttributeName(i),
								parser.getAttributeValue(i));
					}
					tmpNode = node;
					break;

				case XmlPullParser.END_TAG:
					// Climbs to the parent link set by putChild. After the root closes, the cursor
					// becomes the root's unset parent.
					tmpNode = tmpNode.getParent();
					break;

				case XmlPullParser.TEXT:
					// Overwrites any earlier text, so an element with children keeps only the last
					// text run seen while it was the cursor.
					tmpNode.setBody(parser.getText());
					break;

				default:
					break;
				}

				eventType = parser.next();
			}
			
		} catch (XmlPullParserException e) {
			ScalarLogger.e(TAG ,"xml parser XmlPullParserException occured! ");
			// A parse error discards any partly built tree.
			root = XMLTagItem.NULL_TAG;
		} catch (IOException e) {
			ScalarLogger.e(TAG ,"xml parser IOException occured! ");
			root = XMLTagItem.NULL_TAG;
		}
		
		return root;
	}
	
	static XMLTagItem parseXML(String xml){
		XMLTagItem root;
		if(TextUtils.isEmpty(xml)){
			ScalarLogger.e(TAG ,"xml input is null.");
			root = XMLTagItem.NULL_TAG;
		}else if(xml.indexOf('<') < 0){
			ScalarLogger.e(TAG ,"cannnot find start tag.");
			root = XMLTagItem.NULL_TAG;
		}else{
			try {
				XmlPullParser parser = android.util.Xml.newPullParser();
				parser.setInput(new StringReader(xml));
				root = parseXML(parser);
				
			} catch (XmlPullParserException e) {
				ScalarLogger.e(TAG ,"xml parser XmlPullParserException occured! ");
				root = XMLTagItem.NULL_TAG;
			}
	
		}
		
		return root;
	}
	
	/**
	 * Parses an XML resource.
	 * @param res resources holding the XML
	 * @param id resource id of the XML
	 * @return root tag, or NULL_TAG on failure
	 */
	static XMLTagItem parseXML(Resources res, int id) {
		XmlResourceParser res_parser = res.getXml(id);
		try {
			return parseXML(res_parser);
		} finally {
			// Closes the resource parser even if parsing throws.
			res_parser.close();
		}
	}
	

}
