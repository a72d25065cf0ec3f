/*
 * Holds the play mode and recording-quality mode strings of one transport instance exactly as
 * given, with no validation.
 */
package jp.co.prirolix.upnp.avt;

public class GetTransportSettingsResponse extends AvtActionResponse {
	private String playMode;
	private String recQualityMode;
	
	public GetTransportSettingsResponse(String actionName, long instanceID, String playMode, String recQualityMode) {
		super(actionName, instanceID);
		this.playMode = playMode;
		this.recQualityMode = recQualityMode;
	}
	
	public String getPlayMode() {
		return playMode;
	}
	
	public String getRecQualityMode() {
		return recQualityMode;
	}
}
