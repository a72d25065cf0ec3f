/*
 * Request to set the mute state. The constructor routes the flag through setDesiredMute, so the
 * value can be changed after construction and read back with getDesiredMute.
 */
package jp.co.prirolix.upnp.rcs;

public class SetMuteRequest extends RcsActionRequest {
	private boolean desiredMute;
	
	public SetMuteRequest(String actionName, boolean desiredMute) {
		super(actionName);
		setDesiredMute(desiredMute);
	}
	

	public void setDesiredMute(boolean desiredMute){
		this.desiredMute = desiredMute;
	}
	
	public boolean getDesiredMute(){
		return desiredMute;
	}
}
