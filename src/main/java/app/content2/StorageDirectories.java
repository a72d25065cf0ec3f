/*
 * Resolves and caches the directories the app stores downloads in. Slot 0 is a folder under the
 * internal app files directory, and later slots are the same folder name under each external files
 * directory. getStorageDirs builds the list lazily and creates missing folders, and every other
 * lookup goes through it; resetCache forces the next call to rebuild. The selected slot comes from
 * app preferences, and slot 1 is treated as the SD card.
 */
package app.content2;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;

import java.io.File;

public class StorageDirectories {
    public static final String LOG_TAG = "a";
    public static final String DIR_NAME = "TVSideView";
    /**
     * Single shared instance that holds the cache, so resetCache affects every caller.
     */
    public static StorageDirectories instance;

    /**
     * Null means the list is not built yet; entries are null where an external directory was
     * unavailable.
     */
    public File[] storageDirs = null;

    public static synchronized StorageDirectories getInstance() {
        if (instance == null) {
            instance = new StorageDirectories();
        }
        return instance;
    }

    /**
     * ストレージディレクトリを取得
     * Android端末のストレージ && 存在しない場合は作成
     *
     * @param context コンテキスト
     * @return Android端末のストレージ配列
     */
    public File[] getStorageDirs(final Context context) {
        if (storageDirs == null) {
            final File[] externalStorageDirs = context.getApplicationContext().getExternalFilesDirs(null);
            if (externalStorageDirs != null) {
                storageDirs = new File[externalStorageDirs.length];
                // Slot 0 ignores the first external directory and uses the internal files
                // directory instead. The array length follows the external count, but index 0 is
                // always internal.
                storageDirs[0] = new File(context.getFilesDir(), DIR_NAME);

                for (int i = 1; i < storageDirs.length; i++) {
                    if (externalStorageDirs[i] != null) {
                        storageDirs[i] = new File(externalStorageDirs[i], DIR_NAME);
                    }
                }

                // This local array shadows the field and holds only folders that exist or were
                // just created; a folder that cannot be made is null here.
                File[] storageDirs = new File[externalStorageDirs.length];
                boolean isError = false;

                for (int i = 0; i < externalStorageDirs.length; i++) {
                    File storageDir = this.storageDirs[i];
                    if (storageDir != null) {
                        storageDir.getPath();
                        // フォルダが無くてもエラーにならないので、フォルダを作成
                        if (!storageDir.exists()) {
                            if (storageDir.mkdirs()) {
                                storageDirs[i] = storageDir;
                            } else {
                                storageDirs[i] = null;
                                isError = true;
                            }
                        } else {
                            storageDirs[i] = storageDir;
                        }
                    }
                }
                // エラー時はキャッシュを破棄し、作成結果を返す
                if (isError) {
                    resetCache();
                    return storageDirs;
                }
            }
        }
        return storageDirs;
    }

    public File getStorageDir(Context context, int storageIndex) {
        final File[] storageDirs = getStorageDirs(context);
        // An index at or past the end gives null; the index is expected to be non-negative.
        if (storageDirs != null && storageIndex < storageDirs.length) {
            return storageDirs[storageIndex];
        } else {
            return null;
        }
    }

    public int indexOfPath(Context context, final String pathToFind) {
        if (pathToFind != null) {
            final File[] storageDirs = getStorageDirs(context);
            if (storageDirs != null) {
                for (int i = 0; i < storageDirs.length; i++) {
                    // A slot matches when its absolute path starts with the given path. For
                    // example, a mount point /storage/X matches a slot under
                    // /storage/X/Android/data with DIR_NAME at the end. The first match wins, and
                    // -1 means no match or a null path.
                    if (storageDirs[i] != null && storageDirs[i].getAbsolutePath().startsWith(pathToFind)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public long getFreeSpace(Context context, int storageIndex) {
        return TelvaLinUtil.getUsableStorage(getStorageDir(context, storageIndex));
    }

    public long getTotalSpace(Context context, int storageIndex) {
        return TelvaLinUtil.getTotalStorage(getStorageDir(context, storageIndex));
    }

    /**
     * ストレージの空き容量を取得
     * 選択されたストレージディレクトリの空き容量
     *
     * @param context コンテキスト
     * @return ストレージの空き容量
     */
    public long getCurrentFreeSpace(Context context) {
        return getFreeSpace(context, getCurrentStorageIndex(context));
    }

    /**
     * ストレージディレクトリを取得
     * 選択されたストレージのディレクトリ
     *
     * @param context コンテキスト
     * @return ストレージディレクトリ
     */
    public File getCurrentStorageDir(Context context) {
        return getStorageDir(context, getCurrentStorageIndex(context));
    }

    /**
     * ストレージインデックスを取得
     * ストレージ選択情報を参照
     * 設定が取得できない場合は0
     *
     * @param context コンテキスト
     * @return Android端末のストレージインデックス
     */
    public final int getCurrentStorageIndex(final Context context) {

        // Falls back to 0, the internal slot, when the application has no preferences object. The
        // application context must be the app's application class, or the cast fails.
        int ret = 0;
        final AppPreferences prefs = ((TvSideViewApplication) context.getApplicationContext()).getPreferences();
        if (prefs != null) {
            ret = prefs.getSelectedStorageIndex();
        }
        return ret;
    }

    public boolean isPathOnStorage(Context context, final String pathToCheck) {
        final int index = indexOfPath(context, pathToCheck);
        if (index >= 0) {
            return true;
        }
        return false;
    }

    public boolean isStorageAvailable(Context context, int storageIndex) {
        final File[] storageDirs = getStorageDirs(context);
        final File foundDir = (storageDirs != null && storageDirs.length > storageIndex) ? storageDirs[storageIndex] : null;
        // True only when a directory is known for the slot and it exists on disk now, which can
        // differ from when the cache was built.
        if (foundDir != null && foundDir.exists()) {
            foundDir.getPath();
            return true;
        }
        return false;
    }

    public boolean isCurrentStorage(Context context, int storageIndex) {
        return storageIndex == getCurrentStorageIndex(context);
    }

    /**
     * 選択されたストレージが有効確認
     * 選択されたストレージのディレクトリが存在するかどうか
     *
     * @param context コンテキスト
     * @return true：有効【ファイルが存在する】  false：無効【ファイルが存在しない】
     */
    public boolean isCurrentStorageAvailable(Context context) {
        return isStorageAvailable(context, getCurrentStorageIndex(context));
    }

    /**
     * 外部ストレージが選択されているかどうか確認
     *
     * @param context コンテキスト
     * @return true..外部ストレージが選択されている   false..外部ストレージが選択されていない
     */
    public boolean isSdCardSelected(Context context) {
        // Only slot 1 counts as the SD card; slot 0 or slot 2 and above give false.
        return getCurrentStorageIndex(context) == 1;
    }

    public void resetCache() {
        // Drops the cached list; the next lookup rebuilds it and recreates missing folders.
        storageDirs = null;
    }

}
