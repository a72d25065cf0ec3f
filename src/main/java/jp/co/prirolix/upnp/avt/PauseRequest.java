/*
 * Request to pause; it carries only the action name.
 */
package jp.co.prirolix.upnp.avt;

public class PauseRequest extends AvtActionRequest {

	public PauseRequest(String actionName) {
		super(actionName);
	}
}
