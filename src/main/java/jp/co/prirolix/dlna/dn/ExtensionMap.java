/*
 * Finds file extensions for DLNA profile IDs and MIME types, and checks whether an extension is
 * known. The singleton owns two tables built once in its constructor: ProfileIdMap maps profile
 * IDs to extensions, and MimeTypeMap maps MIME types to extensions. MimeTypeMap falls back to
 * Android's platform android.webkit.MimeTypeMap when its own table has no answer. A lookup by
 * profile ID or by MIME type goes to one table each, while hasExtension lowercases its input and
 * asks both tables.
 */
package jp.co.prirolix.dlna.dn;

import java.util.HashMap;

/**
 * 
 * 
 * ファイル拡張子と対応するMimeTypeリストからファイル拡張子取得、チェックを行う.
 *
 */
public class ExtensionMap {
	
	/** シングルトンオブジェクト.*/
	private static ExtensionMap sExtensionMap = new ExtensionMap();
	/** プロファイルID対応リスト.*/
	private ProfileIdMap mProfileIdMap;
	/** MimeType対応リスト.*/
	private MimeTypeMap mMimeTypeMap;

	/**
	 * シングルトンオブジェクト取得.
	 * @return ExtensionMapオブジェクト.
	 */
	public static synchronized ExtensionMap getInstance() {
		// Returns the instance created when the class loads, so both tables are already filled by
		// then.
		return sExtensionMap;
	}

	/**
	 * コンストラクタ.
	 */
	private ExtensionMap() {
		mProfileIdMap = new ProfileIdMap();
		mMimeTypeMap = new MimeTypeMap();
	}

	/**
	 * プロファイルからファイル拡張子を取得.
	 * @param profileId プロファイルID
	 * @return 対応する拡張子　設定されていない場合にはnull.
	 */
	public String getExtensionFromProfileId(String profileId) {
		return mProfileIdMap.getExtensionFromProfileId(profileId);
	}

	/**
	 * Content-TypeからのファイルMimeTypeからファイル拡張子を取得.
	 * @param mineType Content-Type
	 * @return 対応する拡張子　設定されていない場合にはnull.
	 */
	public String getExtensionFromMimeType(String mineType) {
		return mMimeTypeMap.getExtensionFromMimeType(mineType);
	}

	/**
	 * 指定された拡張子が有効か否かを取得.
	 * @param extension ファイルの拡張子
	 * @return 定義済み拡張子の場合true、未定義の場合false.
	 */
	public boolean hasExtension(String extension) {
		boolean result;
		// Input is lowercased, but table values are compared as stored, so the uppercase value MPO
		// for MPO_3D is never matched; MPO still passes because MPO_3D_dummy holds lowercase mpo.
		// A null extension throws NullPointerException here.
		String lowerCase = extension.toLowerCase();
		// Short-circuits, so the platform fallback inside MimeTypeMap is only consulted when no
		// profile entry has the extension.
		result = mProfileIdMap.hasExtension(lowerCase) || mMimeTypeMap.hasExtension(lowerCase);
		return result;
	}

	/**
	 * 
	 * MimeTypeとファイル拡張子情報保持.
	 * 
	 */
	static class MimeTypeMap {
		/** ハッシュテーブル.*/
		private HashMap<String, String> mMimeTypeToExtensionMap;

		/**
		 * コンストラクタ.
		 */
		MimeTypeMap() {
			mMimeTypeToExtensionMap = new HashMap<String, String>();
			loadEntry("image/jpeg", "jpg");
			loadEntry("audio/mpeg", "mp3");
			loadEntry("audio/mp4", "m4a");
			loadEntry("audio/amr", "amr");
			loadEntry("audio/amr-wb", "awb");
			loadEntry("audio/l16", "lpcm");
			loadEntry("audio/x-wav", "wav");
			loadEntry("video/vnd.dlna.mpeg-tts", "tts");
			loadEntry("video/3gpp2", "3g2");
		}

		/**
		 * MimeTypeからファイル拡張子を取得.
		 * @param mineType MimeType
		 * @return ファイル拡張子　定義されていない場合はnull.
		 */
		public String getExtensionFromMimeType(String mineType) {
			String ext = null;
			if (mineType != null && mineType.length() > 0) {
				// DLNA定義のMimeTypeから検索
				ext = mMimeTypeToExtensionMap.get(mineType);
				if (ext == null) {
					// なかったらMimeTypeMapから取得
					android.webkit.MimeTypeMap mimeTypeMap = android.webkit.MimeTypeMap.getSingleton();
					// Checking hasMimeType first leaves ext null for types the platform does not
					// know.
					if (mimeTypeMap.hasMimeType(mineType)) {
						ext = mimeTypeMap.getExtensionFromMimeType(mineType);
					}
				}
			}
			return ext;
		}

		/**
		 * 指定された拡張子がMimeTypeに有効か否かを取得.
		 * @param extension ファイル拡張子
		 * @return 定義済み拡張子の場合true、未定義の場合false.
		 */
		public boolean hasExtension(String extension) {
			boolean result;
			if (extension != null && extension.length() > 0) {
				// DLNA定義の拡張子リストから探す
				result = mMimeTypeToExtensionMap.containsValue(extension);
				if (!result) {
					// なかったらAndroid共通の拡張子リストから探す
					result = android.webkit.MimeTypeMap.getSingleton().hasExtension(extension);
				}
			}
			else {
				result = false;
			}
			return result;
		}

