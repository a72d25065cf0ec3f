/*
 * Response to a volume query that holds the instance ID handled by RcsActionResponse and the
 * current volume as an int, set once with no range check.
 */
package jp.co.prirolix.upnp.rcs;

public class GetVolumeResponse extends RcsActionResponse {
	private int currentVolume;
	
	public GetVolumeResponse(String actionName, long instanceId, int currentVolume) {
		super(actionName,instanceId);
		this.currentVolume = currentVolume;
	}
	
	public int getCurrentVolume(){
		return currentVolume;
	}
}
