/*
 * Handles titles stored on this device, where a numeric titleId keys a transfer record in
 * RecordingDao. Deletion runs on a shared thread pool: it removes the stored file or directory,
 * then the database row, and posts the result to the main thread. Changing the new flag only
 * updates the database. The other flag and protection operations log a message and report 0 at
 * once on the caller's thread, and getTitleInfo is not supported.
 */
package app.recording2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.draratro.util.ThreadPoolExecutorWrapper;

import java.io.File;

import app.content2.ContentInfo2;
import app.content2.StorageDirectories;
import app.download2.FileUtils;
import app.media2.ProtectedVideoDb;
import app.recording.RecordingDao;
import app.recording.core.Callbacks.Callback1;
import app.recording.core.RecordingKey;
import app.recording.core.RecordingLog;
import app.recording5.RecordingItem;

import rx.Observable;

/**
 * 端末内のタイトルの操作を実装したクラスです。
 */
public class LocalRecordingProxy implements TitleService {
    private static final String TAG = "f";

    private final Context context;
    private final RecordingDao dataAccessor;

    public LocalRecordingProxy(Context context) {
	this.context = context;
	this.dataAccessor = new RecordingDao(context);
    }

    @Override
    public void setTitleFlag(String deviceId, String titleId, int mode,
	    Callback1<RecordingKey> callback) {
	RecordingLog.logDebug(TAG, "seekOnMainUnit is not implemented.");
	// Answered synchronously on the caller's thread, not posted.
	callback.onResult(new RecordingKey(0));
    }

    @Override
    public void changeNewFlag(final String deviceId, String titleId, final int mode,
	    final Callback1<RecordingKey> callback) {
	// Integer.parseInt throws NumberFormatException for a non-numeric titleId. A missing record
	// answers -1 synchronously.
	final ContentInfo2 info = dataAccessor.getTransferInfo(Integer.parseInt(titleId));
	if(info == null) {
	    callback.onResult(new RecordingKey(-1));
	    return;
	}

	// The played flag is true for every mode except 1: mode 1 stores false and mode 2 stores true.
	dataAccessor.setAlreadyPlayedByTransfer(deviceId, info.getStorageIndex(), info.getContentId(),
		mode != 1);
	new Handler(context.getMainLooper()).post(new Runnable() {
	    @Override
	    public void run() {
		callback.onResult(new RecordingKey(0));
	    }
	});
    }

    @Override
    public void setTitleNewFlag(String deviceId, String titleId,
	    Callback1<RecordingKey> callback) {
	RecordingLog.logDebug(TAG, "playOnMainUnit is not implemented.");
	callback.onResult(new RecordingKey(0));
    }

    @Override
    public void setTitleProtection(String deviceId, String titleId,
	    Callback1<RecordingKey> callback) {
	RecordingLog.logDebug(TAG, "changeProtection is not implemented.");
	callback.onResult(new RecordingKey(0));
    }

    @Override
    public Observable<RecordingItem> getTitleInfo(String titleId, String deviceId) {
	throw new UnsupportedOperationException();
    }

    @Override
    public void deleteTitle(final String deviceId,
	    final String titleId, final Callback1<RecordingKey> callback) {
	ThreadPoolExecutorWrapper.EXECUTOR.execute(new Runnable() {
	    // Every result goes through this handler, so the callback runs on the main thread rather
	    // than on the pool thread.
	    private final Handler mainHandler = new Handler(context.getMainLooper());
	    private void postResult(final int result) {
		mainHandler.post(new Runnable() {
		    @Override
		    public void run() {
			callback.onResult(new RecordingKey(result));
		    }
		});
	    }

	    @Override
	    public void run() {
		final ContentInfo2 info = dataAccessor.getTransferInfo(Integer.parseInt(titleId));
		if (info == null) {
		    postResult(-1);
		    return;
		}
		final String fileName = info.getFileName();

		String albumPath;
		// Protected videos get their path from ProtectedVideoDb. Other files use the storage
		// directory joined with the file name, so directory /a and file b give /a/b.
		if (!info.isStoredAsFile()) {
		    albumPath = ProtectedVideoDb.getFilePath(info.getStorageIndex(), info.getContentId());
		} else {
		    final String storageDir = getFilePath(info.getStorageIndex());
		    if (storageDir == null) {
			postResult(10001);
			return;
		    }
		    albumPath =  storageDir + "/" + fileName;
		}

		// Only the ProtectedVideoDb branch can give an empty path, because the joined path always
		// contains a slash. In that case only the database row is removed.
		if (TextUtils.isEmpty(albumPath)) {
		    // パスが無い場合はDBのレコードのみ削除する
		    dataAccessor.deleteTransferById("00000000-0000-0000-0000-000000000000",
			    info.getStorageIndex(), info.getContentId());
		    postResult(0);
		    return;
		}

		// ストレージ 1 の場合は利用可能か確認する
		if (info.getStorageIndex() == 1 && !(StorageDirectories
			.getInstance().isStorageAvailable(context, info.getStorageIndex()))) {

		    // When storage 1 is unavailable, both the stored file and the row are kept and 10001
		    // is reported.
		    postResult(10001);
		    return;
		}

		FileUtils.deleteDirectory(albumPath);
		// The row is found by storage index and content id together with a fixed id string; the
		// deviceId argument is not used for the delete.
		dataAccessor.deleteTransferById("00000000-0000-0000-0000-000000000000", info.getStorageIndex(), info.getContentId());
		postResult(0);
	    }
	});
    }

    /**
     * Returns null when StorageDirectories has no directory for the index, which deleteTitle
     * reports as 10001.
     */
    private String getFilePath(int storageIndex) {
	File f = StorageDirectories.getInstance().getStorageDir(context, storageIndex);
	String path = null;
	if (f != null) {path = f.getAbsolutePath();}
	return path;
    }
}
