/*
 * Keeps the persistent state of a download queue of jobs, tasks and files in SQLite and moves each
 * row through numeric status codes. Public methods log and delegate to private do-methods. Each
 * do-method takes the read or write lock, runs one database transaction through the DAOs,
 * reconciles the requested status with the stored one, and only after unlocking sends broadcast
 * intents and content-resolver change notifications. Adding a job first builds the file records
 * and their temporary files under mCreateFileLock, confirming each URI over the network, then
 * inserts the job, its tasks and their files in a single transaction. One instance is created by
 * getInstance; its constructor repairs states left by an abnormal stop, and file creation relies
 * on values that setConfigInfo stores.
 */
package jp.co.prirolix.dlna.dn;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.DOMException;

import jp.co.prirolix.dlna.ContentAudioItem;
import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.ContentVideoItem;
import jp.co.prirolix.dlna.FourthField;
import jp.co.prirolix.dlna.HttpProtocolException;
import jp.co.prirolix.dlna.HttpResponseException;
import jp.co.prirolix.dlna.HttpTimeoutException;
import jp.co.prirolix.dlna.MimeType;
import jp.co.prirolix.dlna.MimeTypeParseException;
import jp.co.prirolix.dlna.PlayCapability;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.dlna.Res;
import jp.co.prirolix.dlna.dn.api.DownloadInfo;
import jp.co.prirolix.dlna.dn.api.DownloadJob;
import jp.co.prirolix.dlna.dn.api.DownloadJobColumns;
import jp.co.prirolix.dlna.dn.api.DownloadTaskColumns;
import jp.co.prirolix.dlna.dn.api.StoreType;
import jp.co.prirolix.dlna.dn.dao.DownloadDbConnection;
import jp.co.prirolix.dlna.dn.dao.DownloadFileDao;
import jp.co.prirolix.dlna.dn.dao.DownloadInfoDao;
import jp.co.prirolix.dlna.dn.dao.DownloadJobDao;
import jp.co.prirolix.dlna.dn.dao.DownloadSettingsDao;
import jp.co.prirolix.dlna.media.TargetResSelector.AlbumArt;
import jp.co.prirolix.dlna.net.ConfirmContent;
import jp.co.prirolix.dlna.net.ConfirmatoryParameter;
import jp.co.prirolix.dlna.net.ConfirmatoryResult;
import jp.co.prirolix.net.SocketType;
import jp.co.prirolix.security.CcmServiceLimitException;
import jp.co.prirolix.security.CcmServiceNotRunningException;
import jp.co.prirolix.security.DebuggerDetectedException;
import jp.co.prirolix.security.LocalCryptoServiceLimitException;
import jp.co.prirolix.security.LocalCryptoServiceNotRunningException;
import jp.co.prirolix.security.dtcp.SecretParamException;
import jp.co.prirolix.security.rmsm.RemoteAccessRegisterException;
import jp.co.prirolix.util.Log;

/**
 * ダウンローダーの状態管理を行うクラスです。
 * 
 */
public class DownloadStateManager {

    private static final String TAG = "DownloadManager";

    /**
     * Upper bound for isValidPortNum, which accepts the inclusive range 0 to 65535; "65536" and
     * "-1" are both rejected.
     */
    private static final int PORT_MAX = 65535;

    /**
     * Static, but assigned in the constructor; every do-method takes its readable or writable
     * database from here, and getInstance makes sure the constructor runs once.
     */
    private static DownloadDbConnection dbConnection;

    /**
     * The single instance handed out by getInstance; it keeps the context of the first call for
     * its lifetime.
     */
    private static DownloadStateManager stateManager;

    /**
     * The four DAOs are built from the same context in the constructor: jobs, tasks, files per
     * task, and the settings read by find and written by updateNetworkInterface. Their methods are
     * called only inside the transactions opened by this class.
     */
    private DownloadJobDao dnJobDao;

    private DownloadInfoDao dnInfoDao;

    private DownloadFileDao dnFileDao;

    private DownloadSettingsDao dnSettingsDao;

    /**
     * Shared with the MediaStoreRegisterer; creates, renames, enables and deletes the temporary
     * files that back each DownloadFile record.
     */
    private DnFileUtils mFileUtils;

    /**
     * Called by processOnTaskCompletion for successful tasks whose store type is registrable; the
     * Uri it returns becomes the task's content URI.
     */
    private MediaStoreRegisterer registerer;

    /**
     * The four protocol-info lists are taken from Config in setConfigInfo and handed to each new
     * DownloadTargetSelector; they stay null until setConfigInfo has run.
     */
    private List<ProtocolInfo> imageList;

    private List<ProtocolInfo> audioList;

    private List<ProtocolInfo> videoList;

    private List<ProtocolInfo> thumbList;

    /**
     * Protected PN values from Config; isProtectionTarget compares a resource's DTV_MVP_PN
     * parameter against each entry for an exact match.
     */
    private List<String> pnList;

    /**
     * When false, selectOutputFormatType always returns DEFAULT, so no L16 audio is marked for
     * WAVE output.
     */
    private boolean isConvert;

    /**
     * Read by checkTransferMode: when true, every non-image resource requests streaming transfer
     * mode.
     */
    private boolean isStreamingTransferSupported;

    /**
     * Gates both the MPO_3D profile lookup in getProfileId and the image/mpo media type chosen in
     * getMimeTypeForMediaStore.
     */
    private boolean is3dJpegSupported;

    /**
     * When true, processOnJobCompletion deletes the task rows and the job row as soon as a job
     * reaches a final status.
     */
    private boolean isDeleteCompletedRecord;

    /**
     * Path prefix that marks external storage; isInExternalStorage compares paths against it by
     * startsWith, and it is also passed to both DAOs and the registerer.
     */
    private String mExStorageMountPoint;

    /**
     * Guards mExternalMounted. Readers copy the flag into a local variable under this lock and use
     * that copy for the whole query, so one selection never mixes two mount states.
     */
    private Object mMountInfoLock = new Object();
    private boolean mExternalMounted = false;

    /**
     * Serialises the file-creation phase of both add methods with setRmsmWrapper and
     * setNetworkInterface, so the wrapper and interface used for URI resolution and confirmation
     * cannot change in the middle of a pass.
     */
    private Object mCreateFileLock = new Object();
    /**
     * Used by createDownloadFile to resolve a non-DTCP-IP URI against the item's UDN before the
     * content is confirmed.
     */
    private RmsmWrapper  mRmsmWrapper;
    /**
     * Its name is passed to ConfirmatoryParameter; while it is null the confirmation request
     * carries a null interface name.
     */
    private DnSettings.NetworkInterface mNi;

    /**
     * Passed, together with the four protocol lists, to every DownloadTargetSelector this class
     * creates.
     */
    private List<String> vendorPnList;

    // ロック用オプジェクトの定義。
    private ReadWriteLock rwlock = new ReentrantReadWriteLock();
    /**
     * Both locks come from one ReentrantReadWriteLock: getters and query run concurrently under
     * read, anything that changes rows takes write exclusively. Every do-method unlocks in finally
     * and sends broadcasts only after unlocking, so receivers never run while the lock is held.
     */
    private Lock read = rwlock.readLock();
    private Lock write = rwlock.writeLock();

    /**
     * Defaults to 0xFFFFFFFF, that is 4294967295 bytes. createDownloadFile rejects any non-AFS
     * file whose known size exceeds it, and setMaxFileSize replaces it under the write lock.
     */
    private long MAX_DN_FILE_SIZE = 0xFFFFFFFFL;

    /**
     * Needed for sendBroadcast and getContentResolver().notifyChange after each state change.
     */
    private Context context;

    /**
     * コンストラクタ。
     * 
     * @param context
     *            コンテキスト
     */
    private DownloadStateManager(final Context context) {

        // Overwrites the static connection; getInstance only constructs once, so in practice it is
        // set a single time.
        dbConnection = DownloadDbConnection.getInstance(context);
        Log.d(TAG, "DownloadDbConnection.getInstance() success.");

        dnJobDao = new DownloadJobDao(context);
        dnInfoDao = new DownloadInfoDao(context);
        dnFileDao = new DownloadFileDao(context);
        dnSettingsDao = new DownloadSettingsDao(context);
        Log.d(TAG, "new xxxDao success.");

        mFileUtils = new DnFileUtils(context);
        registerer = new MediaStoreRegisterer(context, mFileUtils);

        // Has to be assigned before the three resolve calls below, because they send broadcasts
        // and change notifications through it.
        this.context = context;

        // 異常終了時の対応。
        // 遷移中、実行中の状態が残っている場合、
        // これらの前処理を行う。
        resolveInterruptingState();
        resolveCancelingState();
        // Resets rows still at 191 to 192 for files, tasks and jobs, so work that was running when
        // the process stopped is picked up again by the select methods. It runs last, after
        // interrupting and canceling rows have been settled.
        resolveRunningState();

    }

    /**
     * DownloadStateManagerのインスタンスを生成するメソッドです。<br>
     * 
     * @param context
     *            コンテキスト
     * @return DownloadStateManagerのインスタンス
     */
    public static synchronized DownloadStateManager getInstance(
            final Context context) {
        Log.d(TAG, "getInstance is called");

        // The method is synchronized, so concurrent first calls still build one instance; the
        // context passed on later calls is ignored.
        if (stateManager == null) {
            stateManager = new DownloadStateManager(context);
        }

        Log.d(TAG, "getInstance end");
        return stateManager;
    }

    /**
     * ダウンロードタスクを一括で追加します。<br>
     * 
     * @param targetList
     *            ダウンロード対象リスト
     * @param dirPath
     *            ディレクトリーパス
     * @param version
     *            バージョン
     * @return ジョブID
     */
    public long addBundleDownloadJob(final List<DownloadInfo> targetList,
            final String dirPath, final int version) {
        Log.d(TAG, "addBundleDownloadJob is called.");

        // 入力値設定。
        if (targetList == null) {
            // A null list is rejected, but an empty list is accepted: the job is created with zero
            // tasks, its incomplete-task count is 0, and it is immediately stored as 201 and
            // completed.
            throw new IllegalArgumentException("targetList == null");
        }

        // 処理本体。
        final long ret = doAddBundleDownloadJob(targetList, dirPath, version);

        Log.d(TAG, "addBundleDownloadJob end.");
        return ret;
    }

    /**
     * ダウンロードタスクを追加します。<br>
     * 
     * @param target
     *            ダウンロード対象
     * @return ジョブID
     */
    public long addDownloadJob(final DownloadInfo target) {
        Log.d(TAG, "addDownloadJob is called.");

        // 入力値設定。
        if (target == null) {
            throw new IllegalArgumentException("target == null");
        }

        // 処理本体。
        final long ret = doAddDownloadJob(target);

        Log.d(TAG, "addDownloadJob end.");
        return ret;
    }

    /**
     * ダウンロードタスクをキャンセルする。
     * 
     * @param downloadId
     *            ダウンロード対象のID
     */
    public void cancel(final long downloadId) {
        Log.d(TAG, "cancel(downloadId: " + downloadId + ") is called.");

        // 処理本体。
        this.doCancel(downloadId);

        Log.d(TAG, "cancel end.");
    }

    /**
     * 指定したJOBのタスクをキャンセルする
     * 
     * @param jobId
     *            対象のJOBのID
     * @return キャンセル待ち状態となったダウンロードタスクのIDのリスト
     */
    public List<Long> cancelDownloadJob(final long jobId) {
        Log.d(TAG, "cancelDownloadJob(jobId: " + jobId + ") is called.");

        // 処理本体。
        final List<Long> ret = doCancelDownloadJob(jobId);

        Log.d(TAG, "cancelDownloadJob end.");
        return ret;
    }

    /**
     * 外部メモリへの保存中のタスクをキャンセル待ち状態に遷移する。
     */
    public List<Long> cancelExternalStorageTask() {
        Log.d(TAG, "cancelExternalStorageTask() is called.");

        // 処理本体。
        final List<Long> ret = doCancelTargetStorageTask(mExStorageMountPoint);

        Log.d(TAG, "cancelExternalStorageTask end.");
        return ret;
    }

    /**
     * 保存中のタスクをキャンセル待ち状態に遷移する。
     */
    public void cancelStoredTask() {
        Log.d(TAG, "cancelStoredTask() is called.");

        // 処理本体。
        doCancelStoredTask();

        Log.d(TAG, "cancelStoredTask end.");
    }

    /**
     * ダウンロードタスクを中断状態にする。
     * 
     * @param downloadId
     *            ダウンロードID
     */
    public void interrupt(final long downloadId) {
        Log.d(TAG, "interrupt(downloadId: " + downloadId + ") is called.");

        // 処理本体。
        this.doInterrupt(downloadId);

        Log.d(TAG, "interrupt end.");
    }

    /**
     * 指定のジョブに紐づくダウンロードタスクを中断する
     * 
     * @param jobId
     *            ジョブID
     */
    public void interruptDownloadJob(final long jobId) {
        Log.d(TAG, "interruptDownloadJob(jobId: " + jobId + ") is called.");

        // 処理本体。
        this.doInterruptDownloadJob(jobId);

        Log.d(TAG, "interruptDownloadJob end.");
    }

    /**
     * ダウンロード済みデータをリセットします。<br>
     * 
     * @param downloadId
     *            ダウンロードID
     */
    public void resetDownloadedSize(final long downloadId) {
        Log.d(TAG, "resetDownloadedSize(downloadId: " + downloadId + ") is called.");

        // 処理本体。
        this.doResetDownloadedSize(downloadId);

        Log.d(TAG, "resetDownloadedSize end.");
    }

    /**
     * ダウンロードタスクまたはダウンロードジョブを削除します。<br>
     * 
     * @param table
     *            対象データ
     * @param selection
     *            セレクション
     * @param selectionArgs
     *            セレクションの引数
     * @return 削除したレコードの数
     */
    public int delete(final String table, final String selection,
            final String[] selectionArgs) {
        Log.d(TAG, "delete is called.");

        // 処理本体。
        final int ret = doDelete(table, selection, selectionArgs);

        Log.d(TAG, "delete end.");
        return ret;
    }

    /**
     * ダウンロード設定を取得します。<br>
     * 
     * @return ダウンロード設定
     */
    public DnSettings getDnSettings() {
        Log.d(TAG, "getDnSettings() is called.");

        // 処理本体。
        final DnSettings ret = doGetDnSettings();

        Log.d(TAG, "getDnSettings end.");
        return ret;
    }

    /**
     * ダウンロードタスクに関する情報を取得します。<br>
     * 
     * @param downloadId
     *            ダウンロードID
     * @return ダウンロードタスクに関する情報
     */
    public DownloadInfo getDownloadInfo(final long downloadId) {
        Log.d(TAG, "getDownloadInfo(downloadId: " + downloadId + ") is called.");

        // 処理本体。
        final DownloadInfo ret = doGetDownloadInfo(downloadId);

        Log.d(TAG, "getDownloadInfo() end.");
        return ret;
    }

    /**
     * JOBに紐づく全ダウンロードタスクを取得する。
     * 
     * @param jobId
     *            ジョブID
     * @return ダウンロードタスクのリスト
     */
    public List<DownloadInfo> getDownloadInfoList(final long jobId) {
        Log.d(TAG, "getDownloadInfoList(jobId: " + jobId + ") is called.");

        // 処理本体。
        final List<DownloadInfo> ret = doGetDownloadInfoList(jobId);

        Log.d(TAG, "getDownloadInfoList() end.");
        return ret;
    }

    /**
     * ダウンロードジョブの情報を取得します。<br>
     * 
     * @param jobId
     *            ジョブID
     * @return ダウンロードジョブ
     */
    public DownloadJob getDownloadJob(final long jobId) {
        Log.d(TAG, "getDownloadJob() is called.");

        // 処理本体。
        final DownloadJob ret = doGetDownloadJob(jobId);

        Log.d(TAG, "getDownloadJob() end.");
        return ret;
    }

    /**
     * ダウンロードジョブのリストを取得します。<br>
     * 
     * @return ダウンロードジョブのリスト
     */
    public List<DownloadJob> getDownloadJobList() {
        Log.d(TAG, "getDownloadJobList() is called.");

        // 処理本体。
        final List<DownloadJob> ret = doGetDownloadJobList();

        Log.d(TAG, "getDownloadJobList() end.");
        return ret;
    }

    /**
     * 次に処理すべきダウンロードファイルを取得します。<br>
     * 
     * @param downloadId
     *            タスクID
     * @return ダウンロードファイル
     */
    public DownloadFile getNextDownloadFile(final long downloadId) {
        Log.d(TAG, "getNextDownloadFile(taskId: " + downloadId + ") is called.");

        // 処理本体。
        final DownloadFile ret = doGetNextDownloadFile(downloadId);

        Log.d(TAG, "getNextDownloadFile() end.");
        return ret;
    }

    /**
     * 次に処理すべきダウンロードジョブを取得します。
     * 
     * @return ダウンロードジョブ
     */
    public DownloadJob getNextDownloadJob() {
        Log.d(TAG, "getNextDownloadJob is called.");

        // 処理本体。
        final DownloadJob ret = doGetNextDownloadJob();

        Log.d(TAG, "getNextDownloadJob() end.");
        return ret;
    }

    /**
     * 次に処理すべきダウンロードタスクを取得します。<br>
     * 
     * @param jobId
     *            ジョブID
     * @return ダウンロードタスク
     */
    public DownloadInfo getNextDownloadTask(final long jobId) {
        Log.d(TAG, "getNextDownloadTask(jobId: " + jobId + ") is called.");

        // 処理本体。
        final DownloadInfo ret = doGetNextDownloadTask(jobId);

        Log.d(TAG, "getNextDownloadTask() end.");
        return ret;
    }

    /**
     * キャンセル待ちとなったダウンロードタスクのIDを取得する.<br>
     * 
     * @return キャンセル待ちとなったダウンロードタスクのID
     */
    public List<Long> getWaitForCancelTaskIds() {
        Log.d(TAG, "getWaitForCancelTaskIds() is called.");

        // 処理本体。
        final List<Long> ret = doGetWaitForCancelTaskIds();

        Log.d(TAG, "getWaitForCancelTaskIds() end.");
        return ret;
    }

    /**
     * DownloadTargetSelectorを使ってPlayCapabilityを選択する.<br>
     * 
     * @param item
     *            リモートのContentItem
     * @return PlayCapability
     */
    public PlayCapability getPlayCapability(final ContentItem item) {
        Log.d(TAG, "getPlayCapability is called.");

        // A new selector is built on every call from the current configuration lists, so a later
        // setConfigInfo takes effect immediately.
        final DownloadTargetSelector selector = 
                new DownloadTargetSelector(imageList, audioList, videoList,
                        thumbList, vendorPnList);

        Log.d(TAG, "getPlayCapability is called.");
        return selector.getPlayCapability(item);
    }

