/*
 * Request for position information; it carries only the action name.
 */
package jp.co.prirolix.upnp.avt;

public class GetPositionInfoRequest extends AvtActionRequest {

	public GetPositionInfoRequest(String actionName) {
		super(actionName);
	}
}
