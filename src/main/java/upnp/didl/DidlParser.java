/*
 * Reads one DIDL-Lite item from an XML string with a pull parser, filling a DidlItem and its list
 * of ItemResource objects. Each start tag is matched by local name, and most also by namespace
 * URI. The parser then steps to the next event and uses it only if it is text and an item has
 * already been started. Parsing stops at the first closing item tag. On a parse or I/O error the
 * partly filled item is returned, and null is returned when no item tag is seen.
 */
package upnp.didl;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DidlParser
{
	public static DidlItem parseItem(String xml)
	{
		StringReader reader = new StringReader(xml);
		XmlPullParser parser = Xml.newPullParser();
		// Stays null until an item start tag is read; text of recognised tags before that is
		// dropped because each branch checks item != null.
		DidlItem item = null;
		try
		{
			parser.setInput(reader);
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT )
			{
				if ( eventType == XmlPullParser.START_TAG )
				{
					String tagName = parser.getName();
					String namespace = parser.getNamespace();
					// The item tag is matched by local name in any namespace; its unqualified id
					// attribute may be absent, leaving id null.
					if ( ITEM.equals(tagName) )
					{
						item = new DidlItem();
						item.setId(parser.getAttributeValue(null, ID));
					}
					else if ( DC_NAMESPACE.equals(namespace) && TITLE.equals(tagName) )
					{
						// Consuming the next event here means an element with no text, whose next
						// event is its END_TAG, leaves the field unset. The consumed event is not
						// examined again, because the loop calls next() at its end.
						eventType = parser.next();
						if ( eventType == XmlPullParser.TEXT && item != null )
							item.setTitle(parser.getText());
					}
					else if ( RES.equals(tagName) )
					{
						// All attributes are read before next(), because XmlPullParser reports
						// attributes only while positioned on the START_TAG.
						ItemResource resource = new ItemResource();
						String protocolInfo = parser.getAttributeValue(null, PROTOCOL_INFO);
						String durationStr = parser.getAttributeValue(null, DURATION);
						String bitrateStr = parser.getAttributeValue(null, BITRATE);
						// cleartextSize is looked up in the DLNA namespace and mp4MoovStartOffset
						// in the Sony namespace, while the other three attributes are unqualified.
						String sizeStr = parser.getAttributeValue(DLNA_NAMESPACE, CLEARTEXT_SIZE);
						String moov = parser.getAttributeValue(SONY_NAMESPACE, MP4_MOOV_START_OFFSET);
						eventType = parser.next();
						// A res element without text is dropped entirely, so every stored resource
						// has a URI. An empty bitrate or size attribute leaves the resource
						// defaults in place: a null bitrate and a size of -1.
						if ( eventType == XmlPullParser.TEXT && item != null )
						{
							resource.setUri(parser.getText());
							// A ProtocolInfo2 is built even from a missing attribute, so stored
							// resources never return null from getProtocolInfo, though its fields
							// stay null in that case.
							resource.setProtocolInfo(protocolInfo);
							resource.setDurationText(durationStr);
							if ( ! TextUtils.isEmpty(bitrateStr) )
								resource.setBitrate(bitrateStr);
							if ( ! TextUtils.isEmpty(sizeStr) )
								resource.setSize(sizeStr);
							if ( ! TextUtils.isEmpty(sizeStr) )
								resource.setSize(sizeStr);
							resource.setMoovStartOffset(moov);
							item.getResources().add(resource);
						}
					}
					else if ( ARIB_NAMESPACE.equals(namespace) && LONG_DESCRIPTION.equals(tagName))
					{
						eventType = parser.next();
						if ( eventType == XmlPullParser.TEXT && item != null )
							item.getLongDescriptions().add(parser.getText());
					}
					else if ( ARIB_NAMESPACE.equals(namespace) && OBJECT_TYPE.equals(tagName))
					{
						// objectType is accepted from either the ARIB or the IPTVF namespace; if
						// both appear, the later one overwrites the earlier.
						eventType = parser.next();
						if ( eventType == XmlPullParser.TEXT && item != null )
							item.setObjectType(parser.getText());
					}
					else if ( IPTVF_NAMESPACE.equals(namespace) && OBJECT_TYPE.equals(tagName))
					{
						eventType = parser.next();
						if ( eventType == XmlPullParser.TEXT && item != null )
							item.setObjectType(parser.getText());
					}
					else if ( SONY_NAMESPACE.equals(namespace) && COG_COUNT.equals(tagName))
					{
						eventType = parser.next();
						if ( eventType == XmlPullParser.TEXT && item != null )
							item.setCogCount(parser.getText());
					}
					else if ( SONY_NAMESPACE.equals(namespace) && CHAPTER_INFO.equals(tagName))
					{
						eventType = parser.next();
						if ( eventType == XmlPullParser.TEXT && item != null )
							item.setChapterInfo(parser.getText());
					}
					else if ( DC_NAMESPACE.equals(namespace) && DESCRIPTION.equals(tagName))
					{
						eventType = parser.next();
						if ( eventType == XmlPullParser.TEXT && item != null )
							item.setDescription(parser.getText());
					}
					else if ( UPNP_NAMESPACE.equals(namespace) && CHANNEL_NAME.equals(tagName))
					{
						eventType = parser.next();
						if ( eventType == XmlPullParser.TEXT && item != null )
							item.setChannelName(parser.getText());
					}
					else if ( UPNP_NAMESPACE.equals(namespace) && CHANNEL_NR.equals(tagName))
					{
						// The channel number arrives as text and is converted by setChannelNr,
						// which stores -1 for text that is not an integer.
						eventType = parser.next();
						if ( eventType == XmlPullParser.TEXT && item != null )
							item.setChannelNr(parser.getText());
					}
					else if ( UPNP_NAMESPACE.equals(namespace) && SCHEDULED_END_TIME.equals(tagName))
					{
						eventType = parser.next();
						if ( eventType == XmlPullParser.TEXT && item != null )
							item.setScheduledEndTime(parser.getText());
					}
					else if ( UPNP_NAMESPACE.equals(namespace) && SCHEDULED_START_TIME.equals(tagName))
					{
						eventType = parser.next();
						if ( eventType == XmlPullParser.TEXT && item != null )
							item.setScheduledStartTime(parser.getText());
					}
				}
				else if ( eventType == XmlPullParser.END_TAG )
				{
					// Returning at the first closing item tag ignores any items that follow in the
					// same document.
					if ( ITEM.equals(parser.getName()) )
						return item;
				}
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException | IOException e)
		{
			// 解析途中で失敗した場合はそこまでの内容を返す
			return item;
		}
		// Reached only when the document ends without a closing item tag: the result is null if no
		// item tag was seen, otherwise the partly filled item.
		return item;
	}

	public static final String BASE_TAG = "b";
	/**
	 * Namespace URIs compared with getNamespace() in the tag branches of parseItem.
	 */
	public static final String ARIB_NAMESPACE = "urn:schemas-arib-or-jp:elements-1-0/";
	public static final String SONY_NAMESPACE = "urn:schemas-sony-com:av";
	public static final String DC_NAMESPACE = "http://purl.org/dc/elements/1.1/";
	public static final String UPNP_NAMESPACE = "urn:schemas-upnp-org:metadata-1-0/upnp/";
	public static final String DLNA_NAMESPACE = "urn:schemas-dlna-org:metadata-1-0/";
	public static final String IPTVF_NAMESPACE = "urn:schemas-iptvf-or-jp:elements-1-0/";

	/**
	 * Local names of the elements and attributes matched in parseItem.
	 */
	public static final String ITEM = "item";
	public static final String ID = "id";

	public static final String TITLE = "title";

	public static final String RES = "res";
	public static final String PROTOCOL_INFO = "protocolInfo";
	public static final String DURATION = "duration";
	public static final String BITRATE = "bitrate";
	public static final String CLEARTEXT_SIZE = "cleartextSize";
	public static final String MP4_MOOV_START_OFFSET = "mp4MoovStartOffset";

	public static final String LONG_DESCRIPTION = "longDescription";

	public static final String OBJECT_TYPE = "objectType";

	public static final String COG_COUNT = "COGCount";

	public static final String CHAPTER_INFO = "chapterInfo";

	public static final String DESCRIPTION = "description";

	public static final String CHANNEL_NAME = "channelName";

	public static final String CHANNEL_NR = "channelNr";

	public static final String SCHEDULED_START_TIME = "scheduledStartTime";
	public static final String SCHEDULED_END_TIME = "scheduledEndTime";
}
