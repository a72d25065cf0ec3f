/*
 * Turns a browse XML response into RecordItem entries. parseRecordItems walks the pull-parser
 * events once: start tags of known elements copy their text or attributes into the item, each res
 * element with an HTTP GET protocolInfo adds one entry to each of the item's four resource lists,
 * and the close of each item element appends the item to records. parseDurationSeconds converts
 * the HH:MM:SS part of a res duration to seconds. Only XML read errors give -1; bad numbers or
 * short strings throw out of the call.
 */
package browse;

import android.util.Xml;

import com.draratro.tvsideview.common.devicerecord.DeviceType;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordXmlParser {
    public static final String TAG = "b";

    // tags & attributes
    public static final String ITEM_ELEMENT = "item";
    public static final String TITLE_ELEMENT = "title";
    public static final String OBJECT_TYPE_ELEMENT = "objectType";
    public static final String GENRE_ELEMENT = "genre";
    public static final String CHANNEL_NAME_ELEMENT = "channelName";
    public static final String CHANNEL_NR_ELEMENT = "channelNr";
    public static final String SCHEDULED_START_TIME_ELEMENT = "scheduledStartTime";
    public static final String SCHEDULED_END_TIME_ELEMENT = "scheduledEndTime";
    public static final String CA_PROGRAM_INFO_ELEMENT = "caProgramInfo";
    public static final String RES_ELEMENT = "res";
    public static final String CHAPTER_INFO_ELEMENT = "chapterInfo";
    public static final String DATE_ELEMENT = "date";
    public static final String ID_ATTRIBUTE = "id";
    public static final String PROTOCOL_INFO_ATTRIBUTE = "protocolInfo";
    public static final String DURATION_ATTRIBUTE = "duration";
    // other vars
    public static final String HTTP_GET_APPLICATION_PREFIX = "http-get:*:application";
    public static final String HTTP_GET_VIDEO_PREFIX = "http-get:*:video";
    public static final String DTCP1_MIME = "application/x-dtcp1";
    public static final String DTCP1_NONSECURE_MIME = "application/x-dtcp1-nonsecure";
    
    /**
     * Profile names looked up after PN_PARAM= in protocolInfo to decide the item's dtcp flag.
     */
    public static final String AVC_PROFILE="AVC_TS_BP_720p_30_AAC_T";
    public static final String DTCP_AVC_PROFILE="DTCP_AVC_TS_BP_720p_30_AAC_T";
    public static final String PN_PARAM="SONY.COM_PN";

    /**
     * Parses the given XML and fills the metadata in the given {@link RecordItem},
     * which is added to records at the end of each item element.
     * 
     * @return 0 on success, -1 if the XML could not be read
     */
    public static int parseRecordItems(RecordItem cumulative_metadata, String inputXml, List<RecordItem> records, DeviceType deviceType) {
        XmlPullParser xmlPullParser = null;
        int eventType = 0;
        StringReader stringReader = null;

        String tagName = null;

        RecordItem metadataItem = null;
        metadataItem = cumulative_metadata;

        stringReader = new StringReader(inputXml);

        xmlPullParser = Xml.newPullParser();

        try {
            xmlPullParser.setInput(stringReader);
            // The first next() moves past START_DOCUMENT, so the loop begins at the root element.
            eventType = xmlPullParser.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:

                    tagName = xmlPullParser.getName();
                    // The item is not cleared here, so any field a later item omits keeps the
                    // value set by an earlier element.
                    if (tagName.equals(ITEM_ELEMENT)) {

                        // Item id
                        String itemId = xmlPullParser.getAttributeValue(null,
                                ID_ATTRIBUTE);
                        // An item without an id keeps whatever id and service index metadataItem
                        // already holds.
                        if (itemId != null){
                        	// For NASNE ids the text after svid= is parsed as hex, so an id ending
                        	// in svid=1A gives service index 26; an id without svid= leaves the
                        	// item unchanged, and extra text after the hex digits throws
                        	// NumberFormatException.
                        	if (deviceType==DeviceType.NASNE) {
                        		// the service index is the hex value after "svid="
                        		final String[] parts=itemId.split("svid=");
                        		if (parts.length>=2) {
                        			final String svid=parts[1];
                        			metadataItem.setId(itemId);
                                	metadataItem.setServiceIndex(Integer.parseInt(parts[1],16));
                        		}
                        	} else {
                                // Other devices need an underscore followed by a decimal field:
                                // abc_12_x gives service index 12, while an id with no underscore
                                // throws ArrayIndexOutOfBoundsException.
                                metadataItem.setId(itemId);
                                metadataItem.setServiceIndex(Integer.parseInt(itemId.split("_")[1]));
                                metadataItem.setContentId(itemId);
                                metadataItem.setContentId(itemId);
                        	}
                        }
                    } else if (tagName.equals(TITLE_ELEMENT)) {
                        // Text elements read only the very next event; an empty element yields
                        // END_TAG and leaves the field as it was. The event read here is then
                        // skipped by the next() at the end of the loop, which does no harm because
                        // only item end tags are handled.
                        eventType = xmlPullParser.next();

                        if (eventType == XmlPullParser.TEXT) {
                            String titleStr = xmlPullParser.getText();
                            if (titleStr != null)
                                metadataItem.setTitle(titleStr);
                        }
                    } else if (tagName.equals(OBJECT_TYPE_ELEMENT)) {
                        eventType = xmlPullParser.next();

                        if (eventType == XmlPullParser.TEXT) {
                            String objectTypeStr = xmlPullParser.getText();
                            if (objectTypeStr != null)
                                metadataItem.setObjectType(objectTypeStr);
                        }
                    } else if (tagName.equals(GENRE_ELEMENT)) {
                        eventType = xmlPullParser.next();

                        if (eventType == XmlPullParser.TEXT) {
                            String genreStr = xmlPullParser.getText();
                            if (genreStr != null)
                                metadataItem.setGenre(genreStr);
                        }
                    } else if (tagName.equals(CHANNEL_NAME_ELEMENT)) {
                        eventType = xmlPullParser.next();

                        if (eventType == XmlPullParser.TEXT) {
                            String channelNameStr = xmlPullParser.getText();
                            if (channelNameStr != null)
                                metadataItem.setChannelName(channelNameStr);
                        }
                    } else if (tagName.equals(CHANNEL_NR_ELEMENT)) {
                        eventType = xmlPullParser.next();

                        if (eventType == XmlPullParser.TEXT) {
                            String channelNrStr = xmlPullParser.getText();
                            if (channelNrStr != null)
                                metadataItem.setChannelNr(channelNrStr);
                        }
                    } else if (tagName.equals(SCHEDULED_START_TIME_ELEMENT)) {
                        eventType = xmlPullParser.next();

                        if (eventType == XmlPullParser.TEXT) {
                            String scheduledStartTimeStr = xmlPullParser
                                    .getText();
                            if (scheduledStartTimeStr != null)
                                metadataItem
                                        .setScheduledStartTime(scheduledStartTimeStr);
                        }
                    } else if (tagName.equals(SCHEDULED_END_TIME_ELEMENT)) {
                        eventType = xmlPullParser.next();

                        if (eventType == XmlPullParser.TEXT) {
                            String scheduledEndTimeStr = xmlPullParser.getText();
                            if (scheduledEndTimeStr != null)
                                metadataItem
                                        .setScheduledEndTime(scheduledEndTimeStr);
                        }
                    } else if (tagName.equals(CA_PROGRAM_INFO_ELEMENT)) {
                        eventType = xmlPullParser.next();

                        if (eventType == XmlPullParser.TEXT) {
                            String caProgramInfoStr = xmlPullParser.getText();
                            // Any integer other than 0, including negatives, marks the program as
                            // CA; non-numeric text throws NumberFormatException.
                            if (caProgramInfoStr != null)
                                if (Integer.parseInt(caProgramInfoStr) == 0)
                                    metadataItem.setCaProgram(false);
                                else
                                    metadataItem.setCaProgram(true);
                        }

                    } else if (tagName.equals(RES_ELEMENT)) {
                        // Both attributes must be read before nextText below, which moves the
                        // parser off this start tag. A res without protocolInfo throws
                        // NullPointerException at the startsWith check.
                        String protocolInfo = xmlPullParser
                                .getAttributeValue(null, PROTOCOL_INFO_ATTRIBUTE);
                        String duration = xmlPullParser.getAttributeValue(null,
                                DURATION_ATTRIBUTE);
                        if (protocolInfo.startsWith(HTTP_GET_APPLICATION_PREFIX)
                                || protocolInfo
                                        .startsWith(HTTP_GET_VIDEO_PREFIX)) {

                            // The profile is everything after PN_PARAM=; one beginning with
                            // AVC_PROFILE sets dtcp false and one beginning with DTCP_AVC_PROFILE
                            // sets it true. DTCP_AVC_PROFILE does not begin with AVC_PROFILE, so
                            // the check order does not matter, and no PN_PARAM or an unknown
                            // profile leaves dtcp as it was.
                            final int n=protocolInfo.indexOf(PN_PARAM+"=");
                            if (n!=-1) {
                            	final String profile=protocolInfo.substring(n+PN_PARAM.length()+1);
								if (profile.startsWith(AVC_PROFILE)) {
									metadataItem.setDtcp(false);
								} else if (profile.startsWith(DTCP_AVC_PROFILE)) {
									metadataItem.setDtcp(true);
								}
                            }
                            // nextText returns the URL text and leaves the parser on the res end
                            // tag, which the loop's next() then steps over.
                            metadataItem.addResourceUrl(xmlPullParser.nextText());
                            // 11 is the length of http-get:*:, so temp starts at the MIME type;
                            // for http-get:*:application/x-dtcp1;... temp begins with DTCP1_MIME.
                            int k = protocolInfo.indexOf("http-get:*:");
                            String mime = null;
                            if (k != -1) {
                                String temp = protocolInfo
                                        .substring(k + 11);
                                // the longer mime type shares the shorter one's prefix
                                if (temp.startsWith(DTCP1_NONSECURE_MIME)) {
                                    mime = DTCP1_NONSECURE_MIME;
                                } else if (temp
                                        .startsWith(DTCP1_MIME)) {
                                    mime = DTCP1_MIME;
                                }
                            }
                            // A null mime is still added so protocolInfos stays index-aligned with
                            // resourceUrls.
                            metadataItem.addProtocolInfo(mime);
                            String durationMillisec = null;
                            // The duration must start with a two-digit HH:MM:SS; a shorter string
                            // throws StringIndexOutOfBoundsException and a single-digit hour fails
                            // in parseDurationSeconds. For 01:02:03.500 the seconds are 3723, the
                            // length exceeds 9, and the text after the dot is appended to give
                            // 3723500; 01:02:03 gives 3723 * 1000 = 3723000.
                            if (duration != null) {
                                int milliseconds = parseDurationSeconds(duration
                                        .substring(0, 8));
                                if (duration.length() > 9) {
                                    // keep the exact milliseconds from service
                                    // if possible
                                    durationMillisec = Integer
                                            .toString(milliseconds)
                                            + duration.substring(9);
                                } else {
                                    // no milliseconds from service
                                    durationMillisec = Integer
                                            .toString(milliseconds * 1000);
                                }
                            } else {
                                // no duration from service
                                durationMillisec = "0";
                            }
                            metadataItem.addDuration(durationMillisec);
                            
                            
                            // Rewrites protocolInfo, not the URL: in
                            // DTCP1PORT=8999;DTCP1RAPORT=5000 the first match is replaced, so the
                            // result reads DTCP1PORT=5000. Strings without that sequence are
                            // stored unchanged.
                            Pattern p = Pattern.compile("DTCP1PORT=[0-9]+;DTCP1RAPORT");
                            Matcher m = p.matcher(protocolInfo);
                            String dtcpUrl = m.replaceFirst("DTCP1PORT");
                            
                            // Appended even when nothing was rewritten, keeping dtcpUrls aligned
                            // with the other three lists.
                            metadataItem.addDtcpUrl(dtcpUrl);
                        }
                    } else if (tagName.equals(CHAPTER_INFO_ELEMENT)) {
                        eventType = xmlPullParser.next();

                        if (eventType == XmlPullParser.TEXT) {
                            String chapterInfoStr = xmlPullParser.getText();
                            if (chapterInfoStr != null)
                                metadataItem.setChapterInfo(chapterInfoStr);
                        }
                    } else if (tagName.equals(DATE_ELEMENT)) {
                        eventType = xmlPullParser.next();

                        if (eventType == XmlPullParser.TEXT) {
                            String dateStr = xmlPullParser.getText();
                            if (dateStr != null)
                                metadataItem.setDate(dateStr);
                        }
                    }

                    break;

                case XmlPullParser.END_TAG:

                    tagName = xmlPullParser.getName();
                    // Only the item close appends to records; other end tags are ignored.
                    if (tagName.equals(ITEM_ELEMENT)) {
                        records.add(metadataItem);
                    }

                    break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            return -1;
        } catch (IOException e) {
            return -1;
        }

        return 0;
    }

    /**
     * Expects exactly HH:MM:SS with two digits each; m.group() throws IllegalStateException when
     * the string does not match. 01:02:03 gives 3600 + 120 + 3 = 3723.
     */
    public static int parseDurationSeconds(String s) {
        Pattern p = Pattern.compile("[0-9]{2}:[0-9]{2}:[0-9]{2}");
        Matcher m = p.matcher(s);
        m.matches();
        String[] s_ = m.group().split(":");
        int duration = Integer.parseInt(s_[0]) * 3600;
        duration += Integer.parseInt(s_[1]) * 60;
        duration += Integer.parseInt(s_[2]);
        return duration;
    }
}
