/*
 * Holds the parameters for fetching one media resource and carries them inside a URI string.
 * toString appends them as prefixed key=value pairs to the base URI, and the string constructor
 * splits such a string back into a base URI and fields. Most fields start unset (-1 or null), and
 * unset fields are left out of the string, so only what a caller set survives the round trip. Flag
 * fields hold UNKNOWN, FALSE or TRUE and are written as 1 or 0. Values are written without
 * encoding, so parsing relies on raw '&' and '=' separators.
 */
package jp.co.prirolix.dlna.dn;

import android.net.Uri;

/**
 * jp.co.prirolix.dlna.dn.UriQuery：クエリーパラメーター組み立て/解析ユーティリティクラス
 */
public class UriQuery {
	/**
	 * Three-state values for the flag fields; UNKNOWN means never set, and such a flag is omitted
	 * from toString.
	 */
	public static final int UNKNOWN = -1;
	public static final int FALSE = 0;
	public static final int TRUE = 1;

	public static final int RES_TYPE_UNKNOWN = -1;
	public static final int RES_TYPE_RES = 0;
	public static final int RES_TYPE_ALBUMART = 1;
	public static final int RES_TYPE_ICON = 2;

	public static final int SOCK_TYPE_STREAM = 0;
	public static final int SOCK_TYPE_UDT = 1;

	public static final int CHAPTER_TYPE_UNKNOWN = -1;
	public static final int CHAPTER_TYPE_PANA_DIGA = 1;
	public static final int CHAPTER_TYPE_SONY_BDZ = 2;
	public static final int CHAPTER_TYPE_SHARP_AQUOS = 3;

	// Delimiter
	private static final String DELIMITER = "?";
	private static final String DELIMITER_AMP = "&";
	private static final String EQUAL = "=";

	// Prefix
	private static final String KEY_PREFIX = "jp.co.prirolix.dn";

	// Param-key
	private static final String KEY_MIME_TYPE = KEY_PREFIX + ".mimeType";
	private static final String KEY_OP_PARAM_BVAL = KEY_PREFIX + ".fourthfield.op-bval";
	private static final String KEY_TM_S = KEY_PREFIX + ".fourthfield.flags.tm-s";
	private static final String KEY_TM_I = KEY_PREFIX + ".fourthfield.flags.tm-i";
	private static final String KEY_TM_B = KEY_PREFIX + ".fourthfield.flags.tm-b";
	private static final String KEY_CLEAR_TEXT_BYTE_SEEK = KEY_PREFIX + ".fourthfield.flags.cleartextByteSeek";
	private static final String KEY_CONTENTSIZE = KEY_PREFIX + ".contentsize";
	private static final String KEY_DTCP1HOST = KEY_PREFIX + ".dtcp1host";
	private static final String KEY_DTCP1PORT = KEY_PREFIX + ".dtcp1port";
	private static final String KEY_DTCP1RAPORT = KEY_PREFIX + ".dtcp1raport";
	private static final String KEY_RES_TYPE = KEY_PREFIX + ".res-type";
	private static final String KEY_RES_INDEX = KEY_PREFIX + ".res-index";
	private static final String KEY_REMOTE_ACCESS = KEY_PREFIX + ".remoteAccess";
	private static final String KEY_CHAPTER_LIST_URI = KEY_PREFIX + ".chapterListUri";
	private static final String KEY_SOCKET_TYPE = KEY_PREFIX + ".socketType";
	private static final String KEY_SRC_PORT = KEY_PREFIX + ".srcPort";
	private static final String KEY_AKE_SRC_PORT = KEY_PREFIX + ".akeSrcPort";
	private static final String KEY_CHAPTER_LIST_TYPE = KEY_PREFIX + ".chapterListType";

