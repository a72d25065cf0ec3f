/*
 * Picks which DTCP-IP media player implementation to build for the running device. The static
 * create method first decides whether the device is x86, trying the build ABI fields, then the ABI
 * system properties, then the CPU family. It then matches the model against two name lists.
 * Devices on API 16 or later that are neither x86 nor on the hardware list get the hardware
 * player. Any other device gets the self-signed player unless it is x86 or on either list, in
 * which case a RuntimeException is thrown.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import jp.co.prirolix.util.Log;
import jp.co.prirolix.util.SystemProperty;

/**
 * DtcpIpMediaPlayerのファクトリ
 *
 */
public class DtcpIpMediaPlayerFactory {
	/** Log */
    private static final String TAG = "DtcpIpMediaPlayerFactory";
    
    /** HW復号をしない端末のBlacklist */
    private static final List<String> HW_BLACKLIST = Arrays.asList(
    				"CP-F03a-KS",
    				"PC-TE307N1W"
    											);
    
    /** 自己署名Nonceのリクエストをしない端末のBlacklist */
    private static final List<String> PROXY_BLACKLIST = Arrays.asList(
    				"CAL21",
    				"ISW11SC"
    																);
    
    /**
     * DtcpIpMediaPlayerの実装インスタンスを返却する。
     * 端末の対応状況に合わせてインスタンスを返却する。(HW復号Player/自己署名Player)
     * 
     * @param context application context
     * @param ipAddress DTCP-IPサーバのIPアドレス
     * @param mediaUrl　DTCP-IPサーバ上のメディアURL
     * @return DtcpIpMediaPlayer
     * @throws IOException
     */
    public static IDtcpIpMediaPlayer create(
    		Context context, String ipAddress, String mediaUrl
    										) throws IOException {
    	IDtcpIpMediaPlayer mediaPlayer;
        boolean x86 = false;
		
		Log.d(TAG, "sdk.version=" + Build.VERSION.SDK_INT);
		Log.d(TAG, "CPU_ABI=" + Build.CPU_ABI +
                            ", CPU_ABI2=" + Build.CPU_ABI2 + ", MODEL=" + Build.MODEL);
		
        // x86端末の判定

		// CPUの情報(abi)でのチェック
		if (Build.CPU_ABI != null) {
			// Each later x86 check runs only while x86 is still false, so the first match wins;
			// e.g. CPU_ABI "armeabi-v7a" with CPU_ABI2 "x86" still ends true.
			x86 = Build.CPU_ABI.equalsIgnoreCase("x86");
		}
		if ( !x86 ) {
			if (Build.CPU_ABI2 != null) {
				x86 = Build.CPU_ABI2.equalsIgnoreCase("x86");
			}
		}
		// システムプロパティでのチェック
		if( !x86 ){
			String prop = null;
            try {
        		prop = SystemProperty.getSystemProperty("ro.product.cpu.abi");
        		Log.d(TAG, "SystemProperty1: " + prop);
            } catch (Exception e) {
            	// A failed property read is treated like a missing property, so detection falls
            	// through to the next check.
            	prop = null;
            }
            if( prop != null ){
            	x86 = prop.equalsIgnoreCase("x86");
            }
		}
		if( !x86 ){
			String prop = null;
            try {
        		prop = SystemProperty.getSystemProperty("ro.product.cpu.abi2");
        		Log.d(TAG, "SystemProperty2: " + prop);
            } catch (Exception e) {
            	prop = null;
            }
            if( prop != null ){
            	x86 = prop.equalsIgnoreCase("x86");
            }
		}
		// CPUファミリでのチェック
		if ( !x86 ) {
			// Last fallback, reached only when no ABI field or property named x86.
			x86 = SystemProperty.getCpuFamily().equals(
										SystemProperty.CpuFamily.CPU_FAMILY_X86);
		}
		
		
		// HW復号Blacklistのチェック
		Log.d(TAG, "MODEL: " + Build.MODEL);
		boolean hwBlackListed = false;
		if( Build.MODEL != null ){
			for( String model : HW_BLACKLIST ){
				// The match ignores case, so "pc-te307n1w" is listed too; the loop keeps scanning
				// after a hit, but the flag can only turn true.
				if( model.compareToIgnoreCase(Build.MODEL) == 0 ){
					hwBlackListed = true;
				}
			}
		}
		
		/*
		 * Android4.1以降で、x86以外かつHW復号Blacklist外の機種はHW復号Playerで対応
		 * それ以外はx86・Blacklistの機種をエラーとし、残りは自己署名Playerで対応
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
				!x86 && !hwBlackListed) {
			// HW対応
			Log.d(TAG, "Player HW");
			// Reached only on API 16 (JELLY_BEAN) or later, on non-x86 hardware, with a model
			// absent from the hardware list.
			mediaPlayer = new DtcpIpMediaPlayerHw(context, ipAddress, mediaUrl);
		} else {
			Log.d(TAG, "Player SF");
			boolean selfSigned = true;
			Log.d(TAG, "MODEL: " + Build.MODEL);
			boolean proxyBlackListed = false;
			if( Build.MODEL != null ){
				for( String model : PROXY_BLACKLIST ){
					if( model.compareToIgnoreCase(Build.MODEL) == 0 ){
						proxyBlackListed = true;
					}
				}
			}
			// Hardware-listed models are rejected here on every API level, before the x86 and
			// proxy checks are consulted.
			if( hwBlackListed ){
				Log.d(TAG, "Unsupported");
				throw new RuntimeException("UNSUPPORTED_DEVICE_ERROR");
			} else	if (x86) {
				selfSigned = false;
			} else if( proxyBlackListed ){
				selfSigned = false;
			}
			// Only non-x86 models on neither list get here with selfSigned still true, e.g. an ARM
			// device below API 16.
			if( selfSigned ){
				Log.d(TAG, "SelfSigned");
				mediaPlayer = new DtcpIpMediaPlayer(
										context, ipAddress, mediaUrl, false);
			} else {
				Log.d(TAG, "Unsupported");
				// Unsupported devices are reported with an unchecked RuntimeException, not the
				// declared IOException.
				throw new RuntimeException("UNSUPPORTED_DEVICE_ERROR");
			}
		}
		
		return mediaPlayer;
    }
}