    /**
     * Cleared here and read by createDownloadFiles and the select methods; while false, adding a
     * download under the mount point fails with IOException, mapped to status 492.
     */
    public void notifyExternalEject() {
        synchronized (mMountInfoLock) {
            Log.d(TAG, "external ejected.");
            this.mExternalMounted = false;
        }
    }

    /**
     * Once set, the select methods no longer exclude rows on external storage, as the readSdcard
     * argument tells the DAOs.
     */
    public void notifyExternalMount() {
        synchronized (mMountInfoLock) {
            Log.d(TAG, "external mounted.");
            this.mExternalMounted = true;
        }
    }

    /**
     * 次に使用するネットワークインターフェースを保存する
     * 
     * @param ni
     *            ネットワークインターフェース
     */
    public void saveNetworkInterface(final DnSettings.NetworkInterface ni) {
        // ni must not be null, since it is dereferenced for logging before anything else. This
        // only persists the choice; setNetworkInterface is what changes the interface used for
        // confirmation.
        Log.d(TAG, "saveNetworkInterface(name: " + ni.getName() + ", index: "
                + ni.getIndex() + ") is called.");

        // 処理本体。
        this.doSaveNetworkInterface(ni);

        Log.d(TAG, "saveNetworkInterface end.");
    }

    /**
     * ダウンロードタスクまたはダウンロードジョブを検索します。<br>
     * 
     * @param table
     *            対象データ
     * @param projection
     *            取得データ
     * @param selection
     *            セレクション
     * @param selectionArgs
     *            セレクションの引数
     * @param sortOrder
     *            データの並び
     * @return カーソル
     */
    public Cursor query(final String table, final String[] projection,
            final String selection, final String[] selectionArgs,
            final String sortOrder) {
        Log.d(TAG, "query() is called.");

        // 処理本体。
        final Cursor ret = doQuery(table, projection, selection, selectionArgs,
                sortOrder);

        Log.d(TAG, "query end.");
        return ret;
    }

    /**
     * コンフィグ情報をセットする
     * 
     * @param config
     *            コンフィグ
     * @param exStorage
     *            外部メモリのマウントポイント
     */
    public void setConfigInfo(final Config config, final String exStorage) {
        // Rejects a null config with IllegalArgumentException before any field changes, so a
        // failed call leaves the previous configuration in place.
        if (config == null) {
            throw new IllegalArgumentException();
        }

        // The lists are kept by reference from the Config object.
        this.imageList = config.getImageProtocolInfoList();
        this.audioList = config.getAudioProtocolInfoList();
        this.videoList = config.getVideoProtocolInfoList();
        this.thumbList = config.getThumbProtocolInfoList();
        this.pnList = config.getProtectPNList();
        this.isConvert = config.isConvert();
        this.is3dJpegSupported = config.is3dJpegSupported();
        this.isStreamingTransferSupported = config.isStreamingTransferSupported();
        this.isDeleteCompletedRecord = config.isDeleteCompletedRecord();
        this.mExStorageMountPoint = exStorage;
        this.vendorPnList = config.getVendorPNList();
        // The registerer and both DAOs receive the same mount point as isInExternalStorage uses,
        // so all of them classify paths the same way.
        registerer.setUseInternalMsPath(config.getUseInternalMsPath());
        registerer.setExternalStoragePath(mExStorageMountPoint);

        dnInfoDao.setExternalStoragePath(mExStorageMountPoint);
        dnFileDao.setExternalStoragePath(mExStorageMountPoint);
    }

    /**
     * RmsmWrapperオブジェクトをセットする。
     * 
     * @param rmsmWrapper
     *            オブジェクト
     */
    public void setRmsmWrapper(final RmsmWrapper rmsmWrapper) {
        // Taken under mCreateFileLock so a replacement waits until any file-creation pass in
        // progress has finished.
        synchronized (mCreateFileLock) {
            mRmsmWrapper = rmsmWrapper;
        }
    }

    /**
     * NetworkInterfaceオブジェクトをセットする。
     * 
     * @param ni
     *            NetworkInterfaceオブジェクト
     */
    public void setNetworkInterface(final DnSettings.NetworkInterface ni) {
        // Same lock as setRmsmWrapper: confirm reads mNi only inside a creation pass, which this
        // assignment cannot interleave with.
        synchronized (mCreateFileLock) {
            mNi = ni;
        }
    }

    /**
     * Under the write lock, so the new limit cannot be stored while a write transaction is
     * running.
     */
    public void setMaxFileSize(final long fileSize){
        write.lock();
        try {
            MAX_DN_FILE_SIZE = fileSize;
        } finally {
            write.unlock();
        }
    }

    /**
     * ダウンロードタスクまたはダウンロードジョブを更新します。<br>
     * 
     * @param table
     *            対象データ
     * @param values
     *            更新データ
     * @param selection
     *            セレクション
     * @param selectionArgs
     *            セレクションの引数
     * @return 更新したレコードの数
     */
    public int update(final String table, final ContentValues values,
            final String selection, final String[] selectionArgs) {
        Log.d(TAG, "update() is called.");

        // 処理本体。
        final int ret = doUpdate(table, values, selection, selectionArgs);

        Log.d(TAG, "update end.");
        return ret;
    }

    /**
     * ダウンロードファイルに関する情報を更新します。<br>
     * 
     * @param downloadFile
     *            ダウンロードファイル
     */
    public void updateDownloadFile(final DownloadFile downloadFile) {
        Log.d(TAG, "updateDownloadFile() is called.");
        Log.d(TAG, "id: " + downloadFile.getId() + " taskId: " + downloadFile.getTaskId()
                + " status: " + downloadFile.getStatus());

        // 処理本体。
        this.doUpdateDownloadFile(downloadFile);

        Log.d(TAG, "updateDownloadFile end.");
    }

    /**
     * ダウンロードファイルのサイズ情報を更新します。<br>
     * 
     * @param downloadFile
     *            ダウンロードファイル
     */
    public void updateDownloadFileSize(final DownloadFile downloadFile) {
        Log.d(TAG, "updateDownloadFileSize() is called.");
        Log.d(TAG, "id: " + downloadFile.getId() + " taskId: " + downloadFile.getTaskId()
                + " status: " + downloadFile.getStatus());

        // 処理本体。
        this.doUpdateDownloadFileSize(downloadFile);

        Log.d(TAG, "updateDownloadFileSize end.");
    }

    /**
     * ダウンロードジョブに関する情報を更新します。<br>
     * 
     * @param downloadJob
     *            ダウンロードジョブ
     */
    public void updateDownloadJob(final DownloadJob downloadJob) {
        Log.d(TAG, "updateDownloadJob() is called.");
        Log.d(TAG, "jobId: " + downloadJob.getJobId() + " status: " + downloadJob.getStatus());

        // 処理本体。
        this.doUpdateDownloadJob(downloadJob);
        Log.d(TAG, "updateDownloadJob end.");

    }

    /**
     * ダウンロードタスクに関する情報を更新します。<br>
     * 
     * @param downloadInfo
     *            ダウンロードタスク
     */
    public void updateDownloadTask(final DownloadInfo downloadInfo) {
        Log.d(TAG, "updateDownloadTask() is called.");
        Log.d(TAG, "downloadId: " + downloadInfo.getDownloadId() + " jobId: "
                + downloadInfo.getJobId() + " status: " + downloadInfo.getDownloadStatus());

        // 処理本体。
        this.doUpdateDownloadTask(downloadInfo);

        Log.d(TAG, "updateDownloadTask end.");
    }

    /**
     * ダウンロードタスクを再開状態にする
     * 
     * @param downloadId
     *            ダウンロードID
     * @param isAllowRetry
     *            シークを有効にするか否か
     */
    public void resume(final long downloadId, final boolean isAllowRetry) {
        Log.d(TAG, "resume(downloadId: " + downloadId + ", " + isAllowRetry + ") is called.");

        // 処理本体。
        this.doResume(downloadId, isAllowRetry);

        Log.d(TAG, "resume end.");
    }

    /**
     * 指定のJOBのダウンロードタスクを再開状態とする
     * 
     * @param jobId
     *            JOBのID
     * @param isAllowRetry
     *            シークを有効にするか否か
     */
    public void resumeDownloadJob(final long jobId, final boolean isAllowRetry) {
        Log.d(TAG, "resumeDownloadJob(jobId: " + jobId + ", " + isAllowRetry + ") is called.");

        // 処理本体。
        doResumeDownloadJob(jobId, isAllowRetry);

        Log.d(TAG, "resumeDownloadJob end.");
    }

    /**
     * Adds an album-art file for an audio item, but only when the item has a first album title,
     * the destination is on external storage, the selector finds album art and no art file for
     * that album already exists. The art file is created, checked for a supported type and
     * renamed, and only then appended to dnFiles.
     */
    private void addAlbumArtFile(final List<DownloadFile> dnFiles,
            final DownloadTargetSelector selector,
            final String parentDpath,
            final ContentAudioItem item)
                    throws HttpResponseException,
                    InvalidStoreTypeException,
                    RemoteAccessRegisterException {
        // Only the first album title is used, both to detect existing art and to name the new
        // file.
        final String albumTitle = item.getAlbum(0);
        if (albumTitle == null) {
            return;                     // Albumなし
        }
        // Art is only written next to downloads on external storage; internal destinations return
        // without adding anything.
        if (isInExternalStorage(parentDpath) == false) {
            return;                     // 外部ストレージ以外
        }

        final AlbumArt albumart = selector.selectAlbumArtTarget(item);
        if (albumart != null) {
            // Existing art for this album in the same directory means another file for the same
            // album was already downloaded there, so nothing is added.
            if (mFileUtils.albumArtFileExists(parentDpath, albumTitle)) {
                return;         // すでにアルバムアートあり
            }
            final String profile = albumart.getProfileId();

            // Goes through createDownloadFile, so it may contact the server to confirm the URI and
            // can throw the same exceptions as the main file.
            final DownloadFile dnFile
                    = createAlbumArtFile(item, parentDpath, albumart.getUri(), profile);

            if (dnFile == null) {
                Log.d(TAG, "createAlbumArtFile failed.");
                return;
            }
            final String mimeType = dnFile.getMimeType();
            // When the confirmed profile and MIME type are not supported for album art, the
            // temporary file just created is deleted and nothing is appended.
            if (mFileUtils.isSupportedTypeForAlbumArt(profile, mimeType)) {
                // The new name is built from album title, profile, MIME type and URI, and placed
                // in the same directory as the temporary file.
                final File finalFile = new File(new File(dnFile.getFilepath()).getParentFile(),
                        mFileUtils.createAlbumArtTmpFilename(
                                albumTitle, profile, mimeType, dnFile.getUri()));
                mFileUtils.renameTo(dnFile, finalFile.getAbsolutePath());
                Log.d(TAG, "add albumArt for " + albumTitle + ": " + dnFile.getFilepath());
                dnFiles.add(dnFile);
            } else {
                mFileUtils.deleteFile(dnFile);
            }
        }
    }

    /**
     * ダウンロードタスクとダウンロードファイルをDBへ追加します。<br>
     * 
     * @param downloadInfo
     *            ダウンロードタスク
     * @param dnFiles
     *            ダウンロードファイル
     */
    private void addDownloadInfo(final DownloadInfo downloadInfo,
            final List<DownloadFile> dnFiles) {

        // The task row is inserted first so that getDownloadId is assigned before the file rows
        // below reference it.
        dnInfoDao.insert(downloadInfo);

        // Only a task that kept status 190 through file creation gets file rows; a task whose
        // creation failed is stored with its error status and no files.
        if (downloadInfo.getDownloadStatus() == 190) {

            for (int i = 0; i < dnFiles.size(); i++) {
                final DownloadFile dnFile = dnFiles.get(i);
                dnFile.setTaskId(downloadInfo.getDownloadId());
                dnFileDao.insert(dnFile);
            }

            // getTotalSizeByTaskId returns -1 when any file's size is unknown; otherwise it
            // returns the sum of the file totals.
            downloadInfo.setTotalSize(getTotalSizeByTaskId(downloadInfo.getDownloadId()));

            // createDownloadFiles always adds the main file first, so index 0 is the main file.
            final DownloadFile mainDnFile = dnFiles.get(0);
            final String filepath = mainDnFile.getFilepath();
            // CPRM and SD_VIDEO paths are stored as they are; for other store types
            // enableTmpFilepath derives the task's path from the temporary file's path.
            if (mainDnFile.getStoreType() == StoreType.CPRM
                    || mainDnFile.getStoreType() == StoreType.SD_VIDEO) {
                downloadInfo.setFilepath(filepath);
            }
            else {
                downloadInfo.setFilepath(mFileUtils.enableTmpFilepath(filepath));
            }

            dnInfoDao.update(downloadInfo);

            // Both stay 0 when FileNotFoundException is thrown, so the check below then passes.
            long required = 0;
            long available = 0;
            try {
                // Since this task's row is already inserted and updated, its own size is expected
                // to be counted in getReservedSize for the directory.
                available = DnFileUtils.getAvailableStorageSize(downloadInfo.getDirPath());
                required = dnInfoDao.getReservedSize(downloadInfo.getDirPath());
                // Example: available 10,000,000 bytes, reserved 9,800,000 for an AFS task; adding
                // 524,288 gives 10,324,288, so the task fails with 493.
                if (DnFileUtils.isAfsStoreType(mainDnFile.getStoreType())) {
                    // AFS保存時は512Kbyteを追加で確保する
                    required += 512L * 1024L;
                }
            } catch (final FileNotFoundException e) {
                // A missing directory is not treated as an error here; later steps handle the
                // path.
                ;
            }

            // On shortage the files are deleted, the file rows removed, the task set to 493 with
            // one more failure, and IllegalStateException is thrown. The add methods catch it
            // inside the transaction, so the task row is still committed with that status.
            if (available < required) {
                deleteFiles(dnFiles);
                dnFileDao.deleteByTaskId(downloadInfo.getDownloadId());
                downloadInfo.setDownloadStatus(493);
                downloadInfo.setFailedCount(downloadInfo.getFailedCount() + 1);
                dnInfoDao.update(downloadInfo);

                LoggerWrapper.getInstance().getLogger().w("Downloader",
                        "insufficient resource. available:" + available + ", to reserve:"
                                + required);
                Log.d(TAG, "insufficient resource. available:" + available + ", to reserve:"
                        + required);
                throw new IllegalStateException(
                        "insufficient resource. available:" + available + ",reserved:" + required);
            } else {
                Log.d(TAG, required + "/" + available + " bytes reserved.");
            }
        }

    }

    /**
     * ダウンロードファイルのステータスを調整します。<br>
     * 
     * @param currentStatus
     *            現在のステータス
     * @param requestedStatus
     *            変更後のステータス
     * @return ダウンロードファイルのステータス
     */
    private int adjustFileStatus(final int currentStatus, final int requestedStatus) {
        // Only the two transition statuses are remapped; any other current status lets the
        // requested value through unchanged.
        int adjustStatus;

        // 現在のステータスが遷移中か否か。
        switch (currentStatus) {

        // Example: while 193, a request for 191 stays 193, 200 is kept, and 196 becomes 202.
        case 193:
            // キャンセル中の場合
            adjustStatus = adjustStatusOnCancelingState(requestedStatus);
            Log.d(TAG, "FILE: OnCanceling");
            break;

        // Example: while 194, a request for 191 stays 194, 201 is kept, and 202 becomes 196.
        case 194:
            // 中断中の場合
            adjustStatus = adjustStatusOnInterruptingState(requestedStatus);
            Log.d(TAG, "FILE: OnInterrupting");
            break;

        default:
            adjustStatus = requestedStatus;
        }

        Log.d(TAG, "specify: " + requestedStatus + " >> adjust: " + adjustStatus);
        return adjustStatus;
    }

    /**
     * ダウンロードジョブのステータスを調整します。<br>
     * 
     * @param jobId
     *            ジョブID
     * @param currentStatus
     *            現在のステータス
     * @param requestedStatus
     *            変更後のステータス
     * @return ダウンロードジョブのステータス
     */
    private int adjustJobStatus(final long jobId, final int currentStatus, final int requestedStatus) {
        // After the transition mapping, a request to finish the job (201 or 202) is checked
        // against the job's tasks and may be pulled back to a non-final status.
        int adjustStatus;

        // 現在のステータスが遷移中か否か。
        switch (currentStatus) {

        case 193:
            // キャンセル中の場合
            adjustStatus = adjustStatusOnCancelingState(requestedStatus);
            Log.d(TAG, "JOB: OnCanceling");
            break;

        case 194:
            // 中断中の場合
            adjustStatus = adjustStatusOnInterruptingState(requestedStatus);
            Log.d(TAG, "JOB: OnInterrupting");
            break;

        default:
            adjustStatus = requestedStatus;
        }

        // Example: requested 201 while current is 192, two tasks still incomplete and one of them
        // interrupted: the job becomes 196 rather than finished.
        if (adjustStatus == 201 || adjustStatus == 202) {
            if (dnInfoDao.getIncompleteTaskCountByJobId(jobId) != 0) {
                // The job stays 193 only when it was already canceling and still has tasks at 195;
                // otherwise an interrupted task gives 196 and anything else 192.
                if (this.hasWaitForCancelTask(jobId) && currentStatus == 193) {
                    adjustStatus = 193;
                } else if (this.hasInterruptedTask(jobId)) {
                    adjustStatus = 196;
                } else {
                    adjustStatus = 192;
                }
            } else if (dnInfoDao.getNotCancelledTaskCountByJobId(jobId) == 0) {
                // With no incomplete tasks and none that escaped cancellation, the job is recorded
                // as 202 even when 201 was requested.
                adjustStatus = 202;
            }
        }

        Log.d(TAG, "specify: " + requestedStatus + " >> adjust: " + adjustStatus);
        return adjustStatus;
    }

    private int adjustStatusOnCancelCalled(final int currentStatus) {
        // A running task, or one already canceling, cannot be cancelled at once and becomes 193
        // until its worker reports; any other status becomes 202 directly.
        if (currentStatus == 191 || currentStatus == 193) {
            return 193;
        } else {
            return 202;
        }
    }

