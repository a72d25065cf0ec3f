/*
 * Wraps a hardware media-player state machine behind the IDtcpIpMediaPlayer interface.
 * setDataSource turns a DLNA video item into a ContentInfo (format, duration, size, playback type,
 * pause and seek capability, extra values and connection URI) and hands it to the
 * MediaPlayerStateManager. Playback calls are forwarded to the state manager as requests, while
 * listeners are stored on the shared EventInvoker that the state manager was built with. A
 * DeviceCheckManager runs alongside playback, and a detection stops playback and raises an error
 * event. release nulls the device checker and the RMSM wrapper, so it must be the last call made
 * on an instance.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

import org.w3c.dom.DOMException;
import java.net.NetworkInterface;
import java.net.SocketException;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.ContentVideoItem;
import jp.co.prirolix.dlna.Duration;
import jp.co.prirolix.dlna.FourthField;
import jp.co.prirolix.dlna.MimeType;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.dlna.Res;
import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.net.NicSelectorResult;
import jp.co.prirolix.net.WifiNicSelector;
import jp.co.prirolix.util.CcmInfo;
import jp.co.prirolix.util.Log;

public class DtcpIpMediaPlayerHw implements IDtcpIpMediaPlayer {
    
    /**
     * Bind timeout handed to the RmsmWrapper constructor.
     */
    private static final int RMSM_BIND_TIMEOUT = 1000;
    private static final int END_MARGIN_MSEC = 0;
	
	static final String TAG = DtcpIpMediaPlayerHw.class.getSimpleName();
	
    private Context mContext = null;
	private String mNIName = null;
	private Config mConfig = null;
	private DeviceCheckManager mDeviceCheckMgr = null;
	private RmsmWrapper mRmsmWrapper = null;
	
    EventInvoker mEvtInvoker = new EventInvoker();
    MediaPlayerStateManager mMpStatemanager;
	
    /**
     * If no interface name is given, a Wi-Fi interface is picked automatically, and the result may
     * still be null. Reading the Config from configPath is what can throw IOException.
     */
    DtcpIpMediaPlayerHw(Context context, String configPath, String niName)
                    throws IOException {
        if (niName == null) {
            niName = getAutoSelectNiName();
        }
        mNIName = niName;
        mContext = context;
        mConfig = new Config(configPath);
        
        // The invoker gets this back-reference before the state manager is built around it.
        // release clears it again.
        mEvtInvoker.mPlayer = this;
        mMpStatemanager = new MediaPlayerStateManager(context, mEvtInvoker);
        mRmsmWrapper = new RmsmWrapper(context, RMSM_BIND_TIMEOUT);
        initDeviceChecker(context);
	}

	@Override
	public boolean canPause() {
		// Reads the state manager's current content info without a null check, so setDataSource
		// must have supplied one first. The same holds for canTimeSeek and getSize.
		Log.d(TAG, "mCanPause: " + mMpStatemanager.mCurrentContentInfo.canPause);
		return mMpStatemanager.mCurrentContentInfo.canPause;
	}

	@Override
	public boolean canTimeSeek() {
		Log.d(TAG, "mCanTimeSeek: " + mMpStatemanager.mCurrentContentInfo.canTimeSeek);
		return mMpStatemanager.mCurrentContentInfo.canTimeSeek;
	}

	@Override
	public int getCurrentPosition() {
		int position = mMpStatemanager.getCurrentPosition();
		Log.d(TAG, "mCurrentPosition: " + position);
		return position;
	}

	/**
	 * Returns -1 for unknown. This covers no content info yet, and also a duration of 0, which
	 * setDuration stores when the Res has no duration. For example, 0 gives -1 and 90000 gives
	 * 90000.
	 */
	@Override
	public int getDuration() {
		int duration = -1;
		int endMergin = 0;
		if (mMpStatemanager.mCurrentContentInfo != null) {
			duration = mMpStatemanager.mCurrentContentInfo.duration + endMergin;
		}

		if (duration <= 0) {
			duration = -1;
		}
		Log.d(TAG, "mDuration: "
				+ (mMpStatemanager.mCurrentContentInfo != null ? mMpStatemanager.mCurrentContentInfo.duration : -1)
				+ "->" + duration + " [msec]");
		return duration;
	}

	@Override
	public int getVideoWidth() {
		int videoWidth = mMpStatemanager.getVideoWidth();
		Log.d(TAG, "getVideoWidth(): " + videoWidth);
		return videoWidth;
	}

	@Override
	public int getVideoHeight() {
		int videoHeight = mMpStatemanager.getVideoHeight();
		Log.d(TAG, "getVideoHeight(): " + videoHeight);
		return videoHeight;
	}

	@Override
	public long getSize() {
		long size = mMpStatemanager.mCurrentContentInfo.size;
		// setSize already maps negative sizes to -1, so this only repeats that rule for the public
		// result.
		if (size < 0) {
			size = -1;
		}
		Log.d(TAG, "mSize: " + mMpStatemanager.mCurrentContentInfo.size + "->" + size + " [byte]");
		return size;
	}

	@Override
	public boolean isPlaying() {
		return mMpStatemanager.isPlaying();
	}

	@Override
	public void pause() {
		Log.d(TAG, "pause() start.");
		mMpStatemanager.requestPause();
		Log.d(TAG, "pause() end.");
	}

	@Override
	public void prepareAsync() {
		Log.d(TAG, "prepareAsync() start.");
		mMpStatemanager.requestPrepare();
		Log.d(TAG, "prepareAsync() end.");
	}

	@Override
	public void release() {
		Log.d(TAG, "release() start.");
		// Playback is stopped first, then the device checker, then the invoker, so no device event
		// or callback reaches a half-released player.
		mMpStatemanager.stop(false);
		mDeviceCheckMgr.stop();
		mDeviceCheckMgr.release();
		mEvtInvoker.stop();
		mEvtInvoker.mPlayer = null;
		mDeviceCheckMgr = null;
		mRmsmWrapper.release();
		mRmsmWrapper = null;
		Log.d(TAG, "release() end.");

	}

	@Override
	public void restartPlayer() {
		Log.d(TAG, "restartPlayer() start.");
		mMpStatemanager.requestRestart();
		Log.d(TAG, "restartPlayer() end.");
	}

	@Override
	public void seekTo(int msec) {
		Log.d(TAG, "seekTo(" + msec + ") start.");
		mMpStatemanager.requestSeek(msec);
		Log.d(TAG, "seekTo(" + msec + ") end.");
	}

	@Override
	public void setDataSource(ContentVideoItem item, PlaybackOptions option)
			throws UnsupportedMediaFormatException {
		Log.d(TAG, "setDataSource(" + option.getStartTime() + ") start.");

		// The item is checked before any component is started, so a bad call leaves the player
		// idle.
		if (item == null) {
		    throw new IllegalArgumentException("item == null");
		}
		// ContentInfo is fully built before anything starts. If setTargetRes throws
		// UnsupportedMediaFormatException, the invoker, device checker and state manager stay
		// unstarted.
		ContentInfo info = new ContentInfo();
		info.option = option;
		setTargetRes(info, item);
		setUriQuery(info, item);
		// Start order is event invoker, device checker, then state manager. After that, the
		// finished content info is handed to the state manager.
		mEvtInvoker.start();
		mDeviceCheckMgr.start();
		mMpStatemanager.start();
		mMpStatemanager.setContentInfo(info);

		Log.d(TAG, "setDataSource() end.");
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		Log.d(TAG, "setDisplay() start.");
		mMpStatemanager.setDisplay(holder);
		Log.d(TAG, "setDisplay() end.");		
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		// Listeners live on the shared EventInvoker rather than on this class, so they can be
		// replaced at any time.
		mEvtInvoker.mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mEvtInvoker.mOnErrorListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mEvtInvoker.mOnPreparedListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mEvtInvoker.mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener 
			listener) {
		mEvtInvoker.mOnSizeChangedListener = listener;	
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mEvtInvoker.mOnInfoListener = listener;		
	}

	@Override
	public void setOnRestartListener(OnRestartListener listener) {
		mEvtInvoker.mOnRestartListener = listener;			
	}

	@Override
	public void start() {
		Log.d(TAG, "start() start.");
		mMpStatemanager.requestPlay();
		Log.d(TAG, "start() end.");
	}

	@Override
	public void setAudioStreamType(int streamtype) {
	    
	}

	@Override
	public PlayerStatus getLastStatus() {
	    
	    return null;
	}

	@Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
		Log.d(TAG, "setScreenOnWhilePlaying() start.");
		mMpStatemanager.setScreenOnWhilePlaying(screenOn);
		Log.d(TAG, "setScreenOnWhilePlaying() end.");
	}

	
	 private void initDeviceChecker(Context context) {
	        mDeviceCheckMgr = new DeviceCheckManager(context);
	        mDeviceCheckMgr.setListener(mSecEvtListener);
	 }

	 private DeviceCheckManager.DeviceCheckEventListener mSecEvtListener = 
	            new DeviceCheckManager.DeviceCheckEventListener() {
	        @Override
	        public void notifyDeviceDetected(int security_extra) {
	            Log.d(TAG, "mSecEvtListener.notifyDeviceDetected() is called. " + 
	                    "security_extra=" + security_extra);
	            // On detection, playback is stopped before the error is raised. The detector's
	            // security_extra value is passed along as the error's extra value.
	            mMpStatemanager.stop(true);
	            // 4000: error code reported when a device is detected
	            mEvtInvoker.notifyEvent(EventType.EVT_ERROR, 
	                    4000, 
	                    security_extra, false);
	        }
	    };

	/**
	 * Uses the item's target Res, or its first Res if there is none. The order of the setters
	 * matters. setFormatType comes first because it throws for unsupported formats. Duration, size
	 * and playback type must be set before setMediaOperationCaps, which reads all three.
	 */
	private void setTargetRes(ContentInfo info, ContentVideoItem item)
			throws UnsupportedMediaFormatException {

		// Get Res
		Res targetRes = item.getTargetRes();
		if (targetRes == null) {
			targetRes = item.getRes(0);
		}
		info.targetRes = targetRes;

		// Set playback params.
		setFormatType(info);
		setDuration(info);
		setSize(info);
		setPlaybackType(info);
		setMediaOperationCaps(info);

		// A Local Res always gets canPause true, so this override only turns Streaming content
		// that cannot pause into Live.
		if (!info.canPause) {
			// when it is not possible for pausing the target file, it might be handled as a realtime playback.
			info.playbackType = PlaybackType.Live;
		}


		Log.d(TAG, "type:" + info.formatType + ", index:" + item.getAllRes().indexOf(info.targetRes)
				+ ", resource: " + info.targetRes.toString());
		
		setMoovOffset(info);
		setExInfo(info, item);
	}

	/**
	 * Picks the target Res the same way setTargetRes does. For URIs with the nasne scheme, it
	 * copies av:ndlfParam values 0 and 1 into the extra info. av:nSt6 is copied for every scheme.
	 * A DOMException is printed and ignored, which can leave the extra info partly filled.
	 */
	private static void setExInfo(ContentInfo info, ContentItem item) {
		Res targetRes = item.getTargetRes();
		if (targetRes == null) {
			targetRes = item.getRes(0);
		}
		try {
			if (targetRes.getUri() != null && targetRes.getUri().getScheme().equals("nasne")) {
			    String ndlfEnabled = item.getValue("av:ndlfParam", 0);	
			    if (ndlfEnabled != null) {
			        info.addExInfo("jp.co.prirolix.s0001.tp.tpAppPtr", ndlfEnabled);
			    }
			    String destDevId = item.getValue("av:ndlfParam",1);
			    if (destDevId != null) {
			        info.addExInfo("jp.co.prirolix.s0001.tp.destDevID", destDevId);			    
			    }
			}
			String nSt6 = item.getValue("av:nSt6", 0);
			if ( nSt6 != null) {
			    info.addExInfo("jp.co.prirolix.s0001.st6", nSt6);
			}
		} catch (DOMException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the Res duration in milliseconds, cast to int, or 0 when the Res or its duration is
	 * missing.
	 */
	private static void setDuration(ContentInfo info) {
		if (info.targetRes == null) {
		    info.duration = 0;
			return;
		}
		Duration duration = info.targetRes.getDuration();
		if (duration == null) {
		    info.duration = 0;
			return;
		}
		info.duration = (int) duration.getTimeMillis();
	}

	/**
	 * A Res without a URI counts as Local, and any other Res counts as Streaming. setTargetRes may
	 * later change Streaming to Live.
	 */
	private static void setPlaybackType(ContentInfo info) {
	    info.playbackType = (info.targetRes.getUri() == null) ?
	            PlaybackType.Local : PlaybackType.Streaming;
	}

	/**
	 * Local content can always pause and can seek only when the duration is known. For streamed
	 * content with no protocol info or fourth field, the method returns early and leaves both
	 * flags as ContentInfo initialized them. nasne URIs need both size and duration to seek.
	 * Otherwise the seek rule depends on format: MP4 with a DTCP1HOST parameter checks primary
	 * flag 15, plain MP4 checks op B, and TS checks op A. For example, a plain MP4 with op B set
	 * and duration 60000 can seek, but the same file with duration 0 cannot.
	 */
	private static void setMediaOperationCaps(ContentInfo info) {
		if (info.playbackType == PlaybackType.Local) {
			info.canTimeSeek = (0 < info.duration)? true : false;
			info.canPause = true;
		} else {
			ProtocolInfo proInfo = info.targetRes.getProtocolInfo();
			FourthField fourthField = 
			        proInfo == null ? null : proInfo.getFourthField();
			if (fourthField == null) {
				return;
			}
			if (info.targetRes.getUri().getScheme().equals("nasne")) {
                Log.d(TAG, "nasne");
                info.canTimeSeek = (0 < info.size) && (0 < info.duration);
                // Pause is allowed if any of op A, op B, or primary flags 15 or 21 is set. The
                // DLNA branch below uses the same rule.
                info.canPause = (
                    fourthField.getOpParamAval() ||
                    fourthField.getOpParamBval() ||
                    fourthField.getFlagsPrimaryParam(15) ||
                    fourthField.getFlagsPrimaryParam(21));
            } else {
				if (info.formatType == FormatType.MP4) {
					Log.d(TAG, "dlna mp4");	
					MimeType mime = proInfo.getThirdField();
					String protocol = mime.getParameter("DTCP1HOST");
					if (protocol != null) {
						info.canTimeSeek = fourthField.getFlagsPrimaryParam(15) && (0 < info.duration);	                									
					} else {
						info.canTimeSeek = (fourthField.getOpParamBval()) && (0 < info.duration);	                									
					}
				} else {
					Log.d(TAG, "dlna ts");	
					info.canTimeSeek = (fourthField.getOpParamAval()) && (0 < info.duration);	                				
				}
				info.canPause = (
					fourthField.getOpParamAval() ||
					fourthField.getOpParamBval() ||
					fourthField.getFlagsPrimaryParam(15) ||
					fourthField.getFlagsPrimaryParam(21));
			}
		}
	}

	/**
	 * When the MIME has a DTCP1HOST parameter, the cleartext size is used, otherwise the plain
	 * size. Any negative value becomes -1.
	 */
	private static void setSize(ContentInfo info) {
		if (info.targetRes == null) {
			info.size = -1;
			return;
		}
		
		ProtocolInfo protoInfo = info.targetRes.getProtocolInfo();
		MimeType mime = protoInfo.getThirdField();

		long size;
		String protocol = mime.getParameter("DTCP1HOST");
		if (protocol != null) {
			size = info.targetRes.getCleartextSize();
		} else {
			size = info.targetRes.getSize();				
		}
		info.size = (0 <= size)? size : -1;
	}

	/**
	 * Throws with an empty message when neither the profile ID nor the MIME type maps to TS or
	 * MP4.
	 */
	private void setFormatType(ContentInfo info)
			throws UnsupportedMediaFormatException {
		FormatType type = genFormatType(info.targetRes);
		if (type == null) {
			throw new UnsupportedMediaFormatException("");
		}
		info.formatType = type;
	}

	/**
	 * A positive av:mp4MoovStartOffset is stored as is, and zero or a negative value stores 0. A
	 * missing attribute or an unparsable value leaves moovBoxOffset untouched. For example, "1024"
	 * gives 1024, "-5" gives 0, and "abc" changes nothing.
	 */
	private static void setMoovOffset(ContentInfo info) {
		if (info.targetRes != null) {
			try {
				String value = info.targetRes.getValue("av:mp4MoovStartOffset");
				if (value != null) {
					Log.d(TAG, "MoovStartOffset: " + value);
					long offset = Long.parseLong(value);	
					if (0 < offset) {
						info.moovBoxOffset = offset;										
					} else {
						info.moovBoxOffset = 0;
					}
				}
			} catch (DOMException e) {
				Log.d(TAG, "res.getValue() is failed.", e);
			} catch (NumberFormatException e) {
				Log.d(TAG, "av:mp4MoovStartOffset is invalid.", e);
			}
		}
	}
	
	/**
	 * The profile ID is checked first by substring, so any ID containing _TS_ gives TS and any
	 * containing _MP4_ gives MP4. If the ID matches neither, or there is none, the check falls
	 * through to the MIME type. There the CONTENTFORMAT parameter, or else the whole MIME string,
	 * is compared without regard to case.
	 */
	private FormatType genFormatType(Res res) {
		ProtocolInfo protoInfo = res.getProtocolInfo();
		if (protoInfo == null) {
			return null;
		}

		String pn = getProfileId(protoInfo);
		if (pn != null) {
			if (pn.contains("_TS_")) {
				return FormatType.TS;
			} else if (pn.contains("_MP4_")) {
				return FormatType.MP4;
			} else {
				// not supported
			}
		}

		MimeType mime = protoInfo.getThirdField();
		if (mime == null) {
			return null;
		}

		String contentFormat = mime.getParameter("CONTENTFORMAT");
		if (contentFormat == null) {
			contentFormat = mime.toString();
		}
		if (contentFormat.equalsIgnoreCase("video/vnd.dlna.mpeg-tts")) {
			return FormatType.TS;
		} else if (contentFormat.equalsIgnoreCase("video/mp4")) {
			return FormatType.MP4;
		} else {
			// not supported
		}
		return null;
	}

	/**
	 * The standard PN parameter wins if present. Otherwise each vendor parameter name from the
	 * config is tried in list order, and the first one with a value is used.
	 */
	private String getProfileId(ProtocolInfo protoInfo) {
		FourthField fourthField = protoInfo.getFourthField();
		if (fourthField == null) {
			return null ;
		}
		
		String pn = fourthField.getPnParam(); 
		if (pn != null) return pn;

		for (String param: mConfig.getVendorPNList()) {
			String value = fourthField.getOtherParam(param);
			if (value != null) {
				return value;						
			}
		}
		return null;						
	}

	/**
	 * The URI creator is given the interface name, both timeouts from the config, and the item's
	 * UDN. RMSM resolution is only attempted when a UDN exists.
	 */
	private void setUriQuery(ContentInfo info, ContentItem item) {
		String udn = item.getUdn();
		URIQueryCreator uriQueryCreator = new URIQueryCreator(info.targetRes);
		uriQueryCreator.setNIName(mNIName);
		uriQueryCreator.setTimeoutConnect(mConfig.getTimeoutConnect());
		uriQueryCreator.setTimeoutStalled(mConfig.getTimeoutStalled());
		uriQueryCreator.setUdn(udn);
		if (udn != null) {
			mRmsmWrapper.resolveUri(udn, uriQueryCreator);
		}
		
		boolean ippltvEnabled = false;
		try {
			String enable = item.getValue("pxn:ippltvEnable", 0);
			if (enable != null) {
				// Only the exact string "1" enables ippltv. Any other value, a missing value or a
				// DOMException leaves it disabled.
				ippltvEnabled = enable.equals("1");
			}
		} catch (DOMException e) {
			// treated as disabled
		}
		uriQueryCreator.setCcmDBPath(CcmInfo.getCcmDatabasePath(mContext));
		info.uri = uriQueryCreator.getConvertUri(-1, ippltvEnabled);
		Log.d(TAG, "mOriginalUri: " + info.uri);
	}

	/**
	 * Returns null when selection throws SocketException, returns no result, or returns no
	 * interface.
	 */
	private String getAutoSelectNiName() {
		String niName = null;
		try {
			NicSelectorResult niSelectRet = WifiNicSelector.selectNetworkInterface();
			if (niSelectRet != null) {
				NetworkInterface ni = niSelectRet.getNetworkInterface();
				if (ni != null) {
					niName = ni.getName();								
				}
			}
		} catch (SocketException e) {
			Log.d(TAG, "selectNetworkInterface() is failed.", e);
		}
		return niName;
	}

    @Override
    public void setAudioDualMonoOutput(AudioDualMonoOutput audioDualMonoMode) {
        // Dual-mono audio settings and stream info are passed straight through to the state
        // manager.
        mMpStatemanager.setAudioDualMonoOutput(audioDualMonoMode);
    }

    @Override
    public AudioDualMonoOutput getAudioDualMonoOutput() {
        return mMpStatemanager.getAudioDualMonoOutput();
    }

    @Override
    public AudioStreamInfo getCurrentAudioStreamInfo() {
        return mMpStatemanager.getCurrentAudioStreamInfo();
    }
}
