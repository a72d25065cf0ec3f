/*
 * Runs in its own process as the endpoint that callers reach over IPC. onCreate first takes a
 * status-file lock from ProcessManager, then loads the native library, then starts a TpIPCServer
 * on a new thread at the path from ProcessManager.getIPCPath. If the lock or the server start
 * fails, the service stops itself and the later steps are skipped. onDestroy stops the server,
 * leaves the foreground and kills its own process. server_ and thread_ are shared and only changed
 * inside synchronized methods.
 */
package com.draratro.telepathy.system.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.draratro.telepathy.system.android.ipc.TpIPCServer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 【クラス概要】
 *   Telepathy Service クラス.<br>
 *   JNIライブラリをロードし、IPCサーバーで待ち受けるサービス.
 */
public class TpMasterAndroidService extends Service {
    // ロードフラグ
    private boolean isLoad = false;

    /**
     * Milliseconds that onDestroy allows the listening thread to finish, through Thread.join in
     * stopServer.
     */
    private final long TIMEOUT = 10000;

    // JNIライブラリをロードする
    private synchronized void load() {
        // The isLoad flag and the synchronized method make loadLibrary run at most once for each
        // service object.
        if (isLoad == false) {
            System.loadLibrary("TpMasterAndroidJNI");

            isLoad = true;
        }
    }

    /** IPCサーバ */
    private TpIPCServer server_ = null;

    /** 待ち受けスレッド */
    private Thread thread_ = null;

    /**
     * Holds the result of ProcessManager.getStatusFileLock, taken during onCreate.
     */
    private ArrayList<Object> fileLock_ = null;
    /** IPC サーバー開始 */
    synchronized private void startServer(Context ctx) throws IOException {
        // A second call is ignored while a server exists. The server receives this service so it
        // can act on the service.
        if (server_ == null) {
            server_ = new TpIPCServer(ProcessManager.getIPCPath(ctx), this);
            thread_ = new Thread(server_);
            thread_.start();
        }
    }

    /** IPC サーバーの停止
     * @param timeout サーバー停止のタイムアウト値 
     * */
    synchronized private void stopServer(long timeout) {
        if (server_ != null) {
            server_.stop();
            try {
                // The wait is bounded by timeout. Whether the thread finished, timed out or was
                // interrupted, both references are cleared, so a later startServer builds a new
                // server.
                thread_.join(timeout);
            } catch (InterruptedException e) {
            }
            server_ = null;
            thread_ = null;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Callers talk to the service over the IPC path, not this Binder. The binding only ties
        // the service to the caller's ServiceConnection.
        return new Binder();
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        logi("onCreate");
        
        /* セットアップ時のファイルロック */
        try {
            fileLock_ = ProcessManager.getStatusFileLock(getApplicationContext());
        } catch (IOException e) {
            // If the lock cannot be taken, the service stops before the library is loaded or the
            // server is started.
            stopSelf();
            return;
        }
        
        /* ライブラリロード */
        load();

        
        /* 待ち受け開始 */
        try {
            startServer(getApplicationContext());
        } catch (IOException e) {
            stopSelf();
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        logi("onDestroy");
        
        // IPCサーバーを停止
        stopServer(TIMEOUT);
        
        // Removes any foreground notification. The process is then killed, so a later start runs
        // in a fresh process and loads the native library again.
        stopForeground(true);
        
        // 自分を殺す
        android.os.Process.killProcess(
                android.os.Process.myPid());
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY tells the system not to recreate the service after it kills the
        // process.
        return START_NOT_STICKY;
    }
    
    @Override
    public synchronized boolean onUnbind(Intent intent) {
        loge("onUnbind");
        boolean ret = super.onUnbind(intent);
        if (server_ != null) {
            // Tells the IPC server that a client has unbound, if a server is running.
            server_.onUnbind();
        }
        return ret;
    }  
    
    public void loge(String msg){
    }

    public void logi(String msg){
    }
}
