/*
 * Create-object request whose target container ID is derived from the parent ID of the element.
 * Both the constructor and setElements run the same checks, so the two fields always change
 * together.
 */
package jp.co.prirolix.upnp.cds;

import jp.co.prirolix.dlna.ContentObject;
import jp.co.prirolix.upnp.ActionRequest;

public class CreateObjectRequest extends ActionRequest {
	/** CreateObject */
	private String m_containerId = null;
	private ContentObject m_elements = null;

	public CreateObjectRequest(String actionName, ContentObject elements) {
		super(actionName);
		this.setElements(elements);
	}

	public String getContainerId() {
		return m_containerId;
	}

	public ContentObject getElements() {
		return m_elements;
	}

	public void setElements(ContentObject elements) {
		// Both checks run before either field is written. A null element, or one with a null
		// parent ID, throws and leaves the earlier container and elements untouched.
		if (elements == null)
			throw new IllegalArgumentException("elements is null");

		// the container to create in is the element's parent
		String tmpElements = elements.getParentId();
		if (tmpElements == null) {
			throw new IllegalArgumentException("@parentId is null");
		}
		else {
			m_containerId = tmpElements;
		}

		m_elements = elements;
	}
}
