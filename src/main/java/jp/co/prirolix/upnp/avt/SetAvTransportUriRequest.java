/*
 * Request carrying the metadata object for a new current item. The constructor routes through the
 * setter, so null metadata is rejected at construction time as well as on later sets.
 */
package jp.co.prirolix.upnp.avt;

import jp.co.prirolix.dlna.ContentObject;

public class SetAvTransportUriRequest extends AvtActionRequest {
	/**
	 * Only the metadata object is held here; there is no separate URI field.
	 */
	private ContentObject currentUriMetadata;

	public SetAvTransportUriRequest(String actionName, ContentObject currentUriMetadata) {
		super(actionName);
		this.setCurrentUriMetadata(currentUriMetadata);
	}

	public ContentObject getCurrentUriMetadata() {
		return currentUriMetadata;
	}

	public void setCurrentUriMetadata(ContentObject currentUriMetadata) {
		if (currentUriMetadata == null)
			throw new IllegalArgumentException("currentUriMetadata == null");
		this.currentUriMetadata = currentUriMetadata;
	}
}
