/*
 * Gives the calling app a static API for the framework. The tpInitialize overloads all lead to one
 * method: it checks the notification settings, initializes the JNI class and the native side, and
 * creates a lock file. It then installs or refreshes files according to ProcessManager's version
 * check, and unless initializeOnly is set, starts TpMasterAndroidService and sends it initialize
 * through TpIPCClient. tpFinalize sends uninitialize and then stops the service and waits for it.
 * tpSetServiceSettings sends new settings to the service. The public entry points shown are static
 * synchronized, so they run one at a time on the class lock.
 */
package com.draratro.telepathy.system.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;

import com.draratro.telepathy.common.core.TpError;
import com.draratro.telepathy.common.core.TpIDDef;
import com.draratro.telepathy.common.core.TpType;
import com.draratro.telepathy.system.android.ipc.TpIPCClient;
import com.draratro.telepathy.system.android.ipc.TpIPCServer;

import java.util.ArrayList;

/**
 * 【クラス概要】
 *   TelepathyFramework を利用するためのインタフェースを提供します。
 */
public class TpSystemAndroid implements TpIDDef, TpType, TpError {

	/** Notificationのuserdata用keyword */
	public static final String TP_SYSTEM_ANDROID_NOTIFICATION_USERDATA = "TP_SYSTEM_ANDROID_NOTIFICATION_USERDATA";
	
	/** 旧プロセス終了待ち時間(msec) */
	static final int WAIT_TIME_DEAD = 10 * 1000;
	
	/**
	 * Milliseconds to wait for the service to end after it is asked to stop, in startMaster and
	 * tpFinalize.
	 */
	static final long WAITTIME_SERVICE_DEAD = 5 * 1000;
	
	/**
	 * Parallel cache for isMobileNif: the flag at index i of isMobileflag_ belongs to the
	 * interface name at index i of mobileNifs_. Both lists are only appended to, together.
	 */
	static ArrayList<String> mobileNifs_ = new ArrayList<String>();
	static ArrayList<Boolean> isMobileflag_ = new ArrayList<Boolean>();

    /**
     * Telepathy Frameworkを初期化する.<br>
     * 内部でTelepathyService 起動する.<br>
     * このAPIは以下の処理を行います.<br>
     * <ul>
     *	<li>TelepathyService のセットアップ；新規インスール or バージョンアップ時</li>
     *	<li>TelepathyService を起動する</li>
     *	<li>TelepathyService でTelepathy Frameworkを初期化する</li>
     * </ul>
     *
     * @param context			呼び出し元のContext
     * @param name				自分のシステム上のキーワード
     * @param userData			自分のユーザーデータ
     * @param portmin			ポート番号最小値
     * @param portmax			ポート番号最大値
     * @param address			TELEPATHYサーバの仮想アドレス
     * @param priority			プロセスの優先度
     * @param identifier		識別子
     * @param lsockPorts		ネットワークリッスンソケットポート番号テーブル
     * @return システムエラーコード
     *
     */
    public static int tpInitialize(	Context context, String name, String userData,
                       int portmin, int portmax, String address, int priority,
                       String identifier,   int[]  lsockPorts) {
        // Uses the defaults: not finishWithApp, not foreground, no notification title, icon 0, no
        // channel and no ServiceConnection.
        return tpInitialize(context, name, userData, portmin, portmax, address, priority,
                identifier, lsockPorts, false, false, null, 0, null, null);
	}
    
    /**
     * Telepathy Frameworkを初期化する.<br>
     * 内部でTelepathyService 起動する.<br>
     * このAPIは以下の処理を行います.<br>
     * <ul>
     *  <li>TelepathyService のセットアップ；新規インスール or バージョンアップ時</li>
     *  <li>TelepathyService を起動する</li>
     *  <li>TelepathyService でTelepathy Frameworkを初期化する</li>
     * </ul>
     *
     * @param ctx               呼び出し元のContext
     * @param name              自分のシステム上のキーワード
     * @param userData          自分のユーザーデータ
     * @param portmin           ポート番号最小値
     * @param portmax           ポート番号最大値
     * @param address           TELEPATHYサーバの仮想アドレス
     * @param priority          プロセスの優先度
     * @param identifier        識別子
     * @param lsockPorts        ネットワークリッスンソケットポート番号テーブル
     * @param finishWithApp     サービス設定のfinishWithApp
     * @param foreground        trueの場合、サービスをForegroundで起動します。
     * @param notificationTitle foregroundがtrueの場合のNotificationの表示名
     * @param notificationIcon	foregroundがtrueの場合のNotificationのアイコン
     * @param notificationChannelID	NotificationChannelID
     * @param serviceConnection サービスの接続・切断を通知するServiceConnection (null可)
     * @return システムエラーコード
     *
     */
    synchronized public static int tpInitialize( Context ctx, String name, String userData,
    		   int portmin, int portmax, String address, int priority, 
    		   String identifier,   int[]  lsockPorts,
    		   boolean finishWithApp, boolean foreground, String notificationTitle, int notificationIcon,
    		   String notificationChannelID, ServiceConnection serviceConnection) {
        // Only these five fields are set. The notification intent package, class, text and user
        // data stay null.
        TpServiceSettings settings = new TpServiceSettings();
        settings.finishWithApp = finishWithApp;
        settings.foreground = foreground;
        settings.notificationIcon = notificationIcon;
        settings.notificationTitle = notificationTitle;
        settings.notificationChannelID = notificationChannelID;
        return tpInitialize( ctx, name, userData, portmin, portmax, address, priority, 
        		identifier, lsockPorts, settings, serviceConnection, false
        		);
    }

