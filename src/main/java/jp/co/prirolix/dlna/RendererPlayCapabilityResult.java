/*
 * Immutable result holding a PlayCapability, a content index, a sink index, and flags for time
 * seek, byte seek and stalling.
 */
package jp.co.prirolix.dlna;

public class RendererPlayCapabilityResult {
	
	private PlayCapability mPlayCapability;
	private int mIndex;
	private int m_sinkIndex;
	private boolean m_timeSeek;
	private boolean m_byteSeek;
	private boolean m_stalling;
	
	public RendererPlayCapabilityResult(PlayCapability capability, boolean timeSeek, boolean byteSeek, boolean stalling, int index, int sinkIndex) {
		mPlayCapability = capability;
		mIndex = index;
		m_sinkIndex = sinkIndex;
		m_timeSeek = timeSeek;
		m_byteSeek = byteSeek;
		m_stalling = stalling;
	}
	
	public PlayCapability getPlayCapability() {
		return mPlayCapability;
	}
	
	public int getContentIndex() {
		return mIndex;
	}
	
	public int getSinkIndex() {
		return m_sinkIndex;
	}
	
	public boolean canTimeSeek() {
		return m_timeSeek;
	}
	
	public boolean canByteSeek() {
		return m_byteSeek;
	}
	
	/**
	 * True when any one of time seek, byte seek or stalling is allowed; false only when all three
	 * flags are false.
	 */
	public boolean canPause() {
		return (m_timeSeek || m_byteSeek || m_stalling) ? true : false;
	}

}
