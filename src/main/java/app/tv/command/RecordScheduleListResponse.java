/*
 * Parses the reply to the record schedule list action into a ScheduleListResult holding counts and
 * an array of ScheduleItem entries. The outer SOAP body supplies NumberReturned, TotalMatches,
 * UpdateID and the Result text. parseItems then parses that text as its own document: it opens a
 * ScheduleItem at each item start tag, fills it from attributes and child text, and adds it to the
 * list at the item end tag. The list becomes the result array only after this second pass.
 */
package app.tv.command;

import android.util.Xml;

import dlna.metadata.DesiredMatching;
import dlna.metadata.ScheduledChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.soap.ResponseHandler;

public class RecordScheduleListResponse implements ResponseHandler {
	public static final String RESPONSE_NAME = "X_GetRecordScheduleListResponse";

	public ScheduleListResult scheduleList = null;

	public String result = null;

	/**
	 * items and currentItem are working state for the second pass; startElement and readText write
	 * item fields through currentItem without a null check, so they expect each item child tag to
	 * lie inside an item element.
	 */
	public List<ScheduleItem> items = null;
	public ScheduleItem currentItem = null;

	public static class ScheduleListResult {
		public int numberReturned = 0;
		public int totalMatches = 0;
		public int updateId = 0;
		/**
		 * Stays null when the Result held no item elements, because parseItems assigns it only for
		 * a non-empty list.
		 */
		public ScheduleItem[] items;
	}

	public static class ScheduleItem {
		public String id = null;
		public String title = null;
		public String startDateTime = null;
		public int duration = 0;
		public String conditionId = null;

		public String channelId = null;
		public int channelNumber = 0;
		public int genreId = 0;
		public int channelType = 0;
		public String channelName = null;

		public String programId = null;
		public String matchingId = null;
		public String qualityMode = null;
		public String genreText = null;
		public String conflictId = null;
		public String mediaAlertId = null;
		public String reservationCreatorId = null;
		public boolean recording = false;
		public String destinationId = null;
		public String targetFile = null;
		public String transferPath = null;
		public String overwriteMode = null;
		public String autoRemoveFlag = null;
		public String markingId = null;

		/**
		 * Returns the event id that DesiredMatching extracts from programId, but only when the
		 * matching type is SI_PROGRAMID; any other type or a missing id gives the string "0".
		 */
		public String getProgramId() {
			if ("SI_PROGRAMID".equals(matchingId) && programId != null) {
				DesiredMatching desiredMatching = new DesiredMatching();
				desiredMatching.parseMatchingId(programId);
				return desiredMatching.getEventId();
			}
			return "0";
		}

		public String getChannelId() {
			return this.channelId;
		}

		/**
		 * Reads conflictId as an integer, and 2 or above counts as recordable, so "1" gives false
		 * and "3" gives true; null or non-numeric text also gives false through the caught
		 * NumberFormatException.
		 */
		public boolean isRecordable() {
			try {
				return Integer.parseInt(conflictId) >= 2;
			} catch (NumberFormatException exception) {
				return false;
			}
		}

		/**
		 * True only when the reservationCreatorID text is exactly 1100; null or any other value
		 * gives false.
		 */
		public boolean isRecordingMode() {
			return "1100".equals(reservationCreatorId);
		}

		public boolean isEncrypted() {
			return false;
		}
	}

	public RecordScheduleListResponse() {
		scheduleList = new ScheduleListResult();
	}

	public ScheduleListResult getScheduleList() {
		return this.scheduleList;
	}