    /**
     * Runs only the setup steps. With initializeOnly true, the settings check is short-circuited,
     * so the null settings here are never read.
     */
    synchronized public static int tpInitialize(Context ctx) {
        return tpInitialize(ctx, null, null, 0, 0, null, 0, 
                null, null, null, null, true
                );
    }

    synchronized public static int tpInitialize( Context ctx, String name, String userData,
            int portmin, int portmax, String address, int priority, 
            String identifier,   int[]  lsockPorts, TpServiceSettings ss
            , ServiceConnection serviceConnection, boolean initializeOnly
            ) {
		int ret = 0;

		try {
            // Calls with initializeOnly false need a non-null ss. A failed foreground-settings
            // check returns 2 before any native or file work.
            if (!initializeOnly && !TpIPCServer.isEffectiveForegroundSettings(
                    ss.foreground, ss.notificationTitle, ss.notificationIcon,
                    ss.notificationIntentPackage, ss.notificationIntentClass, 
                    ss.notificationChannelID)) {
                loge("Notification Contents error. Invalid icon or channelID.");
                return 2;
            }

		    // JNIクラス初期化
			ClassInitialize();

            // JNI初期化処理
            jniTpInitialize(ctx, 0, null);
            
            // ロックファイルの作成
            ProcessManager.createLockFile(ctx);
            
            // バージョン確認
            ProcessManager.versionType vType = ProcessManager.checkVersion(ctx);
            
            // On the first start after install, the files are copied and a version file is
            // written.
            if (vType == ProcessManager.versionType.newinstall) {
                // 新規インストール時、つまりインストール後の初めてのTelepathy起動時、
                // ファイルコピーとバージョンファイル作成を行う
                ProcessManager.copyFiles(ctx);
                ProcessManager.createVersionFile(ctx);
                
            } else if (vType == ProcessManager.versionType.different) {
                // バージョンアップ時
                if (ProcessManager.existOldFiles(ctx)) {
                    // 旧プロセスを強制終了させて実行ファイルの削除
                    ProcessManager.killOldProcess(ctx,false);
                    // On an upgrade with old files present, the old process is killed and awaited
                    // for up to 10 s before its files are deleted. This order keeps the files from
                    // being deleted while that process still runs.
                    ProcessManager.waitOldProcessDead(ctx,WAIT_TIME_DEAD);
                    
                    // 更新前のバージョンとライブラリを削除
                    ProcessManager.deleteOldFiles(ctx);
                }
                
                // ファイルのコピー バージョンファイルの削除→作成を行う
                ProcessManager.copyFiles(ctx);
                // Deleting the version file before creating it again makes the file match the
                // newly copied files.
                ProcessManager.deleteVersionFile(ctx);
                ProcessManager.createVersionFile(ctx);
            } else {
                // 同一バージョン時 特に何もしない
            }
            
            // Setup is complete here. The initialize-only path returns 0 without starting the
            // service.
            if(initializeOnly)
                return 0;

            // マスターの開始
            ret = startMaster(ctx,  name,  userData,
                     portmin,  portmax,  address,  priority, 
                     identifier,    lsockPorts,  ss, serviceConnection);
		} catch (TpSystemAndroidException e){
            // Returns the code carried by the exception. Any other exception from the steps above
            // is reported as 1.
            return e.getError();
		} catch (Exception e) {
		    return 1;
		}
		return ret;
	}

    synchronized public static int ClassInitialize() throws Exception {
		return jniClassInitialize();
	}
	
	public static String getConfigPath(Context context) {
		return ProcessManager.getConfigPath(context);
	}
	
