package channel.scan;

/**
 * <PRE>
 *
 * チャンネル取得処理の完了コールバックIF
 *
 * </PRE>
 */
public interface ChannelCompletionListener {
	/**
	 * チャンネル取得処理完了コールバック
	 */
	public void onCompleted();

	/**
	 * チャンネル取得処理途中エラーコールバック
	 */
	public void onError(int errorCode);

}