    /**
     * 中断遷移状態を判定する。
     * 
     * @param currentStatus
     *            現在の状態
     * @return 判定結果
     */
    private int adjustStatusOnInterruptCalled(final int currentStatus) {
        // A running or already interrupting task becomes 194 until its worker reports; anything
        // else is interrupted at once as 196.
        if (currentStatus == 191 || currentStatus == 194) {
            return 194;
        } else {
            return 196;
        }
    }

    /**
     * キャンセル中状態にて、設定する次状態を調整する。
     * 
     * @param requestStatus
     *            更新しようとしている状態値
     * @return 更新に使用する状態値
     */
    private int adjustStatusOnCancelingState(final int requestStatus) {
        // Used by adjustFileStatus, adjustJobStatus and adjustTaskStatus while the current status
        // is 193.
        switch (requestStatus) {
        // 完了系の状態値はそのまま
        case 200:
        case 201:
            return requestStatus;
        // 実行中またはキャンセルの場合はキャンセル中のまま
        case 191:
        case 202:
            return 193;
        // Every other request, such as 192, 196 or an error code, ends the row as cancelled.
        default:
            return 202;
        }
    }

    /**
     * 中断遷移中状態にて、設定する次状態を調整する。
     * 
     * @param requestStatus
     *            更新しようとしている状態値
     * @return 更新に使用する状態値
     */
    private int adjustStatusOnInterruptingState(final int requestStatus) {
        // Used while the current status is 194. Completion values pass, a running request stays
        // 194, and anything else, including 202 or an error code, becomes 196.
        if (200 == requestStatus
                || 201 == requestStatus) {
            return requestStatus;
        } else {
            if (requestStatus == 191) {
                return 194;
            } else {
                return 196;
            }
        }
    }

    /**
     * ダウンロードタスクのステータスを調整します。<br>
     * 
     * @param downloadId
     *            ダウンロードID
     * @param currentStatus
     *            現在のステータス
     * @param requestedStatus
     *            変更後のステータス
     * @return ダウンロードタスクのステータス
     */
    private int adjustTaskStatus(final long downloadId, final int currentStatus,
            final int requestedStatus) {
        // Besides the shared transition rules, this checks the task's files before letting a 200
        // through.
        int adjustStatus;

        // 現在のステータスが遷移中か否か。
        if (currentStatus == 193) {
            // キャンセル中の場合
            adjustStatus = adjustStatusOnCancelingState(requestedStatus);
            // Example: canceling task reports 200 but one of its files has not succeeded: the task
            // ends as 202.
            if (adjustStatus == 200) {
                // 成功していないファイルが1つでもあれば、キャンセルとする
                int incompleteFileCount = dnFileDao
                        .getNotSucceededFileCountByTaskId(downloadId);
                if (incompleteFileCount != 0) {
                    adjustStatus = 202;
                }
            }
            Log.d(TAG, "TASK: OnCanceling");
        } else if (currentStatus == 194) {
            // 中断中の場合
            adjustStatus = adjustStatusOnInterruptingState(requestedStatus);
            // The same check while interrupting: any file that has not succeeded turns 200 into
            // 196.
            if (adjustStatus == 200) {
                // 成功していないファイルが1つでもあれば、中断とする
                int incompleteFileCount = dnFileDao
                        .getNotSucceededFileCountByTaskId(downloadId);
                if (incompleteFileCount != 0) {
                    adjustStatus = 196;
                }
            }
            Log.d(TAG, "TASK: OnInterrupting");
        } else if (requestedStatus == 200) {
            // 未完了のファイルが残っているなら、タスクは待機状態とする
            int incompleteFileCount = dnFileDao
                    .getIncompleteFileCountByTaskId(downloadId);
            // Example: a task with three files reports 200 after the first file; two are still
            // incomplete, so it goes back to 192 and the next file is selected.
            if (incompleteFileCount != 0) {
                adjustStatus = 192;
            } else {
                adjustStatus = requestedStatus;
            }
        } else {
            // Any other request, including error codes, is passed through unchanged.
            adjustStatus = requestedStatus;
        }

        Log.d(TAG, "specify: " + requestedStatus + " >> adjust: " + adjustStatus);
        return adjustStatus;
    }

    /**
     * タスクをキャンセルする。
     * 
     * @param dTask
     *            キャンセル対象のタスク
     * @param dateMillis
     *            最終更新時間
     */
    private void cancelDownloadTask(final DownloadInfo dTask, final long dateMillis) {

        // Kept to decide later whether the file rows must be removed and for the status log.
        int currentStatus = dTask.getDownloadStatus();
        final int requestedStatus = adjustStatusOnCancelCalled(dTask.getDownloadStatus());
        dTask.setDownloadStatus(requestedStatus);

        // Files are loaded after the task's new status is chosen; each is handled according to
        // that status.
        List<DownloadFile> dnFiles = dnFileDao.findByTaskId(dTask.getDownloadId());
        for (int i = 0; i < dnFiles.size(); i++) {
            final DownloadFile df = dnFiles.get(i);
            // When the task ends directly as 202, each file is deleted from storage and its row is
            // not updated, since the rows are removed below. Deletion failures are logged and
            // skipped.
            if (requestedStatus == 202) {
                try {
                    mFileUtils.deleteFile(df);
                } catch (Exception e) {
                    Log.d(TAG, "mFileUtils.deleteFile(" + df.getFilepath() + ") is failed.");
                    continue;
                }
                continue;
            }
            // For a task going to 193, a running file becomes 193 and any other file becomes 202.
            df.setStatus(adjustStatusOnCancelCalled(df.getStatus()));
            dnFileDao.update(df);
        }
        // 終了状態へ変化した場合のみファイルのレコードを削除する
        if (isLastStatus(requestedStatus) && (isLastStatus(currentStatus) == false)) {
            // Example: a task at 192 going to 202 loses its file rows; a task at 191 going to 193
            // keeps them for the worker to finish.
            dnFileDao.deleteByTaskId(dTask.getDownloadId());
        }

        dTask.setDownloadStatus(requestedStatus);
        dTask.setLastModified(dateMillis);
        // Written only after the files have been handled, within the caller's transaction.
        dnInfoDao.update(dTask);

        Log.d(TAG, "STATUS CHANGED(downloadId:" + dTask.getDownloadId() + " status:"
                + currentStatus + " >> " + dTask.getDownloadStatus() + ")");
    }

    /**
     * タスクを中断する。
     * 
     * @param dTask
     *            中断対象のタスク
     * @param dateMillis
     *            最終更新時間
     */
    private void interruptDownloadTask(final DownloadInfo dTask, final long dateMillis) {
        // Unlike cancellation, no files are deleted and no rows removed; only statuses change.
        final int currentStatus = dTask.getDownloadStatus();
        final int requestedStatus = adjustStatusOnInterruptCalled(dTask.getDownloadStatus());
        dTask.setDownloadStatus(requestedStatus);

        // Each file goes through the same rule as the task: 191 or 194 becomes 194, anything else
        // 196.
        final List<DownloadFile> dnFiles = dnFileDao.findByTaskId(dTask.getDownloadId());
        for (final DownloadFile df : dnFiles) {
            df.setStatus(adjustStatusOnInterruptCalled(df.getStatus()));
            dnFileDao.update(df);
        }

        dTask.setDownloadStatus(requestedStatus);
        dTask.setLastModified(dateMillis);
        dnInfoDao.update(dTask);

        Log.d(TAG, "STATUS CHANGED(downloadId:" + dTask.getDownloadId() + " status:"
                + currentStatus + " >> " + dTask.getDownloadStatus() + ")");
    }

    private DownloadFile createAlbumArtFile(final ContentItem item,
            final String parentDpath,
            final Uri uri,
            final String profileId)
            throws HttpResponseException,
            InvalidStoreTypeException,
            RemoteAccessRegisterException {

        // 5 is the image content type here, which makes the request use interactive transfer mode.
        final int contentType = 5;
        // The query carries only the URI, fixed transfer flags and resource type 1, with no size.
        final UriQuery query = setUriWithQueryForAlbumArt(contentType, uri, profileId);
        // fileType 2 marks album art, size -1 means unknown, and with a null MIME type the URI is
        // always confirmed over the network; the file is stored as CLEARTEXT.
        final DownloadFile dnFile = createDownloadFile(item,
                item.getTitle(),
                parentDpath,
                2,
                query,
                -1,
                profileId,
                null,
                null,
                -1,
                StoreType.CLEARTEXT);

        return dnFile;
    }

    /**
     * ダウンロードファイル情報を作成する。
     * 
     * @throws HttpResponseException
     * @throws InvalidStoreTypeException
     * @throws RemoteAccessRegisterException
     */
    private DownloadFile createDownloadFile(
            final ContentItem item,
            final String title,
            final String parentDpath,
            final int fileType,
            final UriQuery query,
            final long size,
            final String profileId,
            MimeType mimeType,
            final FourthField fourthField,
            final int resIndex,
            StoreType storeType) throws HttpResponseException,
            InvalidStoreTypeException,
            RemoteAccessRegisterException {

        // A known DTCP-IP MIME type skips the network confirmation entirely and trusts the
        // declared values.
        boolean isDtcpIpType = false;
        if (mimeType != null && isDtcpIpProtected(mimeType)) {
            isDtcpIpType = true;
        }

        long contentSize = size;

        // DTCP-IP保護でない場合、URIを解決してコンテンツの種別とサイズを確認する。
        if (isDtcpIpType == false) {
            // resolveUri and confirm work on a separate UriQuery built from the string form; the
            // original query is the one finally stored in the DownloadFile.
            UriQuery uriQuery = new UriQuery(query.toString());
            mRmsmWrapper.resolveUri(item.getUdn(), uriQuery);
            ConfirmatoryResult result = confirm(uriQuery);
            // result is null when confirm swallowed a network or protocol error; the declared MIME
            // type and size are then kept.
            if (result != null) {
                // A parseable Content-Type from the server replaces the declared MIME type; an
                // unparseable one is ignored.
                if (result.getContentType() != null) {
                    try {
                        final MimeType contentType = new MimeType(result.getContentType());
                        mimeType = contentType;
                        Log.d(TAG, "ContentType: " + mimeType);
                    } catch (final MimeTypeParseException e) {
                        // PASS
                    }
                }
                // Only a positive Content-Length replaces the size, so a missing or zero length
                // keeps the declared value.
                if (result.getContentSize() > 0) {
                    contentSize = result.getContentSize();
                    Log.d(TAG, "Content-Length: " + contentSize);
                }
            }
        }

        String protocolInfo = null;

        // DTCP-IP is checked again because the MIME type may have come from the server.
        if (mimeType != null) {
            isDtcpIpType = isDtcpIpProtected(mimeType);
            if (isDtcpIpType == true) {
                // For DTCP-IP the stored type is the CONTENTFORMAT parameter, the format of the
                // protected content, rather than the outer MIME type.
                protocolInfo = mimeType.getParameter("CONTENTFORMAT");
            } else {
                protocolInfo = mimeType.toString();
            }
            query.setMimeType(protocolInfo);
        }

        // DTCP-IPの場合は、指定されたサイズを使う。
        if (isDtcpIpType == true) {
            // For DTCP-IP the caller's size is used; createMainFile passes the resource's
            // cleartext size for this case.
            contentSize = size;
        }

        // Example: a non-AFS file of 5,000,000,000 bytes exceeds the default 4,294,967,295 and
        // throws, which the add methods record as 499. Unknown size -1 always passes.
        if (DnFileUtils.isAfsStoreType(storeType) == false) {
            if (contentSize > MAX_DN_FILE_SIZE) {
                throw new IllegalArgumentException("too large file");
            }
        }

        // Set before the URI is parsed below, so the size is part of the stored query string.
        query.setContentSize(contentSize);

        Log.d(TAG, "size: " + contentSize);

        // Store type selection depends on whether the destination directory lies under the
        // external mount point.
        final boolean exStrage = isInExternalStorage(parentDpath);
        StoreType targetStoreType = selectTargetStoreType(isDtcpIpType, exStrage, item,
                resIndex, storeType);

        // Throws InvalidStoreTypeException when the resulting store type contradicts the content,
        // recorded as 481 by the add methods.
        enforceStoreType(isDtcpIpType, item.getUpnpClassTypes(), targetStoreType);

        // Decided from the type written into the query, which may be the CONTENTFORMAT value for
        // DTCP-IP.
        OutputFormatType fmtType = selectOutputFormatType(profileId, protocolInfo);
        Log.d(TAG, "fmtType: " + fmtType);

        // Parsed only after the MIME type and size have been set on the query, so both appear in
        // the stored URI.
        final Uri uri = Uri.parse(query.toString());

        // May become image/mpo or audio/x-wav; this value names the file and is stored on the
        // DownloadFile.
        protocolInfo = getMimeTypeForMediaStore(profileId, protocolInfo, fmtType);
        Log.d(TAG, "MimeType: " + protocolInfo);

        // For CPRM, SD_VIDEO and CLEARTEXT, createFile may return null when the type is out of
        // target; the DownloadFile is then built with a null path.
        String filepath = createFile(item, fileType, parentDpath, title, profileId,
                protocolInfo, uri, targetStoreType);

        Log.d(TAG, "filepath: " + filepath + ", ex:" + exStrage);

        final DownloadFile ret = new DownloadFile(uri, filepath, contentSize, fileType,
                resIndex, protocolInfo, targetStoreType, fmtType);

        return ret;
    }

    /**
     * Failures that only prevent confirmation return null so the declared values are used; a 404,
     * an unsupported transfer mode and other runtime errors stop the download.
     */
    private ConfirmatoryResult confirm(final UriQuery query) throws HttpResponseException {
        ConfirmatoryResult result = null;
        try {
            final ConfirmatoryParameter param = createConfirmatoryParameter(query);
            // Runs inside the mCreateFileLock block of the add methods, so mNi cannot change
            // between this read and the request.
            param.setNIName((mNi != null) ? mNi.getName() : null);
            result = ConfirmContent.confirm(param);
        } catch (final HttpTimeoutException e) {
            // Timeouts, like socket, protocol and memory errors below, only mean the download
            // proceeds with declared values.
            Log.d(TAG, "ConfirmContent.confirm() failed.", e);

        } catch (HttpResponseException e) {
            // Any status other than 404 is swallowed and the method returns null.
            final int errorCode = e.getErrorCode();
            if (errorCode == 404) {
                Log.d(TAG, "target URI is invalid.");
                throw e;
            }
        } catch (final SocketException e) {
            Log.d(TAG, "ConfirmContent.confirm() failed.", e);

        } catch (final OutOfMemoryError e) {
            Log.d(TAG, "ConfirmContent.confirm() failed.", e);

        } catch (final HttpProtocolException e) {
            Log.d(TAG, "ConfirmContent.confirm() failed.", e);

        } catch (final UnsupportedTransferModeException e) {
            // 対応しないTransferModeの場合、DLできない
            Log.d(TAG, "TransferMode error.", e);
            // UnsupportedTransferModeException is caught before RuntimeException, so it escapes
            // unchanged and becomes 497 in the add methods instead of an IllegalArgumentException.
            throw e;

        } catch (final RuntimeException e) {
            Log.d(TAG, "ConfirmContent.confirm() failed.", e);
            // Every other runtime failure becomes a bare IllegalArgumentException without the
            // cause, recorded as 499 by the add methods.
            throw new IllegalArgumentException();
        }

        return result;
    }

    /**
     * A plain prefix comparison on the path strings; a null filepath throws NullPointerException.
     */
    public boolean isInExternalStorage(final String filepath) {
        return filepath.startsWith(mExStorageMountPoint);
    }

    private void checkTransferMode(final int contentType,
            final FourthField fourthField, final UriQuery query) {
        boolean paramTmS = false;
        boolean paramTmI = false;
        boolean paramTmB = false;

        // Without a flags parameter, B stays false even if the fourth field exists.
        if ((fourthField != null) && (fourthField.getFlagsParam() != null)) {
            paramTmB = fourthField.getFlagsPrimaryParam(22);
        }

        // An image never requests streaming, even when streaming transfer is supported.
        if (contentType == 5) {
            // imageItemの場合、InteractiveModeに決め打ち。
            paramTmI = true;
        } else if (isStreamingTransferSupported) {
            // ストリーミング対応の場合はストリーミングモードに決め打ち
            paramTmS = true;
            Log.d(TAG, "Streaming Mode supported.");
        } else {
            Log.d(TAG, "Streaming Mode not supported.");
        }

        // いずれのモードも使えず、Res要素にPNまたはフラグが指定されている場合は
        // エラーとする。
        if (paramTmS == false && paramTmI == false && paramTmB == false) {
            // Example: an audio resource, streaming unsupported, flag 22 clear and a PN present
            // throws; the same resource with neither PN nor flags proceeds with all three flags
            // false.
            if (fourthField != null
                    && (fourthField.getPnParam() != null || fourthField
                            .getFlagsParam() != null)) {
                throw new UnsupportedTransferModeException();
            }
        }
        Log.d(TAG, "TRANSFER MODE S:" + paramTmS + ", I:" + paramTmI + ", B:" + paramTmB);

        query.setParamTmS(paramTmS);
        query.setParamTmI(paramTmI);
        query.setParamTmB(paramTmB);
    }

    /**
     * The query's URI becomes the request target, and the flags and socket settings become request
     * parameters.
     */
    private ConfirmatoryParameter createConfirmatoryParameter(final UriQuery query) {
        final ConfirmatoryParameter param = new ConfirmatoryParameter(query.getUri().toString());
        // Only one mode is sent, by priority B (1), then I (2), then S (3); with no flag set the
        // transfer mode is left unset.
        if (query.getTmB() == 1) {
            param.setTransferMode(1);
        } else if (query.getTmI() == 1) {
            param.setTransferMode(2);
        } else if (query.getTmS() == 1) {
            param.setTransferMode(3);
        }

        // Socket type 1 selects the UDT stream socket; any other value the plain stream socket.
        param.setSocketType(query.getSocketType() == 1
                ? SocketType.SOCKET_TYPE_UDT_STREAM : SocketType.SOCKET_TYPE_STREAM);
        param.setSrcPort(query.getSrcPort());

        return param;
    }

