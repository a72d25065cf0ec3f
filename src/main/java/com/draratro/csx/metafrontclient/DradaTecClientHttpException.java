package com.draratro.csx.metafrontclient;

/**
 * MetaFrontクライアントで発生したHTTPエラーを、ステータスコードとエラーコードとともに通知する例外。
 */
public class DradaTecClientHttpException extends RuntimeException {
	
	/** serial version UID */
	private static final long serialVersionUID = 4735055672603623554L;
	
	/** ステータスコード */
	private final int mStatusCode;
	
	/** エラーコード */
	private final String mErrorCode;

	/**
	 * コンストラクタ
	 * @param statusCode ステータスコード
	 * @param errorCode エラーコード
	 * @param message メッセージ
	 */
	public DradaTecClientHttpException(final int statusCode,
			final String errorCode, final String message) {
		// This extends RuntimeException directly, not DradaTecClientException, so a catch of that
		// type will not catch it. The status code is kept as given, without range checks.
		super(message);
		this.mStatusCode = statusCode;
		this.mErrorCode = errorCode;
	}
	
	/**
	 * エラーコードを取得
	 * @return String
	 */
	public String getErrorCode() {
        return this.mErrorCode;
    }

	/**
	 * ステータスコードを取得
	 * @return int
	 */
	public int getStatusCode() {
		return this.mStatusCode;
	}
}
