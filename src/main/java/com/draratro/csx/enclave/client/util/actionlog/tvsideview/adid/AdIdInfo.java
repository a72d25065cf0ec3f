/*
 * Holds an advertising ID and whether ad tracking is limited for it; AdIdManager fills it from
 * Google Play services.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.adid;

public class AdIdInfo {

	/**
	 * Starts as the string "default" unless a constructor or setter replaces it; a null is also
	 * accepted.
	 */
	private String adId = "default";
	/**
	 * Null means the opt-out state is unknown.
	 */
	private Boolean optOuted = null;

	public AdIdInfo() {
		super();
	}
	public AdIdInfo(Boolean optOuted) {
		this.optOuted = optOuted;
	}
	public AdIdInfo(String adId) {
		this.adId = adId;
	}
	public AdIdInfo(String adId, Boolean optOuted) {
		this.adId = adId;
		this.optOuted = optOuted;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public void setOptOuted(Boolean optOuted) {
		this.optOuted = optOuted;
	}
	public String getAdId() {
		return adId;
	}
	public Boolean optOuted() {
		return optOuted;
	}
}
