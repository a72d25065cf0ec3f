package jp.co.prirolix.dlna.media;

import java.io.IOException;
import java.util.List;

import jp.co.prirolix.dlna.DataFormatException;
import jp.co.prirolix.util.Log;

/**
 * Holds one parser chosen at construction, and the getters forward to it. Both constructors either
 * assign a parsed parser or throw.
 */
public class ChapterList {
	private static final String TAG = "ChapterList";

	/** パナソニック製のレコーダ、テレビなどのタイプ */
	public static final int CHAPTER_TYPE_PANA_DIGA = 1;
	/** ソニー製BDZ のタイプ */
	public static final int CHAPTER_TYPE_SONY_BDZ = 2;
	/** シャープ製 AQUOS レコーダのタイプ */
	public static final int CHAPTER_TYPE_SHARP_AQUOS = 3;
	/** デフォルトのタイプ。パナソニック製になる */
	public static final int CHAPTER_TYPE_DEFAULT = CHAPTER_TYPE_PANA_DIGA;

	private ChapterList$ChapterParser m_parser = null;

	/**
	 * 第1チャプタ構造のparser。パナソニック製のレコーダ、テレビなど。
	 * @param xmltext xml text
	 * @throws IOException
	 * @throws DataFormatException XMLのフォーマットが正常出なかった場合に投げられる。
	 */
	public ChapterList(String xmltext) throws IOException, DataFormatException {
		// Parsing happens before assignment, so a parse failure propagates out of the constructor.
		ChapterList$ChapterParser parser = new ChapterList$PanaDigaParser();
		parser.parse(xmltext);
		m_parser = parser;
	}

	/**
	 * チャプタ情報のフォーマットを指定しparserを生成する。
	 * @param xmltext チャプタ情報XMLテキスト
	 * @param type
	 * チャプタ構造定数
	 * {@link #CHAPTER_TYPE_PANA_DIGA} パナソニック製のレコーダ、テレビなど。
	 * {@link #CHAPTER_TYPE_SONY_BDZ} ソニー製BDZ
	 * {@link #CHAPTER_TYPE_SHARP_AQUOS} シャープ製 AQUOS レコーダ
	 * @throws IOException
	 * @throws DataFormatException XMLのフォーマットが正常出なかった場合、またはタイプが未対応の場合に投げられる。
	 */
	public ChapterList(String xmltext, int type)
			throws IOException, DataFormatException {
		Log.d(TAG, "type: " + type);

		ChapterList$ChapterParser parser = null;
		switch(type){
		case CHAPTER_TYPE_PANA_DIGA:
			parser = new ChapterList$PanaDigaParser();
			break;

		case CHAPTER_TYPE_SONY_BDZ:
			parser = new ChapterList$SonyBdzParser();
			break;

		case CHAPTER_TYPE_SHARP_AQUOS:
			parser = new ChapterList$SharpAquosParser();
			break;

		// An unknown type throws before any parsing.
		default:
			// not support
			throw new DataFormatException();
		}

		parser.parse(xmltext);

		m_parser = parser;
	}

	/**
	 * チャプター情報のテキストを取り出す。
	 * @return String チャプター情報のテキスト
	 */
	public String getChapterListXml() {
		return (m_parser == null)? null : m_parser.getChapterListXml();
	}

	/**
	 * チャプター総数を取り出す。
	 * @return int チャプター総数
	 */
	public int getCount() {
		return (m_parser == null)? -1 : m_parser.getCount();
	}

	/**
	 * チャプター時間のリストを取り出す。
	 * @return List<Integer> チャプター時間のリスト
	 */
	public List<Integer> getTimeCodeList() {
		return (m_parser == null)? null : m_parser.getTimeCodeList();
	}
	
	/**
	 * チャプター時間の情報を取り出す。
	 * @return String チャプター時間のリスト(最大99件)をカンマ区切りの文字列で取り出す
	 */
	public String getChapterInfo() {
		List<Integer> list = m_parser.getTimeCodeList();
		int count = list.size();
		String ret = null;

		// Joins at most the first 99 time codes. Example: [0, 15000, 30000] gives "0,15000,30000".
		// An empty list gives null, not an empty string.
		for(int i = 0; i < ((count<99) ? count : 99); i++){
			if(ret == null){
				ret = String.valueOf(list.get(i));
			} else {
				ret += "," + list.get(i);
			}
		}

		Log.d(TAG, "ChapterInfo:"+ ret);

		return ret;
	}
}
