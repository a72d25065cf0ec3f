/*
 * Handles housekeeping for the app's background master process, using files in the app's files
 * directory. checkVersion compares the installed versionCode with version.txt, and copyFiles and
 * createVersionFile bring the config asset and that file up to date. A file lock on tpstatus
 * signals a live service: isExistMasterAndroidService tests it, and
 * stopAndWaitMasterAndroidServiceDead polls it after stopping the service. Waiting for and killing
 * processes goes through ProcessInfo, matching a full executable path against each process's first
 * cmdline argument.
 */
package com.draratro.telepathy.system.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.draratro.telepathy.common.core.TpError;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Locale;

class ProcessManager implements TpSystemAndroidError, TpError {

	// 定数
	private static final String IPC_CHANNEL_NAME = "TPSYSTEMANDROID"; 		//! IPC用チャンネル名
	private static final String VERSION_CHECK = "version.txt"; 				//! バージョンチェック用ファイル
	private static final String CONFIG_NAME = "TpDevConfig.dat"; 			//! コンフィグファイルのファイル名
	private static final String STATUS_NAME = "tpstatus"; 					//! ステータスファイル
	/**
	 * This name is always joined to the files directory path before use, so process matching
	 * compares against that full path.
	 */
	private static final String OLD_PROCESS_NAME = "TpMasterAndroid"; 		//! マスタープロセス

	/*!
	 * バージョンチェックの戻り値
	 */
	public enum versionType {
		/**
		 * Returned when version.txt does not exist yet.
		 */
		newinstall, 														//! 新規インストール
		same, 																//! バージョン変わらずファイルはそのままでよい
		different																//! バージョン変わりTpDevConfig.datが入れ替わる
	}

	public ProcessManager() {
	}

	/*!
	 * 旧マスタープロセスの待ち受け待ち
	 * @param ctx Activityのコンテキスト
	 * @param waitms タイムアウト時間[ms]
	 * @throws Exception タイムアウト異常等の場合
	 */
	public static void waitOldProcessDead(Context ctx, int waitms) throws Exception {
		waitOldProcessDead(ctx, waitms, getFilePathString(ctx, OLD_PROCESS_NAME));
	}

	/*!
	 * プロセスの待ち受け待ち
	 * @param ctx Activityのコンテキスト
	 * @param waitms タイムアウト時間[ms]
	 * @param pname プロセス名
	 * @throws Exception タイムアウト異常等の場合
	 */
	public static void waitOldProcessDead(Context ctx, int waitms, String pname) throws Exception {
		logi("waitOldProcessDead in:" + pname);
		// The deadline is fixed once. Each pass sleeps 100 ms and rescans /proc twice, and the
		// loop ends when no process with this name remains under any uid. If the processes vanish
		// on the pass that crosses the deadline, the method still returns normally, because the
		// loop condition is checked before the timeout test.
		long finishTimeMillis = System.currentTimeMillis() + waitms; //タイムアウト時刻
		int myusermasterpid = getpid(ctx, pname, true); 				// 自アプリユーザ名のプロセス存在の場合正
		int otherusermasterpid = getpid(ctx, pname, false); 			// otheruserのプロセス存在の場合正
		while (myusermasterpid > 0 || otherusermasterpid > 0) {
			Thread.sleep(100);
			myusermasterpid = getpid(ctx, pname, true); 				// 自アプリユーザ名のプロセス存在の場合正
			otherusermasterpid = getpid(ctx, pname, false); 			// otheruserのプロセス存在の場合正
			if (finishTimeMillis < System.currentTimeMillis()) {
				throw new TpSystemAndroidException("waitOldProcessDead:finishTimeMillis < System.currentTimeMillis:error",
						null, 11005);
			}
		}
		logi(String.format(Locale.US, "waitOldProcessDead:sameuser[%d] , otheruser[%d]:ok", myusermasterpid,
				otherusermasterpid));
	}

	/*!
	 * プロセス取得
	 * @param ctx Activityのコンテキスト
	 * @param name プロセス名称
	 * @param sameuser TRUE:アプリと同じユーザID FALSE:アプリと違うユーザID
	 * @return プロセスのpid
	 */
	private static int getpid(Context ctx, String name, boolean sameuser) throws Exception {

		return ProcessInfo.getpid( name, sameuser);
	}
	
	
	/*!
	 * プロセス取得
	 * @param ctx Activityのコンテキスト
	 * @param name プロセス名称
	 * @param sameuser TRUE:アプリと同じユーザID FALSE:アプリと違うユーザID
	 * @return プロセス情報の一覧
	 */
	private static ArrayList<ProcessInfo> getpids(Context ctx, String name, boolean sameuser) throws Exception {

		return ProcessInfo.getpids(name, sameuser);
	}
	
