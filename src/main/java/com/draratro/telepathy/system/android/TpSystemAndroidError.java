package com.draratro.telepathy.system.android;

/** TpSystemAndroid のエラーコード定義 */
public interface TpSystemAndroidError {
	/** ファイルコピー失敗 */
	public static final int TP_ERR_COPY_FILE = 11001;
	
	/** permission追加失敗 */
	public static final int TP_ERR_ADD_PERMISSION = 11002;
	
	/** プロセス起動失敗 */
	public static final int TP_ERR_EXECUTE_PROCESS = 11003;
	
	/** プロセスの生存確認失敗 */
	public static final int TP_ERR_GET_PID = 11004;
	
	/** プロセスの強制終了に失敗 */
	public static final int TP_ERR_KILL_PROCESS = 11005;
}
