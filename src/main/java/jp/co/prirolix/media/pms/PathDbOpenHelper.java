package jp.co.prirolix.media.pms;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import jp.co.prirolix.io.FileUtils;
import jp.co.prirolix.util.Log;

/**
 * Works like SQLiteOpenHelper, but places the database under any directory path and sets file
 * permissions itself.
 */
public abstract class PathDbOpenHelper {
    private static final String TAG = "PmsDB";

    private final String path;
    private final String name;
    private final int newVersion;
    private SQLiteDatabase database = null;
    private boolean initialized = false;
    
    /**
     * Create a helper object to create, open, and/or manage a database.
     * This method always returns very quickly.  The database is not actually
     * created or opened until {@link #getWritableDatabase} is called.
     *
     * @param path to store the database file in
     * @param name of the database file
     * @param version number of the database (starting at 1); if the database is
     *     of another version, {@link #onUpgrade} will be used to upgrade the database
     */
    public PathDbOpenHelper(String path, String name, int version) {
        this.path = path;
        this.name = name;
        this.newVersion = version;
    }

    
    /**
     * Create and/or open a database that will be used for reading and writing.
     * The first time this is called, the database will be opened and
     * {@link #onCreate}, {@link #onUpgrade} and/or {@link #onOpen} will be
     * called.
     *
     * <p>Once opened successfully, the database is cached, so you can
     * call this method every time you need to write to the database.
     * (Make sure to call {@link #close} when you no longer need the database.)
     * Errors such as bad permissions or a full disk may cause this method
     * to fail, but future attempts may succeed if the problem is fixed.</p>
     *
     * <p class="caution">Database upgrade may take a long time, you
     * should not call this method from the application main thread, including
     * from {@link android.content.ContentProvider#onCreate
     * ContentProvider.onCreate()}.
     *
     * @return a read/write database object valid until {@link #close} is called
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        
        if (database != null && database.isOpen() && !database.isReadOnly()) {
            // すでに開いていてRW指定なのでキャッシュ中のものを返す.
            return database;
        }
        
        // 初期化中に再度呼ばれた場合はエラー
        if (initialized) {
            // synchronized is reentrant, so a callback such as onCreate calling back on the same
            // thread gets here. The flag turns that into an error instead of a nested open.
            throw new IllegalStateException(
                "getWritableDatabase() is called recursively.");
        }
        
        try {
	        // フラグ初期化
            db = null;
            // Set before opening so that any re-entry from the callbacks below is caught.
            initialized = true;

            // オープン
            db = openOrCreateDatabase(path, name);
            int npver = newVersion;
            int oldpver = db.getVersion();
            // SQLite's user_version starts at 0, so 0 means a new file and triggers onCreate
            // instead of onUpgrade.
            if (oldpver != npver) {
                db.beginTransaction();
                try {
                    // アップグレード
                    if (oldpver == 0) {
                        // 新規作成
                        onCreate(db);
                    } else {
                        onUpgrade(db, oldpver, npver);
                    }
                    // Written inside the transaction. If onCreate or onUpgrade throws, the
                    // rollback keeps the old version and the next call retries.
                    db.setVersion(npver);
                    // コミット
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // 後処理
            onOpen(db);
        } catch (Throwable e) {
        	// 失敗(例外)したらフラグを戻してクローズする
            initialized = false;
            if (db != null) {
                db.close();
            }
            
            // Rethrowing the Throwable compiles only because the try block throws no checked
            // exceptions (precise rethrow). A checked call added there would need a throws clause.
            throw e;
        }
        
        // Cleared only after every callback has succeeded.
        initialized = false;
        
        // 既存のデータベースをclose.
        if (database != null) {
            // The previous handle was closed or read-only. Close errors are ignored so that the
            // new handle is still cached.
            try {
                database.close();
            } catch (Exception ex) {
            	// ignore.
            }
        }
        // その後保持
        database = db;
                
        // 書き込み可のDBオブジェクトを返却.
        return db;
    }

    /**
     * <p>クローズします. 
     */
    public synchronized void close() {
        if (initialized) {
            // This also stops a callback from closing the database mid-open on the same thread.
            throw new IllegalStateException(
                "closed during initialization.");
        }
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }
    
    /**
     * SqlLite形式のデータベースを作成する.
     *  作成したディレクトリの権限は0771に、
     *  データベースファイルの権限は0660に変更する.
     * @param path
     *  データベースを配置するディレクトリ
     * @param name
     *  データベースファイル名
     * @return
     */
    private static SQLiteDatabase openOrCreateDatabase(String path, String name) {
        File dir = new File(path);
        if (!dir.exists()) {
            // ディレクトリがなければ作成
            File existing = dir.getParentFile();
            while (existing != null && !existing.exists()) {
                existing = existing.getParentFile();
            }
            if (dir.mkdirs()) {
                // Applies 0771 (rwx for owner and group, x for others) to the new directory and to
                // each parent that mkdirs created. A directory that already existed keeps its
                // permissions.
                File f = dir;
                while(f != null && !f.equals(existing)) {
                    FileUtils.setPermissions(f.getAbsolutePath(), 0771, -1, -1);
                    f = f.getParentFile();
                }
            }
        }
        File db = new File(dir, name);
        // Same path as db; opening creates the file if it is absent.
        SQLiteDatabase ret = SQLiteDatabase.openOrCreateDatabase(new File(dir, name).getAbsolutePath(), null);
        int perms = 0660;
        // Logged in hex: octal 0660 is decimal 432, printed as 0x1b0.
        Log.v(TAG, "dbfile: " + db.getAbsolutePath() + ", perms=0x" + Integer.toHexString(perms));
        // Set on every open, not only on creation.
        FileUtils.setPermissions(db.getAbsolutePath(), perms, -1, -1);
        return ret;
    }
    
    /**
     * Called when the database is opened and ready to use.
     * The default implementation does nothing.
     *
     * @param db 開いたデータベースオブジェクト
     */
    public void onOpen(SQLiteDatabase db) {
    	// default:何もしない
    }
    
    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should happen.
     *
     * @param db 作成（開いた）データベースオブジェクト
     */
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Called when the database needs to be upgraded. The implementation
     * should use this method to drop tables, add tables, or do anything else it
     * needs to upgrade to the new schema version.
     *
     * <P>
     * バージョンアップ処理です.<BR>
     * バージョンアップに失敗すると例外を投げます.<BR>
     * </P>
     * @param db 開いた(既存の)データベースオブジェクト
     * @param oldVersion 現在のバージョン.
     * @param newVersion アップグレード後のバージョン
     * @throws  SQLException
     *      データベースの更新に失敗した場合に投げられます.
     *      その場合、バージョンアップ処理は中断され、アップグレード前のバージョン番号となります.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
