/*
 * Starts and stops the native master, using JNI calls. tpInitialize first initializes the JNI
 * class through TpSystemAndroid, then passes the app files directory as the config path. Any
 * exception there is reported as 1.
 */
package com.draratro.telepathy.system.android;

import android.content.Context;

import com.draratro.telepathy.common.core.TpError;
import com.draratro.telepathy.common.core.TpIDDef;
import com.draratro.telepathy.common.core.TpType;

import java.io.File;

/**
 * 【クラス概要】
 *   マスタープロセスを開始,終了するクラス.<br>
 *   開始・終了はネイティブ(JNI)の処理を呼ぶ.
 */
public class TpSystemMasterAndroid implements TpIDDef, TpType, TpError {

    /**
     * マスタープロセスの開始 ネイティブの処理を呼ぶ
     */
	synchronized public static int tpInitialize( Context context, String name, String userData, 
			int priority, String address, int lsockports, String identifierinfo ) {
		try{
			try {
				TpSystemAndroid.ClassInitialize();
			} catch (Exception e) {
				// If class initialization fails, 1 is returned before the native initialize is
				// called.
				return 1;
			}
			// The config path is the app's files directory followed by a trailing separator.
			String configPath = context.getFilesDir().toString() + File.separatorChar;
			return jniTpInitialize( context, name, userData, configPath, 
					priority, address, lsockports, identifierinfo );
		}catch(Exception e){
			return 1;
		}
	}
    
    /**
     * マスタープロセスの終了
     */
    synchronized public static int tpFinalize(Context context) {
		return jniTpFinalize(context);
	}

	private static final native int jniTpInitialize(Context context, String name, String userData,
			String configPath, int priority, String address, int lsockports, String identifierinfo);
	private static final native int jniTpFinalize(Context context);
}