	/**
	 * A value of -1 or null marks a field as unset. m_socketType starts at SOCK_TYPE_STREAM (0),
	 * so it is always written.
	 */
	private Uri	m_uri = null;
	private String	m_mimeType = null;
	private int		m_opParamBval = -1;
	private int		m_tms = -1;
	private int		m_tmi = -1;
	private int		m_tmb = -1;
	private int		m_cleartextByteSeek = -1;
	private long	m_contentsize = -1;
	private String	m_dtcp1host = null;
	private int		m_dtcp1port = -1;
	private int		m_dtcp1raport = -1;
	private int		m_resType = -1;
	private int		m_resIndex = -1;
	private int		m_remoteAccess = -1;
	private Uri		m_chapterListUri = null;
	private int		m_socketType = SOCK_TYPE_STREAM;
	private int		m_srcPort = -1;
	private int		m_akeSrcPort = -1;
	private int		m_chapterType = CHAPTER_TYPE_UNKNOWN;

	public UriQuery() {}

	/**
	 * 組み立て済みURIからParamを解析取得します。
	 * また、Queryにencodeがかかると解析に失敗。。。
	 * @param uriString
	 */
	public UriQuery(String uriString) {
		if (uriString == null) {
			throw new IllegalArgumentException();
		}

		// URI取得
		int index = uriString.indexOf(KEY_PREFIX);
		String uriTmp = uriString.substring(0, index - 1);
		String paramTmp = uriString.substring(index);
		Uri uri = Uri.parse(uriTmp);
		setUri(uri);

		// パラメータの取得
		String[] params = paramTmp.split(DELIMITER_AMP);
		for (int i = 0; i < params.length; i++) {
			// The limit of 2 keeps any '=' inside a value. A value holding '&' is still cut at it,
			// except the chapter list URI, which takes the following parts up to the next key.
			// A known key without '=' throws ArrayIndexOutOfBoundsException, and unknown keys are
			// ignored.
			String[] keyValuePairs = params[i].split(EQUAL, 2);
			if (keyValuePairs[0].compareTo(KEY_MIME_TYPE) == 0) {
				setMimeType(keyValuePairs[1]);
			} else if (keyValuePairs[0].compareTo(KEY_OP_PARAM_BVAL) == 0) {
                // Flag values parse as numbers: any nonzero number sets TRUE, and zero or text
                // that is not a number sets FALSE.
                setOpParamBval( convString2Boolean(keyValuePairs[1]) );
			} else if (keyValuePairs[0].compareTo(KEY_CLEAR_TEXT_BYTE_SEEK) == 0) {
                setClearTextByteSeek( convString2Boolean(keyValuePairs[1]) );
			} else if (keyValuePairs[0].compareTo(KEY_TM_S) == 0) {
                setParamTmS( convString2Boolean(keyValuePairs[1]) );
			} else if (keyValuePairs[0].compareTo(KEY_TM_I) == 0) {
                setParamTmI( convString2Boolean(keyValuePairs[1]) );
			} else if (keyValuePairs[0].compareTo(KEY_TM_B) == 0) {
                setParamTmB( convString2Boolean(keyValuePairs[1]) );
			} else if (keyValuePairs[0].compareTo(KEY_CONTENTSIZE) == 0) {
				// A content size that is not a number throws NumberFormatException out of the
				// constructor.
				setContentSize( Long.parseLong(keyValuePairs[1]) );
			} else if (keyValuePairs[0].compareTo(KEY_DTCP1HOST) == 0) {
				setDtcp1Host( keyValuePairs[1] );
			} else if (keyValuePairs[0].compareTo(KEY_DTCP1PORT) == 0) {
				// Integer keys go through convString2Int, so a value that is not a number throws
				// NumberFormatException.
				setDtcp1Port( convString2Int(keyValuePairs[1]) );
			} else if (keyValuePairs[0].compareTo(KEY_DTCP1RAPORT) == 0) {
				setDtcp1RaPort( convString2Int(keyValuePairs[1]) );
			} else if (keyValuePairs[0].compareTo(KEY_RES_TYPE) == 0) {
				m_resType =	convString2Int(keyValuePairs[1]);
			} else if (keyValuePairs[0].compareTo(KEY_RES_INDEX) == 0) {
				m_resIndex = convString2Int(keyValuePairs[1]);
			} else if (keyValuePairs[0].compareTo(KEY_REMOTE_ACCESS) == 0) {
				setRemoteAccess(convString2Boolean(keyValuePairs[1]));
			} else if (keyValuePairs[0].compareTo(KEY_CHAPTER_LIST_URI) == 0) {
				StringBuilder chapterUri = new StringBuilder(keyValuePairs[1]);
				while (i + 1 < params.length && !params[i + 1].startsWith(KEY_PREFIX)) {
					chapterUri.append(DELIMITER_AMP).append(params[++i]);
				}
				setChapterListUri(Uri.parse(chapterUri.toString()));
			} else if (keyValuePairs[0].compareTo(KEY_SOCKET_TYPE) == 0) {
				m_socketType = convString2Int(keyValuePairs[1]);
			} else if (keyValuePairs[0].compareTo(KEY_SRC_PORT) == 0) {
				setSrcPort(convString2Int(keyValuePairs[1]));
			} else if (keyValuePairs[0].compareTo(KEY_AKE_SRC_PORT) == 0) {
				setAkeSrcPort(convString2Int(keyValuePairs[1]));
			} else if (keyValuePairs[0].compareTo(KEY_CHAPTER_LIST_TYPE) == 0) {
				m_chapterType = convString2Int(keyValuePairs[1]);
			}
		}
	}