	public static void logi(String msg){
	}

	public static void loge(String msg){
	}
	    
	private static int startMaster( Context ctx, String name, String userData,
			   int portmin, int portmax, String address, int priority,
			   String identifier,  int[] lsockPorts, TpServiceSettings settings, ServiceConnection serviceConnection){
		logi("tpInitialize startMaster");
		// Starts as TP_ERR_EXECUTE_PROCESS (11003), so a failure before the IPC reply arrives
		// returns that code.
		int errCode = TpSystemAndroidError.TP_ERR_EXECUTE_PROCESS;
		try{
			// Picks a free port between portmin and portmax, which is passed to the master in the
			// initialize request.
			int port = ProcessManager.scanBlankPort(portmin, portmax);
			
			Intent intent = new Intent(ctx, TpMasterAndroidService.class);
			ctx.startService(intent);
			// The flag is 0, so binding does not create the service; startService on the line
			// above starts it. The wrapper forwards events to the caller's serviceConnection.
			ctx.bindService(intent, new TpMasterAndroidServiceConnection(ctx, serviceConnection), 0);

			TpIPCClient p = new TpIPCClient(ProcessManager.getIPCPath(ctx));
			// The IPC reply is a map whose RPC_RETVAL entry holds the master's result code as an
			// Integer.
			errCode = (Integer) p.initialize( name,  userData,  address,
					 port,  priority,  identifier,  lsockPorts, settings).get((Object) "RPC_RETVAL");
			
	        // A non-zero master result is thrown and caught just below, so control falls through
	        // to stopping the service while errCode keeps the master's code.
	        if (errCode != 0) {
                throw new TpSystemAndroidException("waitMasterAndroidServiceDead:error", null, errCode);
	        }
			return 0;
		}catch (Exception e){
            loge("tpInitialize exception:" + errCode);
        }

		// Reached only on failure. The service is stopped and awaited for up to 5 s, and then
		// errCode is returned.
		try{
			ProcessManager.stopAndWaitMasterAndroidServiceDead(ctx, WAITTIME_SERVICE_DEAD);
		}catch (Exception e){
			loge("tpFinalize waitMasterAndroidServiceDead error");
		}
		
        return errCode;
	}

    /**
     * Telepathyサービス(及びFramework)を終了する. <br>
     *
     * @param ctx			呼び出し元のContext
     * @return システムエラーコード
     *
     */
    synchronized public static int tpFinalize(Context ctx) {

        // If no service process exists, there is nothing to finalize, so 0 is returned without any
        // IPC.
        if (!ProcessManager.isExistMasterAndroidService(ctx)) {
        	// MasterAndoridService Process不在
        	return 0;
        }

        int ret = 0;
		// Stays TP_ERR_KILL_PROCESS (11005) unless the uninitialize call returns without throwing.
		int waitRet = TpSystemAndroidError.TP_ERR_KILL_PROCESS;
		try{
			TpIPCClient p = new TpIPCClient(ProcessManager.getIPCPath(ctx));
	        ret = p.uninitialize();
			waitRet = 0;
		}
		catch(Exception e){
			loge("tpFinalize Exception");
		}finally{
			try{
                // Runs whether or not the IPC call succeeded, so the service is always asked to
                // stop.
                ProcessManager.stopAndWaitMasterAndroidServiceDead(ctx,WAITTIME_SERVICE_DEAD);
			}catch (Exception e){
				loge("tpFinalize waitMasterAndroidServiceDead error");
			}
		}
		// An IPC failure takes priority. Otherwise the master's uninitialize result is returned.
		if(waitRet != 0){
			return waitRet;
		}
    	return ret;
    }

    /**
     * Sends new settings to the service, starting and binding it first. Settings that fail the
     * check return 2 without touching the service.
     */
    synchronized public static int tpSetServiceSettings(Context ctx, TpServiceSettings settings) {
        if (!TpIPCServer.isEffectiveForegroundSettings(
                settings.foreground, settings.notificationTitle, settings.notificationIcon,
                settings.notificationIntentPackage, settings.notificationIntentClass, 
                settings.notificationChannelID)) {
            loge("Notification Contents error. Invalid icon or channelID.");
            return 2;
        }
        Intent intent = new Intent(ctx, TpMasterAndroidService.class);
        ctx.startService(intent);
        // One connection object is created on first use and reused by every later call.
        if (settingSc_ == null) {
            settingSc_ = new TpMasterAndroidServiceConnection(ctx, null);
        }
        ctx.bindService(intent, settingSc_, 0);
        try {
            TpIPCClient p = new TpIPCClient(ProcessManager.getIPCPath(ctx));
                    // Returns the result of the service's setServiceSettings. Any exception from
                    // the IPC becomes 1.
                    return p.setServiceSettings(settings);
        } catch (Exception e) {
            loge("tpSetServiceSettings Exception");
            return 1;
        }
    }
    /**
     * Connection shared by all tpSetServiceSettings calls.
     */
    static private ServiceConnection settingSc_ = null;
    
