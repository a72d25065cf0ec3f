package jp.co.prirolix.dlna.dn;

import java.util.List;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.MimeType;
import jp.co.prirolix.dlna.MimeTypeParameterList;
import jp.co.prirolix.dlna.MimeTypeParseException;
import jp.co.prirolix.dlna.PlayCapability;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.dlna.Res;
import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.dlna.media.TargetResSelector;
import jp.co.prirolix.dlna.media.TargetResSelector.AlbumArt;
import jp.co.prirolix.dlna.media.TargetResSelector.MatchedResResult;
import jp.co.prirolix.util.Log;

/**
 * Chooses which res of a ContentItem to download and judges whether it can be played. Each res is
 * matched against the supported protocolInfo list picked by upnpClass. The lists given to the
 * constructor are kept by reference.
 */
public class DownloadTargetSelector {
	private static final String TAG = "DownloadTargetSelector";

	private static final String UPNPCLASSTYPE_IMAGE = "image";
	private static final String UPNPCLASSTYPE_AUDIO = "audio";
	private static final String UPNPCLASSTYPE_VIDEO = "video";

	private static final String OBJECT_ITEM_IMAGEITEM = "object.item.imageItem";
	private static final String OBJECT_ITEM_AUDIOITEM = "object.item.audioItem";
	private static final String OBJECT_ITEM_VIDEOITEM = "object.item.videoItem";
	private static final String OBJECT_THUMBNAIL = "thumbnail";
	private static final String DTCPIP_MIMETYPE = "application/x-dtcp1";
	private static final String DCTPIP_CONTENTFORMAT = "CONTENTFORMAT";

	private List<ProtocolInfo> mProtocolInfoListImage = null;
	private List<ProtocolInfo> mProtocolInfoListAudio = null;
	private List<ProtocolInfo> mProtocolInfoListVideo = null;
	private List<ProtocolInfo> mProtocolInfoListThumb = null;
	private List<String> mVendorPnList = null;

	/**
	 * Creator for DownloadTargetSelector
	 * @param protocolInfoListImage download supported protocolInfo list(image)
	 * @param protocolInfoListAudio download supported protocolInfo list(audio)
	 * @param protocolInfoListVideo download supported protocolInfo list(video)
	 * @param protocolInfoListThumb download supported thumbnail protocolInfo list(image)
	 * @param vendorPnList vendor profile name list
	 */
	public DownloadTargetSelector(List<ProtocolInfo> protocolInfoListImage,
			List<ProtocolInfo> protocolInfoListAudio,
			List<ProtocolInfo> protocolInfoListVideo,
			List<ProtocolInfo> protocolInfoListThumb,
			List<String> vendorPnList) {
		super();
		mProtocolInfoListImage = protocolInfoListImage;
		mProtocolInfoListAudio = protocolInfoListAudio;
		mProtocolInfoListVideo = protocolInfoListVideo;
		mProtocolInfoListThumb = protocolInfoListThumb;
		mVendorPnList = vendorPnList;
	}

	/**
	 * Decide whether or not the content can be played.
	 * @param item ContentItem
	 * @return Play Capability
	 */
	public PlayCapability getPlayCapability(ContentItem item) {
		PlayCapability playCapability = PlayCapability.IMPOSSIBLE;
		// Only a null item throws. Every failure inside selection ends as IMPOSSIBLE instead.
		if (item == null) {
			throw new IllegalArgumentException();
		}
		try {
			MatchedResResult matchedRes = TargetResSelector.selectTarget(
					item,
					getProtocolInfoList(item.getUpnpClass()),
					mVendorPnList
			);
			// Only the protocol matching result decides the capability; see
			// matchResult2playCapability.
			playCapability = matchResult2playCapability(matchedRes.getProtocolMatchingResult().getMatchResult());
		}
		catch (UnsupportedMediaFormatException e) {
			playCapability = PlayCapability.IMPOSSIBLE;
		}
		catch (IllegalArgumentException e) {
			playCapability = PlayCapability.IMPOSSIBLE;
		}
		Log.d(TAG, "getPlayCapability:" + playCapability);
		return playCapability;
	}

