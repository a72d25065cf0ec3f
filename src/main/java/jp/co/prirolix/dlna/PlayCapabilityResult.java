/*
 * Immutable pairing of a PlayCapability with an int index, both stored exactly as passed to the
 * constructor.
 */
package jp.co.prirolix.dlna;

public class PlayCapabilityResult {
	
	private PlayCapability mPlayCapability;
	private int mIndex;
	
	public PlayCapabilityResult(PlayCapability capability, int index) {
		mPlayCapability = capability;
		mIndex = index;
	}
	
	public PlayCapability getPlayCapability() {
		return mPlayCapability;
	}
	
	public int getIndex() {
		return mIndex;
	}

}
