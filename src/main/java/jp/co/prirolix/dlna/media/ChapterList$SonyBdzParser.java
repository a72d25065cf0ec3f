/*
 * Parses chapter XML where each chapter element has a number attribute and a chapter_point child
 * giving its time in seconds. parse records the number on the chapter start tag, converts the
 * chapter_point text to milliseconds, and at the chapter end tag stores the pair in a TreeMap; the
 * times are then appended to m_timeCodeList in ascending number order, capped at 999.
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
 * class <b>SonyBdzParser</b> <br>
 * ソニーBDZ用のparserとして実装。
 */
class ChapterList$SonyBdzParser implements ChapterList$ChapterParser {
	private static final String CHAPTER_CHAPTER_POINT_TAG = "chapter_point";
	private static final String CHAPTER_CHAPTER_TAG = "chapter";
	private static final String CHAPTER_CHAPTER_AT_NUMBER_TAG = "number";

	/** parseされたxmlを保存するバッファ */
	String m_xml;
	/** チャプター時間リスト */
	List<Integer> m_timeCodeList = new ArrayList<Integer>();

	/**
	 * xmlのテキストをもとにparse処理し、チャプター情報を生成する。
	 * @param xml xml text
	 */
	public void parse(String xml) throws IOException, DataFormatException{
		TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>();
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
			int num = -1;
			int point = -1;
			while(event != XmlPullParser.END_DOCUMENT){
				event = parser.next();

				switch(event){
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					name = parser.getName();
					// A chapter tag lacking the number attribute makes parseInt receive null and
					// throw NumberFormatException, reported as DataFormatException.
					if(name.compareToIgnoreCase(CHAPTER_CHAPTER_TAG) == 0){
						//number番号の取り出し
						num = Integer.parseInt(parser.getAttributeValue(null, CHAPTER_CHAPTER_AT_NUMBER_TAG));
					}

					break;

				case XmlPullParser.TEXT:
					if(name == null) break;

					if(name.compareToIgnoreCase(CHAPTER_CHAPTER_POINT_TAG) == 0){
						// チャプター時間の取り出し（秒 -> ミリ秒）
						String timeCode = parser.getText();

						// Seconds may be fractional: "90.25" gives 90250.0 and then 90250 ms;
						// intValue saturates at Integer.MAX_VALUE for values too large for an int.
						Double t = (Double.parseDouble(timeCode) * 1000);

						ChapterList$TimeCode tc = new ChapterList$TimeCode(t.intValue());
						point = (int)tc.parseTimeCode();
					}
					break;

				case XmlPullParser.END_TAG:
					// name is cleared on every end tag before the chapter check, so whitespace
					// following a closing chapter_point is not parsed as a time.
					name = null;
					// A chapter without a chapter_point is dropped; a number seen twice throws
					// DataFormatException.
					if(parser.getName().compareToIgnoreCase(CHAPTER_CHAPTER_TAG) == 0){
						// chapterの終了
						if(num != -1 && point != -1){
							// ソート用のMapに保管する
							// 同じidがあるとエラー
							if(map.containsKey(num))
								throw new DataFormatException();
							
							map.put(num, point);
						}

						num =  -1;
						point = -1;
					}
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

		// TreeMapからListに移す
		int count = 0;
		Iterator<Integer> list = map.keySet().iterator();
		while(list.hasNext() && count < 999){
			Integer index = list.next();
			m_timeCodeList.add(map.get(index));
			count++;
		}

		if(m_timeCodeList == null){
			m_timeCodeList = new ArrayList<Integer>();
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
		// Returns how many times were stored, so a document with no chapters yields 0.
		return (m_timeCodeList == null)? -1 : m_timeCodeList.size();
	}

	/**
	 * チャプター時間のリストを取り出す。
	 * @return List<Integer> チャプター時間のリスト
	 */
	public List<Integer> getTimeCodeList(){
		return m_timeCodeList;
	}
}
