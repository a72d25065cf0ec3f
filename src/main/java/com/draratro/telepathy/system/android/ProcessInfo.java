/*
 * Builds snapshots of running processes by scanning /proc: ps visits every numeric directory and,
 * for each one, reads cmdline for the name and status for pid, parent pid and uid, dropping any
 * process whose files fail to read. The lookup methods filter that snapshot by exact name and by
 * whether the uid equals the calling app's uid from android.os.Process.myUid. Each lookup rescans
 * /proc, so its result reflects only the moment of the call. getIntParam rereads one process's
 * cmdline to pull out the integer argument that follows a given flag.
 */
package com.draratro.telepathy.system.android;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/*!
 プロセス情報を取得するためのユーティリティークラス
 */
public class ProcessInfo {
	/**
	 * The value -1 marks a field not yet read; readStatusInfo uses it to tell when all three
	 * numbers have been found.
	 */
	public static final int INVALID = -1;

	public int pid_ = INVALID; // プロセスのＩＤ
	public int parentPid_ = INVALID; // 子プロセスに対する親プロセスのID
	public int userId_ = INVALID; // プロセスの実行ユーザID
	public String name_ = ""; // プロセスの名前

	public ProcessInfo(int pid, int parentPid) {
		pid_ = pid;
		parentPid_ = parentPid;
	}
	public ProcessInfo(ProcessInfo info) {
		pid_ = info.pid_;
		parentPid_ = info.parentPid_;
		userId_ = info.userId_;
		// The copy constructor gives getpids entries that are separate objects from the scanned
		// list.
		name_=new String(info.name_);
	}
	public ProcessInfo() {
		super();
	}

	/*!
	 * ProcessInfoの作成(Unchecked)
	 * @param procPath e.g. /proc/111
	 * @return インスタンス
	 */
	private static ProcessInfo createProcessInfo(String procPath) throws IOException {
		// The name is read first; if reading cmdline throws, status is never read and the
		// exception reaches ps, which skips that process.
		ProcessInfo pInfo = new ProcessInfo();
		readCmdlineInfo(procPath, pInfo);
		readStatusInfo(procPath, pInfo);
		return pInfo;
	}

	/*!
	 * 指定したpidのプロセスが存在する場合はTRUEを返す。
	 * @param pid pid (0以上の正の整数)
	 * @return 存在する場合はTRUE 存在しない、取得に失敗した場合はFALSE
	 */
	public static boolean exists(int pid) {
		// Only the presence of /proc/<pid> as a directory is tested; nothing inside it is read.
		String procPath = String.format(Locale.US, "/proc/%d", pid);
		File checkProc = new File(procPath);
		if (!checkProc.exists() || !checkProc.isDirectory()) {
			return false;
		}
		return true;
	}

	private static int getIntValue(String str) throws IOException {
		// Status lines are tab-separated, so "Pid:\t111" yields 111, and
		// "Uid:\t10123\t10123\t10123\t10123" yields 10123 from index 1. A line with no tab throws
		// IOException.
		String[] resArray = str.split("\t");
		if (resArray.length <= 1) {
			throw new IOException();
		}
		return Integer.parseInt(resArray[1], 10);
	}
	
	/*!
	 * @param name プロセス名称
	 * @param sameuser TRUE:アプリと同じユーザID FALSE:アプリと違うユーザID
	 */
	public static ProcessInfo getProcess(String name, boolean sameuser) {
		int uid=android.os.Process.myUid();
		ArrayList<ProcessInfo> pList = ps();
		// The first match in /proc listing order wins; null means no process had that name with
		// the requested uid relation.
		for (int i = 0; i < pList.size(); i++) {
			ProcessInfo pinfo = pList.get(i);
			if (sameuser) {
				if (pinfo.name_.equals(name) && pinfo.userId_ == uid) {
					return pinfo;
				}
			}else {
				if (pinfo.name_.equals(name) && pinfo.userId_ != uid) {
					return pinfo;
				}
			}
		}
		return null;//プロセス名なしエラー
	}

	/*!
	 * @param name プロセス名称
	 * @param sameuser TRUE:アプリと同じユーザID FALSE:アプリと違うユーザID
	 */
	public static int getpid(String name, boolean sameuser) {
		int uid=android.os.Process.myUid();
		ArrayList<ProcessInfo> pList = ps();
		// Same matching as getProcess, but only the pid is returned, and -1 means no match.
		for (int i = 0; i < pList.size(); i++) {
			ProcessInfo pinfo = pList.get(i);
			if (sameuser) {
				if (pinfo.name_.equals(name) && pinfo.userId_ == uid) {
					return pinfo.pid_;
				}
			}else {
				if (pinfo.name_.equals(name) && pinfo.userId_ != uid) {
					return pinfo.pid_;
				}
			}
		}
		return -1;//プロセス名なしエラー
	}
	
