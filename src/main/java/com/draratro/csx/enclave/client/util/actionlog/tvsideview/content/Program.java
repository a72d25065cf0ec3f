/*
 * Holds program content info as a mutable bean that implements ITvsProgramCdnContentInfo. It
 * covers broadcast and service identity, the program name, a start time with a timezone offset,
 * and the ad URL, link URL and file format. Every field starts as null, so anything left unset
 * reads back as null.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.ITvsProgramCdnContentInfo;

public class Program implements ITvsProgramCdnContentInfo {

	private Type type = null;

	private String broadcastType = null;
	/**
	 * The service ID is a nullable Integer, so a missing ID stays null rather than becoming zero.
	 */
	private Integer serviceId = null;
	private String programName = null;
	private String srvName = null;
	/**
	 * The start time is a plain string with no parsing. Its timezone offset is stored separately
	 * as a nullable Integer.
	 */
	private String startTime = null;
	private Integer timezoneOffset = null;

	/**
	 * The URL and file format strings are stored as given, with no check on their form.
	 */
	private String adUrl = null;
	private String linkUrl = null;
	private String fileFormat = null;

	public Type getType() { return type;}
	public void setType(Type type) { this.type = type;}
	@Override public String getBroadcastType() { return broadcastType; }
	@Override public void setBroadcastType(String broadcastType) { this.broadcastType = broadcastType; }
	@Override public Integer getServiceId() { return serviceId; }
	@Override public void setServiceId(Integer serviceId) { this.serviceId = serviceId; }
	@Override public String getProgramName() { return programName; }
	@Override public void setProgramName(String programName) { this.programName = programName; }
	@Override public String getSrvName() { return srvName; }
	@Override public void setSrvName(String srvName) { this.srvName = srvName; }
	@Override public String getStartTime() { return startTime; }
	@Override public void setStartTime(String startTime) { this.startTime = startTime; }
	@Override public Integer getTimezoneOffset() { return timezoneOffset; }
	@Override public void setTimezoneOffset(Integer timzeZoneOffset) { this.timezoneOffset = timzeZoneOffset; }
	@Override public String getAdUrl() { return adUrl; }
	@Override public void setAdUrl(String adUrl) { this.adUrl = adUrl; }
	@Override public String getLinkUrl() { return linkUrl; }
	@Override public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
	@Override public String getFileFormat() { return fileFormat; }
	@Override public void setFileFormat(String fileFormat) { this.fileFormat = fileFormat; }
}
