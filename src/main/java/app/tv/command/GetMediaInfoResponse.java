/*
 * Parses a media information SOAP response. The envelope pass captures the Result text, and a
 * second pass parses it as XML, copying the text of each known element into the fields of
 * MediaInfo2. Attributes and tag boundaries are not used.
 */
package app.tv.command;

import android.util.Xml;

import app.soap.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetMediaInfoResponse implements ResponseHandler {

	/**
	 * Fields keep Java defaults (null, false or 0) when their elements are missing.
	 */
	public static class MediaInfo2 {
		public String name;
		public boolean mounted;		
		
		public int remaining;
		public int total;
		public String registeredTime;
		public int recordableRemaining;
	}
	
	public final static String RESPONSE_NAME = "X_GetMediaInfoResponse";
	
	/**
	 * Final, so callers holding the reference from getData see every later parse through the same
	 * object.
	 */
	public final MediaInfo2 data;
	public String result = null;
	
	public GetMediaInfoResponse() {
		this.data = new MediaInfo2();
	}
	
	private void endElement( XmlPullParser parser, String tag ) {		
	}

	private void parseDocument( XmlPullParser parser ) throws XmlPullParserException, IOException {
		int		event;
		String	name = new String();

		event = parser.getEventType();
		while( event != XmlPullParser.END_DOCUMENT ) {
			switch( event ) {
			case XmlPullParser.START_TAG :
				name = parser.getName();
				startElement( parser, name );
				break;
			case XmlPullParser.END_TAG :
				endElement( parser, parser.getName() );
				// The name is cleared at each end tag so that whitespace between elements matches
				// no branch.
				name = "";
				break;
			case XmlPullParser.TEXT :
				readText( parser, name );
				break;
			case XmlPullParser.COMMENT :
			case XmlPullParser.DOCDECL :
			case XmlPullParser.IGNORABLE_WHITESPACE :
			case XmlPullParser.CDSECT :
			case XmlPullParser.ENTITY_REF :
			case XmlPullParser.PROCESSING_INSTRUCTION :
			case XmlPullParser.START_DOCUMENT :
				break;
			}
			event = parser.next();			
		}
	}
	
	private void startElement( XmlPullParser parser, String tag ) {		
	}

	/**
	 * Numeric elements throw NumberFormatException on non-numeric text, which parseResponse
	 * reports by returning false.
	 */
	private void readText( XmlPullParser parser, String name ) {		
		String	text = parser.getText();
		
		if( text == null ) return;
		
		if( name.equals("Result") ) {
			result = text;
		}	
		else if( name.equals("name") ) {
			data.name = text;
		}
		else if( name.equals("mount") ) {
			// A value of 1 counts as mounted; any other integer counts as not mounted.
			data.mounted = Integer.parseInt(text) == 1 ? true : false;
		}
		else if( name.equals("remain") ) {
			// No trimming here, so padded text such as " 5" fails to parse.
			data.remaining = Integer.parseInt(text);
		}
		else if( name.equals("total") ) {
			data.total = Integer.parseInt(text);
		}
		else if( name.equals("registeredTime") ) {
			data.registeredTime = text;
		}
		else if( name.equals("recordableRemain") ) {
			data.recordableRemaining = Integer.parseInt(text);
		}
	}

	/**
	 * Parses the unescaped Result string as a separate document with the same text mapping.
	 */
	private void parseResultBody() throws XmlPullParserException, IOException {
		XmlPullParser	parser = Xml.newPullParser();
		
		parser.setInput( new StringReader(result) );
		parseDocument( parser );				
	}
	
	/**
	 * Returns false on XML, IO or number-format errors, and discards the exceptions; values read
	 * before the failure stay in data.
	 */
	@Override
	public boolean parseResponse( InputStream stream ) {
		XmlPullParser parser = Xml.newPullParser();
		
		try {
			parser.setInput( stream, "UTF-8" );
			parseDocument( parser );
			if( result != null ) {
				parseResultBody();
			}
			return true;
		} catch (XmlPullParserException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public MediaInfo2 getData() {
		return data;
	}
}
