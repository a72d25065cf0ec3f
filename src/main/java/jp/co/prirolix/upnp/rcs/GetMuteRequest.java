/*
 * Request for reading the mute state; it adds nothing to RcsActionRequest beyond the action name.
 */
package jp.co.prirolix.upnp.rcs;

public class GetMuteRequest extends RcsActionRequest {
	public GetMuteRequest(String actionName) {
		super(actionName);
	}
}
