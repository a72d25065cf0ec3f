/*
 * Creates, deletes and renames files through native code, choosing a store type for each new file.
 * The static initializer loads the native library and calls native_init before any instance
 * exists. Each public file method hands its arguments to a native method and returns its boolean
 * result. The constructor records the CCM database path from CcmInfo in a Properties object.
 */
package jp.co.prirolix.media.pms;

import android.content.Context;

import java.util.Properties;

import jp.co.prirolix.util.CcmInfo;

public class PmsFileFactory {
    private static final String PROP_KEY_CCM_DB_PATH = "CCM.DB.PATH";
    public static final int STORE_TYPE_CLEARTEXT        = 0;
    public static final int STORE_TYPE_LOCAL_CLEARTEXT  = 1;
    public static final int STORE_TYPE_LOCAL_CRYPTO     = 2;

    /**
     * Mode bits laid out like POSIX octal permissions for the mode argument of createFile; for
     * example S_IRWXU | S_IRWXG is 0x1F8, which is octal 0770.
     */
    public static final int S_IXOTH	        = 0x0001;
    public static final int S_IWOTH	        = 0x0002;
    public static final int S_IROTH	        = 0x0004;
    public static final int S_IRWXO         = S_IROTH | S_IWOTH | S_IXOTH;
    public static final int S_IXGRP     	= 0x0008;
    public static final int S_IWGRP     	= 0x0010;
    public static final int S_IRGRP     	= 0x0020;
    public static final int S_IRWXG         = S_IRGRP | S_IWGRP | S_IXGRP;        
    public static final int S_IXUSR	        = 0x0040;
    public static final int S_IWUSR	        = 0x0080;
    public static final int S_IRUSR	        = 0x0100;
    public static final int S_IRWXU         = S_IRUSR | S_IWUSR | S_IXUSR;


    // Local resources
    private Properties m_prop = null;

    static {
        // The library must be loaded before native_init is called, and both run once when the
        // class is initialized.
        PmssLoader.loadLibrary();
        native_init();
    }

    /**
     * 初期化. <BR>
     * @param context
     */
    public PmsFileFactory(Context context) {
        String ccmDbPath = CcmInfo.getCcmDatabasePath(context);
        
        m_prop = new Properties();
        m_prop.put(PROP_KEY_CCM_DB_PATH, ccmDbPath);
    }

    /**
     * ファイルを作成する.
     * @param path
     *  ファイル名
     * @param mode
     *  権限
     * @param storeType
     *  STORE種別
     * @return 成功した場合trueを返す.
     */
    public boolean createFile(String path, int mode, int storeType) {
        // mode takes the S_* bits above and storeType one of the STORE_TYPE_* values.
        return native_createNewFile(path, mode, storeType);
    }

    /**
     * ファイルを削除します.
     * @param path ファイル名
     * @return 成功した場合trueを返す.
     */
    public boolean delete(String path) {
        return native_delete(path);
    }

    /**
     * 名前を変える.
     * @param oldpath  元の名前
     * @param newpath 新しい名前
     * @return 成功した場合 true. 失敗した場合 false.
     */
    public boolean renameTo(String oldpath, String newpath) {
        return native_rename(oldpath, newpath);
    }

    /**
     * プロパティ値を取得する
     * @param key キーワード
     * @return 値. 存在しない場合null.
     */
    private String getProperty(String key) {
        // Returns null when no Properties object exists or the key is absent.
        return (m_prop == null) ? null : m_prop.getProperty(key);
    }

    private static final native void native_init();
    private native boolean          native_createNewFile(String filename, int mode, int storeMode);
    private native boolean          native_delete(String filename);
    private native boolean          native_rename(String oldpath, String newpath);
}