		/**
		 * リストへのエントリ記載.
		 * @param mimeType MimeType情報
		 * @param ext ファイル拡張子情報
		 */
		private void loadEntry(String mimeType, String ext) {
			// 登録済みのものは無視する
			if (! mMimeTypeToExtensionMap.containsKey(mimeType)) {
				mMimeTypeToExtensionMap.put(mimeType, ext);
			}
		}
	};

	/**
	 * ProfileIdとファイル拡張子情報保持.
	 *
	 */
	static class ProfileIdMap {
		/** ハッシュテーブル.*/
		private HashMap<String, String> mProfileIdToExtensionMap;

		/**
		 * コンストラクタ.
		 */
		ProfileIdMap() {
			// initialize hash map
			mProfileIdToExtensionMap = new HashMap<String, String>();
			// image
			loadEntry("JPEG_SM", "jpg");
			loadEntry("JPEG_MED", "jpg");
			loadEntry("JPEG_LRG", "jpg");
			loadEntry("JPEG_TN", "jpg");
			loadEntry("JPEG_LRG_ICO", "jpg");
			loadEntry("JPEG_SM_ICO", "jpg");
			loadEntry("PNG_LRG", "png");
			loadEntry("GIF_LRG", "gif");
			// The value here is uppercase MPO, unlike every other extension in this table.
			loadEntry("MPO_3D", "MPO");
			loadEntry("MPO_3D_dummy", "mpo");
			// audio
			loadEntry("LPCM_MPS", "pcm");
			loadEntry("MP3", "mp3");
			loadEntry("MP3X", "mp3");
			loadEntry("AAC_ADTS", "adts");
			loadEntry("AAC_ADTS_320", "adts");
			loadEntry("AAC_ISO", "mp4");
			loadEntry("AAC_ISO_320", "mp4");
			loadEntry("HEAAC_L2_ADTS", "apl");
			loadEntry("HEAAC_L2_ISO", "mp4");
			loadEntry("HEAAC_L2_ADTS_320", "apl");
			loadEntry("HEAAC_L2_ISO_320", "mp4");
			loadEntry("WMABASE", "wma");
			loadEntry("WMAFULL", "wma");
			// video
			loadEntry("MPEG4_P2_MP4_SP_AAC", "mp4");
			loadEntry("AVC_MP4_BL_L3L_SD_AAC", "mp4");
			loadEntry("AVC_MP4_BL_L3L_SD_HEAAC", "mp4");
			loadEntry("AVC_MP4_BL_L3_SD_AAC", "mp4");
			loadEntry("AVC_TS_BL_CIF30_AAC_940", "tts");
			loadEntry("AVC_TS_BL_CIF30_AAC_940_T", "tts");
			loadEntry("AVC_TS_BL_CIF30_AAC_940_ISO", "ts");
			loadEntry("AVC_MP4_BL_CIF30_HEAAC_L2", "mp4");
			loadEntry("AVC_MP4_BL_L2_CIF30_AAC", "mp4");
			loadEntry("AVC_MP4_BL_CIF15_HEAAC", "mp4");
			loadEntry("AVC_TS_BL_CIF15_AAC", "tts");
			loadEntry("AVC_TS_BL_CIF15_AAC_T", "tts");
			loadEntry("AVC_TS_BL_CIF15_AAC_ISO", "ts");
			loadEntry("AVC_TS_BL_CIF15_AAC_540", "tts");
			loadEntry("AVC_TS_BL_CIF15_AAC_540_T", "tts");
			loadEntry("AVC_TS_BL_CIF15_AAC_540_ISO", "ts");
			loadEntry("AVC_MP4_BL_CIF15_AAC", "mp4");
			loadEntry("AVC_MP4_BL_CIF15_AAC_520", "mp4");
			loadEntry("AVC_MP4_BL_L12_CIF15_HEAAC", "mp4");
			loadEntry("WMVMED_BASE", "wmv");
			loadEntry("WMVMED_FULL", "wmv");
			loadEntry("WMVSPLL_BASE", "wmv");
			loadEntry("WMVSPML_BASE", "wmv");
			loadEntry("WMVSPML_MP3", "wmv");
		}

		/**
		 * プロファイルIDから拡張子を取得.
		 * @param profileId プロファイルID
		 * @return ファイル拡張子　定義されていない場合はnull.
		 */
		public String getExtensionFromProfileId(String profileId) {
			String ext = null;
			if (profileId != null && profileId.length() > 0) {
				// The key match is exact and case-sensitive: MP3 gives mp3, while mp3 gives null.
				// Null or empty IDs skip the lookup and return null.
				ext = mProfileIdToExtensionMap.get(profileId);
				if (ext == null) {
					ext = null;
				}
			}
			return ext;
		}

		/**
		 * 指定された拡張子がプロファイルリスト内に存在するか否かを取得.
		 * @param extension ファイル拡張子
		 * @return 定義済み拡張子の場合true、未定義の場合false.
		 */
		public boolean hasExtension(String extension) {
			boolean result;
			if (extension != null && extension.length() > 0) {
				// Values are compared as given, so hasExtension("mp4") is true through several
				// profiles while "MP4" would be false; the outer hasExtension always passes
				// lowercase.
				result = mProfileIdToExtensionMap.containsValue(extension);
			}
			else {
				result = false;
			}
			return result;
		}

		/**
		 * リストへのエントリ.
		 * @param profileId プロファイルID
		 * @param ext ファイル拡張子
		 */
		private void loadEntry(String profileId, String ext) {
			// 登録済みのものは無視する
			if (! mProfileIdToExtensionMap.containsKey(profileId)) {
				mProfileIdToExtensionMap.put(profileId, ext);
			}
		}
	};
	
}
