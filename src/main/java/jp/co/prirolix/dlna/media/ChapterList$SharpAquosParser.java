/*
 * Parses chapter XML whose chapter elements carry an index attribute and contain the time code as
 * text. The index is taken at the chapter start tag, the time from its text, and at its end tag
 * the pair goes into a TreeMap so that the appended list follows ascending index order whatever
 * order the XML uses; parse must run before the getters.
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

class ChapterList$SharpAquosParser implements ChapterList$ChapterParser {
	private static final String CHAPTER_CHAPTER_TAG = "chapter";
	private static final String CHAPTER_CHAPTER_AT_INDEX_TAG = "index";
	
	/** parseされたxmlを保存するバッファ */
	String m_xml;
	/** チャプター時間リスト */
	List<Integer> m_timeCodeList = new ArrayList<Integer>();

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
			int time = -1;
			while(event != XmlPullParser.END_DOCUMENT){
				event = parser.next();

				switch(event){
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					name = parser.getName();
					// A missing or non-numeric index attribute makes parseInt throw
					// NumberFormatException, which is turned into DataFormatException below.
					if(name.compareToIgnoreCase(CHAPTER_CHAPTER_TAG) == 0){
						//Index番号の取り出し
						index = Integer.parseInt(parser.getAttributeValue(null, CHAPTER_CHAPTER_AT_INDEX_TAG));
					}
					
					break;

				case XmlPullParser.TEXT:
					if(name == null){
						break;
					}

					// Only text directly under chapter counts: a child element's start tag
					// replaces name and its end tag clears it, so text after a nested element
					// inside chapter is ignored.
					if(name.compareToIgnoreCase(CHAPTER_CHAPTER_TAG) == 0){
						//チャプター時間の変換
						String timeCode = parser.getText();
						ChapterList$TimeCode tc = new ChapterList$TimeCode(timeCode);
						time = (int)tc.parseTimeCode();
					}
					break;

				case XmlPullParser.END_TAG:
					// Both values must have been seen for the chapter to be kept; a repeated index
					// aborts parsing with DataFormatException, for example two chapters with index
					// 4.
					if(parser.getName().compareToIgnoreCase(CHAPTER_CHAPTER_TAG) == 0){
						// chapterの終了
						if(index != -1 && time != -1){
							// ソート用のMapに保管する
							// 同じidがあるとエラー
							if(timeCodeMap.containsKey(index)){
								throw new DataFormatException();
							}
							timeCodeMap.put(index, time);
						}

						index =  -1;
						time = -1;
						name = null;
					} else {
						name = null;
					}
					break;

				case XmlPullParser.END_DOCUMENT:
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
		Iterator<Integer> list = timeCodeMap.keySet().iterator();
		// Sorted by key, so chapters with index 5 and 2 yield their times in the order 2, 5; only
		// the first 999 are kept, and they are appended to whatever the list already holds.
		while(list.hasNext() && count < 999){
			Integer index = list.next();
			m_timeCodeList.add(timeCodeMap.get(index));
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
		// The count is the number of stored times, not a value read from the XML.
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
