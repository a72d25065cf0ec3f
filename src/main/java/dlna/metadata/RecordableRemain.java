/*
 * Holds a recordable-remaining count as a plain int under the key recordableRemain, starting at 0;
 * setCount stores any value, negatives included.
 */
package dlna.metadata;

/**
 * 録画可能な残数(recordableRemain)を表します。
 */
public class RecordableRemain {
	
	public final static String KEY = "recordableRemain";
	
	public int count = 0;
	
	/**
	 * コンストラクタ
	 */
	public RecordableRemain() {
	}
	
	public RecordableRemain(int count) {
		this.setCount(count);
	}

	public int getCount() {
		return this.count;
	}
	
	/**
	 * @param i
	 */
	public void setCount(int count) {
		this.count = count;
	}
}
