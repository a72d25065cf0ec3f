package jp.co.prirolix.dlna.media;

import java.io.IOException;
import java.util.List;

import jp.co.prirolix.dlna.DataFormatException;

/**
 * parser的インターフェイス
 */
interface ChapterList$ChapterParser {
	/**
	 * xmlのテキストをもとにparse処理し、ChapterListを生成する。
	 * @param xmltext xml text
	 * @throws IOException
	 * @throws DataFormatException XMLのフォーマットが正常出なかった場合に投げられる。
	 */
	void parse(String xmltext) throws IOException, DataFormatException;

	/**
	 * チャプター情報のテキストを取り出す。
	 * @return String チャプター情報のテキスト
	 */
	String getChapterListXml();

	/**
	 * チャプター総数を取り出す。
	 * @return int チャプター総数
	 */
	int getCount();

	/**
	 * チャプター時間のリストを取り出す。
	 * @return List<Integer> チャプター時間のリスト
	 */
	List<Integer> getTimeCodeList();
}
