/*
 * Parses the reply to the service status action into a ServiceStatus holding capable, available
 * and causeId. Parsing runs in two passes. The outer SOAP body is scanned first, and if a Result
 * element had text, that text is parsed again as its own XML document by the same handler, so
 * status tags may sit at either level. The flags stay false and causeId stays 0 when their tags
 * never appear.
 */
package app.tv.command;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.soap.ResponseHandler;

public class GetServiceStatusResponse implements ResponseHandler {
	public static final String RESPONSE_NAME = "X_GetServiceStatusResponse";

	public ServiceStatus status = null;

	public String result = null;

	public static class ServiceStatus {
		public boolean capable = false;
		public boolean available = false;
		public int causeId = 0;
	}

	public ServiceStatus getServiceStatus() {
		return this.status;
	}

	public GetServiceStatusResponse() {
		status = new ServiceStatus();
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

	public boolean parseString(String xmlSting) {
		boolean result = false;
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(new StringReader(xmlSting));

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
		// tag holds the name of the most recent start tag and is cleared at each end tag, so text
		// that follows a closing tag matches no name.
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
			} else if (tag.equals("isCapable")) {
				// Only the value 1 counts as true, so 0 or 2 gives false; text that is not a
				// number throws NumberFormatException, which neither parse method catches.
				if (Integer.parseInt(text) != 1) {
					this.status.capable = false;
				} else {
					this.status.capable = true;
				}
			} else if (tag.equals("isAvailable")) {
				if (Integer.parseInt(text) != 1) {
					this.status.available = false;
				} else {
					this.status.available = true;
				}
			} else if (tag.equals("causeID")) {
				this.status.causeId = Integer.parseInt(text);
			}
		}
	}

}
