/*
 * Concrete RPC server living inside an Android Service. onRPC dispatches on RPC_TYPE to the
 * initialize, uninitialize and service-settings handlers, each of which answers with RPC_RETVAL.
 * setServiceSettings validates the notification fields and, when foreground mode is requested,
 * builds a notification and calls startForeground. It also stores finishWithApp_, which onUnbind
 * later reads under the same lock. portNo_ holds the port of the first successful initialize and
 * is echoed in every later initialize reply.
 */
package com.draratro.telepathy.system.android.ipc;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.draratro.telepathy.common.core.TpError;
import com.draratro.telepathy.system.android.TpSystemMasterAndroid;

public class TpIPCServer extends IPCServer implements TpError
{
	private static final int GINGERBREAD_MR1 = 10;
	private static final int JELLY_BEAN_MR2 = 18;

	//RPCキー
	public static final String RPC_TYPE                 = "RPC_TYPE_KEY";
	public static final String RPC_RETVAL               = "RPC_RETVAL";
	/**
	 * Request type codes sent by TpIPCClient under RPC_TYPE. Any other code gets a return value of
	 * 9.
	 */
	public static final int RPC_TYPE_INITIALIZE         = 1;
	public static final int RPC_TYPE_UNINITIALIZE       = 2;
	public static final int RPC_TYPE_SETSERVICESETTINGS = 3;

	//TpIPCContainerキー
	public static final String TP_PORT_NO        = "TP_PORT_NO";
	public static final String TP_CONFIG         = "TP_CONFIG";
	public static final String TP_CONFIG2        = "TP_CONFIG2";
	public static final String TP_ID_GROUP       = "TP_ID_GROUP";
	public static final String TP_NODE_ID        = "TP_NODE_ID";
	public static final String TP_LOGOUTPUT      = "TP_LOGOUTPUT";

	public static final String SERVICE_SETTING_FINISH_WITH_APP              = "SERVICE_SETTING_FINISH_WITH_APP";
	public static final String SERVICE_SETTING_FOREGROUND                   = "SERVICE_SETTING_FOREGROUND";
	public static final String SERVICE_SETTING_NOTIFICATION_ICON            = "SERVICE_SETTING_NOTIFICATION_ICON";
	public static final String SERVICE_SETTING_NOTIFICATION_TITLE           = "SERVICE_SETTING_NOTIFICATION_TITLE";
	public static final String SERVICE_SETTING_NOTIFICATION_TEXT            = "SERVICE_SETTING_NOTIFICATION_TEXT";
	public static final String SERVICE_SETTING_NOTIFICATION_INTENT_PACKAGE  = "SERVICE_SETTING_NOTIFICATION_INTENT_PACKAGE";
	public static final String SERVICE_SETTING_NOTIFICATION_INTENT_CLASS    = "SERVICE_SETTING_NOTIFICATION_INTENT_CLASS";
	public static final String SERVICE_SETTING_NOTIFICATION_INTENT_USERDATA = "SERVICE_SETTING_NOTIFICATION_INTENT_USERDATA";
	public static final String SERVICE_SETTING_NOTIFICATION_CHANNEL_ID      = "SERVICE_SETTING_NOTIFICATION_CHANNEL_ID";

	/**
	 * The hosting Service, used to build notifications, start foreground mode, stop itself and
	 * pass into TpSystemMasterAndroid.
	 */
	private Service service_;
	private boolean finishWithApp_ = false;
	/**
	 * Stays null until an initialize succeeds, and is never reset afterwards, not even by
	 * uninitialize.
	 */
	private Integer portNo_ = null;

	//***** コンストラクタ
	public TpIPCServer(String path, Service service)
	{
		super(path);
		service_ = service;
	}

	// アプリ終了時にサービスも終了する設定の場合、サービスを停止する
	public synchronized void onUnbind()
	{
		// Reads the flag left by the most recent setServiceSettings call. The shared lock keeps
		// the read from interleaving with an update.
		if ( finishWithApp_ )
		{
			service_.stopSelf();
		}
	}

