/*
 * Singleton that either hands each Runnable to one background worker thread or runs it at once on
 * the calling thread. A call counts as coming from the main thread when the current thread's name
 * equals the stored name, or when no name has been set yet. Only such calls are queued, so queued
 * tasks run one at a time in submission order.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.threadutil;

import android.annotation.SuppressLint;

import com.draratro.csx.enclave.client.util.actionlog.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** スレッドを保持しておくプール。
 */
@SuppressLint("NewApi")
public class LogUtilThreadPool {
    
    private static final LogUtilThreadPool instance = new LogUtilThreadPool(); 
    private final ExecutorService pool;
    
    private static String mainThreadName = "";
    
    public static LogUtilThreadPool getInstance(){
        return instance;
    }

	public void setMainThreadName(String name) {
		synchronized (mainThreadName) {
			mainThreadName = name;
		}
	}

	// メインスレッド名が未設定の場合は常にメインスレッドから呼ばれたものとみなす
	private boolean isCalledByMainThread() {
		synchronized (mainThreadName) {
			if (Util.isEmpty(mainThreadName)) {
				return true;
			}
			String name = Thread.currentThread().getName();
			return name.equals(mainThreadName);
		}
	}
    
    private LogUtilThreadPool(){
        pool = Executors.newSingleThreadExecutor();
    }
    
    // メインスレッドからの呼び出しのみプールで実行し、それ以外は呼び出し元スレッドで実行する
    public void execute(Runnable r) {
		if (isCalledByMainThread()) {
			pool.execute(r);
		} else {
			r.run();
		}
	}
}
