/*
 * Parses a play status SOAP response. The envelope pass captures the Result text, and a second
 * pass parses that text as XML, copying the text of each known element into PlayStatus. The two
 * numeric fields skip bad values instead of failing the parse.
 */
package app.tv.command;

import android.util.Xml;

import app.soap.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPlayStatusResponse implements ResponseHandler {
	
	/**
	 * Defaults of null and 0 remain for any element the response omits.
	 */
	public static class PlayStatus {
		public String powerStatus = null;
		public String playStatus = null;
		public String item = null;
		public int chapterNumber = 0;
		public int position = 0;
	}

	public final static String RESPONSE_NAME = "X_GetPlayStatusResponse";
	
	public PlayStatus data = null;
	public String result = null;
	
	public GetPlayStatusResponse() {
		this.data = new PlayStatus();
	}
	
	private void endElement( XmlPullParser parser, String tag ) {
	}

	private void parseDocument( XmlPullParser parser ) throws XmlPullParserException, IOException {
		int		event;
		String	name = new String();

		event = parser.getEventType();
		// The name is cleared at each end tag, so only text directly following a start tag is
		// mapped.
		while( event != XmlPullParser.END_DOCUMENT ) {
			switch( event ) {
			case XmlPullParser.START_TAG :
				name = parser.getName();
				startElement( parser, name );
				break;
			case XmlPullParser.END_TAG :
				endElement( parser, parser.getName() );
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

	private void readText( XmlPullParser parser, String name ) {
		String	text = parser.getText();		
		
		if( text == null ) return;
		
		// Tag names are compared case-sensitively, so powerstatus and playstatus must arrive in
		// lower case.
		if( name.equals("Result") ) {
			result = text;
		}	
		else if( name.equals("powerstatus") ) {
			data.powerStatus = text;
		}
		else if( name.equals("playstatus") ) {
			data.playStatus = text;
		}
		else if( name.equals("item") ) {
			data.item = text;
		}
		else if( name.equals("chapterNumber") ) {
			// chapterNumber and position keep their previous value on non-numeric text.
			try {
				// Trimming lets text such as " 3\n" parse as 3.
				data.chapterNumber = Integer.parseInt(text.trim());
			} catch (NumberFormatException e) {
			}
		}
		else if( name.equals("position") ) {
			try {
				data.position = Integer.parseInt(text.trim());
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Second pass over the unescaped Result string, using the same mapping as the envelope pass.
	 */
	private void parseResultBody() throws XmlPullParserException, IOException {
		XmlPullParser	parser = Xml.newPullParser();
		
		parser.setInput( new StringReader(result) );
		parseDocument( parser );				
	}
	
	/**
	 * Numeric errors are handled in readText, so false comes only from XML or IO errors.
	 */
	@Override
	public boolean parseResponse( InputStream source ) {
		XmlPullParser parser = Xml.newPullParser();
		
		try {
			parser.setInput( source, "UTF-8");
			parseDocument( parser );
			if( result != null ) {
				parseResultBody();
			}
			return true;
		} catch (XmlPullParserException e) {
			e.getMessage();
			return false;
		} catch (IOException e) {
			e.getMessage();
			return false;
		}
	}

	public PlayStatus getData() {
		return data;
	}	
	
}
