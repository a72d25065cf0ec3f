/*
 * Holds the result of a create-object action: the new object ID and the resulting content object,
 * stored unchecked.
 */
package jp.co.prirolix.upnp.cds;

import jp.co.prirolix.dlna.ContentObject;
import jp.co.prirolix.upnp.ActionResponse;

public class CreateObjectResponse extends ActionResponse {
	/** CreateObject */
	private String m_objectId = null;
	private ContentObject m_result = null;

	public CreateObjectResponse(String actionName, String m_objectId,
			ContentObject result) {
		super(actionName);
		this.m_objectId = m_objectId;
		this.m_result = result;
	}

	public String getObjectId() {
		return m_objectId;
	}

	public ContentObject getResult() {
		return m_result;
	}
}
