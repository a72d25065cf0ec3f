/*
 * Request to move to the next item; it carries only the action name.
 */
package jp.co.prirolix.upnp.avt;

public class NextRequest extends AvtActionRequest {
	public NextRequest(String actionName) {
		super(actionName);
	}
}
