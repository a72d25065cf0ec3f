package dlna.metadata;

/**
 * チャプタ番号を表します。<br/>
 */
public class ChapterNumber {
	
	/**
	 * The key is chapterNumber, which differs from the chapterNum key of ChapterNum and
	 * ChapterNumSetting.
	 */
	public final static String KEY = "chapterNumber";
									
	public int number = 0;

	/**
	 * コンストラクタ
	 */
	public ChapterNumber() {
	}
	
	/**
	 * コンストラクタ
	 */
	public ChapterNumber(int number) {
		this.setNumber(number);
	}
	
	/**
	 * チャプタ番号
	 * @return the number
	 */
	public int getNumber() {
		return this.number;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(int number) {
		this.number = number;
	}
}