    /**
     * 保存先の種別に対する制約を確認する
     * 
     * @param isEncrypted
     *            DtcpIpEncrypted or not
     * @param upnpClassType
     * @param targetStoreType
     * @throws InvalidStoreTypeException
     */
    private void enforceStoreType(final boolean isEncrypted, final int upnpClassType,
            final StoreType targetStoreType) throws InvalidStoreTypeException {

        // 暗号化通信なのに、暗号化しないストア指定時
        if (isEncrypted && (targetStoreType.isEncryptedType() == false)) {
            // Example: DTCP-IP content with CLEARTEXT as the target fails here;
            // selectTargetStoreType only upgrades SD_VIDEO and LOCAL_CLEARTEXT.
            throw new InvalidStoreTypeException("encryptedType is required.");
        }

        // ビデオコンテンツ以外で AFS保存は禁止
        if (DnFileUtils.isAfsStoreType(targetStoreType)) {
            // upnpClassType 4 is the type getContentType assigns to video, so an AFS type for
            // audio or image fails.
            if (upnpClassType != 4) {
                throw new InvalidStoreTypeException("contentType is not supported.");
            }
        }
    }

    /**
     * 保存先の判定を行う。
     * 
     * @param isDtcpIp
     *            DTCP-IPかの判定
     * @param strdInSdcard
     *            外部ストレージへの保存か否か
     * @param item
     *            判定対象ContentItem
     * @param resIndex
     *            判定対象のResのインデックス
     * @param storeType
     *            指定されたStoreType
     * @return targetStoreType 判定されたStoreType
     */
    private StoreType selectTargetStoreType(final boolean isDtcpIp,
            final boolean strdInSdcard,
            final ContentItem item,
            final int resIndex,
            final StoreType storeType) {

        // An explicit store type is kept unless DTCP-IP forces an upgrade below.
        StoreType targetStoreType = storeType;

        // 自動設定の場合は設定をこちらで選択。
        if (storeType == StoreType.AUTO) {
            // AUTO resolves to CPRM, LOCAL_ENCRYPT or CLEARTEXT depending on protection and
            // destination.
            targetStoreType = selectStoreTypeOnAutoSetting(isDtcpIp, strdInSdcard, item, resIndex);
        }

        // DTCP-IPなら暗号化保存を強制
        // SdVideoなら CPRM
        // LocalClearTextなら LocalEncrypt
        if (isDtcpIp) {
            // Only these two types are upgraded; others, including CLEARTEXT, pass through and are
            // rejected later by enforceStoreType.
            if (targetStoreType == StoreType.SD_VIDEO) {
                targetStoreType = StoreType.CPRM;
            } else if (targetStoreType == StoreType.LOCAL_CLEARTEXT) {
                targetStoreType = StoreType.LOCAL_ENCRYPT;
            }
        }

        // Both the requested and the chosen type are logged, which shows any AUTO resolution or
        // upgrade.
        Log.d(TAG, "specify: " + storeType + ", storeType: " + targetStoreType);

        return targetStoreType;
    }

    /**
     * 自動の設定でStoreTypeが選択された場合のStoreType判定。 DTCP-IP or ContentProtection該当時のみ暗号化される
     * 
     * @param isDtcpIp
     * @param strdInSdcard
     * @param item
     * @param targetResIndex
     * @return 判定されたStoreType
     */
    private StoreType selectStoreTypeOnAutoSetting(final boolean isDtcpIp, final boolean strdInSdcard,
            final ContentItem item, final int targetResIndex) {

        // Example: DTCP-IP content saved to external storage gives CPRM, saved internally gives
        // LOCAL_ENCRYPT; unprotected content gives CLEARTEXT in both places.
        StoreType defaultType = StoreType.CLEARTEXT;

        // 暗号化の場合は暗号化形式に強制的に変更
        if (isDtcpIp || isProtectionTarget(item, targetResIndex)) {
            // External storage takes CPRM, everything else LOCAL_ENCRYPT.
            if (strdInSdcard) {
                defaultType = StoreType.CPRM;
            } else {
                defaultType = StoreType.LOCAL_ENCRYPT;
            }
        }

        return defaultType;
    }

    /**
     * WAVE is chosen only for L16 audio, and only when conversion is enabled and the profile is
     * not LPCM_MPS.
     */
    private OutputFormatType selectOutputFormatType(final String profileId,
            final String protocolInfo) {
        OutputFormatType fmtType = OutputFormatType.DEFAULT;

        // With conversion disabled nothing else is examined.
        if (isConvert == false) {
            return fmtType;
        }

        // An unparseable or null type leaves DEFAULT.
        try {
            if (protocolInfo != null) {
                final MimeType mimeType = new MimeType(protocolInfo);
                // The base type is compared case-insensitively, so "AUDIO/l16" also matches.
                if (mimeType.getBaseType().equalsIgnoreCase("audio/L16")) {
                    if (isLpcmMps(profileId) == false) {
                        fmtType = OutputFormatType.WAVE;
                    }
                }
            }
        } catch (final MimeTypeParseException e) {
            // PASS
        }

        return fmtType;
    }

    /**
     * Chooses the MIME type used for naming and for media-store registration.
     */
    private String getMimeTypeForMediaStore(final String profileId,
            final String mimeType,
            final OutputFormatType fmtType) {
        String ret = mimeType;

        // The 3D check runs first, so an MPO_3D profile gives image/mpo even when the output
        // format is WAVE.
        if (is3dJpegSupported == true && is3dJpeg(profileId) == true) {
            ret = "image/mpo";
        } else if (fmtType == OutputFormatType.WAVE) {
            ret = "audio/x-wav";
        }

        return ret;
    }

