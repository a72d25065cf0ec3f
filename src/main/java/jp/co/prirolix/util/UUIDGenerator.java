/*
 * Returns a time-based UUID string from native code. The static initializer first loads the UUID
 * and common native libraries, before the native method is first called.
 */
package jp.co.prirolix.util;

/**
 *	@file UUIDユーティリティ
 *
 */
public class UUIDGenerator {

    static {
        UUIDLoader.loadLibrary();
        CommonLoader.loadLibrary();
    }

    /**
     * 時間を用いてUUIDを生成する
     * @return 生成されたUUID
     */
    public static String timeUUIDStr() {
        return native_uuid_generate_time();
    }

    /**
     * 時間を用いてUUIDを生成する(native実装)
     * @return 生成されたUUID
     */
    private static final native String native_uuid_generate_time();
}
