/*
 * Holds content info as a mutable bean that implements ITvsAxelSpringerContentInfo. It keeps a
 * service name, whether the item is a trailer, and three availability flags, for trailer, rating
 * and related content. Every field starts as null, so unset values read back as null.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.ITvsAxelSpringerContentInfo;

public class AxelSpringer implements ITvsAxelSpringerContentInfo {

	private String srvName = null;
	
	private IsTrailer isTrailer = null;	
	private AvailableFlag trailerAvailableFlag = null;
	private AvailableFlag ratingAvailableFlag = null;
	private AvailableFlag relatedAvailableFlag = null;
	
	@Override public String getSrvName() { return srvName; }
	@Override public void setSrvName(String srvName) { this.srvName = srvName; }
	public IsTrailer getIsTrailer() { return isTrailer; }
	public void setIsTrailer(IsTrailer isTrailer) { this.isTrailer = isTrailer; }
	public AvailableFlag getTrailerAvailableFlag() { return trailerAvailableFlag; }
	public void setTrailerAvailableFlag(AvailableFlag trailerAvailableFlag) { this.trailerAvailableFlag = trailerAvailableFlag; }
	public AvailableFlag getRatingAvailableFlag() { return ratingAvailableFlag; }
	public void setRatingAvailableFlag(AvailableFlag ratingAvailableFlag) { this.ratingAvailableFlag = ratingAvailableFlag; }
	public AvailableFlag getRelatedAvailableFlag() { return relatedAvailableFlag; }
	public void setRelatedAvailableFlag(AvailableFlag relatedAvailableFlag) { this.relatedAvailableFlag = relatedAvailableFlag; }
}
