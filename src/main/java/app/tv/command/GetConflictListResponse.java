/*
 * Parses a conflict-list SOAP response into a list of RecordingInfo objects in two passes. The
 * first pass walks the envelope and keeps the text of the Result element. The second pass parses
 * that text as its own XML document. In that pass an item start tag opens a new currentItem, its
 * attributes and child-element text fill setters on it, and the item end tag adds it to items.
 * Both passes share the name, result, items and currentItem fields through the same parseDocument,
 * startElement, readText and endElement methods.
 */
package app.tv.command;

import android.util.Xml;

import app.recording5.RecordingInfo;
import app.soap.ResponseHandler;
import dlna.metadata.ScheduledChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetConflictListResponse implements ResponseHandler {
	
	/**
	 * Collected output; parseResultBody appends to items, so repeated parses on one instance
	 * accumulate entries.
	 */
	public static class ConflictListData {
		
		public List<RecordingInfo> items = new ArrayList<RecordingInfo>();
	}
	
	public final static String RESPONSE_NAME = "X_GetConflictListResponse";
	
	public ConflictListData data = null;
	/**
	 * Raw text of the Result element from the envelope pass; non-null triggers the second pass.
	 */
	public String result = null;
	/**
	 * Per-pass list, recreated by each parseResultBody call and then copied into data.items.
	 */
	public List<RecordingInfo> items = null;
	/**
	 * Item being filled; replaced at every item start tag, so fields set before the first item
	 * have no target.
	 */
	public RecordingInfo currentItem = null;
	
	public GetConflictListResponse() {
		this.data = new ConflictListData();
	}
	
	/**
	 * Committing on the item end tag keeps an item's data in one object, because the next item
	 * start tag allocates a fresh currentItem.
	 */
	private void endElement( XmlPullParser parser, String tag ) {		
		if( tag.equals( "item" ) ) {
			items.add( currentItem );
		}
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
				// Clearing the name means text after a closing tag, such as the newline in
				// "<title>A</title>\n", reaches readText with "" and matches no branch.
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
	
	/**
	 * Handles attribute-carrying elements; their text content is picked up separately in readText
	 * under the same tag name.
	 */
	private void startElement( XmlPullParser parser, String tag ) {
		if( tag.equals( "item" ) ) {
			currentItem = new RecordingInfo();
			String id = parser.getAttributeValue( null, "id" );
			if( id != null ) {
				currentItem.setTitle( id );
			}
		}
		else if( tag.equals( "scheduledChannelID" ) ) {
			ScheduledChannel channel = new ScheduledChannel();
			// ScheduledChannel reads the attributes of the current scheduledChannelID tag; only
			// its non-null parts are copied onto the item.
			channel.readAttributes( parser );
			if( channel.getBroadcasting() != null ) {
				currentItem.setDuration( channel.getBroadcasting().getType() );
			}
			if( channel.getChannel() != null ) {
				currentItem.setSize( channel.getChannel().getType() );
			}
			if( channel.getBranch() != null ) {
				currentItem.setStartTime( channel.getBranch().getNum());
			}
		}
		else if( tag.equals("desiredMatchingID") ) {
			String type = parser.getAttributeValue( null, "type" );
			if( type != null ) {
				currentItem.setGroupName( type );
			}
		}
		else if( tag.equals("genreID") ) {
			String type = parser.getAttributeValue( null, "type" );
			if( type != null ) {
				// Integer.parseInt throws NumberFormatException on a non-numeric type attribute.
				currentItem.setRating( Integer.parseInt(type) );
			}
		}
		else if( tag.equals("portableRecordFile") ) {
			String target = parser.getAttributeValue( null, "target" );
			if( target != null ) {
				currentItem.setSubtitle(target);
			}
			String path = parser.getAttributeValue( null, "transferPath" );
			if( path != null ) {
				currentItem.setDescription(path);
			}
		}
	}
	
	/**
	 * Maps the text of the most recently opened element to one RecordingInfo setter; Result is the
	 * only field set outside an item.
	 */
	private void readText( XmlPullParser parser, String name ) {
		String text = parser.getText();
		if( text == null ) {
			return;
		}
		else if( name.equals("Result") ) {
			// The parser unescapes entities, so result holds the inner document as plain XML ready
			// for the second pass.
			result = text;
		}
		// currentItem
		else if( name.equals("title") ) {
			currentItem.setEpisodeTitle(text);
		}
		else if( name.equals("scheduledStartDateTime") ) {
			currentItem.setRecordedPath(text);
		}
		else if( name.equals("scheduledDuration") ) {
			currentItem.setIndex( Integer.parseInt(text) );
		}
		else if( name.equals("scheduledConditionID") ) {
			currentItem.setGenre(text);
		}
		else if( name.equals("scheduledChannelID") ) {
			currentItem.setCategory(text);
		}
		else if( name.equals("scheduledChannelName") ) {
			currentItem.setChannelId(text);
		}
		else if( name.equals("desiredMatchingID") ) {
			currentItem.setGroupId(text);
		}
		else if( name.equals("desiredQualityMode") ) {
			currentItem.setMetaId(text);
		}
		else if( name.equals("genreID") ) {
			currentItem.setContentType(text);
		}
		else if( name.equals("reservationCreatorID") ) {
			currentItem.setRecordingCode(text);
		}
		else if( name.equals("portableRecordFile") ) {
			currentItem.setPriority( Integer.parseInt(text) );
		}
		else if( name.equals("titleProtectFlag") ) {
			// Only the value 1 gives true; any other integer gives false.
			currentItem.setHd( Integer.parseInt(text) == 1 ? true : false );
		}
		else if( name.equals("titleNewFlag") ) {
			currentItem.setResolution( Integer.parseInt(text) );
		}
		else if( name.equals("recordingFlag") ) {
			currentItem.setCopyProtected( Integer.parseInt(text) == 1 ? true: false );
		}
		else if( name.equals("recordDestinationID") ) {
			currentItem.setFolderId( text );
		}
		else if( name.equals("recordingPath") ) {
			currentItem.setExtra( text );
		}
		else if( name.equals("markingID") ) {
			currentItem.setVideoCodec(text);
		}
		else if( name.equals("titleOverwriteMode") ) {
			currentItem.setUrl( text );
		}
		else if( name.equals("titleAutoRemoveFlag") ) {
			currentItem.setImagePath( text );
		}
	}
	
	/**
	 * Runs the second pass over the Result string with a fresh parser and a fresh items list.
	 */
	private void parseResultBody() throws XmlPullParserException, IOException {
		XmlPullParser	parser = Xml.newPullParser();
		
		items = new ArrayList<RecordingInfo>();
		parser.setInput( new StringReader(result) );
		parseDocument( parser );
		
		// An empty result leaves data.items untouched.
		if( items.size() > 0 ) {
			data.items.addAll( items );
		}		
	}
	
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

	public ConflictListData getData() {
		return data;
	}
	
	/**
	 * Same two-pass flow as parseResponse, but reads from a String, so no encoding is given to the
	 * parser.
	 */
	public boolean parseString( String body ) {
		XmlPullParser	parser;
		
		parser = Xml.newPullParser();
		try {
			parser.setInput( new StringReader(body) );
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
}