	public void setUri(Uri uri) {
		this.m_uri = uri;
	}

	public void setMimeType(String mimeType) {
		this.m_mimeType = mimeType;
	}

	public void setOpParamBval(boolean opParamBval) {
        // Once set, a flag is TRUE or FALSE and can no longer return to UNKNOWN.
        this.m_opParamBval = opParamBval ? TRUE : FALSE;
	}

	public void setParamTmS(boolean tms) {
        this.m_tms = tms ? TRUE : FALSE;
	}

	public void setParamTmI(boolean tmi) {
        this.m_tmi = tmi ? TRUE : FALSE;
	}

	public void setParamTmB(boolean tmb) {
        this.m_tmb = tmb ? TRUE : FALSE;
	}

	public void setClearTextByteSeek(boolean clearTextByteSeek) {
        this.m_cleartextByteSeek = clearTextByteSeek ? TRUE : FALSE;
	}

	public void setContentSize(long contentsize) {
		this.m_contentsize = contentsize;
	}

	public void setDtcp1Host(String dtcp1host) {
		this.m_dtcp1host = dtcp1host;
	}

	public void setDtcp1Port(int dtcp1port) {
		this.m_dtcp1port = dtcp1port;
	}

	public void setDtcp1RaPort(int dtcp1raport) {
		this.m_dtcp1raport = dtcp1raport;
	}

	public void setSrcPort(int srcPort) {
		this.m_srcPort = srcPort;
	}

	public void setAkeSrcPort(int akeSrcPort) {
		this.m_akeSrcPort = akeSrcPort;
	}

	public void setResType(int resType) {
		this.m_resType = resType;
	}

	public void setResIndex(int resIndex) {
		this.m_resIndex = resIndex;
	}

	public void setRemoteAccess(boolean remoteAccess) {
		this.m_remoteAccess = remoteAccess ? TRUE : FALSE;
	}

	public void setChapterListUri(Uri uri) {
		this.m_chapterListUri = uri;
	}

	public void setSocketType(int socketType) {
		this.m_socketType = socketType;
	}

	public void setChapterType(int chapterType) {
		this.m_chapterType = chapterType;
	}

	public Uri getUri() {
		return m_uri;
	}

	public int getTmS() {
		return m_tms;
	}

	public int getTmI() {
		return m_tmi;
	}

	public int getTmB() {
		return m_tmb;
	}

	public String getDtcp1host() {
		return m_dtcp1host;
	}

	public int getDtcp1port() {
		return m_dtcp1port;
	}

	public int getDtcp1raPort() {
		return m_dtcp1raport;
	}

	public int getSrcPort() {
		return m_srcPort;
	}

	public int getAkeSrcPort() {
		return m_akeSrcPort;
	}

	public Uri getChapterListUri() {
		return m_chapterListUri;
	}

	public String getMimeType() {
		return m_mimeType;
	}

	public int getOpParamBval() {
		return m_opParamBval;
	}

	public int getCleartextByteSeek() {
		return m_cleartextByteSeek;
	}

	public long getContentsize() {
		return m_contentsize;
	}

	public int getResType() {
		return m_resType;
	}

