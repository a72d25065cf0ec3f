/*
 * Request to stop; it carries only the action name.
 */
package jp.co.prirolix.upnp.avt;

public class StopRequest extends AvtActionRequest {
	public StopRequest(String actionName) {
		super(actionName);
	}
}
