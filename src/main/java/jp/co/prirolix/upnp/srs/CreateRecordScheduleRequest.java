/*
 * Request to create a record schedule that holds the SrsObject describing it; getElementsStr gives
 * that object's string form.
 */
package jp.co.prirolix.upnp.srs;

import jp.co.prirolix.dlna.SrsObject;
import jp.co.prirolix.upnp.ActionRequest;

public class CreateRecordScheduleRequest extends ActionRequest {
	private SrsObject m_elements;
	
	public CreateRecordScheduleRequest(String actionName, SrsObject elements) {
		super(actionName);
		
		this.m_elements = elements;
	}
	
	public SrsObject getElements() {
		return m_elements;
	}
	
	public String getElementsStr() {
		// Calls toString on the stored object, so an element must be present.
		return m_elements.toString();
	}
	
	/**
	 * Null is rejected here, so once setElements has been called getElementsStr has an object to
	 * format.
	 */
	public void setElements(SrsObject elements) {
		if (elements == null) {
			throw new IllegalArgumentException();
		}
		
		this.m_elements = elements;
	}
}