	/*!
	 * pidの複数検索
	 */
	public static ArrayList<ProcessInfo> getpids(String name,boolean sameuser) {
		int uid=android.os.Process.myUid();
		ArrayList<ProcessInfo> ret=new ArrayList<ProcessInfo>();
		ArrayList<ProcessInfo> pList = ps();
		for (int i = 0; i < pList.size(); i++) {
			ProcessInfo pinfo = pList.get(i);
			// Unlike getProcess and getpid, every match is collected; name must be non-null
			// because equals is called on it.
			if(name.equals(pinfo.name_)){
				if (sameuser) {
					if(uid==pinfo.userId_) {
						loge(pinfo.toString());
						ret.add(new ProcessInfo(pinfo));
					}
				}else {
					if(uid!=pinfo.userId_) {
						loge(pinfo.toString());
						ret.add(new ProcessInfo(pinfo));
					}
				}
			}
		}
		return ret;
	}
	

	
	/*!
	 * デバック用のログ出力
	 * @param str ログ文字列
	 */
	private static void loge(String str) {
	}

	/*!
	 * プロセスファイルから状態の一覧を取得する
	 * @return プロセス状態の一覧（取得に失敗したプロセスは含まれない）
	 */
	public static ArrayList<ProcessInfo> ps() {
		loge("ps /proc");
		ArrayList<ProcessInfo> resultList = new ArrayList<ProcessInfo>();
		File procList = new File("/proc");
		File[] procArray = procList.listFiles();
		for (int i = 0; i < procArray.length; i++) {
			File procdir = procArray[i];
			if ((procdir == null) || (!procdir.isDirectory())) {
				continue;
			}
			try {
				// parseInt filters directory names: "1234" passes, while entries such as "self"
				// throw and land in the catch, which also drops processes whose files cannot be
				// read.
				Integer.parseInt(procdir.getName(), 10);
				resultList.add(createProcessInfo(procdir.getAbsolutePath()));
			}catch(Exception e) {
			}
		}
		return resultList;
	}

	private static void readCmdlineInfo(String procPath, ProcessInfo pInfo) throws IOException {
		String cmdPath = procPath + File.separator + "cmdline";
		CmdReader br =null;
		try{
			br=new CmdReader(cmdPath);
			// The name is the first NUL-terminated argument, up to 2048 characters; an empty
			// cmdline makes readLine return null, so the process is rejected.
			pInfo.name_ = br.readLine(2048);
		
			if (pInfo.name_ == null) {
				br.close();
				throw new IOException("not read cmdline info");
			}
			
		}finally{
			if(br!=null){
				br.close();
				br=null;
			}
		}
	}

	private static void readStatusInfo(String procPath, ProcessInfo pInfo) throws IOException {
		int pid = INVALID;
		int parentPid = INVALID;
		int uid = INVALID;
		String statusPath = procPath + File.separator + "status";
		TextReader br =null;
		try{
			br=new TextReader(statusPath);
			
			// Scanning stops as soon as pid, parent pid and uid all have values. Reaching the end
			// of the file first throws, and pInfo is left untouched.
			while (true) {
				String line = br.readLine(1024);
				if(line == null) {
					break;
				}
				if (line.startsWith("Pid:")) {
					pid = getIntValue(line);
				}
				if (line.startsWith("PPid:")) {
					parentPid = getIntValue(line);
				}
				if (line.startsWith("Uid:")) {
					uid = getIntValue(line);
				}
				if (pid != INVALID && parentPid != INVALID && uid != INVALID) {
					pInfo.pid_ = pid;
					pInfo.parentPid_ = parentPid;
					pInfo.userId_ = uid;
					return;
				}
			}
			br.close();
			throw new IOException("not read status info");
			
		}finally{
			if(br!=null){
				br.close();
				br=null;
			}
		}
	}

	/*!
	 * コマンドラインにあらわれる文字列の次の行に出現するintパラメータを取得する
	 * @args 検索文字列　"--pid"等
	 * @return intパラメータ
	 */
	public int getIntParam(String args) throws IOException{
		// Example: for pid 1111 with cmdline "app\0--pid\01234\0" and args "--pid", the path is
		// /proc/1111/cmdline and the result is 1234. A missing flag, a missing or non-numeric
		// value, or any read error becomes a plain IOException.
		String formatpid = String.format(Locale.US, "%d", this.pid_);

		String path = File.separator;                  // "/"
		path = path + "proc";                          // "/proc"
		path = path + File.separator;                  // "/proc/"
		path = path + formatpid;                       // "/proc/11111"
		path = path + File.separator;                  // "/proc/1111/"
		path = path + "cmdline";                       // /proc/1111/cmdline"
		
		CmdReader br=null;
		try{
			br=new CmdReader(path);
			while(true){
				String line = br.readLine(2048);
				if(line == null) {
					break;
				}
				if (line.equals(args) == true) {
					line = br.readLine(2048);
					if (line != null) {
						return Integer.parseInt(line);
					}
				}
			}
			throw new IOException();
		}catch (Exception e) {
			throw new IOException();
		} finally {
			if (br != null) {
				br.close();
				br = null;
			}
		}
	}
	
	
	/*!
	 * ProcessInfoを表す文字列を返す
	 */
	@Override
	public String toString(){
		// Example output: "pid[111] ppid[1] uid[10123] name[/data/app/foo]".
		return String.format(Locale.US,"pid[%d] ppid[%d] uid[%d] name[%s]",this.pid_,this.parentPid_,this.userId_,this.name_);
	}
}
