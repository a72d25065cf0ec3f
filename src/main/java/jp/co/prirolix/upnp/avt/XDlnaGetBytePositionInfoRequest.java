/*
 * Request for byte-position information; it carries only the action name.
 */
package jp.co.prirolix.upnp.avt;

public class XDlnaGetBytePositionInfoRequest extends AvtActionRequest {

	public XDlnaGetBytePositionInfoRequest(String actionName) {
		super(actionName);
	}
}