    /**
     * Null-safe exact comparison; a different case such as "mpo_3d" does not match.
     */
    private boolean is3dJpeg(final String profileId) {
        boolean ret = false;

        if (profileId != null) {
            if ("MPO_3D".equals(profileId) == true) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Null-safe exact comparison with the LPCM_MPS profile.
     */
    private boolean isLpcmMps(final String profileId) {
        boolean ret = false;

        // "LPCM_MPS" PN of PS LPCM audio.
        if (profileId != null) {
            if ("LPCM_MPS".equals(profileId) == true) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Creates the destination for one file according to its resolved store type and returns its
     * absolute path, or null when the content is out of target.
     */
    private String createFile(final ContentItem item,
            final int fileType,
            final String parentDpath,
            final String title,
            final String profileId,
            final String protocolInfo,
            final Uri uri,
            final StoreType storeType) throws InvalidStoreTypeException {

        String filepath = null;

        // AUTO is not expected here, since selectTargetStoreType always resolves it; it falls to
        // default and yields null.
        switch (storeType) {
        case CPRM:
        case SD_VIDEO:
            final String filename = mFileUtils.createFilename(item, fileType, parentDpath,
                    title,
                    profileId, protocolInfo, uri, storeType);
            // A null name means this file type is not written to CPRM or SD-Video; the caller
            // receives a null path.
            if (filename == null) {
                Log.d(TAG,
                        "out of target file/CPRM or SD-Video. filetype:" + fileType);
                return null;
            }
            filepath = new File(parentDpath, filename).getAbsolutePath();
            break;
        case LOCAL_ENCRYPT:
        case LOCAL_CLEARTEXT:
            try {
                // A video item supplies its own date; other items, or a video without one, use the
                // current time.
                Calendar date = null;
                if (item instanceof ContentVideoItem) {
                    date = ((ContentVideoItem) item).getDate();
                }
                if (date == null) {
                    date = Calendar.getInstance();
                }
                // AFS temporary files are named from title and date instead of profile and MIME
                // type.
                filepath = mFileUtils.createAfsTmpFile(parentDpath, title, date, storeType);
            } catch (final UnsupportedOperationException e) {
                // Converted to the checked exception so the add methods record 481.
                throw new InvalidStoreTypeException(
                        "out of target file/LOCAL ENCRYPT or CLEARTEXT.");
            }
            break;
        case CLEARTEXT:
            // Unlike the other branches, the temporary file itself is created here.
            filepath = mFileUtils.createTmpFile(item, fileType, parentDpath,
                    title, profileId, protocolInfo, uri, storeType);
            if (filepath == null) {
                Log.d(TAG,
                        "out of target file. filetype:" + fileType);
                return null;
            }
            break;

        // Leaves filepath null.
        default:
            break;
        }

        return filepath;
    }

    /**
     * Builds the list of file records for one task: the main file first, then at most one
     * thumbnail or album-art file. Returned in this order, which addDownloadInfo relies on.
     */
    private List<DownloadFile> createDownloadFiles(final DownloadInfo info) throws
            IOException,
            HttpResponseException,
            InvalidStoreTypeException,
            RemoteAccessRegisterException,
            DebuggerDetectedException, SecretParamException,
            LocalCryptoServiceLimitException, LocalCryptoServiceNotRunningException,
            CcmServiceLimitException, CcmServiceNotRunningException {

        // Caught by the add methods as IllegalArgumentException and recorded as 499.
        if ((info.getContentItem() == null) || (info.getDirPath() == null)) {
            throw new IllegalArgumentException("item or dirpath == null");
        }

        // An item missing title, parent ID, ID or UPnP class is rejected the same way.
        if (isValidItem(info.getContentItem()) == false) {
            throw new IllegalArgumentException("item is invalid");
        }

        List<DownloadFile> dnFiles = new ArrayList<DownloadFile>();

        // Built from the configuration lists current at this moment.
        final DownloadTargetSelector selector = 
                new DownloadTargetSelector(imageList, audioList, videoList,
                        thumbList, vendorPnList);

        final ContentItem item = info.getContentItem();

        // No matching resource means nothing can be downloaded; also recorded as 499.
        final Res mainRes = selector.selectMainTarget(item);
        if (mainRes == null) {
            throw new IllegalArgumentException("res == null");
        }

        Log.d(TAG, "resource: " + mainRes.toString());

        // The task's MIME type comes from the declared resource before any network confirmation;
        // for DTCP-IP it is the CONTENTFORMAT value.
        final MimeType mimeType = mainRes.getProtocolInfo().getThirdField();
        if (isDtcpIpProtected(mimeType) == true) {
            info.setMimeType(mimeType.getParameter("CONTENTFORMAT"));
        } else {
            info.setMimeType(mimeType.toString());
        }

        // Example: the mount point is set, the flag is false and the destination lies under it:
        // IOException, recorded as 492.
        boolean readSdcard;
        synchronized (mMountInfoLock) {
            readSdcard = mExternalMounted;
        }
        String parentDpath = info.getDirPath();

        if (!readSdcard) {
            if (parentDpath.startsWith(mExStorageMountPoint)) {
                throw new IOException(mExStorageMountPoint + " not mounted");
            }
        }

        // 本体
        final DownloadFile mainDnFile = createMainFile(item, mainRes, info);
        // The main file is created before any extra file; if an extra file fails, the catch blocks
        // below delete it again.
        dnFiles.add(mainDnFile);

        try {
            DownloadFile extraDnFile = null;
            // アルバムアート
            if ((item.getUpnpClassTypes() == 4)
                    && (mainDnFile.getStoreType() != StoreType.CLEARTEXT)) {
                // For video kept in a non-cleartext store, album art is preferred over a
                // thumbnail.
                final AlbumArt albumart = selector.selectAlbumArtTarget(item);
                if (albumart != null) {
                    // For match result 10002, a JPEG thumbnail is used when one exists, otherwise
                    // the album art itself.
                    if (albumart.getMatchResult() == 10002) {
                        // JPEGのサムネイルがあればそちらを使う
                        final Res thumbRes = selector.selectThumbnailTarget(item);
                        // A thumbnail type that cannot be parsed leaves no extra file; the main
                        // file is still kept.
                        try {
                            if (thumbRes != null && thumbRes.getProtocolInfo()
                                    .getThirdField().match("image/jpeg")) {
                                extraDnFile = createThumbnailFile(item,
                                        info.getDirPath(),
                                        thumbRes);
                            } else {
                                extraDnFile = createAlbumArtFile(item,
                                        info.getDirPath(),
                                        albumart.getUri(),
                                        albumart.getProfileId());
                            }
                        } catch (final MimeTypeParseException e) {
                            Log.d(TAG, "MimeType.match() is failed.", e);
                        }
                    } else {
                        extraDnFile = createAlbumArtFile(item,
                                info.getDirPath(),
                                albumart.getUri(),
                                albumart.getProfileId());
                    }
                } else {
                    // サムネ
                    final Res thumbRes = selector.selectThumbnailTarget(item);
                    // Without album art, a thumbnail is added only when the selector finds one.
                    if (thumbRes != null) {
                        extraDnFile = createThumbnailFile(item,
                                info.getDirPath(),
                                thumbRes);
                    }
                }
                // At most one extra file is added on this path.
                if (extraDnFile != null) {
                    dnFiles.add(extraDnFile);
                }
            } else if (item.getUpnpClassTypes() == 3) {
                // Audio items take album art through addAlbumArtFile, which applies its own
                // conditions and appends directly.
                ContentAudioItem audio = (ContentAudioItem) item;
                addAlbumArtFile(dnFiles, selector, info.getDirPath(), audio);
            }

        } catch (final IllegalStateException e) {
            // Each handler deletes the main file's temporary file before rethrowing, so a failed
            // task leaves no file behind.
            mFileUtils.deleteFile(mainDnFile);
            Log.d(TAG, "create Thumbnail/AlbumArt file failed.", e);
            throw e;
        } catch (final IllegalArgumentException e) {
            mFileUtils.deleteFile(mainDnFile);
            Log.d(TAG, "create Thumbnail/AlbumArt file failed.", e);
            throw e;
        } catch (final UnsupportedTransferModeException e) {
            mFileUtils.deleteFile(mainDnFile);
            Log.d(TAG, "create Thumbnail/AlbumArt file failed.", e);
            throw e;
        } catch (final UnsupportedOperationException e) {
            mFileUtils.deleteFile(mainDnFile);
            Log.d(TAG, "create Thumbnail/AlbumArt file failed.", e);
            throw e;
        } catch (final HttpResponseException e) {
            mFileUtils.deleteFile(mainDnFile);
            Log.d(TAG, "create Thumbnail/AlbumArt file failed.", e);
            throw e;
        } catch (final RemoteAccessRegisterException e) {
            mFileUtils.deleteFile(mainDnFile);
            Log.d(TAG, "create Thumbnail/AlbumArt file failed.", e);
            throw e;
        } catch (final InvalidStoreTypeException e) {
            mFileUtils.deleteFile(mainDnFile);
            Log.d(TAG, "create Thumbnail/AlbumArt file failed.", e);
            throw e;
        }
        Log.d(TAG, "dnFiles.size(): " + dnFiles.size());

        return dnFiles;
    }

    private DownloadFile createMainFile(final ContentItem item,
            final Res res,
            final DownloadInfo info)
            throws HttpResponseException,
            InvalidStoreTypeException,
            RemoteAccessRegisterException {

        // The resource's position in the item is recorded in the query and later used by
        // isProtectionTarget.
        final int resIndex = item.getAllRes().indexOf(res);

        final UriQuery query = setUriWithQuery(item, resIndex);

        final MimeType thirdField = res.getProtocolInfo().getThirdField();
        long totalByte = 0;
        // For DTCP-IP the expected size is the cleartext size, since protected transfer sizes
        // differ from the stored content.
        if (isDtcpIpProtected(thirdField)) {
            totalByte = res.getCleartextSize();
        } else {
            totalByte = res.getSize();
        }

        // fileType 0 marks the main file; the task's requested store type is passed on.
        final DownloadFile dnFile = createDownloadFile(item,
                item.getTitle(),
                info.getDirPath(),
                0,
                query,
                totalByte,
                getProfileId(res),
                res.getProtocolInfo().getThirdField(),
                res.getProtocolInfo().getFourthField(),
                resIndex,
                info.getStoreType());

        // Writes the resolved store type back to the task, so an AUTO request is stored as the
        // actual type.
        info.setStoreType(dnFile.getStoreType());

        return dnFile;
    }

    /**
     * サムネイルファイル情報を作成
     * 
     * @param item
     * @param parentDpath
     * @param res
     * @throws InvalidStoreTypeException
     * @throws HttpResponseException
     * @throws RemoteAccessRegisterException
     */
    private DownloadFile createThumbnailFile(final ContentItem item,
            final String parentDpath,
            final Res res)
            throws HttpResponseException,
            InvalidStoreTypeException,
            RemoteAccessRegisterException {

        // fileType 1 marks the thumbnail; it is always stored as CLEARTEXT with content type 5.
        final int resIndex = item.getAllRes().indexOf(res);

        // Content type 5 forces interactive transfer, whatever the resource's own type.
        final UriQuery query = setUriWithQueryForRes(
                5,
                res,
                resIndex);

        final DownloadFile dnFile = createDownloadFile(item,
                item.getTitle(),
                parentDpath,
                1,
                query,
                res.getSize(),
                getProfileId(res),
                res.getProtocolInfo().getThirdField(),
                res.getProtocolInfo().getFourthField(),
                resIndex,
                StoreType.CLEARTEXT);

        return dnFile;
    }

    /**
     * Returns null when the resource has no protocol info or no fourth field.
     */
    private String getProfileId(final Res res) {
        String profile = null;

        final ProtocolInfo protocolInfo = res.getProtocolInfo();
        if (protocolInfo == null) {
            return profile;
        }

        final FourthField fourthField = protocolInfo.getFourthField();
        if (fourthField == null) {
            return profile;
        }

        // With 3D JPEG support, the other parameter is checked first and MPO_3D is returned from
        // it; any other value falls back to the PN.
        if (is3dJpegSupported) {
            profile = fourthField.getOtherParam("PANASONIC.COM_PN");
            if ((profile != null) && (profile.equals("MPO_3D"))) {
                return profile;
            }
        }

        // The standard PN parameter, which may itself be null.
        profile = fourthField.getPnParam();

        return profile;
    }

    /**
     * Best effort: a failure on one file is logged and the remaining files are still tried.
     */
    private void deleteFiles(final List<DownloadFile> files) {

        for (final DownloadFile file : files) {
            try {
                mFileUtils.deleteFile(file);
            } catch (Exception e) {
                Log.d(TAG, "DnFileUtils.deleteFile() is failed.", e);
            }
        }
    }

    /**
     * Two phases: files for all targets are created under mCreateFileLock without the database
     * lock, then job, tasks and files are inserted in one write transaction. Events are sent
     * afterwards.
     */
    private long doAddBundleDownloadJob(final List<DownloadInfo> targetList,
            final String dirPath, final int version) {
        final long ret;

        // ジョブのレコードをインサートする前に、依存するタスク、ファイルを作成。
        final DownloadJob dlJob = new DownloadJob(targetList.size(), dirPath, version);
        final List<List<DownloadFile>> allFiles = new ArrayList<List<DownloadFile>>();
        Log.d(TAG, "start create files.");
        synchronized (mCreateFileLock) {
            for (int i = 0; i < targetList.size(); i++) {

                // A failed target keeps this empty list, so allFiles stays index-aligned with
                // targetList.
                List<DownloadFile> dnFiles = new ArrayList<DownloadFile>();
                try {
                    // May contact servers for every target, which is why this runs outside the
                    // write lock.
                    final List<DownloadFile> files = createDownloadFiles(targetList.get(i));
                    dnFiles = files;
                } catch (final IllegalArgumentException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(499);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final IllegalStateException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(493);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final HttpResponseException e) {
                    // Only 404 is turned into a status and a counted failure; other response codes
                    // set nothing here.
                    if (e.getErrorCode() == 404) {
                        targetList.get(i).setDownloadStatus(404);
                        targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                    }
                } catch (final IOException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(492);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final InvalidStoreTypeException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(481);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final UnsupportedTransferModeException e) {
                    // 対応しないTransferModeの場合、DLできない
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(497);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final DebuggerDetectedException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(606);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final LocalCryptoServiceLimitException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(607);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final LocalCryptoServiceNotRunningException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(604);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final SQLiteDatabaseCorruptException e) {
                    // The corrupt and full subclasses are caught ahead of SQLiteException so each
                    // gets its own code; the general case gives 800.
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(803);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final SQLiteFullException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(802);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final SQLiteException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(800);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final CcmServiceLimitException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(801);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final CcmServiceNotRunningException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(800);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final RemoteAccessRegisterException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(491);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final SecretParamException e) {
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(609);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                } catch (final RuntimeException e) {
                    // Catch-all for runtime failures not handled above, recorded as 491.
                    Log.d(TAG, "createDownloadFiles() is failed.", e);
                    targetList.get(i).setDownloadStatus(491);
                    targetList.get(i).setFailedCount(targetList.get(i).getFailedCount() + 1);
                }
                // Added for every target, failed or not, keeping the indexes of the two lists in
                // step.
                allFiles.add(dnFiles);
            }
        }
        Log.d(TAG, "create files end.");

        // The write lock is held for the whole transaction so no reader sees a job without its
        // tasks.
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();

            final long date = System.currentTimeMillis();
            try {
                dlJob.setLastModified(date);
                // Inserted first so getJobId is available for each task.
                dnJobDao.insert(dlJob);

                for (int i = 0; i < targetList.size(); i++) {
                    final DownloadInfo downloadInfo = targetList.get(i);
                    downloadInfo.setLastModified(date);
                    downloadInfo.setJobId(dlJob.getJobId());
                    try {
                        addDownloadInfo(downloadInfo, allFiles.get(i));
                        // Any target not at 190 after insertion counts as an error of the job.
                        if (downloadInfo.getDownloadStatus() != 190) {
                            dlJob.setErrorCount(dlJob.getErrorCount() + 1);
                            dnJobDao.update(dlJob);
                        }
                    } catch (final IllegalStateException e) {
                        // Thrown by addDownloadInfo on insufficient storage; the task row is
                        // already stored and the job records one more error.
                        dlJob.setErrorCount(dlJob.getErrorCount() + 1);
                        dnJobDao.update(dlJob);
                    } catch (final IllegalArgumentException e) {
                        dlJob.setErrorCount(dlJob.getErrorCount() + 1);
                        dnJobDao.update(dlJob);
                    }
                }

                // タスクの生成に失敗し、ジョブに紐づく未完了タスクが0件の場合は、
                // すぐにジョブを完了とする。
                if (dnInfoDao.getIncompleteTaskCountByJobId(dlJob.getJobId()) == 0) {
                    // Example: three targets all failed, so the error count is 3, no task is
                    // incomplete, and the job is stored as 201 at once.
                    dlJob.setStatus(201);
                    dnJobDao.update(dlJob);
                    processOnJobCompletion(dlJob);
                }

                // Reached only when no SQLException occurred; otherwise endTransaction rolls
                // everything back.
                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                // Converted to IllegalArgumentException after the rollback; the files created in
                // phase one are not deleted here.
                Log.d(TAG, "insertDownloadJob is failed.");
                throw new IllegalArgumentException(e);
            } finally {
                db.endTransaction();
            }

            ret = dlJob.getJobId();

        } finally {
            write.unlock();
        }

        // Sent after the lock is released, from the in-memory objects; this also holds when
        // processOnJobCompletion has already deleted the rows.
        for (final DownloadInfo task : targetList) {
            // 完了（エラー系全て含めて）の場合、イベントを通知する
            if (isLastStatus(task.getDownloadStatus())) {
                final Intent intent = genTaskEvent(task);
                if (intent != null) {
                    context.sendBroadcast(intent);
                }
            }
        }
        if (isLastStatus(dlJob.getStatus())) {
            final Intent intent = genJobEvent(dlJob);
            if (intent != null) {
                context.sendBroadcast(intent);
            }
        }
        Log.d(TAG, "NOTIFY CHANGE(jobId:" + dlJob.getJobId() + ")");
        // Notifies the new job's URI and the whole task URI, since several task rows were
        // inserted.
        context.getContentResolver().notifyChange(Uri.withAppendedPath(
                DownloadJobColumns.CONTENT_URI, String.valueOf(dlJob.getJobId())),
                null);
        Log.d(TAG, "NOTIFY CHANGE(uri: " + DownloadTaskColumns.CONTENT_URI + ")");
        context.getContentResolver().notifyChange(DownloadTaskColumns.CONTENT_URI, null);
        return ret;
    }

    /**
     * Same two phases as doAddBundleDownloadJob for a single target. The job completes as soon as
     * the task is final, rather than when no incomplete tasks remain.
     */
    private long doAddDownloadJob(final DownloadInfo target) {

        final long ret;

        // ジョブのレコードをインサートする前に、依存するタスク、ファイルを作成。
        final DownloadJob dlJob = new DownloadJob();
        // Stays null when file creation failed; addDownloadInfo reads the list only for status
        // 190.
        List<DownloadFile> dnFiles = null;
        Log.d(TAG, "start create files.");
        // Same lock as the bundle path, so only one creation pass runs at a time.
        synchronized (mCreateFileLock) {
            try {
                dnFiles = createDownloadFiles(target);
            } catch (final IllegalArgumentException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(499);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final IllegalStateException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(493);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final HttpResponseException e) {
                // As in the bundle path, only 404 is recorded.
                if (e.getErrorCode() == 404) {
                    target.setDownloadStatus(404);
                    target.setFailedCount(target.getFailedCount() + 1);
                }
            } catch (final IOException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(492);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final InvalidStoreTypeException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(481);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final UnsupportedTransferModeException e) {
                // 対応しないTransferModeの場合、DLできない
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(497);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final DebuggerDetectedException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(606);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final LocalCryptoServiceLimitException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(607);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final LocalCryptoServiceNotRunningException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(604);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final SQLiteDatabaseCorruptException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(803);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final SQLiteFullException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(802);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final SQLiteException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(800);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final CcmServiceLimitException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(801);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final CcmServiceNotRunningException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(800);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final RemoteAccessRegisterException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(491);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final SecretParamException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(609);
                target.setFailedCount(target.getFailedCount() + 1);
            } catch (final RuntimeException e) {
                Log.d(TAG, "createDownloadFiles() is failed.", e);
                target.setDownloadStatus(491);
                target.setFailedCount(target.getFailedCount() + 1);
            }
        }
        Log.d(TAG, "create files end.");

        // The job, task and file rows become visible together when the transaction commits.
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();

            final long date = System.currentTimeMillis();
            try {
                dlJob.setLastModified(date);
                dnJobDao.insert(dlJob);

                target.setLastModified(date);
                target.setJobId(dlJob.getJobId());
                try {
                    // Insufficient storage is caught below and only increases the job's error
                    // count.
                    addDownloadInfo(target, dnFiles);
                    if (target.getDownloadStatus() != 190) {
                        dlJob.setErrorCount(dlJob.getErrorCount() + 1);
                        dnJobDao.update(dlJob);
                    }
                } catch (final IllegalStateException e) {
                    dlJob.setErrorCount(dlJob.getErrorCount() + 1);
                    dnJobDao.update(dlJob);
                } catch (final IllegalArgumentException e) {
                    dlJob.setErrorCount(dlJob.getErrorCount() + 1);
                    dnJobDao.update(dlJob);
                }

                // タスクが終了状態の場合は、すぐにジョブを完了とする。
                if (isLastStatus(target.getDownloadStatus())) {
                    // Example: the target failed with 492, so the job is stored as 201 and
                    // completed at once.
                    dlJob.setStatus(201);
                    dnJobDao.update(dlJob);
                    processOnJobCompletion(dlJob);
                }

                db.setTransactionSuccessful();
            } catch (final SQLException e) {
                Log.d(TAG, "insertDownloadJob is failed.");
                throw new IllegalArgumentException(e);
            } finally {
                db.endTransaction();
            }

            ret = dlJob.getJobId();

        } finally {
            write.unlock();
        }

        // 完了（エラー系全て含めて）の場合、イベントを通知する
        if (isLastStatus(target.getDownloadStatus())) {
            // Only final statuses produce an event; a task still at 190 sends none.
            final Intent intent = genTaskEvent(target);
            if (intent != null) {
                context.sendBroadcast(intent);
            }
        }
        if (isLastStatus(dlJob.getStatus())) {
            final Intent intent = genJobEvent(dlJob);
            if (intent != null) {
                context.sendBroadcast(intent);
            }
        }
        Log.d(TAG, "NOTIFY CHANGE(jobId:" + dlJob.getJobId() + ")");
        // Unlike the bundle path, the single task's own URI is notified.
        context.getContentResolver().notifyChange(Uri.withAppendedPath(
                DownloadJobColumns.CONTENT_URI, String.valueOf(dlJob.getJobId())),
                null);
        Log.d(TAG, "NOTIFY CHANGE(downloadId:" + target.getDownloadId() + ")");
        context.getContentResolver().notifyChange(
                Uri.withAppendedPath(DownloadTaskColumns.CONTENT_URI,
                        String.valueOf(target.getDownloadId())),
                null);
        return ret;
    }

    /**
     * Cancels one task and, when that leaves its job with nothing unfinished, finishes the job
     * too; the intents are sent after the transaction.
     */
    private void doCancel(final long downloadId) {

        DownloadJob job = null;
        DownloadInfo task = null;

        // Lookup, status change and job completion happen in one write transaction.
        write.lock();
        try {

            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();

            final long date = System.currentTimeMillis();
            try {
                // The lookup skips the content item, which none of the steps below need.
                task = dnInfoDao.findByIdWithoutContentItem(downloadId);
                if (task == null) {
                    throw new IllegalArgumentException("downloadId: " + downloadId);
                }

                // A final task, or a request arriving during a transition other than canceling, is
                // refused.
                if (isValidStateChange(task.getDownloadStatus(), 202) == false) {
                    throw new IllegalStateException("downloadId: " + task.getDownloadId()
                            + " status: " + task.getDownloadStatus() + " >> 202 can't change.");
                }

                // A running task moves to 193 and keeps its files; other tasks move to 202 and
                // lose them.
                cancelDownloadTask(task, date);

                // タスクが終了し、ジョブに未完了のタスクが残っていない場合は
                // ジョブも終了させる。
                if (isLastStatus(task.getDownloadStatus()) && !hasIncompleteStateTask(task.getJobId())) {
                    // Example: the last unfinished task is cancelled and one earlier task
                    // completed, so the job ends as 201; if every task was cancelled, 202.
                    int jobStatus = 201;
                    if (dnInfoDao.getNotCancelledTaskCountByJobId(task.getJobId()) == 0) {
                        jobStatus = 202;
                    }
                    job = dnJobDao.findById(task.getJobId());
                    job.setStatus(jobStatus);
                    job.setLastModified(date);
                    dnJobDao.update(job);

                    processOnJobCompletion(job);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } finally {
            write.unlock();
        }

        // genTaskEvent gives null for 193, so cancelling a running task sends no event until the
        // worker reports.
        final Intent taskIntent = genTaskEvent(task);
        if (taskIntent != null) {
            context.sendBroadcast(taskIntent);
        }
        // job stays null unless the job was finished above.
        if (job != null) {
            final Intent jobIntent = genJobEvent(job);
            if (jobIntent != null) {
                context.sendBroadcast(jobIntent);
            }
        }

        Log.d(TAG, "NOTIFY CHANGE(downloadId:" + downloadId + ")");
        // The task URI is always notified, even when no event was sent.
        context.getContentResolver().notifyChange(
                Uri.withAppendedPath(DownloadTaskColumns.CONTENT_URI, String.valueOf(downloadId)),
                null);
        if (job != null) {
            Log.d(TAG, "NOTIFY CHANGE(jobId:" + job.getJobId() + ")");
            context.getContentResolver()
                    .notifyChange(Uri.withAppendedPath(
                            DownloadJobColumns.CONTENT_URI,
                            String.valueOf(job.getJobId())), null);
        }
    }

    /**
     * Cancels a whole job: its running task through cancelDownloadTask, its other incomplete tasks
     * and files by moving them to 195, then sets the job's status from what remains.
     */
    private List<Long> doCancelDownloadJob(final long jobId) {
        final List<Long> list;
        DownloadJob job = null;
        int rowCount = 0;
        write.lock();
        try {

            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();

            final long date = System.currentTimeMillis();
            try {

                // Unknown jobs throw IllegalArgumentException, final jobs IllegalStateException,
                // and either way the transaction is rolled back.
                job = dnJobDao.findById(jobId);

                if (job == null) {
                    throw new IllegalArgumentException("jobId: " + jobId);
                }

                final int currentJobStatus = job.getStatus();
                // Any status of 200 or more counts as final.
                if (isLastStatus(currentJobStatus)) {
                    throw new IllegalStateException("jobId: " + jobId + " can't change status.");
                }

                // 実行中のタスクがあればキャンセルする。
                final List<DownloadInfo> onCancelList = dnInfoDao
                        .findByJobIdAndStatusWithoutContentItem(
                                jobId, 191);
                // Only the first running task is passed to cancelDownloadTask and becomes 193.
                if ((onCancelList != null) && (onCancelList.size() > 0)) {
                    final DownloadInfo dTask = onCancelList.get(0);
                    cancelDownloadTask(dTask, date);
                }

                // ジョブに紐づく未完了のタスクをキャンセル待ち状態にする。
                rowCount = dnInfoDao.updateIncompleteTaskStatusAndLastmodByJobId(
                        jobId, 195, date);

                // ジョブに紐づく未完了のファイルもキャンセル待ち状態にする。
                dnFileDao.updateIncompleteFileStatusByJobId(jobId, 195);

                // Matching on both status and the timestamp written above returns only the tasks
                // changed by this call.
                list = dnInfoDao.getTaskIdByJobIdAndStatusAndLastmod(
                        jobId, 195, date);

                // 未完了のタスクが残っていればジョブはキャンセル中とする。
                // 残っていなければ、全タスクがキャンセル済みならキャンセル、
                // そうでなければ完了とする。
                int targetStatus = 202;
                // Example: a running task is now 193 and still unfinished, so the job becomes 193;
                // with nothing unfinished it becomes 201 if any task escaped cancellation, else
                // 202.
                if (hasIncompleteStateTask(jobId)) {
                    targetStatus = 193;
                } else {
                    if (dnInfoDao.getNotCancelledTaskCountByJobId(jobId) != 0) {
                        targetStatus = 201;
                    }
                }

                job.setStatus(targetStatus);
                job.setLastModified(date);
                dnJobDao.update(job);
                // Only a job finished right here is passed to processOnJobCompletion.
                if (isLastStatus(job.getStatus())) {
                    processOnJobCompletion(job);
                }

                db.setTransactionSuccessful();
                Log.d(TAG, "STATUS CHANGED(jobId:" + job.getJobId() + " status:"
                        + currentJobStatus + " >> " + job.getStatus() + ")");

            } finally {
                db.endTransaction();
            }

        } finally {
            write.unlock();
        }

        // A job still at 193 sends no job event; it is sent when the job later finishes.
        if (isLastStatus(job.getStatus())) {
            final Intent intent = genJobEvent(job);
            if (intent != null) {
                context.sendBroadcast(intent);
            }
        }

        Log.d(TAG, "NOTIFY CHANGE(jobId:" + jobId + ")");
        context.getContentResolver()
                .notifyChange(Uri.withAppendedPath(
                        DownloadJobColumns.CONTENT_URI,
                        String.valueOf(jobId)), null);

        // The whole task URI is notified only when some task row changed.
        if (rowCount != 0) {
            Log.d(TAG, "NOTIFY CHANGE(uri: " + DownloadTaskColumns.CONTENT_URI + ")");
            context.getContentResolver().notifyChange(DownloadTaskColumns.CONTENT_URI, null);
        }
        return list;
    }

    /**
     * Same pattern as doCancelDownloadJob, selected by storage path instead of job; job statuses
     * are not recalculated here.
     */
    private List<Long> doCancelTargetStorageTask(final String storageMountPoint) {
        int rowCount = 0;
        final List<Long> list;
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();

            final long date = System.currentTimeMillis();
            try {

                // 対象ストレージに保存中で実行中のタスクを取得してキャンセルする。
                final List<DownloadInfo> onCanceling = dnInfoDao
                        .findByDirpathAndStatusWithoutContentItem(storageMountPoint, 191);
                // Only the first running task on that storage is cancelled through
                // cancelDownloadTask.
                if (onCanceling.size() > 0) {
                    cancelDownloadTask(onCanceling.get(0), date);
                }

                // 対象ストレージの未完了のタスクをキャンセル待ち状態にする。
                rowCount = dnInfoDao.updateIncompleteTaskStatusAndLastmodByDirpath(
                        storageMountPoint, 195, date);

                // 対象ストレージの未完了のファイルもキャンセル待ち状態にする。
                dnFileDao.updateIncompleteFileStatusByFilepath(
                        storageMountPoint, 195);

                // Selected by status and timestamp across all jobs, so only tasks changed by this
                // call are returned.
                list = dnInfoDao.getTaskIdByStatusAndLastmod(
                        195, date);

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } finally {
            write.unlock();
        }

        // No broadcasts are sent, only a change notification.
        if (rowCount != 0) {
            Log.d(TAG, "NOTIFY CHANGE(uri: " + DownloadTaskColumns.CONTENT_URI + ")");
            context.getContentResolver().notifyChange(DownloadTaskColumns.CONTENT_URI, null);
        }
        return list;
    }

    /**
     * 未完了のタスクとファイルのステータスをキャンセル待ちへ遷移する。
     */
    private void doCancelStoredTask() {
        int rowCount = 0;
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();

            final long date = System.currentTimeMillis();
            try {

                // 未完了のタスクをキャンセル待ち状態にする。
                rowCount = dnInfoDao.updateAllIncompleteTaskStatusAndLastmod(
                        195, date);

                // 未完了のファイルもキャンセル待ち状態にする。
                dnFileDao.updateAllIncompleteFileStatus(195);

                // Commits both updates together, so a task is never at 195 while its files are
                // not.
                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } finally {
            write.unlock();
        }

        // A notification is sent only when at least one task row changed.
        if (rowCount != 0) {
            Log.d(TAG, "NOTIFY CHANGE(uri: " + DownloadTaskColumns.CONTENT_URI + ")");
            context.getContentResolver().notifyChange(DownloadTaskColumns.CONTENT_URI, null);
        }
    }

    /**
     * Interrupts one task and, when no runnable task is left in its job, marks the job 196.
     */
    private void doInterrupt(final long downloadId) {

        DownloadInfo task = null;
        DownloadJob job = null;
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();

            final long date = System.currentTimeMillis();
            try {
                // Like doCancel, the lookup skips the content item.
                task = dnInfoDao.findByIdWithoutContentItem(downloadId);
                if (task == null) {
                    throw new IllegalArgumentException("downloadId: " + downloadId);
                }

                // Refuses final tasks and requests during a transition other than interrupting.
                if (isValidStateChange(task.getDownloadStatus(), 196) == false) {
                    throw new IllegalStateException("downloadId: " + task.getDownloadId()
                            + " status: " + task.getDownloadStatus() + " >> 202 can't change.");
                }

                // A running task moves to 194; any other task moves straight to 196.
                interruptDownloadTask(task, date);

                // A task at 194 leaves the job unchanged; the job changes only once the worker
                // reports.
                if ((task.getDownloadStatus() == 196)
                        && !hasRunnableTask(task.getJobId())) {
                    final int jobStatus = 196;
                    job = dnJobDao.findById(task.getJobId());
                    job.setStatus(jobStatus);
                    job.setLastModified(date);
                    dnJobDao.update(job);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            write.unlock();
        }

        // Sent for 196; a task at 194 gives no event.
        final Intent taskIntent = genTaskEvent(task);
        if (taskIntent != null) {
            context.sendBroadcast(taskIntent);
        }
        if (job != null) {
            final Intent jobIntent = genJobEvent(job);
            if (jobIntent != null) {
                context.sendBroadcast(jobIntent);
            }
        }

        Log.d(TAG, "NOTIFY CHANGE(downloadId:" + downloadId + ")");
        context.getContentResolver().notifyChange(
                Uri.withAppendedPath(DownloadTaskColumns.CONTENT_URI, String.valueOf(downloadId)),
                null);
        if (job != null) {
            Log.d(TAG, "NOTIFY CHANGE(jobId:" + job.getJobId() + ")");
            context.getContentResolver()
                    .notifyChange(Uri.withAppendedPath(
                            DownloadJobColumns.CONTENT_URI,
                            String.valueOf(job.getJobId())), null);
        }
    }

    /**
     * Interrupts every incomplete task of a job within one transaction and sets the job to 194 or
     * 196 depending on whether a task was running.
     */
    private void doInterruptDownloadJob(final long jobId) {
        DownloadJob job = null;
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();

            final long date = System.currentTimeMillis();
            try {

                job = dnJobDao.findById(jobId);

                if (job == null) {
                    throw new IllegalArgumentException("jobId: " + jobId);
                }

                final int currentJobStatus = job.getStatus();
                if (isLastStatus(currentJobStatus)) {
                    throw new IllegalStateException("jobId: " + jobId + " can't change status.");
                }

                boolean isJobInterrupted = false;
                // Only incomplete tasks are affected; finished ones keep their status.
                final List<DownloadInfo> dlTaskList = dnInfoDao.findIncompleteTaskByJobId(jobId);

                for (final DownloadInfo dlTask : dlTaskList) {

                    final int dlTaskStatus = dlTask.getDownloadStatus();
                    // A running task goes through interruptDownloadTask and becomes 194, so its
                    // worker can stop it first.
                    if (dlTaskStatus == 191) {
                        interruptDownloadTask(dlTask, date);
                        isJobInterrupted = true;
                    } else {
                        // Every other incomplete task is interrupted at once, with 196 also
                        // recorded as the reason.
                        dlTask.setDownloadStatus(196);
                        dlTask.setInterruptReason(196);
                        dlTask.setLastModified(date);
                        dnInfoDao.update(dlTask);
                    }
                }

                // Incomplete files of the job are set to 196 together; the running task's files
                // were already set to 194.
                dnFileDao.updateIncompleteFileStatusByJobId(jobId, 196);
                // Example: a job with one running and two waiting tasks becomes 194; with only
                // waiting tasks it becomes 196.
                job.setStatus((isJobInterrupted)
                        ? 194 : 196);
                job.setLastModified(date);
                dnJobDao.update(job);

                db.setTransactionSuccessful();
                Log.d(TAG, "STATUS CHANGED(jobId:" + job.getJobId() + " status:"
                        + currentJobStatus + " >> " + job.getStatus() + ")");

            } finally {
                db.endTransaction();
            }

        } finally {
            write.unlock();
        }

        if (isLastStatus(job.getStatus())) {
            final Intent intent = genJobEvent(job);
            if (intent != null) {
                context.sendBroadcast(intent);
            }
        }

        Log.d(TAG, "NOTIFY CHANGE(jobId:" + jobId + ")");
        context.getContentResolver()
                .notifyChange(Uri.withAppendedPath(
                        DownloadJobColumns.CONTENT_URI,
                        String.valueOf(jobId)), null);
    }

    /**
     * A plain delete in one transaction under the write lock; the row count decides whether
     * observers are told.
     */
    private int doDelete(final String table, final String selection, final String[] selectionArgs) {
        int ret = 0;

        write.lock();
        try {

            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();
            try {
                ret = db.delete(table, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } finally {
            write.unlock();
        }

        if (ret > 0) {
            Uri uri;
            // Any table name other than "download_job" notifies the task URI.
            if (table.equals("download_job")) {
                uri = DownloadJobColumns.CONTENT_URI;
            } else {
                uri = DownloadTaskColumns.CONTENT_URI;
            }
            Log.d(TAG, "NOTIFY CHANGE(uri: " + uri + ")");
            context.getContentResolver().notifyChange(uri, null);
        }

        return ret;
    }

    private DownloadInfo doGetDownloadInfo(final long downloadId) {
        DownloadInfo ret = null;
        read.lock();
        try {
            final SQLiteDatabase db = dbConnection.getReadableDatabase();
            // A read-only transaction: it ends without setTransactionSuccessful, which rolls back,
            // but nothing was written so nothing is lost. The other getters follow the same
            // pattern.
            db.beginTransaction();
            try {
                ret = dnInfoDao.findById(downloadId);
            } finally {
                db.endTransaction();
            }

        } finally {
            read.unlock();
        }

        return ret;
    }

    /**
     * The list comes from findByJobId, in the order the DAO returns.
     */
    private List<DownloadInfo> doGetDownloadInfoList(final long jobId) {
        List<DownloadInfo> ret = null;
        read.lock();
        try {
            final SQLiteDatabase db = dbConnection.getReadableDatabase();
            db.beginTransaction();

            try {
                ret = dnInfoDao.findByJobId(jobId);
            } finally {
                db.endTransaction();
            }

        } finally {
            read.unlock();
        }

        return ret;
    }

    /**
     * Returns null when no job has that ID.
     */
    private DownloadJob doGetDownloadJob(final long jobId) {
        DownloadJob ret = null;

        read.lock();
        try {

            final SQLiteDatabase db = dbConnection.getReadableDatabase();
            db.beginTransaction();
            try {
                ret = dnJobDao.findById(jobId);
            } finally {
                db.endTransaction();
            }

        } finally {
            read.unlock();
        }

        return ret;
    }

    /**
     * Every job row, whatever its status.
     */
    private List<DownloadJob> doGetDownloadJobList() {
        List<DownloadJob> ret = null;

        read.lock();
        try {

            final SQLiteDatabase db = dbConnection.getReadableDatabase();
            db.beginTransaction();

            try {
                ret = dnJobDao.findAll();
            } finally {
                db.endTransaction();
            }

        } finally {
            read.unlock();
        }

        return ret;
    }

    private DownloadFile doGetNextDownloadFile(final long downloadId) {
        DownloadFile ret = null;

        read.lock();
        try {
            final SQLiteDatabase db = dbConnection.getReadableDatabase();
            db.beginTransaction();

            try {
                // Under the read lock, so a concurrent status change cannot interleave with the
                // three-step lookup.
                ret = selectTargetFile(downloadId);
            } finally {
                db.endTransaction();
            }
        } finally {
            read.unlock();
        }

        return ret;
    }

    private DownloadJob doGetNextDownloadJob() {

        DownloadJob ret = null;
        read.lock();
        try {

            final SQLiteDatabase db = dbConnection.getReadableDatabase();
            db.beginTransaction();

            try {
                // The task lookup and the job lookup run in the same read transaction.
                ret = selectTargetJob();
            } finally {
                db.endTransaction();
            }

        } finally {
            read.unlock();
        }
        return ret;
    }

    private DownloadInfo doGetNextDownloadTask(final long jobId) {
        DownloadInfo ret = null;
        read.lock();
        try {

            final SQLiteDatabase db = dbConnection.getReadableDatabase();
            db.beginTransaction();

            try {
                // Delegates to the per-job overload of selectTargetTask.
                ret = selectTargetTask(jobId);
            } finally {
                db.endTransaction();
            }

        } finally {
            read.unlock();
        }

        return ret;
    }

    private List<Long> doGetWaitForCancelTaskIds() {
        List<Long> list = null;

        read.lock();
        try {
            final SQLiteDatabase db = dbConnection.getReadableDatabase();
            db.beginTransaction();

            try {
                // IDs of tasks waiting for cancellation across all jobs.
                list = dnInfoDao.getTaskIdByStatus(195);
            } finally {
                db.endTransaction();
            }

        } finally {
            read.unlock();
        }

        return list;

    }

    /**
     * Passes no group-by, having or limit; all other parts are up to the caller.
     */
    private Cursor doQuery(final String table, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        Cursor cursor = null;

        read.lock();
        try {

            final SQLiteDatabase db = dbConnection.getReadableDatabase();
            db.beginTransaction();
            try {
                cursor = db.query(table, projection, selection, selectionArgs, null, null,
                        sortOrder, null);
            } finally {
                db.endTransaction();
            }

        } finally {
            read.unlock();
        }

        // Returned open; the caller must close it.
        return cursor;
    }

    private void doResetDownloadedSize(final long downloadId) {

        int fileCount;
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();
            try {
                // Despite the name, this returns the incomplete files themselves; only their count
                // is used for the notification check.
                final List<DownloadFile> dnFiles = dnFileDao.findIncompleteFileCountByTaskId(downloadId);
                fileCount = dnFiles.size();

                for (final DownloadFile file : dnFiles) {
                    // Downloaded size goes to 0 while the total is kept; the task's sizes are
                    // recomputed after each file.
                    dnFileDao.updateSize(file.getId(), 0, file.getTotalSize());
                    updateTaskSizeInfo(file.getTaskId());
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            write.unlock();
        }
        // No notification when the task had no incomplete files.
        if (fileCount != 0) {
            Log.d(TAG, "NOTIFY CHANGE(uri: " + DownloadTaskColumns.CONTENT_URI + ")");
            context.getContentResolver().notifyChange(DownloadTaskColumns.CONTENT_URI, null);
        }
    }

    /**
     * Resumes one interrupted task; if its job was also interrupted, the job goes back to 192 too.
     */
    private void doResume(final long downloadId, final boolean enableSeek) {

        DownloadInfo task = null;
        DownloadJob job = null;
        long changedJobId = -1L;
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();

            final long date = System.currentTimeMillis();
            try {
                task = dnInfoDao.findByIdWithoutContentItem(downloadId);
                if (task == null) {
                    throw new IllegalArgumentException("downloadId: " + downloadId);
                }

                // Only 196 can be resumed; 194 has to settle first.
                if (task.getDownloadStatus() != 196) {
                    throw new IllegalStateException("downloadId: " + task.getDownloadId()
                            + " status: " + task.getDownloadStatus() + " >> 192 can't change.");
                }
                task.setDownloadStatus(192);
                task.setLastModified(date);
                // The failed count restarts at 0, so earlier failures do not count toward the
                // resumed attempt.
                task.setFailedCount(0);
                // The flag decides whether the resumed download may seek; it is stored on the task
                // row.
                if (enableSeek) {
                    task.enableSeek();
                } else {
                    task.disableSeek();
                }
                dnInfoDao.update(task);
                // Only files at 196 are moved to 192; completed files keep their status.
                dnFileDao.updateStatusByTaskIdAndStatus(downloadId,
                        196,
                        192);

                job = dnJobDao.findById(task.getJobId());
                // A job in any other status, such as 192, is left as it is.
                if (job.getStatus() == 196) {
                    job.setStatus(192);
                    job.setLastModified(date);
                    dnJobDao.update(job);
                    changedJobId = job.getJobId();
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            write.unlock();
        }

        Log.d(TAG, "NOTIFY CHANGE(downloadId:" + downloadId + ")");
        context.getContentResolver().notifyChange(
                Uri.withAppendedPath(DownloadTaskColumns.CONTENT_URI, String.valueOf(downloadId)),
                null);
        // The job URI is notified only when the job row changed.
        if (0 < changedJobId) {
            Log.d(TAG, "NOTIFY CHANGE(jobId:" + changedJobId + ")");

            context.getContentResolver()
                    .notifyChange(Uri.withAppendedPath(
                            DownloadJobColumns.CONTENT_URI,
                            String.valueOf(changedJobId)), null);
        }

    }

    /**
     * Resumes a whole interrupted job: every incomplete task and file goes to 192 with the seek
     * setting applied.
     */
    private void doResumeDownloadJob(final long jobId, final boolean enableSeek) {

        int rowCount = 0;
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();

            final long date = System.currentTimeMillis();
            try {

                DownloadJob job = dnJobDao.findById(jobId);

                if (job == null) {
                    throw new IllegalArgumentException("jobId: " + jobId);
                }

                final int currentJobStatus = job.getStatus();
                // A job that is not at 196 is refused with IllegalStateException.
                if (currentJobStatus != 196) {
                    throw new IllegalStateException("jobId: " + jobId + " can't change status.");
                }

                // Returns the number of task rows changed, which decides the task notification
                // below.
                rowCount = dnInfoDao.updateIncompleteTaskStatusAndLastmodByJobId(
                        jobId, 192, date);
                // Failed counts of incomplete tasks restart at 0, as in doResume.
                dnInfoDao.updateIncompleteTaskFailedCountByJobId(jobId, 0);
                dnInfoDao.updateIncoompleteTaskEnableSeekByJobId(jobId, enableSeek);

                // ジョブに紐づく未完了のファイルも再開状態にする。
                dnFileDao.updateIncompleteFileStatusByJobId(jobId, 192);

                // Set after its tasks and files so the whole job is back to 192 when the
                // transaction commits.
                job.setStatus(192);
                job.setLastModified(date);
                dnJobDao.update(job);

                db.setTransactionSuccessful();
                Log.d(TAG, "STATUS CHANGED(jobId:" + job.getJobId() + " status:"
                        + currentJobStatus + " >> " + job.getStatus() + ")");
            } finally {
                db.endTransaction();
            }

        } finally {
            write.unlock();
        }

        Log.d(TAG, "NOTIFY CHANGE(jobId:" + jobId + ")");
        context.getContentResolver()
                .notifyChange(Uri.withAppendedPath(
                        DownloadJobColumns.CONTENT_URI,
                        String.valueOf(jobId)), null);

        // The whole task URI is notified only when a task row changed.
        if (rowCount != 0) {
            Log.d(TAG, "NOTIFY CHANGE(uri: " + DownloadTaskColumns.CONTENT_URI + ")");
            context.getContentResolver().notifyChange(DownloadTaskColumns.CONTENT_URI, null);
        }

    }

    /**
     * A plain update in one transaction; like doDelete, the row count decides notification.
     */
    private int doUpdate(final String table, final ContentValues values,
            final String selection, final String[] selectionArgs) {
        int ret = 0;
        write.lock();
        try {

            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();
            try {
                ret = db.update(table, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } finally {
            write.unlock();
        }

        if (ret > 0) {
            Uri uri;
            // Any table other than "download_job" notifies the task URI.
            if (table.equals("download_job")) {
                uri = DownloadJobColumns.CONTENT_URI;
            } else {
                uri = DownloadTaskColumns.CONTENT_URI;
            }
            Log.d(TAG, "NOTIFY CHANGE(uri: " + uri + ")");
            context.getContentResolver().notifyChange(uri, null);
        }

        return ret;
    }

    private void doUpdateDownloadFile(final DownloadFile downloadFile) {
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();
            try {
                // The stored status is the base for both the validity check and the adjustment.
                final int currentFileStatus = dnFileDao.getStatus(downloadFile.getId());
                if (isValidStateChange(currentFileStatus, downloadFile.getStatus()) == false) {
                    throw new IllegalStateException("fileId: " + downloadFile.getId() + " status: "
                            + currentFileStatus + " >> " + downloadFile.getStatus()
                            + " can't change.");
                }
                // Example: a file at 193 reports 196 and is stored as 202, so a cancelled transfer
                // is not left interrupted.
                downloadFile.setStatus(adjustFileStatus(currentFileStatus, downloadFile.getStatus()));
                dnFileDao.update(downloadFile);
                // The task's downloaded and total sizes are recomputed from all its files in the
                // same transaction.
                updateTaskSizeInfo(downloadFile.getTaskId());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            write.unlock();
        }
        Log.d(TAG, "NOTIFY CHANGE(downloadId:" + downloadFile.getTaskId() + ")");
        context.getContentResolver().notifyChange(
                Uri.withAppendedPath(DownloadTaskColumns.CONTENT_URI,
                        String.valueOf(downloadFile.getTaskId())),
                null);
    }

    private void doUpdateDownloadFileSize(final DownloadFile downloadFile) {
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();
            try {
                dnFileDao.updateSize(downloadFile.getId(),
                        downloadFile.getDownloadedSize(),
                        downloadFile.getTotalSize());
                updateTaskSizeInfo(downloadFile.getTaskId());
                db.setTransactionSuccessful();
            } catch (final IllegalArgumentException e) {
                // Returns without committing; the finally blocks still end the transaction and
                // unlock, but no change is notified.
                return;
            } finally {
                db.endTransaction();
            }
        } finally {
            write.unlock();
        }
        Log.d(TAG, "NOTIFY CHANGE(downloadId:" + downloadFile.getTaskId() + ")");
        context.getContentResolver().notifyChange(
                Uri.withAppendedPath(DownloadTaskColumns.CONTENT_URI,
                        String.valueOf(downloadFile.getTaskId())),
                null);
    }

    private void doUpdateDownloadJob(final DownloadJob downloadJob) {
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();
            try {
                int currentJobStatus;
                try {
                    // A job that no longer exists is ignored silently.
                    currentJobStatus = dnJobDao.getStatus(downloadJob.getJobId());
                } catch (final IllegalArgumentException e) {
                    return;
                }
                // A job already at 201 or 202 is never changed again, and the call returns without
                // sending an event.
                if (currentJobStatus == 202
                        || currentJobStatus == 201) {
                    return;
                }
                // Refuses changes out of other final statuses and into a transition status
                // different from the current one.
                if (isValidStateChange(currentJobStatus, downloadJob.getStatus()) == false) {
                    throw new IllegalStateException("jobId: " + downloadJob.getJobId()
                            + " status: " + currentJobStatus + " >> " + downloadJob.getStatus()
                            + " can't change.");
                }
                // The stored status may differ from the requested one; see adjustJobStatus.
                downloadJob.setStatus(adjustJobStatus(
                        downloadJob.getJobId(),
                        currentJobStatus,
                        downloadJob.getStatus()));
                dnJobDao.update(downloadJob);
                // Completion handling may delete the job row inside this same transaction.
                if (isLastStatus(downloadJob.getStatus())) {
                    processOnJobCompletion(downloadJob);
                }
                db.setTransactionSuccessful();
                Log.d(TAG, "STATUS CHANGED(jobId:" + downloadJob.getJobId() + " status:"
                        + currentJobStatus + " >> " + downloadJob.getStatus() + ")");
            } finally {
                db.endTransaction();
            }
        } finally {
            write.unlock();
        }

        // Sent for 191, 196, 201 and 202; other statuses give null and nothing is sent.
        final Intent intent = genJobEvent(downloadJob);
        if (intent != null) {
            context.sendBroadcast(intent);
        }
        Log.d(TAG, "NOTIFY CHANGE(jobId:" + downloadJob.getJobId() + ")");
        context.getContentResolver()
                .notifyChange(Uri.withAppendedPath(
                        DownloadJobColumns.CONTENT_URI,
                        String.valueOf(downloadJob.getJobId())), null);
    }

    /**
     * Validates and adjusts a task's status, syncs its sizes from its files, runs completion
     * handling for final statuses, and stores the result.
     */
    private void doUpdateDownloadTask(final DownloadInfo downloadInfo) {
        boolean isNeedEvent = false;
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();
            try {
                // The stored status, not the object's, is what the change is validated against.
                final int currentTaskStatus = dnInfoDao.getStatus(downloadInfo.getDownloadId());
                if (isValidStateChange(currentTaskStatus, downloadInfo.getDownloadStatus()) == false) {
                    throw new IllegalStateException("downloadId: "
                            + downloadInfo.getDownloadId() + " status: " + currentTaskStatus
                            + " >> " + downloadInfo.getDownloadStatus() + " can't change.");
                }

                // May turn a 200 into 192, 196 or 202 depending on transition state and remaining
                // files.
                int adjustTaskStatus = adjustTaskStatus(
                        downloadInfo.getDownloadId(),
                        currentTaskStatus,
                        downloadInfo.getDownloadStatus());
                downloadInfo.setDownloadStatus(adjustTaskStatus);

                // When the result is 196, the reason is also 196 and the incomplete files are
                // interrupted with the task.
                if (adjustTaskStatus == 196) {
                    downloadInfo.setInterruptReason(196);

                    // タスクの中断によって、ファイルを中断状態に遷移させる。
                    dnFileDao.updateIncompleteFileStatusByTaskId(
                            downloadInfo.getDownloadId(), 196);
                }

                // Computed before completion handling, so an event is sent whenever the adjusted
                // status differs from the stored one.
                isNeedEvent = (adjustTaskStatus != currentTaskStatus);

                // -1 when any file's size is unknown.
                downloadInfo.setTotalSize(
                        getTotalSizeByTaskId(downloadInfo.getDownloadId()));
                downloadInfo.setDownloadedSize(
                        dnFileDao.getDownloadedSizeByTaskId(downloadInfo.getDownloadId()));

                // processOnTaskCompletion may change the status again, for example a 200 whose
                // files cannot be enabled becomes 492.
                if (isLastStatus(downloadInfo.getDownloadStatus())) {
                    processOnTaskCompletion(downloadInfo);
                    LoggerWrapper.getInstance().getLogger().i("Downloader",
                            "STATUS CHANGED(jobID = " + downloadInfo.getJobId()
                                    + " taskId = " + downloadInfo.getDownloadId()
                                    + " status:" + currentTaskStatus
                                    + " >> " + downloadInfo.getDownloadStatus() + ")");
                }

                // Written after completion handling, so the final status and content URI are
                // stored together.
                dnInfoDao.update(downloadInfo);
                db.setTransactionSuccessful();
                Log.d(TAG, "STATUS CHANGED(downloadId:" + downloadInfo.getDownloadId() + " status:"
                        + currentTaskStatus + " >> " + downloadInfo.getDownloadStatus() + ")");
            } finally {
                db.endTransaction();
            }

        } finally {
            write.unlock();
        }

        if (isNeedEvent) {
            final Intent intent = genTaskEvent(downloadInfo);
            // 状態が変化した場合、イベントを通知する
            if (intent != null) {
                context.sendBroadcast(intent);
            }
        }

        Log.d(TAG, "NOTIFY CHANGE(downloadId:" + downloadInfo.getDownloadId() + ")");
        context.getContentResolver().notifyChange(
                Uri.withAppendedPath(DownloadTaskColumns.CONTENT_URI,
                        String.valueOf(downloadInfo.getDownloadId())),
                null);
    }

    private void processOnJobCompletion(final DownloadJob job) {

        // When the setting is off, finished jobs and their tasks stay in the database.
        if (isDeleteCompletedRecord) {
            dnInfoDao.deleteByJobId(job.getJobId());
            dnJobDao.deleteById(job.getJobId());
        }

    }

    /**
     * Finishes a task that reached a final status: success enables and registers its files,
     * cancellation and non-resumable errors delete them, and resumable errors become 196. File
     * rows are removed except in the resumable case.
     */
    private void processOnTaskCompletion(final DownloadInfo downloadInfo) {

        boolean isKeepDbRecord = false;
        // Loaded before any branch, since every branch uses the same list.
        final List<DownloadFile> filesByTaskId = dnFileDao.findByTaskId(downloadInfo.getDownloadId());

        if (downloadInfo.getDownloadStatus() == 200) {
            try {
                // Enables CLEARTEXT, LOCAL_ENCRYPT and LOCAL_CLEARTEXT files; any failure throws
                // IOException and is handled below.
                enableTmpFiles(filesByTaskId);

                // The first file record is taken as the main file.
                DownloadFile mainFile = filesByTaskId.get(0);
                // CPRM and SD_VIDEO files are not registered; their path was already stored by
                // addDownloadInfo.
                if (isStoreRegistrable(mainFile.getStoreType())) {
                    downloadInfo.setFilepath(mainFile.getFilepath());

                    // 登録に失敗しても、処理は継続する。
                    try {

                        // Any exception here is only logged: the task stays 200 without a content
                        // URI.
                        final Uri uri = registerer.register(downloadInfo, filesByTaskId);

                        downloadInfo.setContentUri(uri);
                        Log.d(TAG, "registered: " + uri.toString());

                    } catch (final Exception e) {
                        Log.d(TAG, "register() is failed.", e);
                    }
                }

            } catch (final SQLiteDatabaseCorruptException e) {
                // Each failure below replaces 200 with an error code and deletes the files, so a
                // half-finished result is not left behind.
                downloadInfo.setDownloadStatus(803);
                deleteFiles(filesByTaskId);

            } catch (final SQLiteFullException e) {
                downloadInfo.setDownloadStatus(802);
                deleteFiles(filesByTaskId);

            } catch (final SQLiteException e) {
                downloadInfo.setDownloadStatus(800);
                deleteFiles(filesByTaskId);
            } catch (final CcmServiceLimitException e) {
                downloadInfo.setDownloadStatus(801);
                deleteFiles(filesByTaskId);
            } catch (final CcmServiceNotRunningException e) {
                downloadInfo.setDownloadStatus(800);
                deleteFiles(filesByTaskId);
            } catch (final IOException e) {
                downloadInfo.setDownloadStatus(492);
                deleteFiles(filesByTaskId);
            } catch (final LocalCryptoServiceLimitException e) {
                downloadInfo.setDownloadStatus(607);
                deleteFiles(filesByTaskId);
            } catch (final LocalCryptoServiceNotRunningException e) {
                downloadInfo.setDownloadStatus(604);
                deleteFiles(filesByTaskId);
            }

        } else if (downloadInfo.getDownloadStatus() == 202) {
            // A cancelled task's files are removed from storage.
            deleteFiles(filesByTaskId);

        } else if (!downloadInfo.isResumeEnabled() || isFatalError(downloadInfo.getDownloadStatus())) {
            // A task that cannot resume, or failed with a fatal error, ends with its files
            // deleted.
            deleteFiles(filesByTaskId);

        } else {
            // A resumable, non-fatal error keeps the rows so the download can continue later.
            isKeepDbRecord = true;
            final int errorCode = downloadInfo.getDownloadStatus();
            // Example: a resumable task fails with 492: it becomes 196 with reason 492, and its
            // incomplete files are set to 196.
            downloadInfo.setDownloadStatus(196);
            downloadInfo.setInterruptReason(errorCode);
            Log.d(TAG, "taskId: " + downloadInfo.getDownloadId() +
                    " is interrupted. reason: " + errorCode);
            // 中断状態にする。
            dnFileDao.updateIncompleteFileStatusByTaskId(
                    downloadInfo.getDownloadId(), 196);
        }

        // File rows are kept only for the resumable case; every other outcome deletes them.
        if (!isKeepDbRecord) {
            dnFileDao.deleteByTaskId(downloadInfo.getDownloadId());

        }
    }

    /**
     * 致命的なエラーか否かを判断する。致命的な場合は再開せずに終了する。
     * 
     * @param errCode
     * @return true: 致命的エラー
     */
    private boolean isFatalError(final int errCode) {
        boolean ret = false;

        // Only 483 is fatal; every other code may resume when the task allows it.
        switch (errCode) {
        case 483:
            ret = true;
            break;

        default:
            break;
        }

        return ret;
    }

    private DnSettings doGetDnSettings() {
        DnSettings settings = null;
        read.lock();
        try {

            final SQLiteDatabase db = dbConnection.getReadableDatabase();
            db.beginTransaction();

            try {
                // Returns whatever the DAO finds; may be null.
                settings = dnSettingsDao.find();
            } finally {
                db.endTransaction();
            }

        } finally {
            read.unlock();
        }

        return settings;

    }

    private void doSaveNetworkInterface(final DnSettings.NetworkInterface ni) {

        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();
            db.beginTransaction();

            try {
                // Persists only the network interface; mNi is changed separately by
                // setNetworkInterface.
                dnSettingsDao.updateNetworkInterface(ni);
                db.setTransactionSuccessful();
                Log.d(TAG, "updated: name=" + ni.getName() + ", index=" + ni.getIndex());
            } finally {
                db.endTransaction();
            }
            
        } finally {
            write.unlock();
        }
    }

    /**
     * CPRM and SD_VIDEO are excluded from media-store registration; AUTO is not expected here
     * since it is resolved when files are created.
     */
    private boolean isStoreRegistrable(final StoreType storeType) {
        return (storeType != StoreType.CPRM && storeType != StoreType.SD_VIDEO);
    }

    private void enableTmpFiles(final List<DownloadFile> files) throws IOException,
            LocalCryptoServiceLimitException, LocalCryptoServiceNotRunningException,
            CcmServiceLimitException, CcmServiceNotRunningException {

        for (final DownloadFile f : files) {
            // CPRM and SD_VIDEO files are written in place and need no enabling.
            if (f.getStoreType() == StoreType.CLEARTEXT || f.getStoreType() == StoreType.LOCAL_ENCRYPT ||
                    f.getStoreType() == StoreType.LOCAL_CLEARTEXT) {
                // A false result aborts completion; processOnTaskCompletion turns the IOException
                // into 492.
                if (!mFileUtils.enableTmpFile(f)) {
                    throw new IOException("DnFileUtils.enableTmpFile() is failed.");
                }
            }

        }
    }

    /**
     * Maps a job status to an event type: 201 and 202 give "completed", 191 "updated", 196
     * "interrupted"; others give null.
     */
    private Intent genJobEvent(final DownloadJob job) {

        Intent intent = null;

        switch (job.getStatus()) {
        case 201:
        case 202:
            intent = new Intent("jp.co.prirolix.dlna.dn.api.s0005.action.JOB_NOTIFY");
            intent.putExtra("eventType", "completed");
            intent.putExtra("downloadJob", job);
            Log.d(TAG, "NOTIFY JOB EVENT");
            Log.d(TAG, "EVENT_TYPE_COMPLETED(jobId:" + job.getJobId() + ", status:"
                    + job.getStatus() + ")");
            break;
        // Only sent when a job is updated to 191 through doUpdateDownloadJob.
        case 191:
            intent = new Intent("jp.co.prirolix.dlna.dn.api.s0005.action.JOB_NOTIFY");
            intent.putExtra("eventType", "updated");
            intent.putExtra("downloadJob", job);
            Log.d(TAG, "NOTIFY JOB EVENT");
            Log.d(TAG, "EVENT_TYPE_UPDATED(jobId:" + job.getJobId() + ", status:"
                    + job.getStatus() + ")");
            break;
        // Sent by doUpdateDownloadJob and resolveInterruptingState.
        case 196:
            intent = new Intent("jp.co.prirolix.dlna.dn.api.s0005.action.JOB_NOTIFY");
            intent.putExtra("eventType", "interrupted");
            intent.putExtra("downloadJob", job);
            Log.d(TAG, "NOTIFY JOB EVENT");
            Log.d(TAG, "EVENT_TYPE_INTERRUPTED(jobId:" + job.getJobId() + ", status:"
                    + job.getStatus() + ")");
            break;
        // Statuses such as 192, 193 and 194 give no event.
        default:
            break;
        }
        return intent;
    }

    /**
     * Maps a task status to an event: 200 gives "completed", 191 "started", 196 "interrupted" with
     * its reason, and any status above 200 "error" with that status as the code. Anything else
     * gives null.
     */
    private Intent genTaskEvent(final DownloadInfo task) {
        Intent intent = null;

        // Only the completed event carries the content URI set during registration.
        if (task.getDownloadStatus() == 200) {
            intent = new Intent("jp.co.prirolix.dlna.dn.api.s0005.action.TASK_NOTIFY");
            intent.putExtra("eventType", "completed");
            intent.putExtra("contentUri", task.getContentUri());
            intent.putExtra("downloadInfo", task);
            Log.d(TAG, "NOTIFY TASK EVENT");
            Log.d(TAG, "EVENT_TYPE_COMPLETED(downloadId:" + task.getDownloadId() + ", status:"
                    + task.getDownloadStatus() + ")");

        } else if (task.getDownloadStatus() == 191) {
            // Carries no error code.
            intent = new Intent("jp.co.prirolix.dlna.dn.api.s0005.action.TASK_NOTIFY");
            intent.putExtra("eventType", "started");
            intent.putExtra("downloadInfo", task);
            Log.d(TAG, "NOTIFY TASK EVENT");
            Log.d(TAG, "EVENT_TYPE_STARTED(downloadId:" + task.getDownloadId() + ", status:"
                    + task.getDownloadStatus() + ")");

        } else if (task.getDownloadStatus() == 196) {
            // The reason is the code that interrupted the task, for example 196 for a user
            // interrupt or the original error for a resumable failure.
            intent = new Intent("jp.co.prirolix.dlna.dn.api.s0005.action.TASK_NOTIFY");
            intent.putExtra("eventType", "interrupted");
            intent.putExtra("errorCode", task.getInterruptReason());
            intent.putExtra("downloadInfo", task);
            Log.d(TAG, "NOTIFY TASK EVENT");
            Log.d(TAG, "EVENT_TYPE_INTERRUPTED(downloadId:" + task.getDownloadId() + ", status:"
                    + task.getDownloadStatus() + ", reason:" + task.getInterruptReason() + ")");

        } else if (200 < task.getDownloadStatus()) {
            // Covers 201, 202 and every error code; 202 is therefore reported as "error" with code
            // 202.
            intent = new Intent("jp.co.prirolix.dlna.dn.api.s0005.action.TASK_NOTIFY");
            intent.putExtra("eventType", "error");
            intent.putExtra("errorCode", task.getDownloadStatus());
            intent.putExtra("downloadInfo", task);
            Log.d(TAG, "NOTIFY TASK EVENT");
            Log.d(TAG, "EVENT_TYPE_ERROR(downloadId:" + task.getDownloadId() + ", status:"
                    + task.getDownloadStatus() + ")");

        }

        return intent;
    }

    /**
     * Example: a resource typed "audio/mpeg" gives 3 even in a video item; a primary type of
     * "text" falls back to the item's UPnP class type.
     */
    private int getContentType(final ContentItem item, final Res res) {
        // MIMEタイプのプライマリタイプから判定し、判定できなければUPnPクラスを使う
        if ("image".equals(res.getProtocolInfo().getThirdField()
                .getPrimaryType())) {
            return 5;
        } else if ("audio".equals(res.getProtocolInfo().getThirdField()
                .getPrimaryType())) {
            return 3;
        } else if ("video".equals(res.getProtocolInfo().getThirdField().
                getPrimaryType())) {
            return 4;
        }

        // Used when the MIME primary type is none of image, audio or video.
        return item.getUpnpClassTypes();
    }

    private long getTotalSizeByTaskId(final long downloadId) {
        final long ret;

        // Example: two files, one of 1,000 bytes and one of unknown size, give -1 rather than
        // 1,000.
        if (0 != dnFileDao.getUnknownTotalSizeCountByTaskId(downloadId)) {
            ret = -1L;

        } else {
            ret = dnFileDao.getTotalSizeByTaskId(downloadId);
        }

        return ret;
    }

    /**
     * True when the job has at least one task at 195.
     */
    private boolean hasWaitForCancelTask(final long jobId) {
        final int incompleteTaskCount = dnInfoDao.getWaitForCancelTaskCountByJobId(jobId);
        return (incompleteTaskCount > 0);
    }

    /**
     * True when the job has at least one interrupted task, as counted by the DAO.
     */
    private boolean hasInterruptedTask(final long jobId) {
        final int interruptedTaskCount = dnInfoDao.getInterruptedTaskCountByJobId(jobId);
        return (interruptedTaskCount > 0);
    }

    /**
     * Counts what the DAO treats as incomplete; doCancel and resolveCancelingState finish a job
     * only when this is false.
     */
    private boolean hasIncompleteStateTask(final long jobId) {
        final int incompleteTaskCount = dnInfoDao.getIncompleteTaskCountByJobId(jobId);
        return (incompleteTaskCount > 0);
    }

    /**
     * doInterrupt marks the job 196 only when this is false.
     */
    private boolean hasRunnableTask(final long jobId) {
        final int count = dnInfoDao.getRunnableTaskCountByJobId(jobId);
        return (count > 0);
    }

    /**
     * Case-insensitive check of the subtype against "x-dtcp1"; a null MIME type throws.
     */
    private boolean isDtcpIpProtected(final MimeType mimeType) {
        return mimeType.getSubType().equalsIgnoreCase("x-dtcp1");
    }

    /**
     * Everything from 200 up, so both completions and every error code are final.
     */
    private boolean isLastStatus(final int status) {
        return (200 <= status);
    }

    /**
     * コンテンツのPNタイプによる保存先判定
     * 
     * @param item
     * @param resIndex
     * @return true: protection target
     */
    private boolean isProtectionTarget(final ContentItem item, final int resIndex) {

        // A negative index means no resource, so nothing is protected.
        if (resIndex < 0) {
            Log.d(TAG, "no target index.");
            return false;
        }

        // Assumes the resource has protocol info and a fourth field.
        final Res res = item.getAllRes().get(resIndex);
        final String protectPn = res.getProtocolInfo()
                .getFourthField().getOtherParam("DTV_MVP_PN");

        // A resource without the parameter is never protected; otherwise it must equal one entry
        // of pnList exactly.
        if (protectPn != null) {
            for (int i = 0; i < pnList.size(); i++) {
                if (pnList.get(i).equals(protectPn)) {
                    Log.d(TAG, "protection taget pn:" + protectPn);
                    return true;
                }
            }
            Log.d(TAG, "not protection taget pn:" + protectPn);
        }

        return false;
    }

    /**
     * 193 and 194 are the states a task, file or job passes through while its worker finishes.
     */
    private boolean isTransitionState(final int state) {
        if ((state == 193)
                || (state == 194)) {
            return true;
        }
        return false;
    }

    /**
     * These four values are required before anything else is created.
     */
    private boolean isValidItem(final ContentItem item) {
        if ((item.getTitle() == null) || (item.getParentId() == null)
                || (item.getId() == null) || (item.getUpnpClass() == null)) {
            return false;
        }
        return true;
    }

    private boolean isValidPortNum(final String port) {
        boolean ret = false;
        try {
            final int num = Integer.parseInt(port);
            // Example: "8080" passes; "70000" fails the range check; "abc" fails parsing and is
            // logged.
            if ((num >= 0) && (PORT_MAX >= num)) {
                ret = true;
            }
        } catch (final NumberFormatException e) {
            Log.d(TAG, "port: " + port + " is invalid.", e);
            ret = false;
        }
        return ret;
    }

    /**
     * 状態遷移が正しいかを調べる。 ステータスが終了状態から変更になっている場合は、エラー
     * 
     * @param currentState
     * @param requestState
     * @return 遷移可能ならtrue
     */
    private boolean isValidStateChange(final int currentState, final int requestState) {

        // A final row can never change again.
        if (isLastStatus(currentState)) {
            return false;
        }

        // 190 can never be requested as a new status.
        if (requestState == 190) {
            return false;
        }
        // Example: moving 192 to 193 is refused, since only cancelDownloadTask may enter 193; a
        // worker reporting 193 while already at 193 is allowed.
        if ((isTransitionState(requestState) == true) && (currentState != requestState)) {
            return false;
        }
        return true;
    }

    /**
     * Runs at construction: each task left at 193 is cancelled outright, with its files deleted,
     * and each job left at 193 is finished when no unfinished task remains.
     */
    private void resolveCancelingState() {
        write.lock();
        List<DownloadInfo> infoList;
        List<DownloadJob> jobList = new ArrayList<DownloadJob>();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();

            db.beginTransaction();
            try {
                final int state = 193;
                // Tasks that were waiting for a worker to stop when the process ended.
                infoList = dnInfoDao.findByStatus(state);
                for (int i = 0; i < infoList.size(); i++) {
                    final DownloadInfo info = infoList.get(i);
                    final List<DownloadFile> files = dnFileDao.findByTaskId(info
                            .getDownloadId());
                    // Files are deleted from storage before their rows are removed.
                    this.deleteFiles(files);

                    if (files.size() > 0) {
                        dnFileDao.deleteByTaskId(info.getDownloadId());
                    }

                    // Set directly to 202 without validation, since no worker can still report for
                    // this task.
                    info.setDownloadStatus(202);
                    dnInfoDao.update(info);
                }

                jobList = dnJobDao.findByStatus(state);
                for (final DownloadJob job : jobList) {
                    // 未完了のタスクがなければジョブを終了する
                    if (!hasIncompleteStateTask(job.getJobId())) {

                        // 201 when some task escaped cancellation, otherwise 202; jobs with
                        // unfinished tasks stay at 193.
                        int jobStatus = 201;
                        if (dnInfoDao.getNotCancelledTaskCountByJobId(job.getJobId()) == 0) {
                            jobStatus = 202;
                        }
                        job.setStatus(jobStatus);
                        dnJobDao.update(job);
                        processOnJobCompletion(job);
                    }
                }
                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } finally {
            write.unlock();
        }

        // Each cancelled task produces an "error" event with code 202, and the task URI is
        // notified once.
        boolean isNeedNotifyTask = false;
        for (final DownloadInfo info : infoList) {
            final Intent intent = genTaskEvent(info);
            if (intent != null) {
                context.sendBroadcast(intent);
                isNeedNotifyTask = true;
            }
        }

        boolean isNeedNotifyJob = false;
        // Only jobs that actually finished are announced.
        for (final DownloadJob job : jobList) {
            // 終了状態の場合、イベントを通知する
            if (isLastStatus(job.getStatus())) {
                final Intent intent = genJobEvent(job);
                if (intent != null) {
                    context.sendBroadcast(intent);
                    isNeedNotifyJob = true;
                }
            }
        }

        if (isNeedNotifyTask) {
            Log.d(TAG, "NOTIFY CHANGE(uri:" + DownloadTaskColumns.CONTENT_URI + ")");
            context.getContentResolver().notifyChange(DownloadTaskColumns.CONTENT_URI, null);
        }
        if (isNeedNotifyJob) {
            Log.d(TAG, "NOTIFY CHANGE(uri:" + DownloadJobColumns.CONTENT_URI + ")");
            context.getContentResolver().notifyChange(DownloadJobColumns.CONTENT_URI, null);
        }
    }

    /**
     * Runs at construction: tasks and jobs left at 194 become 196, and their files at 194 follow,
     * with 196 recorded as the reason.
     */
    private void resolveInterruptingState() {
        List<DownloadInfo> infoList;
        List<DownloadJob> jobList;
        write.lock();
        try {
            final SQLiteDatabase db = dbConnection.getWritableDatabase();

            db.beginTransaction();
            try {
                final int requestedState = 194;

                // Every task left interrupting is treated as a finished interruption.
                infoList = dnInfoDao.findByStatus(requestedState);
                for (final DownloadInfo info : infoList) {
                    // Only files still at 194 change; other files keep their status.
                    dnFileDao.updateStatusByTaskIdAndStatus(info.getDownloadId(),
                            requestedState,
                            196);
                    info.setDownloadStatus(196);
                    info.setInterruptReason(196);
                    dnInfoDao.update(info);
                }

                // Jobs are changed unconditionally, without checking their tasks.
                jobList = dnJobDao.findByStatus(requestedState);
                for (final DownloadJob job : jobList) {
                    job.setStatus(196);
                    dnJobDao.update(job);
                }
                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }

        } finally {
            write.unlock();
        }

        // Each task now at 196 gives an "interrupted" event, and the task URI is notified once.
        boolean isNeedNotifyTask = false;
        for (final DownloadInfo info : infoList) {
            final Intent intent = genTaskEvent(info);
            if (intent != null) {
                context.sendBroadcast(intent);
                isNeedNotifyTask = true;
            }
        }

        boolean isNeedNotifyJob = false;
        for (final DownloadJob job : jobList) {
            final Intent intent = genJobEvent(job);
            if (intent != null) {
                context.sendBroadcast(intent);
                isNeedNotifyJob = true;
            }
        }

        if (isNeedNotifyTask) {
            Log.d(TAG, "NOTIFY CHANGE(uri:" + DownloadTaskColumns.CONTENT_URI + ")");
            context.getContentResolver().notifyChange(DownloadTaskColumns.CONTENT_URI, null);
        }
        if (isNeedNotifyJob) {
            Log.d(TAG, "NOTIFY CHANGE(uri:" + DownloadJobColumns.CONTENT_URI + ")");
            context.getContentResolver().notifyChange(DownloadJobColumns.CONTENT_URI, null);
        }
    }

    /**
     * Runs in the constructor without the lock or a transaction, after the canceling and
     * interrupting rows are settled.
     */
    private void resolveRunningState() {
        // 実行中(191)のまま残った状態を待機(192)に戻す
        dnFileDao.updateStatus(191, 192);
        dnInfoDao.updateStatus(191, 192);
        dnJobDao.updateStatus(191, 192);
    }

    /**
     * 次に対象となるファイルを検索する。
     * 
     * @param downloadId
     * @return DownloadFile
     */
    private DownloadFile selectTargetFile(final long downloadId) {

        // Taken from one snapshot of the mount flag for all three lookups.
        boolean readSdcard;
        synchronized (mMountInfoLock) {
            readSdcard = mExternalMounted;
        }
        DownloadFile ret = null;

        // A file already running is continued first, then a waiting one, then one at 190; within a
        // status, the DAO returns the earliest.
        ret = dnFileDao.findEarliestByTaskIdAndStatus(downloadId,
                191, readSdcard);

        if (ret == null) {
            ret = dnFileDao.findEarliestByTaskIdAndStatus(downloadId,
                    192, readSdcard);

            if (ret == null) {
                ret = dnFileDao.findEarliestByTaskIdAndStatus(downloadId,
                        190, readSdcard);

                if (ret == null) {
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * 次に対象となるジョブを検索する。
     * 
     * @return DownloadJob
     */
    private DownloadJob selectTargetJob() {
        // The job of the next selectable task wins; a task whose job row is missing falls through
        // to jobs without tasks.
        final DownloadInfo task = selectTargetTask();
        if (task != null) {
            final DownloadJob job = dnJobDao.findById(task.getJobId());
            if (job != null) {
                return job;
            }
        }
        // タスクが無い場合、タスクを持っていないJOBを次の対象とする
        final DownloadJob job = selectIsolateJob();
        // Null when neither a task nor a job without tasks is selectable.
        return job != null ? job : null;
    }

    /**
     * Jobs with no tasks, in the same 191, 192, 190 priority used for tasks and files.
     */
    private DownloadJob selectIsolateJob() {
        DownloadJob ret;

        ret = dnJobDao.findEarliestIsolateByStatus(191);
        if (ret == null) {
            ret = dnJobDao.findEarliestIsolateByStatus(192);
            if (ret == null) {
                ret = dnJobDao.findEarliestIsolateByStatus(190);
                if (ret == null) {
                    ret = null;
                }
            }
        }
        return ret;
    }

    /**
     * 次に対象となるタスクを検索する。該当データが存在しない場合はnullを返す。
     * 
     * @return DownloadInfo
     */
    private DownloadInfo selectTargetTask() {
        // Same priority as selectTargetFile, across all jobs.
        boolean readSdcard;
        synchronized (mMountInfoLock) {
            readSdcard = mExternalMounted;
        }
        DownloadInfo ret;

        // The mount snapshot tells the DAO whether rows on external storage can be chosen.
        ret = dnInfoDao.findEarliestByStatus(191, readSdcard);
        if (ret == null) {
            ret = dnInfoDao.findEarliestByStatus(192, readSdcard);
            if (ret == null) {
                ret = dnInfoDao.findEarliestByStatus(190, readSdcard);
                if (ret == null) {
                    ret = null;
                }
            }
        }
        return ret;
    }

    /**
     * 指定されたJOBから次に対象となるタスクを検索する。
     * 
     * @param jobId
     *            検索対象のJOBのID
     * @return DownloadInfo
     */
    private DownloadInfo selectTargetTask(final long jobId) {

        // Same priority, limited to one job.
        boolean readSdcard;
        synchronized (mMountInfoLock) {
            readSdcard = mExternalMounted;
        }
        DownloadInfo ret;

        ret = dnInfoDao.findByJobIdAndStatus(jobId, 191, readSdcard);
        if (ret == null) {
            ret = dnInfoDao.findByJobIdAndStatus(jobId, 192, readSdcard);
            if (ret == null) {
                ret = dnInfoDao.findByJobIdAndStatus(jobId, 190, readSdcard);
                if (ret == null) {
                    ret = null;
                }
            }
        }
        return ret;
    }

    /**
     * Builds the main file's query from the resource, adding DTCP-IP connection details when the
     * resource is protected and chapter information when the item or resource has any.
     */
    private UriQuery setUriWithQuery(final ContentItem item, final int resIndex) {
        final Res res = item.getRes(resIndex);
        // Decides interactive or streaming mode in setUriWithQueryForRes.
        final int contentType = getContentType(item, res);
        final UriQuery query = setUriWithQueryForRes(contentType, res, resIndex);

        final MimeType thirdField = res.getProtocolInfo().getThirdField();

        // A protected resource needs both DTCP1HOST and DTCP1PORT; a missing one throws
        // IllegalArgumentException, recorded as 499.
        if (isDtcpIpProtected(thirdField)) {
            final String dtcpHost = thirdField.getParameter("DTCP1HOST");
            final String dtcpPort = thirdField.getParameter("DTCP1PORT");
            if ((dtcpHost == null) || (dtcpPort == null)) {
                throw new IllegalArgumentException();
            }

            // A port outside 0 to 65535, or one that is not a number, is rejected the same way.
            if (!isValidPortNum(dtcpPort)) {
                throw new IllegalArgumentException("DTCP1PORT=" + dtcpPort + " is invalid.");
            }

            query.setDtcp1Host(dtcpHost);
            query.setDtcp1Port(Integer.parseInt(dtcpPort));
            // Source port 0 leaves the choice of local port for the key exchange open.
            query.setAkeSrcPort(0);
            // The optional remote-access port is used only when present and valid; an invalid
            // value is silently ignored.
            final String dtcpRaPort = thirdField.getParameter("DTCP1RAPORT");
            if (dtcpRaPort != null && isValidPortNum(dtcpRaPort)) {
                query.setDtcp1RaPort(Integer.parseInt(dtcpRaPort));
            }
            // Replaces the size set by setUriWithQueryForRes with the cleartext size.
            query.setContentSize(res.getCleartextSize());
            // Flag 15 of the fourth field is stored as the clear-text byte-seek setting.
            query.setClearTextByteSeek(res.getProtocolInfo().getFourthField().getFlagsPrimaryParam(
                    15));
        }

        try {
            // Example: if the resource has pxn:ChapterList it is used with type 1, even when the
            // item also carries av:chapterInfo (type 2) or shp:chapterList (type 3).
            String chapterUri = res.getValue("pxn:ChapterList");
            final String avChapterInfo = item.getValue("av:chapterInfo", 0);
            final String shpChapterList = item.getValue("shp:chapterList", 0);
            int chapterType;
            if (chapterUri != null) {
                chapterType = 1;
            } else if (avChapterInfo != null) {
                chapterType = 2;
                chapterUri = avChapterInfo;
            } else if (shpChapterList != null) {
                chapterType = 3;
                chapterUri = shpChapterList;
            } else {
                chapterUri = null;
                chapterType = -1;
            }
            // No chapter URI leaves the query's chapter settings untouched.
            if (chapterUri != null) {
                query.setChapterListUri(Uri.parse(chapterUri));
                query.setChapterType(chapterType);
            }
        } catch (final DOMException e) {
            Log.d(TAG, "getValue(pxn:ChapterList or av:chapterInfo) is failed.");
        }

        return query;
    }

    /**
     * Fills the fields common to main and thumbnail queries: URI, operation parameter, transfer
     * flags, size, resource type 0, index and source port 0.
     */
    private UriQuery setUriWithQueryForRes(final int contentType, final Res res, final int resIndex) {
        final UriQuery query = new UriQuery();
        query.setUri(res.getUri());

        final FourthField fourthField = res.getProtocolInfo().getFourthField();
        // Assumes the resource has a fourth field.
        query.setOpParamBval(fourthField.getOpParamBval());

        // 転送モードを判定する
        checkTransferMode(contentType, fourthField, query);

        // The declared size; createDownloadFile may replace it with the confirmed one.
        query.setContentSize(res.getSize());
        query.setResType(0);
        query.setResIndex(resIndex);
        query.setSrcPort(0);

        return query;
    }

    /**
     * Album art has no Res, so only its URI, interactive mode, resource type 1 and source port 0
     * are set.
     */
    private UriQuery setUriWithQueryForAlbumArt(final int contentType, final Uri uri,
            final String profileId) {
        final UriQuery query = new UriQuery();
        query.setUri(uri);

        // Interactive mode only, matching the image handling in checkTransferMode.
        query.setParamTmS(false);
        query.setParamTmI(true);
        query.setParamTmB(false);

        query.setResType(1);
        query.setSrcPort(0);

        return query;
    }

    /**
     * Recomputes a task's sizes from its file rows and stores them; callers run it inside their
     * write transaction.
     */
    private void updateTaskSizeInfo(final long downloadId) {
        final long downloaded = dnFileDao.getDownloadedSizeByTaskId(downloadId);
        final long total = getTotalSizeByTaskId(downloadId);
        dnInfoDao.updateSize(downloadId, downloaded, total);
        Log.d(TAG, "downloaded: " + downloaded + ", total: " + total);
    }

}
