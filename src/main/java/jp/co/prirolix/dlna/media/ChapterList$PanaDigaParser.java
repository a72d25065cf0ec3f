/*
 * Parses chapter XML in which each Item holds Index and TimeCode text, with an optional Total.
 * parse tracks the latest start-tag name to match text to its element, collects
 * Index-to-milliseconds pairs in a TreeMap, then copies the times into m_timeCodeList in ascending
 * Index order; the getters return only what parse stored.
 */
package jp.co.prirolix.dlna.media;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import jp.co.prirolix.dlna.DataFormatException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * class <b>PanaDigaParser</b> <br>
 * 第1チャプタ構造のparser。タイプ未指定の場合、
 * 本クラスが使用される。パナソニック製のレコーダ、テレビなど。
 */
class ChapterList$PanaDigaParser implements ChapterList$ChapterParser {
	/** チャプター総数のタグ */
	private static final String CHAPTER_TOTAL_TAG = "Total";
	/** チャプター個別アイテムのタグ */
	private static final String CHAPTER_ITEM_TAG = "Item";
	/** チャプターインデックスのタグ */
	private static final String CHAPTER_INDEX_TAG = "Index";
	/** チャプタータイムコードのタグ */
	private static final String CHAPTER_TIME_CODE_TAG = "TimeCode";

	/** parseされたxmlを保存するバッファ */
	String m_xml;
	/** チャプター総数 */
	int m_count;
	/** チャプター時間リスト */
	List<Integer> m_timeCodeList = null;

	/**
	 * xmlのテキストをもとにparse処理し、チャプター情報を生成する。
	 * @param xml xml text
	 */
	public void parse(String xml) throws IOException, DataFormatException{
		TreeMap<Integer, Integer> timeCodeMap = new TreeMap<Integer, Integer>();
		XmlPullParser parser = Xml.newPullParser();

		if(xml == null){
			throw new IllegalArgumentException();
		}
		m_xml = xml;

		try {
			parser.setInput(new StringReader(xml));

			int event = -1;
			String name = null;

			// parse処理で内部変数を一時的に保持させる。（-1は未設定）
			int index = -1;
			int timecode = -1;
			while(event != XmlPullParser.END_DOCUMENT){
				event = parser.next();

				switch(event){
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					name = parser.getName();
					break;

				case XmlPullParser.TEXT:
					if(name == null) break;

					if(m_timeCodeList == null && name.compareToIgnoreCase(CHAPTER_TOTAL_TAG) == 0){
						// チャプター総数
						m_count = Integer.parseInt(parser.getText());
						// Total is used only while the list is unallocated; capacity is clamped to
						// 0..999, so a Total of 1500 reserves 999 slots and a negative one
						// reserves 0.
						m_timeCodeList = new ArrayList<Integer>(Math.max(0, Math.min(m_count, 999)));
					} else if(name.compareToIgnoreCase(CHAPTER_INDEX_TAG) == 0){
						// Itemインデックスの取り出し
						index = Integer.parseInt(parser.getText());
					} else	if(name.compareToIgnoreCase(CHAPTER_TIME_CODE_TAG) == 0){
						// チャプター時間の取り出し
						String timeCode = parser.getText();

						ChapterList$TimeCode tc = new ChapterList$TimeCode(timeCode);
						// A TimeCode of "0:01:30.5" becomes 0*3600000 + 1*60000 + 30.5*1000 =
						// 90500 ms.
						timecode = (int)tc.parseTimeCode();
					}
					break;

				case XmlPullParser.END_TAG:
					// An Item is kept only if both values were seen, since -1 marks unset, so an
					// Index of -1 in the XML is dropped too; a repeated Index throws
					// DataFormatException.
					if(parser.getName().compareToIgnoreCase(CHAPTER_ITEM_TAG) == 0){
						// Itemの終了
						if(index != -1 && timecode != -1){
							// ソート用のMapに保管する
							// 同じidがあるとエラー
							if(timeCodeMap.containsKey(index))
								throw new DataFormatException();
							
							timeCodeMap.put(index, timecode);
						}

						index =  -1;
						timecode = -1;
						name = null;
					} else {
						// Clearing name on every end tag stops whitespace between elements from
						// being read as the previous tag's text.
						name = null;
					}
					break;

				case XmlPullParser.END_DOCUMENT:
					break;

				default:
					break;
				}
			}

		} catch (XmlPullParserException e) {
			throw new DataFormatException();
		} catch (NumberFormatException e) {
			throw new DataFormatException();
		}

		if(m_timeCodeList == null){
			m_timeCodeList = new ArrayList<Integer>();
		}

		// TreeMapからListに移す
		int count = 0;
		Iterator<Integer> list = timeCodeMap.keySet().iterator();
		// Items with Index 3, 1 and 2 come out in the order 1, 2, 3; at most 999 times are copied.
		while(list.hasNext() && count < 999){
			Integer index = list.next();
			m_timeCodeList.add(timeCodeMap.get(index));
			count++;
		}
	}

	/**
	 * チャプター情報のテキストを取り出す。
	 * @return String チャプター情報のテキスト
	 */
	public String getChapterListXml(){
		return m_xml;
	}

	/**
	 * チャプター総数を取り出す。
	 * @return int チャプター総数
	 */
	public int getCount(){
		// Returns the Total value, 0 when the XML had none, not the number of times in the list.
		return m_count;
	}

	/**
	 * チャプター時間のリストを取り出す。
	 * @return List<Integer> チャプター時間のリスト
	 */
	public List<Integer> getTimeCodeList(){
		return m_timeCodeList;
	}
}
