/*
 * Request record holding a type, a position, a target surface, and the MediaPlayerStateManager
 * fixed at construction.
 */
package jp.co.prirolix.dlna.dmp;

import android.view.SurfaceHolder;

class MpRequest {
	public MpRequestType type;
	public int pos;
	public SurfaceHolder targetSh;

	final MediaPlayerStateManager manager;

	MpRequest(MediaPlayerStateManager stateManager){
		manager = stateManager;
	}
}
