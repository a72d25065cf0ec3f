/*
 * Mutable record of one recorded program as filled by RecordXmlParser: single-valued text fields,
 * two flags, a service index, and four lists that each grow by one entry per accepted res element.
 */
package browse;

import java.util.ArrayList;
import java.util.List;

public class RecordItem {

    public boolean caProgram = false;
    /**
     * Stays true unless a res profile marks the stream as plain AVC; the parser can also set it
     * back to true.
     */
    public boolean dtcp = true;
    /**
     * Taken from the item id: the hex value after svid= for NASNE devices, otherwise the decimal
     * field after the first underscore.
     */
    public int serviceIndex = 0;
    public String id = null;
    public String title = null;
    public String objectType = null;
    public String genre = null;
    public String channelName = null;
    public String channelNr = null;
    public String scheduledStartTime = null;
    public String scheduledEndTime = null;
    public String chapterInfo = null;
    public String date = null;
    public String contentId = null;
    /**
     * Parallel lists: the parser appends to resourceUrls, protocolInfos, durations and dtcpUrls
     * together, so index i in each describes the same resource; protocolInfos entries can be null
     * when no DTCP MIME type was found.
     */
    public List<String> resourceUrls = new ArrayList<String>();
    public List<String> dtcpUrls = new ArrayList<String>();
    public List<String> protocolInfos = new ArrayList<String>();
    /**
     * Entries are decimal strings built from the res duration attribute, or "0" when the res had
     * none.
     */
    public List<String> durations = new ArrayList<String>();

    public String getObjectType() {return objectType;}
    public String getChannelName() {return channelName;}
    public String getChannelNr() {return channelNr;}
    public String getChapterInfo() {return chapterInfo;}
    public String getDate() {return date;}
    /**
     * List getters return the item's own lists, so changes made by callers show up in this item.
     */
    public List<String> getDurations() {return durations;}
    public String getScheduledEndTime() {return scheduledEndTime;}
    public String getGenre() {return genre;}
	public String getId() { return id; }
	public String getContentId() { return contentId; }
	public List<String> getDtcpUrls() { return dtcpUrls; }
	public int getServiceIndex() { return serviceIndex; }
	public String getScheduledStartTime() { return scheduledStartTime; }
	public String getTitle() { return title; }
	public List<String> getProtocolInfos() { return protocolInfos; }
	public List<String> getResourceUrls() { return resourceUrls; }
	public boolean isCaProgram() { return caProgram; }
	public boolean isDtcp() { return dtcp; }

    public void setObjectType(String objectType) {this.objectType = objectType;}
    public void setCaProgram(boolean caProgram) {this.caProgram = caProgram;}
    public void setChannelName(String channelName) {this.channelName = channelName;}
    public void setChannelNr(String channelNr) {this.channelNr = channelNr;}
    public void setChapterInfo(String chapterInfo) {this.chapterInfo = chapterInfo;}
    public void setDate(String date) {this.date = date;}
	public void setDtcp(boolean dtcp) { this.dtcp = dtcp; }
	/**
	 * The add methods append without checks; null and duplicate values are kept.
	 */
	public void addDuration(String duration) { durations.add(duration);	}
	public void setScheduledEndTime(String scheduledEndTime) { this.scheduledEndTime = scheduledEndTime; }
	public void setGenre(String genre) { this.genre = genre; }
	public void setId(String id) { this.id = id; }
	public void setContentId(String contentId) { this.contentId = contentId; }
	public void addDtcpUrl(String dtcpUrl) { dtcpUrls.add(dtcpUrl); }
	public void setServiceIndex(int serviceIndex) { this.serviceIndex = serviceIndex; }
	public void setScheduledStartTime(String scheduledStartTime) { this.scheduledStartTime = scheduledStartTime; }
	public void setTitle(String title) { this.title = title; }
	public void addProtocolInfo(String protocolInfo) { this.protocolInfos.add(protocolInfo); }
	public void addResourceUrl(String resourceUrl) { this.resourceUrls.add(resourceUrl); }

}
