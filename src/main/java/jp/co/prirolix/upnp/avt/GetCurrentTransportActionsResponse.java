/*
 * Holds the actions string for one transport instance exactly as given, without parsing it, while
 * the instance ID goes to the base response class.
 */
package jp.co.prirolix.upnp.avt;

public class GetCurrentTransportActionsResponse extends AvtActionResponse {
	
	private String actions;

	public GetCurrentTransportActionsResponse(String actionName, long instanceID, String actions) {
		super(actionName, instanceID);
		this.actions = actions;
	}
	
	public String getActions() {
		return actions;
	}
}
