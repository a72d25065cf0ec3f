/*
 * Builds the client side of the service's RPCs. Each public method fills a fresh IPCContainer with
 * RPC_TYPE and its arguments under the key names defined in TpIPCServer, sends it through the
 * blocking callRpc, and reads RPC_RETVAL from the reply. Optional strings are added only when
 * non-null. The server reads absent keys as null, so an absent key and a null value mean the same
 * there. A missing reply or a broken frame surfaces as an IOException from callRpc.
 */
package com.draratro.telepathy.system.android.ipc;

import static com.draratro.telepathy.system.android.ipc.TpIPCServer.RPC_RETVAL;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.RPC_TYPE;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.RPC_TYPE_INITIALIZE;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.RPC_TYPE_SETSERVICESETTINGS;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.RPC_TYPE_UNINITIALIZE;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.SERVICE_SETTING_FINISH_WITH_APP;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.SERVICE_SETTING_FOREGROUND;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.SERVICE_SETTING_NOTIFICATION_CHANNEL_ID;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.SERVICE_SETTING_NOTIFICATION_ICON;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.SERVICE_SETTING_NOTIFICATION_INTENT_CLASS;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.SERVICE_SETTING_NOTIFICATION_INTENT_PACKAGE;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.SERVICE_SETTING_NOTIFICATION_INTENT_USERDATA;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.SERVICE_SETTING_NOTIFICATION_TEXT;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.SERVICE_SETTING_NOTIFICATION_TITLE;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.TP_CONFIG;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.TP_CONFIG2;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.TP_ID_GROUP;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.TP_LOGOUTPUT;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.TP_NODE_ID;
import static com.draratro.telepathy.system.android.ipc.TpIPCServer.TP_PORT_NO;

import com.draratro.telepathy.common.core.TpError;
import com.draratro.telepathy.system.android.TpSystemAndroid;

import java.io.IOException;

//********************************/
// 各リモート呼び出しの作成関数群
//********************************/
public class TpIPCClient extends IPCClient implements TpError
{
    static final int TIMEOUT = 5 * 1000;

    public TpIPCClient(String path)
    {
        super(path);
    }

    /**
     * The icon, foreground and finish-with-app values are always put, because
     * TpIPCServer.setServiceSettings casts and unboxes them, which fails if they are missing. The
     * string fields are optional.
     */
    private void setServiceSettingsParams(TpSystemAndroid.TpServiceSettings setting, IPCContainer data)
    {
        data.put(SERVICE_SETTING_FINISH_WITH_APP,              setting.finishWithApp);
        data.put(SERVICE_SETTING_FOREGROUND,                   setting.foreground);
        data.put(SERVICE_SETTING_NOTIFICATION_ICON,            setting.notificationIcon);

        if (setting.notificationTitle != null)
        {
            data.put(SERVICE_SETTING_NOTIFICATION_TITLE,       setting.notificationTitle);
        }
        if (setting.notificationText != null)
        {
            data.put(SERVICE_SETTING_NOTIFICATION_TEXT,        setting.notificationText);
        }
        if (setting.notificationIntentPackage != null)
        {
            data.put(SERVICE_SETTING_NOTIFICATION_INTENT_PACKAGE, setting.notificationIntentPackage);
        }
        if (setting.notificationIntentClass != null)
        {
				data.put(SERVICE_SETTING_NOTIFICATION_INTENT_CLASS,   setting.notificationIntentClass);
        }
        if (setting.notificationIntentUserData != null)
        {
            data.put(SERVICE_SETTING_NOTIFICATION_INTENT_USERDATA,setting.notificationIntentUserData);
        }
        if (setting.notificationChannelID != null)
        {
            data.put(SERVICE_SETTING_NOTIFICATION_CHANNEL_ID,     setting.notificationChannelID);
        }
    }

    //***** 初期化
    // 返値　:IPCContainer リモート関数からのレスポンスメッセージ
    public IPCContainer initialize(String config, String config2, String logOutput, int portNo, int groupId, String nodeId, int[] ports, TpSystemAndroid.TpServiceSettings setting)
	    throws ClassNotFoundException, IOException
    {
        // インボック
        IPCContainer data = new IPCContainer();
        // The type code selects which handler TpIPCServer.onRPC calls.
        data.put(RPC_TYPE,      RPC_TYPE_INITIALIZE);
        data.put(TP_PORT_NO,    portNo);
        data.put(TP_CONFIG,     config);

        // 追加コンフィグ
        if( config2 != null ){
			// The second configuration is optional and is read back as null on the server when
			// left out.
			data.put(TP_CONFIG2, config2);
        }

        // グループID・ノードIDの設定
        data.put(TP_ID_GROUP,   groupId);
        if( nodeId != null ){
        	data.put(TP_NODE_ID, nodeId);
        }

        // ログアウトプット設定
        if (logOutput != null)
        {
        	data.put(TP_LOGOUTPUT, logOutput);
        }
        //***** サービス設定
        setServiceSettingsParams(setting, data);

        // サーバへの送信
        data = callRpc(data);

        // ポート番号の更新
        if( (Integer)data.get(RPC_RETVAL) == 0 )
        {
        	// ports must hold at least one element. The server returns the port from its first
        	// successful initialize, so this can differ from portNo. For example, a first call
        	// with 5000 and a later one with 6000 both store 5000 here.
        	ports[0]=(Integer)data.get(TP_PORT_NO);
        }
        // The whole reply is returned, so callers can read RPC_RETVAL and any other keys it holds.
        return data;
    }

    //***** サービス設定
    // 返値　:int リモート関数の戻り値
    public int setServiceSettings(TpSystemAndroid.TpServiceSettings setting)
	    throws IOException, ClassNotFoundException
    {
        // インボック
        IPCContainer data = new IPCContainer();
        // Only the settings are sent, with no configuration or port, so the server applies them
        // without initializing anything.
        data.put(RPC_TYPE, RPC_TYPE_SETSERVICESETTINGS);
        //***** サービス設定
        setServiceSettingsParams(setting, data);
        // サーバへの送信
        data = callRpc(data);

        // 0 on success, or 2 when the server finds the foreground settings incomplete.
        return (Integer)data.get(RPC_RETVAL);
    }

    //***** 非初期化
    // 返値　:int リモート関数の戻り値
    public int uninitialize() throws ClassNotFoundException, IOException
    {
        // インボック
        IPCContainer data = new IPCContainer();
        // The request holds only the type. The server answers with the result of finalizing.
        data.put(RPC_TYPE, RPC_TYPE_UNINITIALIZE);
        // サーバへの送信
        data = callRpc(data);
        // The result code comes from the server's finalize call, unboxed from the reply.
        return (Integer)data.get(RPC_RETVAL);
    }
}
