/*
 * Request to delete a record schedule by ID. The constructor and setRecordScheduleID both reject
 * null with IllegalArgumentException, so getRecordScheduleID never returns null.
 */
package jp.co.prirolix.upnp.srs;

import jp.co.prirolix.upnp.ActionRequest;

public class DeleteRecordScheduleRequest extends ActionRequest {
	private String m_recordScheduleID = null;
	
	public DeleteRecordScheduleRequest(String actionName, String recordScheduleID) {
		super(actionName);
		
		if (recordScheduleID == null) {
			throw new IllegalArgumentException();
		}
		
		this.m_recordScheduleID = recordScheduleID;
	}
	
	public String getRecordScheduleID() {
		return m_recordScheduleID;
	}
	
	public void setRecordScheduleID(String recordScheduleID) {
		if (recordScheduleID == null) {
			throw new IllegalArgumentException();
		}
		
		this.m_recordScheduleID = recordScheduleID;
	}
}