	/**
	 * Select target download resource.<br/>
	 * First, looked a target resource of ContentItem.<br/>
	 * If null, select optimum resource.
	 * If all is null(maybe impossible),return null .
	 * @param item ContentItem
	 * @return target download resource
	 */
	public Res selectMainTarget(ContentItem item) {
		Res targetRes = null;
		if (item == null) {
			throw new IllegalArgumentException();
		}
		// supported upnpClass types
		if ((item.getUpnpClassTypes() == 5)
				|| (item.getUpnpClassTypes() == 3)
				|| (item.getUpnpClassTypes() == 4)
				) {
			// Only these three class type codes are handled; any other returns null after logging.
			// The fallback order is: the item's own target res, then the selector's best match,
			// then the first res whose content type fits the class, then the first res of all.
			targetRes = item.getTargetRes();
			if (targetRes == null) {
				// target null
				targetRes = getAutoTarget(item, item.getUpnpClass());
				if (targetRes == null) {
					targetRes = getFirstTarget(item, item.getUpnpClass());
				}
			}
		}
		else {
			// not supported.
			Log.d(TAG, "Unsupported upnpClass: " + item.getUpnpClassTypes());
		}
		return targetRes;
	}

	/**
	 * Select target thumbnail.<br/>
	 * When exist a thumbnail, select the target thumbnail through this process.
	 * @param item ContentItem
	 * @return target thumbnail
	 */
	public Res selectThumbnailTarget(ContentItem item) {
		Res targetRes = null;
		if (item == null) {
			throw new IllegalArgumentException();
		}
		// indexOf gives -1 when no target is set, so restoring it keeps that "no target" state.
		// The target is cleared only for the thumbnail search, and the item's main target is left
		// as it was.
		int backup_pos = item.getAllRes().indexOf(item.getTargetRes());
		item.setTargetRes(-1);
		// Matches against the thumbnail list, not the list for the item's own class.
		targetRes = getAutoTarget(item,  OBJECT_THUMBNAIL);
		item.setTargetRes(backup_pos);
		return targetRes;
	}

	/**
	 * Select target AlbumArt.<br/>
	 * When exist a thumbnail, select the target thumbnail through this process.
	 * @param item ContentItem
	 * @return target AlbumArt
	 */
	public AlbumArt selectAlbumArtTarget(ContentItem item) {
		AlbumArt targetAlbumArt = null;
		if (item == null) {
			throw new IllegalArgumentException();
		}
		targetAlbumArt = getAutoAlbumArtTarget(item);
		return targetAlbumArt;
	}

	/**
	 * Select optimum resource for the upnpClass target.
	 * @param item ContentItem
	 * @param uclass upnpClass
	 * @return optimum resource
	 */
	private Res getAutoTarget(ContentItem item, String uclass) {
		// Returns null when the item has no res list or the selector rejects it.
		Res targetRes = null;
		if (item.getAllRes() != null) {
			MatchedResResult result = null;
			try {
				result = TargetResSelector.selectTarget(
						item,
						getProtocolInfoList(uclass),
						mVendorPnList
				);
			}
			catch(UnsupportedMediaFormatException e) {
				result = null;
			}
			catch(IllegalArgumentException e) {
				result = null;
			}
			if (result != null) {
				targetRes = result.getRes();
			}
		}
		return targetRes;
	}

	/**
	 * Get the first resource of matching the upnpClass Type
	 * @param item ContentItem
	 * @param uclass upnpClass
	 * @return first resource
	 */
	private Res getFirstTarget(ContentItem item, String uclass) {
		// The scan stops at the first null entry, so later entries are never checked. If nothing
		// matched, entry 0 is returned even if its type differs.
		Res targetRes = null;
		if (item.getAllRes() != null) {
			for (int i = 0; i < item.getAllRes().size(); i++) {
				Res res = null;
				res = item.getAllRes().get(i);
				if (res != null) {
					if (isContenTypeMatch(res.getProtocolInfo(), uclass)) {
						targetRes = res;
						break;
					}
				}
				else {
					break;
				}
			}
			if ((targetRes == null) && (item.getAllRes().size() > 0)) {
				targetRes = item.getAllRes().get(0);
			}
		}
		return targetRes;
	}