	@Override
	public boolean parseResponse(InputStream streamReader) {
		boolean result = false;
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(streamReader, "UTF-8");

			parseXml(parser);

			if (this.result != null) {
				parseItems();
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
				parseItems();
			}

			result = true;
		} catch (XmlPullParserException xmlEx) {
			xmlEx.getMessage();
		} catch (IOException ioEx) {
			ioEx.getMessage();
		}
		return result;
	}

	private void parseItems() throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// A fresh list on each call, so a second parse replaces the earlier items array instead of
		// extending it, but only when that parse finds at least one item.
		items = new ArrayList<>();
		parser.setInput(new StringReader(result));
		parseXml(parser);
		// With no items the array keeps its previous value, which is null on a new response.
		if (items.size() > 0) {
			scheduleList.items = items.toArray(new ScheduleItem[items.size()]);
		}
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
		// Creating the item here and adding it at the matching end tag assumes items do not nest;
		// an inner item would replace currentItem before the outer one is added.
		if (tag.equals("item")) {
			this.currentItem = new ScheduleItem();
			String attrValString = parser.getAttributeValue(null, "id");
			if (attrValString != null) {
				this.currentItem.id = attrValString;
			}
		} else if (tag.equals("scheduledChannelID")) {
			ScheduledChannel channel = new ScheduledChannel();
			// Channel type, genre and number come from the attributes, while readText later stores
			// the element text as channelId.
			channel.readAttributes(parser);
			if (channel.getBroadcasting() != null) {
				this.currentItem.channelType = channel.getBroadcasting().getType();
			}
			if (channel.getChannel() != null) {
				// genreId set here from the channel part is overwritten if a later genreID element
				// has a type attribute.
				this.currentItem.genreId = channel.getChannel().getType();
			}
			if (channel.getBranch() != null) {
				this.currentItem.channelNumber = channel.getBranch().getNum();
			}
		} else if (tag.equals("desiredMatchingID")) {
			// The type attribute becomes matchingId, which getProgramId compares with
			// SI_PROGRAMID; the element text becomes programId.
			String attrValString = parser.getAttributeValue(null, "type");
			if (attrValString != null) {
				this.currentItem.matchingId = attrValString;
			}
		} else if (tag.equals("genreID")) {
			String attrValString = parser.getAttributeValue(null, "type");
			if (attrValString != null) {
				this.currentItem.genreId = Integer.parseInt(attrValString);
			}
		} else if (tag.equals("portableRecordFile")) {
			String attrValString = parser.getAttributeValue(null, "target");
			if (attrValString != null) {
				this.currentItem.targetFile = attrValString;
			}
			attrValString = parser.getAttributeValue(null, "transferPath");
			if (attrValString != null) {
				this.currentItem.transferPath = attrValString;
			}
		}

	}

	private void endElement(XmlPullParser parser, String tag) {
		if (tag.equals("item")) {
			items.add(this.currentItem);
		}
	}

	private void readText(XmlPullParser parser, String tag) {
		String text = parser.getText();
		if (text != null) {
			// The three counts and Result are expected in the outer body, while the item tags
			// below assume currentItem already exists.
			if (tag.equals("NumberReturned")) {
				scheduleList.numberReturned = Integer.parseInt(text);
			} else if (tag.equals("TotalMatches")) {
				scheduleList.totalMatches = Integer.parseInt(text);
			} else if (tag.equals("UpdateID")) {
				scheduleList.updateId = Integer.parseInt(text);
			} else if (tag.equals("Result")) {
				this.result = text;
			} else if (tag.equals("title")) {
				this.currentItem.title = text;
			} else if (tag.equals("scheduledStartDateTime")) {
				this.currentItem.startDateTime = text;
			} else if (tag.equals("scheduledDuration")) {
				this.currentItem.duration = Integer.parseInt(text);
			} else if (tag.equals("scheduledConditionID")) {
				this.currentItem.conditionId = text;
			} else if (tag.equals("scheduledChannelID")) {
				this.currentItem.channelId = text;
			} else if (tag.equals("scheduledChannelName")) {
				this.currentItem.channelName = text;
			} else if (tag.equals("desiredMatchingID")) {
				this.currentItem.programId = text;
			} else if (tag.equals("desiredQualityMode")) {
				this.currentItem.qualityMode = text;
			} else if (tag.equals("genreID")) {
				this.currentItem.genreText = text;
			} else if (tag.equals("conflictID")) {
				this.currentItem.conflictId = text;
			} else if (tag.equals("mediaRemainAlertID")) {
				this.currentItem.mediaAlertId = text;
			} else if (tag.equals("reservationCreatorID")) {
				this.currentItem.reservationCreatorId = text;
			} else if (tag.equals("recordingFlag")) {
				// Only 1 marks the item as recording; any other number gives false.
				this.currentItem.recording = (Integer.parseInt(text) == 1);
			} else if (tag.equals("recordDestinationID")) {
				this.currentItem.destinationId = text;
			} else if (tag.equals("titleOverwriteMode")) {
				this.currentItem.overwriteMode = text;
			} else if (tag.equals("titleAutoRemoveFlag")) {
				this.currentItem.autoRemoveFlag = text;
			} else if (tag.equals("markingID")) {
				this.currentItem.markingId = text;
			}
		}
	}

}
