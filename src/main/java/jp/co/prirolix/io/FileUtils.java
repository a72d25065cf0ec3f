/*
 * Android helpers for file permissions, file existence, volume state and filesystem size, most of
 * them backed by native methods. Loading the class runs the static initializer, which loads the
 * shared library through CommonLoader and then calls native_init, so every native method is bound
 * before any caller can reach it. The public chmod and isExists simply forward to their private
 * native counterparts. getVolumeState uses no native code: it calls the platform storage service
 * only through reflection and turns every reflection failure into an unchecked exception.
 */
package jp.co.prirolix.io;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.prirolix.util.CommonLoader;
import jp.co.prirolix.util.Log;

public class FileUtils {

    private static final String TAG = "FsUtils";
    /**
     * Name of the system service looked up in getVolumeState through Context.getSystemService.
     */
    private static final String STORAGE_SERVICE = "storage";

    /**
     * Permission bits are octal literals (leading zero) laid out like POSIX mode bits, and they
     * combine with bitwise OR: S_IRUSR | S_IWUSR | S_IRGRP = 0400 + 0200 + 040 = 0640, which means
     * owner read/write and group read.
     */
    public static final int S_IRWXU = 00700;
    public static final int S_IRUSR = 00400;
    public static final int S_IWUSR = 00200;
    public static final int S_IXUSR = 00100;

    public static final int S_IRWXG = 00070;
    public static final int S_IRGRP = 00040;
    public static final int S_IWGRP = 00020;
    public static final int S_IXGRP = 00010;

    public static final int S_IRWXO = 00007;
    public static final int S_IROTH = 00004;
    public static final int S_IWOTH = 00002;
    public static final int S_IXOTH = 00001;

    /**
     * BSDシステムコールのchmodを呼び出す
     * 
     * @param path パーミッションを操作するファイルのパス
     * @param mode 変更するパーミッション
     * @return true 成功 false 失敗
     */
    public static boolean chmod(String path, int mode) {
        // mode is a bit mask built from the S_I* constants above; the boolean is whatever the
        // native call reports.
        return native_chmod(path, mode);
    }

    public static boolean isExists(String path) {
      	return native_isExists(path);
    }
    
    /**
     * StorageManager.getVolumeState()をリフレクションで呼ぶ
     * 
     * @param ctx コンテキスト
     * @param path マウントポイント
     * @return STATE_XXXの何れかの文字列。
     * @see StorageManager#getVolumeState(String)
     */
    public static String getVolumeState(Context ctx, String path) {
        // Null arguments are rejected before any reflection work starts.
        if (ctx == null || path == null) {
            throw new IllegalArgumentException("argument is null");
        }

        // StorageManager first appeared in API level 9 (Gingerbread), so older platforms fail fast
        // here instead of failing later in Class.forName.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            throw new UnsupportedOperationException("StorageManager is not supported.");
        }

        // android.os.storage.StorageManagerクラスのロードを試みる
        Class<?> storageManagerClass = null;
        try {
            // Each reflection step below logs its failure and rethrows it as an unchecked
            // RuntimeException that keeps the original exception as the cause.
            storageManagerClass = Class.forName("android.os.storage.StorageManager");
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "Class.forName() is failed.");
            throw new RuntimeException(e);
        }

        // StorageManager.getVolumeState()のメソッドインスタンスを取得する
        Method getVolumeState = null;
        try {
            getVolumeState = storageManagerClass.getMethod("getVolumeState", String.class);
        } catch (SecurityException e) {
            Log.d(TAG, "Class.getMethod() is failed.");
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "Class.getMethod() is failed.");
            throw new RuntimeException(e);
        }

        // コンテキストからストレージサービスを取得する
        Object storageService = ctx.getSystemService(STORAGE_SERVICE);
        // A null service means the context could not supply the storage service, so there is no
        // object to invoke the method on.
        if (storageService == null) {
            Log.d(TAG, "context.getSystemService() is failed.");
            throw new RuntimeException("context.getSystemService() is failed.");
        }

        // ストレージサービスからボリュームの状態を取得する
        Object result = null;
        try {
            // The invoke call runs on the service instance. A null result throws a
            // RuntimeException, and none of the catch clauses below catches that exception, so it
            // reaches the caller unchanged.
            result = getVolumeState.invoke(storageService, path);
            if (result == null) {
                throw new RuntimeException("method.invoke() return null.");
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from invoke itself, for example when the service object
            // is not a StorageManager, is logged and rethrown as it is.
            Log.d(TAG, "getVolumeState() is failed.");
            throw e;
        } catch (IllegalAccessException e) {
            Log.d(TAG, "getVolumeState() is failed.");
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // When getVolumeState itself throws IllegalArgumentException, a new one is thrown that
            // carries only the message. Callers therefore see the same exception type for a bad
            // path as for null arguments. Any other cause is logged and wrapped.
            if (e.getCause() != null) {
                if (e.getCause() instanceof IllegalArgumentException) {
                    throw new IllegalArgumentException(e.getCause().getMessage());
                }
            }
            Log.d(TAG, "getVolumeState() is failed.", e.getCause());
            throw new RuntimeException(e);
        }

        Log.d(TAG, "getVolumeState(" + path + "):" + result);
        // The cast assumes that the reflected method returns a String.
        return (String) result;
    }

    /**
     * "ファイルシステムサイズ" 情報
     */
    public class FsStatus {
        private long m_blocks; // ファイルシステムのサイズ (byte単位)
        private long m_bfree;  // ファイルシステムの空き容量 (byte単位)

        /**
         * コンストラクタ
         * 
         * @param blocks ファイルシステムのサイズ (byte単位)
         * @param bfree ファイルシステムの未使用の容量 (byte単位)
         */
        public FsStatus(long blocks, long bfree) {
            // The values are stored exactly as given, with no range check.
            m_blocks = blocks;
            m_bfree = bfree;
        }

        /**
         * ファイルシステムのサイズを取得する
         * 
         * @return バイト単位の値
         */
        public long getTotalSpace() {
            return m_blocks;
        }

        /**
         * ファイルシステムの未使用容量の取得
         * 
         * @return バイト単位の値
         */
        public long getFreeSpace() {
            return m_bfree;
        }
    }

    /**
     * 引数に渡したデバイスのファイルシステムサイズを取得する
     * 
     * @param device 対象デバイス
     * @return ファイルシステムサイズ
     */
    public static native FsStatus getFsStatus(String device) throws java.io.FileNotFoundException;

    /**
     * Native like the methods below; it is callable only because the static initializer has
     * already loaded the library.
     */
    public static native int getFatVolumeId(String device);

    /**
     * BSDシステムコールのchmodを呼び出す
     * 
     * @param path パーミッションを操作するファイルのパス
     * @param mode 変更するパーミッション
     * @return true 成功 false 失敗
     */
    private static native boolean native_chmod(String path, int mode);


    private static native boolean native_isExists(String path);

    
    /**
     * ネイティブ側の初期化を行う。
     */
    private static final native void native_init();

    /* ネイティブ共有ライブラリのロードとC言語レベルの初期化を行う */
    static {
        // The library must be loaded before native_init runs, because calling a native method
        // whose library is not loaded throws UnsatisfiedLinkError.
        CommonLoader.loadLibrary();
        native_init();
    }

    /**
     * ファイルが所属するユーザとグループを設定する。
     * 
     * @param path ファイルリソースのパス。
     * @param uid ユーザID。
     * @param gid グループID。
     * @param mode アクセスモード。
     * @return 0 成功 Errno 失敗
     */
    public static native int setPermissions(String path, int uid, int gid, int mode);

}
