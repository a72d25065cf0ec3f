/*
 * Response to a mute query that carries the instance ID passed to RcsActionResponse and a current
 * mute flag fixed at construction.
 */
package jp.co.prirolix.upnp.rcs;

public class GetMuteResponse extends RcsActionResponse {
	private boolean currentMute;
	
	public GetMuteResponse(String actionName, long instanceId ,boolean currentMute) {
		super(actionName,instanceId);
		this.currentMute = currentMute;
	}
	
	public boolean getCurrentMute(){
		return currentMute;
	}
}
