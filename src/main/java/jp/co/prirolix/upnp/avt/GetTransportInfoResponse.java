/*
 * Carries a transport-info result for one instance. Only the state is typed as a TransportState.
 * The status and speed stay as the raw strings passed in, and nothing is validated.
 */
package jp.co.prirolix.upnp.avt;

public class GetTransportInfoResponse extends AvtActionResponse {
	/**
	 * Holds a TransportState constant or null, exactly as the caller supplied it.
	 */
	private TransportState currentTransportState;
	private String currentTransportStatus;
	private String currentSpeed;
	
	public GetTransportInfoResponse(String actionName, long instanceID, TransportState currentTransportState, String currentTransportStatus, String currentSpeed) {
		super(actionName, instanceID);
		this.currentTransportState = currentTransportState;
		this.currentTransportStatus = currentTransportStatus;
		this.currentSpeed = currentSpeed;
	}
	
	public TransportState getCurrentTransportState() {
		return currentTransportState;
	}
	
	public String getCurrentTransportStatus() {
		return currentTransportStatus;
	}
	
	public String getCurrentSpeed() {
		return currentSpeed;
	}
}
