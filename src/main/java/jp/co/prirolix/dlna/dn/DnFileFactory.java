/*
 * Exposes native file operations through Java methods that take path strings: create, delete and
 * rename. The static block loads the native libraries through DmdLoader and calls native_init
 * once, before any instance can exist. The constructor stores the CCM database path under the
 * CCM.DB.PATH key.
 */
package jp.co.prirolix.dlna.dn;

import android.content.Context;

import java.io.IOException;
import java.util.Properties;

import jp.co.prirolix.dlna.dn.api.StoreType;
import jp.co.prirolix.util.CcmInfo;

public class DnFileFactory {

    /**
     * POSIX-style permission bits written in hex; for example, 0x100 is octal 0400, and S_IRWXU =
     * 0x1C0 is octal 0700.
     */
    public static final int S_IRUSR = 0x100;
    public static final int S_IWUSR = 0x080;
    public static final int S_IXUSR = 0x040;
    public static final int S_IRGRP = 0x020;
    public static final int S_IWGRP = 0x010;
    public static final int S_IXGRP = 0x008;
    public static final int S_IROTH = 0x004;
    public static final int S_IWOTH = 0x002;
    public static final int S_IXOTH = 0x001;

    public static final int S_IRWXU = (S_IRUSR | S_IWUSR | S_IXUSR);
    public static final int S_IRWXG = (S_IRGRP | S_IWGRP | S_IXGRP);
    public static final int S_IRWXO = (S_IROTH | S_IWOTH | S_IXOTH);

    private Properties m_prop;

    private static final String PROP_KEY_CCM_DB_PATH = "CCM.DB.PATH";

    static {
        // Must come first, because native_init can only resolve once the native libraries are
        // loaded.
        DmdLoader.loadLibrary();

        native_init();
    }

    private static final native void native_init();

    /**
     * A null context is rejected with IllegalArgumentException before CcmInfo is called.
     */
    public DnFileFactory(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        final String confFilePath = CcmInfo.getCcmDatabasePath(context);

        m_prop = new Properties();
        m_prop.put(PROP_KEY_CCM_DB_PATH, confFilePath);
    }

    /** Creates the named file as a new, empty file. */
    public boolean createFile(String filepath, StoreType storeType, int mode) throws IOException {
        // storeType is passed as its ordinal, so reordering the StoreType constants changes the
        // integer the native side receives.
        return native_createNewFile(filepath, storeType.ordinal(), mode);
    }

    /**
     * Deletes the file denoted by the given path.
     */
    public boolean delete(String filepath) {
        return native_delete(filepath);
    }


    private String getProperty(String key) {
        return (m_prop == null) ? null : m_prop.getProperty(key);
    }

    /**
     * Renames the file denoted by this abstract pathname.
     */
    public boolean renameTo(String oldpath, String newpath) {
        return native_rename(oldpath, newpath);
    }

    private native boolean native_createNewFile(String filepath, int storeType, int mode) throws IOException;

    private native boolean native_delete(String filepath);

    private native boolean native_rename(String oldpath, String newpath);
}
