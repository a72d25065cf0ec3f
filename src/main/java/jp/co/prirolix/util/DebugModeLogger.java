package jp.co.prirolix.util;

/**
 * Instances come from DebugModeLoggerFactory. The v, d, i, w and e methods write nothing until
 * initializeLogger has enabled logging.
 */
public interface DebugModeLogger {

	/**
	 * ログファイル名
	 */
	public static final String LOG_FILE_NAME = "DetailLog";

	/**
	 * ログを初期化する。
	 */
	public void initializeLogger();

	/**
	 * ログを終了する。
	 */
	public void finalizeLogger();

	/**
	 * ログファイルのあるディレクトリを取得する。
	 * 
	 * @return ログファイルディレクトリ
	 */
	public String getLogFileDirectory();

	/**
	 * ログディレクトリ内のファイルをクリアする。
	 */
	public void clearLogFile();

	/**
	 * ログが初期化済みかどうかをチェックする。
	 * 
	 * @return 初期化済みならtrue
	 */
	public boolean isInitialized();

	/**
	 * ログ出力が有効かどうかを取得する。
	 * 
	 * @return ログ有効ならtrue
	 */
	public boolean getLogMode();

	/**
	 * ログ出力の有効/無効を設定する。
	 * 
	 * @param mode
	 *            ログ出力有効はtrue 無効はfalse
	 */
	public void setLogMode(boolean mode);

	/**
	 * ログを出力する。 ログモードがtrueの場合は出力される。
	 * 
	 * @param tag
	 *            タグ
	 * @param message
	 *            メッセージ
	 */
	public void v(String tag, String message);

	/**
	 * ログを出力する。 ログモードがtrueの場合は出力される。
	 * 
	 * @param tag
	 *            タグ
	 * @param message
	 *            メッセージ
	 */
	public void d(String tag, String message);

	/**
	 * ログを出力する。 ログモードがtrueの場合は出力される。
	 * 
	 * @param tag
	 *            タグ
	 * @param message
	 *            メッセージ
	 */
	public void i(String tag, String message);

	/**
	 * ログを出力する。 ログモードがtrueの場合は出力される。
	 * 
	 * @param tag
	 *            タグ
	 * @param message
	 *            メッセージ
	 */
	public void w(String tag, String message);

	/**
	 * ログを出力する。 ログモードがtrueの場合は出力される。
	 * 
	 * @param tag
	 *            タグ
	 * @param message
	 *            メッセージ
	 */
	public void e(String tag, String message);
}
