/*
 * Collects what is known about one content item to be played and turns it into a PlayInfo. When
 * option is set, createPlayInfo takes the four timeouts and the headers from it. Without it, each
 * timeout is -1 and the headers are null. Size values come from targetRes, and extra name/value
 * pairs are kept in exInfo.
 */
package jp.co.prirolix.dlna.dmp;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.co.prirolix.dlna.Duration;
import jp.co.prirolix.dlna.Res;
import jp.co.prirolix.media.PlayInfo;

class ContentInfo {
	Res targetRes = null;
	Uri uri = null;
	/**
	 * -1 until a duration is known; createPlayInfo passes it to new Duration as it stands.
	 */
	int duration = -1;
	
	long size = -1;
	FormatType formatType = null;
	PlaybackType playbackType = PlaybackType.Streaming;
	boolean canPause = true;
	boolean canTimeSeek = false;
	long moovBoxOffset = -1;
	// PlayOption
	PlaybackOptions option;
	Map<String, String> exInfo = null;
	
	/**
	 * uri and targetRes must be set before this is called, since both branches dereference them.
	 */
	public PlayInfo createPlayInfo() {
		PlayInfo info;
		if(option != null){
			info = new PlayInfo(
					uri.toString(),
					option.getTimeout().getTimeout(PlaybackTimeout.TimeoutType.CONNECT_TIMEOUT),
					option.getTimeout().getTimeout(PlaybackTimeout.TimeoutType.SEND_TIMEOUT),
					option.getTimeout().getTimeout(PlaybackTimeout.TimeoutType.RECV_TIMEOUT),
					option.getTimeout().getTimeout(PlaybackTimeout.TimeoutType.MP4_MOOV_RECV_TIMEOUT),
					targetRes.getSize(),
					targetRes.getCleartextSize(),
					new Duration(duration),
					moovBoxOffset,
					option.getHeaders(),
					exInfo
			);
		}else{
			info = new PlayInfo(
					uri.toString(),
					-1,
					-1,
					-1,
					-1,
					targetRes.getSize(),
					targetRes.getCleartextSize(),
					new Duration(duration),
					moovBoxOffset,
					null,
					exInfo
			);
		}
		return info;
	}
	
	/**
	 * A pair with a null name or value is dropped. The map is created on the first accepted pair,
	 * so exInfo stays null until then, and a repeated name replaces the earlier value.
	 */
	public void addExInfo(String name, String value){
		if(name == null || value == null){
			return;
		}
		if(exInfo == null){
			exInfo = new HashMap<String, String>();
		}
		exInfo.put(name, value);
	}
}
