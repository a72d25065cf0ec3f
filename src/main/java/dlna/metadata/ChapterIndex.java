package dlna.metadata;

/**
 * チャプター指定を表します。<br/>
 */
public class ChapterIndex {
	
	/**
	 * Has no KEY constant, unlike the other metadata classes; defaults to 0.
	 */
	public int index = 0;

	/**
	 * コンストラクタ
	 */
	public ChapterIndex() {
		this.index = 0;
	}
	
	/**
	 * コンストラクタ
	 */
	public ChapterIndex(int index) {
		this.index = index;
	}
	
	/**
	 * チャプター指定(値)
	 * @return the index
	 */
	public int getIndex() {
		return this.index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
}
