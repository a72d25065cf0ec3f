/*
 * Holds the object ID and the current and new tag values for an update-object-status action. The
 * constructor and every setter reject null with IllegalArgumentException, so the getters never
 * return null.
 */
package jp.co.prirolix.upnp.cds;

import jp.co.prirolix.upnp.ActionRequest;

public class XP9eUpdateObjectStatusRequest extends ActionRequest {
	private String m_objectId = null;

	private String m_currentTagValue = null;

	private String m_newTagValue = null;
	
	public XP9eUpdateObjectStatusRequest(String actionName, String objectId, String currentTagValue, String newTagValue) {
		 super(actionName);

		// One null among the three arguments is enough to fail the whole construction.
		if (objectId == null || currentTagValue == null || newTagValue == null) {
			throw new IllegalArgumentException("argument is null");
		}
		
		this.m_objectId = objectId;
		this.m_currentTagValue = currentTagValue;
		this.m_newTagValue = newTagValue;
		
	}
	
	public String getObjectId(){
		return m_objectId;
	}
	
	public String getCurrentTagValue(){
		return m_currentTagValue;
	}
	
	public String getNewTagValue(){
		return m_newTagValue;
	}
	
	/**
	 * The setters apply the constructor's null rule to one field at a time but throw without a
	 * message.
	 */
	public void setObjectId(String objectId) {
		if (objectId == null) {
			throw new IllegalArgumentException();
		}
		
		this.m_objectId = objectId;
	}
	
	public void setCurrentTagValue(String currentTagValue) {
		if (currentTagValue == null) {
			throw new IllegalArgumentException();
		}
		
		this.m_currentTagValue = currentTagValue;
	}
	
	public void setNewTagValue(String newTagValue) {
		if (newTagValue == null) {
			throw new IllegalArgumentException();
		}
		
		this.m_newTagValue = newTagValue;
	}
	

}