	/**
	 * Returns true whenever foreground mode is off. Otherwise it requires a non-zero icon, a
	 * title, a channel ID, and either both the intent package and class or neither. For example,
	 * foreground on, icon 5, title "T", a channel ID and a package with no class gives false.
	 */
	public static boolean isEffectiveForegroundSettings(
			boolean useForeground,
			String notificationTitle,
			int notificationIcon,
			String notificationIntentPackage,
			String notificationIntentClass,
			String notificationChannelID
	)
	{
		if ( !useForeground )	return true;
		if ( notificationIcon == 0 )	return false;
		if ( notificationTitle == null )	return false;
		if (( notificationIntentPackage != null ) && ( notificationIntentClass == null ))	return false;
		if (( notificationIntentPackage == null ) && ( notificationIntentClass != null ))	return false;
		if ( notificationChannelID == null )	return false;
		return true;
	}

	public synchronized int setServiceSettings(IPCContainer inData)
	{
		String notificationTitle         = (String)inData.get(SERVICE_SETTING_NOTIFICATION_TITLE);
		String notificationText          = (String)inData.get(SERVICE_SETTING_NOTIFICATION_TEXT);
		String notificationIntentPackage = (String)inData.get(SERVICE_SETTING_NOTIFICATION_INTENT_PACKAGE);
		String notificationIntentClass   = (String)inData.get(SERVICE_SETTING_NOTIFICATION_INTENT_CLASS);
		String notificationIntentUserData= (String)inData.get(SERVICE_SETTING_NOTIFICATION_INTENT_USERDATA);
		String notificationChannelID     = (String)inData.get(SERVICE_SETTING_NOTIFICATION_CHANNEL_ID);
		// The icon and foreground flag are unboxed, so those keys must be present, while the
		// string fields may be absent.
		int notificationIcon             = (Integer)inData.get(SERVICE_SETTING_NOTIFICATION_ICON);
		boolean useForeground            = (Boolean)inData.get(SERVICE_SETTING_FOREGROUND);

		// The flag is stored before validation, so even settings that are then rejected change
		// what onUnbind does.
		finishWithApp_                   = (Boolean)inData.get(SERVICE_SETTING_FINISH_WITH_APP);

		// Incomplete foreground settings return 2. When foreground mode is off, the method returns
		// 0 without building a notification.
		if ( !isEffectiveForegroundSettings( useForeground, notificationTitle, notificationIcon, notificationIntentPackage, notificationIntentClass, notificationChannelID ))	return 2;

		if ( !useForeground )	return 0;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(service_, notificationChannelID);

		// The title is known to be non-null after the validation above. Only the text is truly
		// optional here.
		if ( notificationTitle != null )	builder.setContentTitle(notificationTitle);
		if ( notificationText != null )	builder.setContentText(notificationText);
		builder.setSmallIcon(notificationIcon);

		// A tap action is attached only when both the package and the class are given. The
		// validation has already ruled out having just one of them.
		if (( notificationIntentPackage != null ) && ( notificationIntentClass != null )){
			Intent navigateIntent = new Intent(Intent.ACTION_VIEW);

			if ( notificationIntentUserData != null ){
				navigateIntent.putExtra("TP_SYSTEM_ANDROID_NOTIFICATION_USERDATA", notificationIntentUserData);
			}

			int flag;
			// From API level 31 (S), a PendingIntent must state its mutability explicitly. On
			// those versions the intent is also limited to the target package.
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.S )	flag = PendingIntent.FLAG_UPDATE_CURRENT;
			else{
				navigateIntent.setPackage(notificationIntentPackage);	//	API 31以降の対応
				flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
			}
			navigateIntent.setClassName(notificationIntentPackage, notificationIntentClass);

			// Request code 0 combined with FLAG_UPDATE_CURRENT means a later call updates the
			// extras of a matching earlier PendingIntent instead of creating a second one.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					service_.getApplicationContext(),
					0,
					navigateIntent,
					flag
			);
			builder.setContentIntent(pendingIntent);
		}
		// The notification ID is fixed at 1, so each later call replaces the same foreground
		// notification.
		service_.startForeground(1, builder.build());
		return 0;
	}

	//***** 初期化
	// 返値　:IPCContainer リモート関数からのレスポンスメッセージ
	public IPCContainer onInitialize(IPCContainer inData)
	{
		//RPC結果格納
		IPCContainer outData = new IPCContainer();

		//***** サービス設定
		int ret = setServiceSettings(inData);
		// When the settings are rejected, the reply holds only RPC_RETVAL, and the library is not
		// initialized.
		if (ret != 0)
		{
			outData.put(RPC_RETVAL, ret);
			return outData;
		}

		//TpSystemMaster初期化
		int portNo = (Integer)inData.get( TP_PORT_NO );
		String config = (String)inData.get( TP_CONFIG );
		String config2 = (String)inData.get( TP_CONFIG2 );
		int idGroup = (Integer)inData.get( TP_ID_GROUP );
		String nodeId = (String)inData.get( TP_NODE_ID );
		String logOutput = (String)inData.get( TP_LOGOUTPUT );

		int retval = TpSystemMasterAndroid.tpInitialize( service_,
			config, config2, portNo, logOutput, idGroup, nodeId );
		// Only the first successful initialize records the port. A later success with a different
		// port leaves it unchanged.
		if ((retval == 0) && (portNo_ == null))
		{
			// サービスクラスで一度だけ実行される
			portNo_ = portNo;
		}

		// After any earlier success, the stored port is sent even when this initialize failed.
		// TpIPCClient reads it only when RPC_RETVAL is 0.
		if (portNo_ != null)
		{
			outData.put(TP_PORT_NO,portNo_);
		}
		//初期化結果をRPC結果に追加
		outData.put(RPC_RETVAL,retval);

		return outData;
	}

   // サービス設定
   // 返値　:IPCContainer リモート関数からのレスポンスメッセージ
   public IPCContainer onServiceSettings(IPCContainer inData)
   {
      //RPC結果格納
      IPCContainer outData = new IPCContainer();

      //***** サービス設定
      int ret = setServiceSettings(inData);
      // Unlike onInitialize, this reply never carries a port.
      outData.put(RPC_RETVAL, ret);
      return outData;
  }

	//***** 非初期化
	// 返値　:IPCContainer リモート関数からのレスポンスメッセージ
	public IPCContainer onUninitialize(IPCContainer inData)
	{
		//RPC結果格納
		IPCContainer outData = new IPCContainer();
		//TpSystemMasterAndroid終了
		int retval = TpSystemMasterAndroid.tpFinalize(service_);
		//非初期化結果をRPC結果に追加
		outData.put(RPC_RETVAL,retval);
		// portNo_ is left as it is, so an initialize after uninitialize still reports the first
		// recorded port.
		return outData;
	}

	//***** プロセッサ 
	// 引数　:IPCContainer  クライアントから送信されたIPCContainer
	// 返値　:IPCContainer  クライアントに返送するIPCContainer
	@Override
	public IPCContainer onRPC(IPCContainer inData)
	{
		// Each handler builds and returns its own reply container. The request itself is only
		// read.
		int rpcType = (Integer)inData.get(RPC_TYPE);
		if( rpcType == RPC_TYPE_INITIALIZE )
		{
			return onInitialize(inData);
		}
		else if( rpcType == RPC_TYPE_UNINITIALIZE )
		{
			return onUninitialize(inData);
		}
		else if( rpcType == RPC_TYPE_SETSERVICESETTINGS )
		{
			return onServiceSettings(inData);
		}
		// An unrecognized type code gets a reply holding only RPC_RETVAL 9.
		IPCContainer outData = new IPCContainer();
		outData.put(RPC_RETVAL, 9);
		return outData;
	}

	/**
	 * Finalizes the library before sending the end frame that makes run leave its accept loop.
	 */
	@Override
	public void stop()
	{
		TpSystemMasterAndroid.tpFinalize(service_);
		super.stop();
	}
}
