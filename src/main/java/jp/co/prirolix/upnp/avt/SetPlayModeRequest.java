/*
 * Play-mode request that starts with "NORMAL" and accepts any non-null replacement.
 */
package jp.co.prirolix.upnp.avt;

public class SetPlayModeRequest extends AvtActionRequest {

	private String newPlayMode;

	public SetPlayModeRequest(String actionName) {
		super(actionName);
		// This default lets the request be sent without calling the setter.
		newPlayMode = "NORMAL";
	}

	public String getNewPlayMode() {
		return newPlayMode;
	}

	public void setNewPlayMode(String newPlayMode) {
		if (newPlayMode == null)
			throw new IllegalArgumentException("newPlayMode == null");
		this.newPlayMode = newPlayMode;
	}
}
