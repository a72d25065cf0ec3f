/*
 * Callback pair reporting that a channel fetch completed or failed with a code.
 */
package channel.scan;

/**
 * <PRE>
 *
 * チャンネル取得処理の完了コールバックIF
 *
 * </PRE>
 */
public interface ScanCompletionListener {

	/**
	 * チャンネル取得処理完了コールバック
	 */
	public void onCompleted();

	public void onError(int errorCode);
}
