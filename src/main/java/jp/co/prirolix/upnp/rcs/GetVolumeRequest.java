/*
 * Request for reading the volume; it carries only the action name passed up to RcsActionRequest.
 */
package jp.co.prirolix.upnp.rcs;

public class GetVolumeRequest extends RcsActionRequest{
	public GetVolumeRequest(String actionName) {
		super(actionName);
	}
}
