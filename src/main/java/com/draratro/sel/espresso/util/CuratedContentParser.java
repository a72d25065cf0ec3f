/*
 * Turns a curated-content XML stream into a list of trends items. The raw-resource entry points
 * open the resource through the context given to setContext, build a namespace-aware pull parser
 * and pass it to the streaming parse. That parse creates an item for each Item element, fills its
 * fields from known child tags and adds it to the list when the element closes. setContext must be
 * called before any resource-based parse, because mContext is otherwise null.
 */
package com.draratro.sel.espresso.util;

import android.content.Context;

import com.draratro.sel.espresso.io.Processor.tempTrendsItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CuratedContentParser
{
	private final static String LOGTAG = "CuratedContentParser";

	private Context mContext;

	/**
	 * Walks events from the parser's current position until END_DOCUMENT or a closing
	 * CuratedContents tag. Child tags seen outside an Item are ignored because currentTrendsItem
	 * is null there, and unknown tags inside one are skipped.
	 */
	public List<tempTrendsItem> parse(XmlPullParser parser, String contentHandlerOverride)
			throws XmlPullParserException, IOException {
		List<tempTrendsItem> items = new ArrayList<tempTrendsItem>();
		int eventType = parser.getEventType();
		tempTrendsItem currentTrendsItem = null;
		boolean done = false;

		while (eventType != XmlPullParser.END_DOCUMENT && !done){
			String name = null;
			switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("Item")){
						currentTrendsItem = new tempTrendsItem();
					} else if (currentTrendsItem != null){
						if (name.equalsIgnoreCase("GnId")){
							currentTrendsItem.trends_asset_id = parser.nextText();
						} else if (name.equalsIgnoreCase("Title")){
							currentTrendsItem.trends_asset_title = parser.nextText();
						} else if (name.equalsIgnoreCase("Description")){
							currentTrendsItem.trends_description = parser.nextText();
						}else if (name.equalsIgnoreCase("ImageUrl")){
							currentTrendsItem.trends_preferred_img_uri = parser.nextText();
						} else if (name.equalsIgnoreCase("Type")){
							currentTrendsItem.trends_content_handler = parser.nextText();
						} else if (name.equalsIgnoreCase("EndTime")){
							// Times are read as UTC in the form yyyy-MM-dd'T'HH:mm:ss'Z'; an empty
							// or unparsable value becomes 0.
							currentTrendsItem.trends_endtime = parseTime(parser.nextText());
						} else if (name.equalsIgnoreCase("ChannelNo")){
							currentTrendsItem.trends_asset_uri = parser.nextText();
						} else if (name.equalsIgnoreCase("StartTime")){
							currentTrendsItem.trends_starttime = parseTime(parser.nextText());
						} else if (name.equalsIgnoreCase("Provider")){
							currentTrendsItem.trends_asset_provider = parser.nextText();
						} else if (name.equalsIgnoreCase("Category")){
							currentTrendsItem.trends_group = parser.nextText();
						}else if (name.equalsIgnoreCase("ReleaseDate")){
							currentTrendsItem.trends_release_date = parser.nextText();
						}else if (name.equalsIgnoreCase("Rating")){
							// Rating text is scaled down by ten, so "85" becomes "8.5";
							// non-numeric text throws NumberFormatException out of parse.
							currentTrendsItem.trends_asset_ranking = Float.toString(Float.parseFloat(parser.nextText()) / 10);
						}else if (name.equalsIgnoreCase("NiceCnt")){
							currentTrendsItem.trends_vod_detail_json.trends_nice_count = parser.nextText();
						}else if (name.equalsIgnoreCase("ChannelName")){
							currentTrendsItem.trends_channel_name = parser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("Item") && currentTrendsItem != null){
						// An item with no rating gets "1", so the ranking is never empty in the
						// result.
						if (StringUtils.isEmpty(currentTrendsItem.trends_asset_ranking)) {
							currentTrendsItem.trends_asset_ranking = "1";
						}

						// When given, the override replaces whatever Type value the item carried.
						if (contentHandlerOverride != null) {
							currentTrendsItem.trends_content_handler = contentHandlerOverride;
						}

						items.add(currentTrendsItem);
						currentTrendsItem = null;
					} else if (name.equalsIgnoreCase("CuratedContents")){
						done = true;
					}
					break;
			}
			// nextText leaves the parser on the child's end tag, so this advance moves past it
			// without handling it as a separate event.
			eventType = parser.next();
		}
		return items;
	}

	public List<tempTrendsItem> parse(int resource, String contentHandlerOverride) throws XmlPullParserException, IOException
	{
		 return parseRes(resource, contentHandlerOverride);
	}

	public List<tempTrendsItem> parse(int resource) throws XmlPullParserException, IOException
	{
		 return parseRes(resource, null);
	}

	private long parseTime(String time) {
		return DateUtils.toEpochTime(time, DateUtils.DATEFORMAT_UTC_YMD_HMSZ, TimeZone.getTimeZone("UTC"));
	}

    public List<tempTrendsItem> parseRes(int resource, String contentHandlerOverride) throws XmlPullParserException, IOException {

			// The stream is closed in the finally block even when parsing throws.
			InputStream in = mContext.getResources().openRawResource(resource);
			try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, "UTF_8");
			return parse(parser, contentHandlerOverride);
			} finally {
				in.close();
			}
    }

    public void setContext(Context context) {
    	mContext = context;
    }
}