	public int getResIndex() {
		return m_resIndex;
	}

	public int getRemoteAccess() {
		return m_remoteAccess;
	}

	public int getSocketType() {
		return m_socketType;
	}

	public int getChapterType() {
		return m_chapterType;
	}

	@Override
	public String toString() {
		// Param
		String[] key = {
				KEY_MIME_TYPE, KEY_OP_PARAM_BVAL, KEY_TM_S, KEY_TM_I, KEY_TM_B,
				KEY_CLEAR_TEXT_BYTE_SEEK, KEY_CONTENTSIZE,
				KEY_DTCP1HOST, KEY_DTCP1PORT, KEY_DTCP1RAPORT,
				KEY_RES_TYPE, KEY_RES_INDEX, KEY_REMOTE_ACCESS, KEY_CHAPTER_LIST_URI,
				KEY_SOCKET_TYPE, KEY_SRC_PORT, KEY_AKE_SRC_PORT, KEY_CHAPTER_LIST_TYPE
				};

		String[] value = {
				m_mimeType, convBoolean2String(m_opParamBval), convBoolean2String(m_tms),
				convBoolean2String(m_tmi), convBoolean2String(m_tmb),
				convBoolean2String(m_cleartextByteSeek), convLong2String(m_contentsize),
				m_dtcp1host, convInt2String(m_dtcp1port), convInt2String(m_dtcp1raport),
				convInt2String(m_resType), convInt2String(m_resIndex),
				convBoolean2String(m_remoteAccess),
				(m_chapterListUri != null ? m_chapterListUri.toString() : null),
				convInt2String(m_socketType), convInt2String(m_srcPort), convInt2String(m_akeSrcPort),
				convInt2String(m_chapterType)
				};

		String result;

		// Without a base URI the result is an empty string, whatever fields are set.
		if (m_uri == null) {
			result = "";
		} else {
			StringBuffer queryBuffer = new StringBuffer(m_uri.toString());

			// '?' is added only when the URI has no query yet. Otherwise appendQuery puts '&'
			// before the first parameter, after the existing query.
			if (m_uri.toString().indexOf('?') < 0) {
				queryBuffer.append(DELIMITER);
			}

			// Null entries are skipped, so an unset field such as m_contentsize of -1 becomes null
			// in convLong2String and produces no key.
			for (int i = 0; i < key.length; i++) {
				if (null != value[i]) {
					appendQuery(queryBuffer, key[i], value[i]);
				}
			}

			result = queryBuffer.toString();
		}

		return result;
	}

	/**
	 * Puts '&' before the pair unless the text so far ends with '?', so the first pair follows '?'
	 * directly.
	 */
	private void appendQuery(StringBuffer queryBuffer, String key, String value) {
		String query = queryBuffer.toString();

		if ((query != null) && !query.endsWith(DELIMITER)) {
			queryBuffer.append(DELIMITER_AMP);
		}

		queryBuffer.append(key);
		queryBuffer.append(EQUAL);
		queryBuffer.append(value);
	}

	/**
	 * Negative values map to null so they are omitted; zero is written as "0".
	 */
	private static String convLong2String(long value) {
		return (0L <= value) ? Long.toString(value) : null;
	}

	private static String convInt2String(int value) {
		return (0 <= value) ? Integer.toString(value) : null;
	}

	/**
	 * UNKNOWN, or any value other than TRUE and FALSE, maps to null and is omitted.
	 */
	private static String convBoolean2String(int value) {
		String strVal = null;

		if (value == TRUE) {
			strVal = "1";
		} else if (value == FALSE) {
			strVal = "0";
		}

		return strVal;
	}

	/**
	 * A null value or one that is not a number ends in the catch and yields false.
	 */
	private static boolean convString2Boolean(String value) {
		boolean boolVal = false;

		try {
			int intVal = Integer.parseInt(value);
			boolVal = (0 != intVal);
		} catch (Exception e) {}

		return boolVal;
	}

	/**
	 * Null yields -1, the unset marker. The Integer from valueOf is unboxed, and text that is not
	 * a number throws NumberFormatException.
	 */
	private static int convString2Int(String value) {
		return (null != value ? Integer.valueOf(value) : -1);
	}
}
