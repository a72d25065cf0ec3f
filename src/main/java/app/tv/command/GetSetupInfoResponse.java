/*
 * Parses the reply to the setup info action into a map from setting name to raw text. The outer
 * body is read first, and the text of a Result element is then parsed again as its own XML
 * document that fills the same map. Only the postMetaRecorderID and remoteAccessPermission tags
 * are stored; all other tags are ignored.
 */
package app.tv.command;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.soap.ResponseHandler;

public class GetSetupInfoResponse implements ResponseHandler {
	public static final String RESPONSE_NAME = "X_GetSetupInfoResponse";

	/**
	 * Keys are the tag names themselves, and a tag seen twice keeps its last text; getSettings
	 * returns this same map.
	 */
	public Map<String, String> settings = new HashMap<String, String>();
	public String result = null;

	public GetSetupInfoResponse() {
	}

	@Override
	public boolean parseResponse(InputStream streamReader) {
		boolean result = false;
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(streamReader, "UTF-8");

			parseXml(parser);

			if (this.result != null) {
				parseResult();
			}

			result = true;
		} catch (XmlPullParserException xmlEx) {
			xmlEx.getMessage();
		} catch (IOException ioEx) {
			ioEx.getMessage();
		}
		return result;
	}

	private void parseResult() throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(result));
		parseXml(parser);
	}

	private void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = new String();

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				tag = parser.getName();
				startElement(parser, tag);
			} else if (eventType == XmlPullParser.END_TAG) {
				tag = parser.getName();
				endElement(parser, tag);
				tag = "";
			} else if (eventType == XmlPullParser.TEXT) {
				readText(parser, tag);
			}

			eventType = parser.next();
		}
	}

	private void startElement(XmlPullParser parser, String tag) {
		// do nothing
	}

	private void endElement(XmlPullParser parser, String tag) {
		// do nothing
	}

	private void readText(XmlPullParser parser, String tag) {
		String text = parser.getText();
		if (text != null) {
			if (tag.equals("Result")) {
				this.result = text;
			} else if (tag.equals("postMetaRecorderID")) {
				this.settings.put("postMetaRecorderID", text);
			} else if (tag.equals("remoteAccessPermission")) {
				this.settings.put("remoteAccessPermission", text);
			}
		}
	}

	public Map<String, String> getSettings() {
		return settings;
	}

}
