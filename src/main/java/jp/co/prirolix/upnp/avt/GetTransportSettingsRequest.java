/*
 * Request for transport settings; it carries only the action name.
 */
package jp.co.prirolix.upnp.avt;

public class GetTransportSettingsRequest extends AvtActionRequest {
	public GetTransportSettingsRequest(String actionName) {
		super(actionName);
	}
}
