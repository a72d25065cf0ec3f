/*
 * Parses a live channel list SOAP response. The envelope pass keeps the Result text, and a second
 * pass parses that text as XML, filling the channel count and the channel and property id lists
 * from element text alone.
 */
package app.tv.command;

import android.util.Xml;

import app.soap.ResponseHandler;
import dlna.metadata.ChannelList2;
import dlna.metadata.ChannelPropertyList;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetLiveChListResponse implements ResponseHandler {

	/**
	 * Values stay at 0 or empty lists when the matching elements are absent.
	 */
	public static class ChannelListData {
		public int channelNum = 0;
		public ArrayList<Integer> channelIds = new ArrayList<Integer>();
		public ArrayList<Integer> channelPropertyIds = new ArrayList<Integer>();
	}
	
	public final static String RESPONSE_NAME = "X_GetLiveChListResponse";
	
	public ChannelListData data = null;
	public String result = null;
	
	public GetLiveChListResponse() {
		this.data = new ChannelListData();
	}
	
	/**
	 * Empty because every value is taken from text content rather than from tag boundaries.
	 */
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
				name = parser.getName();
				endElement( parser , name );
				name = "";
				// The tag name is cleared after an end tag, so text between elements is ignored.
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
	
	/**
	 * No attributes are read, so nothing is done on start tags beyond the name tracking in
	 * parseDocument.
	 */
	private void startElement( XmlPullParser parser, String tag ) {
	}
	
	private void readText( XmlPullParser parser, String name ) {
		String text = parser.getText();

		if( text == null ) return;
		
		if( name.equals("Result") ) {
			result = text;
		} 
		else if( name.equals("channelNum" ) ) {
			// Trimming lets padded text such as " 12\n" parse as 12.
			data.channelNum = Integer.parseInt(text.trim());
		}
		else if( name.equals("channelList") ) {
			ChannelList2 list = new ChannelList2(text);
			// The list from ChannelList2 replaces channelIds rather than being appended, so a
			// later channelList element overwrites an earlier one.
			data.channelIds = list.getChannels();
		}
		else if( name.equals("channelPropertyList") ) {
			ChannelPropertyList list = new ChannelPropertyList( text );
			data.channelPropertyIds = list.getProperties();
		}
	}
	
	/**
	 * Second pass over the unescaped Result string, reusing parseDocument and therefore the same
	 * text mapping.
	 */
	private void parseResultBody() throws XmlPullParserException, IOException {
		XmlPullParser	parser = Xml.newPullParser();

		parser.setInput( new StringReader(result) );
		parseDocument( parser );		
	}
	
	/**
	 * Returns false on XML, IO or number-format errors; fields filled before the failure are kept.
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
		} catch (NumberFormatException e) {
			e.getMessage();
			return false;
		}
	}

	public ChannelListData getData() {
		return data;
	}
}
