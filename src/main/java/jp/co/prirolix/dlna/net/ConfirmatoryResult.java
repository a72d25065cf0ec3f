/*
 * Carries the content size and type that native_confirm returns to ConfirmContent.confirm; there
 * are no setters, so the values are fixed at construction.
 */
package jp.co.prirolix.dlna.net;

/**
 * 再生するリソースの確定情報を示すクラス。<br>
 * {@link ConfirmContent#confirm(String)}による同期処理のレスポンスとして伝えられる。<br>
 *
 */
public class ConfirmatoryResult {
	private long m_contentSize;
	private String m_contentType;

	/**
	 * 確定情報のコンストラクタ。
	 */
	public ConfirmatoryResult() {
		// -1 and null are the values the getters document as unknown, so a result built with this
		// constructor reports nothing known.
		m_contentSize = -1;		//初期値
		m_contentType = null;	//初期値
	}

	/**
	 * 確定情報のコンストラクタ。
	 */
	public ConfirmatoryResult(long contentSize, String contentType) {
		m_contentSize = contentSize;
		m_contentType = contentType;
	}

	/**
	 * 確定情報のコンテンツのサイズを取得する。コンテンツのサイズが不明な場合は-1。
	 * @return コンテンツのサイズ
	 */
    public long getContentSize() {
        return m_contentSize;
    }

    /**
     * 確定情報のコンテンツの種別を取得する。コンテンツの種別が不明な場合はnull。
     * @return コンテンツの種別
     */
    public String getContentType() {
        return m_contentType;
    }
}
