/*
 * Lets callers read a player controller's current playback position and select a device item by
 * type. DisplayDeviceType names the possible display targets, and getAll returns them in
 * declaration order as a new array on each call.
 */
package com.draratro.tvsideview.functions.recording.title.detail;

import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem;

public interface PlayerControllerProxy {
	int getCurrentPosition();
	void selectItem(SelectDeviceItem.ItemType itemType);

	static enum DisplayDeviceType {
		XSRS,
		SCALAR,
		DMC,
		MOVED_CONTENT,
		TVS_PLAYER,
		NO_PLAYER,
		NONE;

		public static DisplayDeviceType[] getAll() {
			return new DisplayDeviceType[] {
					XSRS,
					SCALAR,
					DMC,
					MOVED_CONTENT,
					TVS_PLAYER,
					NO_PLAYER,
					NONE};
		}
	}
}
