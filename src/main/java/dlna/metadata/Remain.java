/*
 * Holds a remaining count as a plain int under the key remain; it starts at 0, and setCount stores
 * any value.
 */
package dlna.metadata;

/**
 * 残数(remain)を表します。<br/>
 */
public class Remain {
	
	public final static String KEY = "remain";
	
	public int count = 0;
	
	/**
	 * コンストラクタ
	 */
	public Remain() {
	}
	
	public Remain(int count) {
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
