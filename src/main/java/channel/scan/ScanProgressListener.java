/*
 * Callback pair signalling that a channel list fetch completed or failed with an error code.
 */
package channel.scan;

/**
 * <PRE>
 *
 * チャンネルリスト取得処理の進捗状況コールバックIF
 *
 * </PRE>
 */
public interface ScanProgressListener {
	
	public void onCompleted();
	
	public void onError(int errorCode);
}
