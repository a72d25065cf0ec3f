package dlna.metadata;

/**
 * 再生途中で終了したポイントを表します。<br/>
 */
public class ResumePoint2 {
	
	public final static String KEY = "resumePoint";
	
	public int point;

	
	/**
	 * コンストラクタ
	 */
	public ResumePoint2() {
	}
	
	/**
	 * コンストラクタ
	 */
	public ResumePoint2(int point) {
		this.setPoint(point);
	}

	/**
	 * 取得します。<br/>
	 * @return point
	 */
	public int getPoint() {
		return this.point;
	}

	/**
	 * 設定します。<br/>
	 * @param point the point to set
	 */
	public void setPoint(int point) {
		// Stored as given; 0 until set. No unit or range is checked here.
		this.point = point;
	}

}
