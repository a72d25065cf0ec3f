package dlna.metadata;

/**
 * チャプタ番号を表します。<br/>
 */
public class ChapterNum {
	
	/**
	 * Same key as ChapterNumSetting, so both map to the same chapterNum name.
	 */
	public final static String KEY = "chapterNum";
									
	public int chapterNum;

	/**
	 * コンストラクタ
	 */
	public ChapterNum() {
		this.chapterNum = 0;
	}
	
	/**
	 * コンストラクタ
	 */
	public ChapterNum(int num) {
		this.chapterNum = num;
	}
	
	/**
	 * チャプタ番号
	 * @return the chapterNum
	 */
	public int getChapterNum() {
		return this.chapterNum;
	}

	/**
	 * @param chapterNum the chapterNum to set
	 */
	public void setChapterNum(int chapterNum) {
		this.chapterNum = chapterNum;
	}
}