	private static final native int jniTpInitialize(Context ctx, int isConnectorMode, String Parameter);
	private static final native int jniTpFinalize(Context ctx);
	private static final native int jniClassInitialize();
	

    /**
     * Reports through isGet[0] whether Build.getSerial succeeded. On an exception, such as a
     * SecurityException when the permission is missing, the flag is false and "" is returned.
     */
    private static String getSerial(boolean[] isGet){
        try{
            isGet[0] = true;
            return Build.getSerial();
        }catch (Exception e){
            isGet[0] = false;
            return "";
        }
    }

    /**
     * Writes into ret[0] whether nifname belongs to a mobile network and returns 0 on every path
     * shown. A cached answer is used first. Otherwise all current networks are scanned and every
     * interface not yet cached is recorded: for example, an interface on a TYPE_MOBILE network is
     * stored as true.
     */
    synchronized public static int isMobileNif(Context ctx, String nifname ,boolean[] ret){
        // キャッシュに存在するかを検索
        int index = mobileNifs_.indexOf(nifname);
    
        if(index >= 0){
            ret[0] = isMobileflag_.get(index).booleanValue();;
            logi("isMobileNif Nif in CacheList. isMobile = " + ret[0]);
            return 0;
        }

        // ネットワークインタフェース一覧を取得
        ConnectivityManager conman = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Networks with no NetworkInfo, no LinkProperties or no interface name are skipped, so
        // they never enter the cache.
        Network[] networkes = conman.getAllNetworks();

        for(Network network : networkes){
            NetworkInfo networkinfo = conman.getNetworkInfo(network);
            if(null != networkinfo){
                LinkProperties linkprop = conman.getLinkProperties(network);

                if(null != linkprop){
                    String ifname = linkprop.getInterfaceName();
                    if(null != ifname){
                        if(!mobileNifs_.contains(ifname)){
                            mobileNifs_.add(ifname);
                            if(networkinfo.getType() == ConnectivityManager.TYPE_MOBILE){
                                isMobileflag_.add(Boolean.TRUE);
                            }
                            else{
                                isMobileflag_.add(Boolean.FALSE);
                            } 
                        }
                    }
                }
            }
        }
    
        // 再度キャッシュリストを検索
        index = mobileNifs_.indexOf(nifname);

        if(index >= 0){
            ret[0] = isMobileflag_.get(index).booleanValue();;
            logi("isMobileNif Nif in CacheList(After AddList). isMobile = " + ret[0]);
            return 0;
        }

        // 見つからない場合はキャッシュリストに追加
        mobileNifs_.add(nifname);
        isMobileflag_.add(Boolean.FALSE);

        ret[0] = false;
    
        logi("isMobileNif Nif not in CacheList. isMobile = " + ret[0]);

        return 0;
    }

    /**
     * Wraps an optional caller ServiceConnection. On disconnect it unbinds itself from the stored
     * context and then notifies the caller.
     */
    static public class TpMasterAndroidServiceConnection implements ServiceConnection {
        Context ctx_ = null;
        ServiceConnection sc_ = null;

        public TpMasterAndroidServiceConnection(Context ctx, ServiceConnection sc) {
            ctx_ = ctx;
            sc_ = sc;
        }
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (sc_ != null) {
                sc_.onServiceConnected(name, service);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            try {
                // Exceptions from unbinding or from the caller's callback are swallowed, so a
                // disconnect event never throws.
                ctx_.unbindService(this);
                if (sc_ != null) {
                    sc_.onServiceDisconnected(name);
                }
            } catch (Exception e) {
                // 念のため
            }
        }
    };
    
	/**
	 * Settings passed to the service at initialize or through tpSetServiceSettings. The
	 * foreground, title, icon, intent and channel fields are checked by
	 * TpIPCServer.isEffectiveForegroundSettings before they are sent.
	 */
	public static class TpServiceSettings {
		public int notificationIcon = 0;
		public String notificationTitle = null;
		public String notificationText = null;
		public String notificationIntentPackage = null;
		public String notificationIntentClass = null;
		public String notificationIntentUserData = null;
		public boolean foreground = false;
        public boolean finishWithApp = false;
        public String notificationChannelID = null;
	}
}
