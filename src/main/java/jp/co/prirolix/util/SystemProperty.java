/*
 * Java wrappers over two native lookups: reading a system property by key and reporting the CPU
 * family. The static initializer runs CommonLoader first, so that loading happens before any
 * native method is called. Each public method logs what the native side returned. getCpuFamily
 * turns the native integer code into the CpuFamily enum.
 */
package jp.co.prirolix.util;

import android.util.Log;

/**
 * @file SystemPropertyユーティリティ
 *
 */
public class SystemProperty {

    private static final String TAG = SystemProperty.class.getSimpleName();

    static {
        CommonLoader.loadLibrary();
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private SystemProperty() {
    }

    /**
     * システムプロパティを取得する
     * @param [in] key   キー
     * @return 指定したキーに対応する値
     */
    public static String getSystemProperty(String key) {
        // Null keys are rejected with IllegalArgumentException before anything reaches native
        // code.
        if (key == null) {
            throw  new IllegalArgumentException();
        }
        String value = native_getSystemProperty(key);
        Log.d(TAG, "key: " + key + ", value: " + value);
        return value;
    }

    /**
     * システムプロパティを取得する(native実装)
     * @param [in] key   キー
     * @return 指定したキーに対応する値
     */
    private static final native String native_getSystemProperty(String key);

    /**
     * CPUファミリ
     *
     */
    public enum CpuFamily {
        /** X86 CPU familiy */
        CPU_FAMILY_X86,
        /** ARM CPU family */
        CPU_FAMILY_ARM,
        /** MIPS CPU family */
        CPU_FAMILY_MIPS,
        /** Unknown CPU family */
        CPU_FAMILY_UNKNOWN,
    }

    /**
     * 該当CPUのCPUファミリを返す
     * @return 該当CPUのCPUファミリ(CpuFamily)
     */
    public static CpuFamily getCpuFamily() {
        CpuFamily cpuFamily = CpuFamily.CPU_FAMILY_UNKNOWN;
        int cpuFamilyId = native_getCpuFamily();
        // Maps 1, 2 and 3 to X86, ARM and MIPS; any other code, such as 0 or 4, gives
        // CPU_FAMILY_UNKNOWN.
        switch (cpuFamilyId) {
        case 1:
            cpuFamily = CpuFamily.CPU_FAMILY_X86;
            break;
        case 2:
            cpuFamily = CpuFamily.CPU_FAMILY_ARM;
            break;
        case 3:
            cpuFamily = CpuFamily.CPU_FAMILY_MIPS;
            break;
        default:
            cpuFamily = CpuFamily.CPU_FAMILY_UNKNOWN;
            break;
        }
        Log.d(TAG, "CpuFamily(Native): " + cpuFamilyId + ", CpuFamily(Java): " + cpuFamily);
        return cpuFamily;
    }

    /**
     * 該当CPUのCPUファミリを返す(native実装)
     * @return 該当CPUのCPUファミリ
     */
    private static final native int native_getCpuFamily();
}