	/**
	 * For DTCP-IP content (application/x-dtcp1), the CONTENTFORMAT parameter must start with
	 * "image", "audio" or "video". Otherwise the MIME primary type must equal it. Example: class
	 * "object.item.audioItem.musicTrack" with "audio/mpeg" matches.
	 */
	private boolean isContenTypeMatch(final ProtocolInfo protocolInfo,
			final String uclass) {
		boolean isMatch = false;
		if (protocolInfo != null) {
			String typePrefix = null;
			// determine the content type.
			if (uclass.startsWith(OBJECT_ITEM_IMAGEITEM)) {
				typePrefix = UPNPCLASSTYPE_IMAGE;
			}
			else if (uclass.startsWith(OBJECT_ITEM_AUDIOITEM)) {
				typePrefix = UPNPCLASSTYPE_AUDIO;
			}
			else if(uclass.startsWith(OBJECT_ITEM_VIDEOITEM)) {
				typePrefix = UPNPCLASSTYPE_VIDEO;
			}
			// check for DTCP-IP
			MimeType mimeType = protocolInfo.getThirdField();
			boolean dtcpIp = false;
			try {
				// A MIME type that fails to parse is treated as not DTCP-IP.
				dtcpIp = mimeType.match(DTCPIP_MIMETYPE);
			}
			catch (MimeTypeParseException e) {
				dtcpIp = false;
			}
			// if DTCP-IP then extract CONTENTFORMAT.
			if (dtcpIp) {
				MimeTypeParameterList params = mimeType.getParameters();
				if (params != null) {
					String contentFormat = params.get(DCTPIP_CONTENTFORMAT);
					if ((contentFormat != null) && contentFormat.startsWith(typePrefix)) {
						isMatch = true;
					}
				}
			}
			else {
				if (typePrefix != null) {
					// The compare is exact and case-sensitive.
					if (typePrefix.compareTo(mimeType.getPrimaryType()) == 0) {
						isMatch = true;
					}
				}
			}
		}
		return isMatch;
	}

	/**
	 * Extract via the AlbumArtItem from the ContentItem.
	 * @param item ContentItem
	 * @return AlbumArt
	 */
	private AlbumArt getAutoAlbumArtTarget(ContentItem item) {
		AlbumArt targetAlbumArt = null;
		try {
			targetAlbumArt = TargetResSelector.selectAlbumArt(
					item,
					getProtocolInfoList(OBJECT_THUMBNAIL)
			);
		}
		catch(IllegalArgumentException e) {
			targetAlbumArt = null;
		}
		return targetAlbumArt;
	}

	/**
	 * about MatchResult to convert PlayCapability
	 * @param result result matching
	 * @return Play Capability
	 */
	private PlayCapability matchResult2playCapability(int result) {
		// 10000 gives PLAYABLE and 10001 gives POSSIBLY_PLAYABLE. Any other code gives IMPOSSIBLE.
		PlayCapability playCapability = PlayCapability.IMPOSSIBLE;
		switch (result) {
		case 10000:
			playCapability = PlayCapability.PLAYABLE;
			break;
		case 10001:
			playCapability = PlayCapability.POSSIBLY_PLAYABLE;
			break;
		default:
			playCapability = PlayCapability.IMPOSSIBLE;
			break;
		}
		return playCapability;
	}

	/**
	 * Gets corresponding the upnpClass type
	 * @param uclass upnpClass
	 * @return corresponding the upnpClass type
	 */
	private List<ProtocolInfo> getProtocolInfoList(String uclass) {
		// Prefix match, so subclasses such as "object.item.videoItem.movie" use the video list.
		// Any other class returns null, and uclass must not be null.
		List<ProtocolInfo> list = null;
		if (uclass.startsWith(OBJECT_ITEM_IMAGEITEM)) {
			list = mProtocolInfoListImage;
		}
		else if (uclass.startsWith(OBJECT_ITEM_AUDIOITEM)) {
			list = mProtocolInfoListAudio;
		}
		else if(uclass.startsWith(OBJECT_ITEM_VIDEOITEM)) {
			list = mProtocolInfoListVideo;
		}
		else if (uclass.startsWith(OBJECT_THUMBNAIL)) {
			list = mProtocolInfoListThumb;
		}
		return list;
	}
}