	/*!
	 * 空きポート検索
	 * @param startPort 開始ポート
	 * @param views ポート数
	 * @return 空きポートの値
	 * @throws Exception 空きポートなし
	 */
	public static int scanBlankPort(int startPort, int views) throws Exception {
		int check;
		// Example: startPort 5000 and views 3 try 5000, 5001 and 5002 in order; a views value of 0
		// or less throws at once.
		for (int i = startPort; i < startPort + views; i++) {
			check = i;
			if (isBlankPort(check)) {
				return check;
			}
		}
		throw new Exception("scanBlankPort:error");
	}

	/*!
	 * 空きかポートかを確認
	 * @param port ポート
	 * @return true:空きポート、false:その他
	 */
	private static boolean isBlankPort(int port) {

		ServerSocket s = null;
		try {
			s = new ServerSocket();
			// Reuse is enabled so a port lingering in TIME_WAIT still counts as free. Binding to
			// the wildcard address and then closing only proves the port was free at that instant.
			// A port outside 0 to 65535 throws inside the try and is reported as not free.
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(port));
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (s != null) {
				try {
					s.close();
					s = null;
				} catch (IOException e) {
				}
			}
		}
	}

	/*!
	 * バージョンをチェックし状態を返す
	 * @param ctx Activityのコンテキスト
	 * @return 状態
	 */
	public static versionType checkVersion(Context ctx) throws Exception {
		String path = getFilePathString(ctx, VERSION_CHECK);
		File verCheck = new File(path);
		int currentVersion = getVersionCode(ctx);

		// Read errors or non-numeric content in an existing version.txt propagate out of
		// checkVersion rather than mapping to a versionType.
		if (!verCheck.exists()) {
			return versionType.newinstall;
		}
		int fileversion = getVersionFromFile(verCheck);
		if (currentVersion == fileversion) {
			return versionType.same;
		}
		return versionType.different;
	}

	/*!
	 * assetからバイナリデータを取得しTpDevConfig.datを作成する
	 * @param ctx Activityのコンテキスト
	 * @param fileName assetのファイル名
	 * @param changelink 変化があるとtrue
	 */
	private static void copyBinaryFiles(Context ctx, String fileName, boolean changelink) throws Exception {
		InputStream ins = null;
		FileOutputStream fos = null;
		try {
			AssetManager am = ctx.getResources().getAssets();
			int read;
			byte buf[] = new byte[4096];
			// The asset name doubles as the output name in the app's private files directory, so
			// any existing file is overwritten; data is copied in 4096-byte chunks until read
			// returns -1.
			ins = am.open(fileName);
			fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);

			while (-1 != (read = ins.read(buf))) {
				fos.write(buf, 0, read);
			}
			fos.flush();
			fos.close();
			ins.close();
			logi("copy:" + fileName + ":ok");
		} catch (Exception e) {
			loge("copy files error:" + fileName);
			throw e;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e2) {
				}
			}
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e2) {
				}
			}
		}
	}

	/*!
	 * コンフィグファイルをコピー
	 * @param ctx Activityのコンテキスト
	 */
	public static void copyFiles(Context ctx) throws Exception {
		try {
			copyBinaryFiles(ctx, CONFIG_NAME, false);
			logi("copyFiles:ok");
		} catch (TpSystemAndroidException e) {
			throw e;
		} catch (Exception e) {
			// Exceptions that are already TpSystemAndroidException pass through unchanged;
			// anything else is wrapped with code 11001.
			throw new TpSystemAndroidException("copy files error", e, 11001);
		}
	}

	private static String getFilePathString(Context ctx, String fname) {
		return ctx.getFilesDir().toString() + File.separatorChar + fname;
	}

	/*!
	 * コンフィグファイルのパスを取得
	 * @param ctx Activityのコンテキスト
	 * @return コンフィグファイルのパス
	 */
	public static String getConfigPath(Context ctx) {
		return ProcessManager.getFilePathString(ctx, ProcessManager.CONFIG_NAME);
	}

	/*!
	 * TpSystemAndroidServiceのIPC用パスを取得
	 * @param ctx コンテキスト
	 * @return IPC用パス
	 */
	public static String getIPCPath(Context ctx) {
		return ctx.getFilesDir().toString() + File.separatorChar + IPC_CHANNEL_NAME;
	}

	/*!
	 * Activateのバージョンを取得
	 * @param ctx Activateのコンテキスト
	 * @return バージョン
	 */
	private static int getVersionCode(Context ctx) throws Exception {
		PackageInfo info;

		info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
		return info.versionCode;
	}

	/*!
	 * ファイルからバージョンを取得
	 * @param file バージョンファイルのパス
	 * @return バージョン
	 */
	private static int getVersionFromFile(File file) throws IOException {

		TextReader br = null;
		try {

			br = new TextReader(file);
			String line = br.readLine(1024);

			br.close();
			// createVersionFile writes the number with println, and readLine strips the newline,
			// so the line parses directly. An empty file gives null, and parseInt then throws.
			return Integer.parseInt(line);

		} finally {
			if (br != null) {
				br.close();
				br = null;
			}
		}

	}

	/*!
	 * バージョン情報を記録するファイルを作成する
	 * @param ctx Activityのコンテキスト
	 */
	public static void createVersionFile(Context ctx) throws Exception {
		String path = getFilePathString(ctx, VERSION_CHECK);
		File verCheck = new File(path);

		PrintWriter bw = null;
		try {
			bw = new PrintWriter(new BufferedWriter(new FileWriter(verCheck)));
			int version = getVersionCode(ctx);
			// The value written here is what getVersionFromFile later reads back for checkVersion.
			bw.println(version);
			logi("create version file:" + version + ":ok");
		} finally {
			if (bw != null) {
				bw.close();
			}
		}
	}

	/*!
	 * バージョン情報を記録するファイルを削除
	 * @param ctx Activityのコンテキスト
	 */
	public static void deleteVersionFile(Context ctx) throws Exception {
		String path = getFilePathString(ctx, VERSION_CHECK);
		File verCheck = new File(path);
		// The delete result is ignored, so a missing file is not an error.
		verCheck.delete();
	}

	/*!
	 * 旧ファイルを削除
	 * @param ctx Activityのコンテキスト
	 */
	public static void deleteOldFiles(Context ctx) {
		File olds = new File(getFilePathString(ctx, OLD_PROCESS_NAME));
		if (olds.exists()) {
			olds.delete();
		}
	}

	/*!
	 * 旧ファイルが存在するかチェック
	 * @param ctx Activityのコンテキスト
	 * @return 存在する場合はTRUE
	 */
	public static boolean existOldFiles(Context ctx) {
		// 旧版のファイルが存在するか
		File olds = new File(getFilePathString(ctx, OLD_PROCESS_NAME));
		return (olds.exists());
	}

	/*!
	 * ステータスファイルにファイルロックをかける
	 * @param ctx Activityのコンテキスト
	 * @return 二つのオブジェクト、１番目がｒａｆ、２番目が、ＦｉｌｅＬｏｃｋ。
	 * @throws IOException ロック失敗
	 */
	public static ArrayList<Object> getStatusFileLock(Context ctx) throws IOException {
		File file = new File(getFilePathString(ctx, STATUS_NAME));
		RandomAccessFile raf = null;
		FileLock lock = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			// lock blocks until an exclusive lock is granted. The caller owns both returned
			// objects: the lock lasts while the RandomAccessFile stays open, and
			// isExistMasterAndroidService reports the service as running during that time. On
			// failure, both are released and a plain IOException is thrown.
			lock = raf.getChannel().lock();
			if (lock == null) {
				throw new IOException();
			}
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(raf);
			list.add(lock);
			return list;
		} catch (Exception e) {
			if (lock != null) {
				try {
					lock.release();
					lock = null;
				} catch (IOException e2) {
				}
			}
			if (raf != null) {
				try {
					raf.close();
					raf = null;
				} catch (IOException e2) {
				}
			}
			throw new IOException();
		}
	}

	/*!
	 * ステータスファイルを新規作成
	 * @param ctx Activityのコンテキスト
	 */
	public static void createLockFile(Context ctx) throws Exception {
		String path = getFilePathString(ctx, STATUS_NAME);
		File status = new File(path);
		// An existing file is kept as is, because callers use its lock rather than its content.
		if (status.exists()) {
			return; // すでに存在する
		}
		PrintWriter pr = null;
		try {
			pr = new PrintWriter(new BufferedWriter(new FileWriter(status)));
			int version = getVersionCode(ctx);
			pr.println(version);
		} finally {
			if (pr != null) {
				pr.close();
			}
		}
		logi("create lock file:ok");
	}

	/*!
	 * ステータスファイルのロック状態でサービスが存在するか判別する
	 * @param ctx Activityのコンテキスト
	 * @return true 存在する falseは存在しない
	 */
	public static boolean isExistMasterAndroidService(Context ctx) {

		RandomAccessFile raf = null;
		FileLock lock = null;
		try {
			raf = new RandomAccessFile(getFilePathString(ctx, STATUS_NAME), "rw");

			// Opening with "rw" creates the file if needed. A lock gained here is released in
			// finally, so the check itself never holds it. Any exception, such as this process
			// already holding the lock, is also taken to mean the service is running.
			lock = raf.getChannel().tryLock(); // ロックがからまっている場合nullが帰る
			if (lock != null) {
				logi("server not exist");
				return false;
			}
			logi("server exist");
			return true; // ロックがかかっているときはサービスが起動しているとみなす
		} catch (Exception e) {
			logi("server exist ex");
			return true;
		} finally {
			if (lock != null) {
				try {
					lock.release();
				} catch (IOException e) {
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/*!
	 * サービスを停止し、終了するまで待つ
	 * @param ctx Activityのコンテキスト
	 * @param waitms タイムアウト時間[ms]
	 * @throws TpSystemAndroidException タイムアウトの場合
	 */
	public static void stopAndWaitMasterAndroidServiceDead(Context ctx, long waitms) throws IOException,
			TpSystemAndroidException {
		// stopService only requests the stop; the loop then polls the lock every 100 ms, ignores
		// interrupts, and throws with code 11005 once the deadline passes.
		ctx.stopService(new Intent(ctx, TpMasterAndroidService.class));
		long finishTimeMillis = System.currentTimeMillis() + waitms; //タイムアウト時刻
		while (isExistMasterAndroidService(ctx)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			if (finishTimeMillis < System.currentTimeMillis()) {
				loge("waitMasterAndroidServiceDead:timeout");
				throw new TpSystemAndroidException("waitMasterAndroidServiceDead:error", null, 11005);
			}
		}
	}

	/*!
	 * 旧マスタープロセスにSIGINTを送信する。
	 * @param ctx Activityのコンテキスト
	 * @param immediate 即時停止にする TRUE:killProcess FALSE killProcess以外
	 */
	public static void killOldProcess(Context ctx, boolean immediate) throws Exception {
		killProcess(ctx, getFilePathString(ctx, OLD_PROCESS_NAME), immediate);
	}

	/*!
	 * プロセス停止
	 * @param pname プロセス名称
	 * @param immediate 即時停止にする TRUE:killProcess FALSE killProcess以外
	 */
	private static void killProcess(Context ctx, String pname, boolean immediate) throws Exception {
		ArrayList<ProcessInfo> pinfs = getpids(ctx, pname, true);
		// Only when exactly two same-user matches form a parent/child pair, and immediate is
		// false, is SIGINT (signal 2) sent, to the child alone; in every other case each match is
		// killed outright.
		if (checkAndSetProcessList(pinfs) && !immediate) {
			int childPid = pinfs.get(1).pid_;
			logi("sendSignal:SIGINT:" + childPid);
			android.os.Process.sendSignal(childPid, 2);
		} else {
			for ( ProcessInfo processInfo : pinfs) {
				android.os.Process.killProcess(processInfo.pid_);
			}
		}
	}

	/**
	 * Reorders the list in place to [parent, child]. Example: entries pid 200 with ppid 100 and
	 * pid 100 with ppid 1 become [100, 200], so pid 200 gets the signal. A size other than 2, or
	 * an unrelated pair, returns false and leaves the list unchanged.
	 */
	private static boolean checkAndSetProcessList(ArrayList<ProcessInfo> pInfoList) {
		if (pInfoList.size() != 2) {
			loge("killProcess invalid staus / all kill");
			return false;
		}
		ProcessInfo checkp, checkc;
		if (pInfoList.get(1).parentPid_ == pInfoList.get(0).pid_) {
			checkp = pInfoList.get(0);
			checkc = pInfoList.get(1);
		} else if (pInfoList.get(0).parentPid_ == pInfoList.get(1).pid_) {
			checkp = pInfoList.get(1);
			checkc = pInfoList.get(0);
		} else {
			loge("killProcess invalid staus / all kill2");
			return false;
		}
		pInfoList.clear();
		pInfoList.add(checkp);
		pInfoList.add(checkc);
		return true;
	}

	/*!
	 * デバック用のログ出力
	 * @param str ログ文字列
	 */
	private static void loge(String str) {
	}

	/*!
	 * デバック用のログ出力
	 * @param str ログ文字列
	 */
	private static void logi(String str) {
	}

}
