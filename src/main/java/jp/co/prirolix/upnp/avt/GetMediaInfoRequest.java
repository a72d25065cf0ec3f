/*
 * Request for media information; it carries only the action name.
 */
package jp.co.prirolix.upnp.avt;

public class GetMediaInfoRequest extends AvtActionRequest {

	public GetMediaInfoRequest(String actionName) {
		super(actionName);
	}
}
