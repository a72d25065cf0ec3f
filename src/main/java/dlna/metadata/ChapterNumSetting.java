/*
 * Holds one chapter number under the key chapterNum, the same key ChapterNum uses; it starts at 0,
 * and setChapterNum stores any int unchanged.
 */
package dlna.metadata;

/**
 * チャプタ番号を表します。<br/>
 */
public class ChapterNumSetting {
	
	public final static String KEY = "chapterNum";
	
	public int chapterNum = 0;
	
	/**
	 * コンストラクタ
	 */
	public ChapterNumSetting() {
	}
	
	/**
	 * @param number
	 */
	public ChapterNumSetting(int number) {
		this.setChapterNum(number);
	}

	/**
	 * @return chapterNum
	 */
	public int getChapterNum() {
		return this.chapterNum;
	}

	/**
	 * チャプタ番号(値)
	 * @param chapterNum
	 */
	public void setChapterNum(int chapterNum) {
		this.chapterNum = chapterNum;
	}

}
