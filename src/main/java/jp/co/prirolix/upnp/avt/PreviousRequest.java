/*
 * Request to move to the previous item; it carries only the action name.
 */
package jp.co.prirolix.upnp.avt;

public class PreviousRequest extends AvtActionRequest {
	public PreviousRequest(String actionName) {
		super(actionName);
	}
}
