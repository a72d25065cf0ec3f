/*
 * Deletes recorded titles from their device through the queue in AbstractQueueTask. deleteAll
 * sorts the list by local path and starts the dialog-driven queue, while deleteOne runs a single
 * item with no dialogs. For each item processItem opens a device connection for title deletion
 * and, on success, sends the delete request with an id chosen by content type. DeleteRetryCallback
 * then moves the queue on, schedules a retry on the main thread, or reports a failure. retryCount
 * is shared by all items and returns to zero only after a successful delete.
 */
package app.ixmevo;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.recording.core.Callbacks;
import app.recording.core.RecordingKey;
import app.recording2.TitleManager;
import app.recording3.RecordedContentWrapper;

import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/* 録画タイトルを削除するタスク */
public class DeleteTitleTask extends AbstractQueueTask<RecordedContentWrapper> {

    public static final String TAG = "e";
    /**
     * Retries are allowed while retryCount is below this, so one item gets up to 5 retries, 6
     * attempts in all, before onFailure.
     */
    public static final int MAX_RETRIES = 5;
    /**
     * Wait before each retry in milliseconds; 5 retries add about 10 seconds of waiting to one
     * item.
     */
    public static final int RETRY_DELAY_MS = 2000;

    /**
     * Bound to the main looper, so delayed retries run on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public int retryCount = 0;

    /**
     * @param activity {@link FragmentActivity}
     * @param callback {@link TaskListener}
     */
    public DeleteTitleTask(FragmentActivity activity, final TaskListener callback) {
        super(activity, callback);
    }

    public DeleteTitleTask(FragmentActivity activity, List<RecordedContentWrapper> items, ExtendedTaskListener callback) {
        super(activity, items, callback);
    }

    public static void deleteOne(final FragmentActivity activity, final RecordedContentWrapper content, final TaskListener callback) {
        // Uses the single-item constructor, so after a successful delete processNext finds the
        // list empty and reports onAllDone.
        new DeleteTitleTask(activity, callback).processSingle(content);
    }


    public static void deleteAll(final FragmentActivity activity, final List<RecordedContentWrapper> contents, ExtendedTaskListener callback) {

        // パスの順にソートしてから処理する
        Collections.sort(contents, new Comparator<RecordedContentWrapper>() {
            @Override
            public int compare(final RecordedContentWrapper recording1, final RecordedContentWrapper recording2) {
                return recording1.getLocalPath().compareTo(recording2.getLocalPath());
            }
        });
        DeleteTitleTask deleteTitleTransform = new DeleteTitleTask(activity, contents, callback);
        deleteTitleTransform.start();
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void processItem(final RecordedContentWrapper item) {
        final String path = item.getLocalPath();
        // Called again for the same item on each retry, so each attempt reconnects to the device.
        DeviceConnectSequence.startByIdWithType(getActivityInstance(), path, ConnectUtil.FunctionType.FUNCTION_DELETE_REC_TITLE, new DeviceConnectSequence.ConnectSequenceCallback() {
            @Override
            public void onCancel() {
                // A cancelled connection ends the run through cancelAll and also asks the listener
                // to refresh.
                cancelAll();
                TaskListener callback = getTaskCallback();
                if (callback instanceof ExtendedTaskListener) {
                    ((ExtendedTaskListener) callback).onDoneWithRefresh();
                }
            }

            @Override
            public void onResult(DeviceInitResult result) {
                if (DeviceInitResult.SUCCESS == result) {
                    // ここでタイトル削除
                    switch (item.getContentType()) {
                        // xsrs items send the image URL value as the title id, scalar items the
                        // recording id.
                        case xsrs:
                            // For content types other than xsrs and scalar no request is sent, so
                            // the queue moves straight on to the next item.
                            TitleManager.getInstance(getActivityInstance()).deleteTitle(path, String.valueOf(item.getImageUrl()), new DeleteRetryCallback(item));
                            break;

                        case scalar:
                            TitleManager.getInstance(getActivityInstance()).deleteTitle(path, String.valueOf(item.getRecordingId()), new DeleteRetryCallback(item));
                            break;

                        default:
                            processNext();
                            break;
                    }
                } else {
                    // Any connection result other than SUCCESS ends the run the same way as a
                    // cancelled connection.
                    cancelAll();
                    TaskListener callback = getTaskCallback();
                    if (callback instanceof ExtendedTaskListener) {
                        ((ExtendedTaskListener) callback).onDoneWithRefresh();
                    }
                }
            }
        });

    }

    /**
     * 削除結果のコールバック。
     * 成功時は次の項目へ進む。
     * Scalarで特定のエラー、もしくはXSRSで削除不可エラーが返ってきた場合は
     * 一定時間後にリトライする。リトライ回数が上限に達した場合は削除失敗時の処理へ移行
     */
    public class DeleteRetryCallback implements Callbacks.Callback1<RecordingKey> {
        public final RecordedContentWrapper item;

        public DeleteRetryCallback(final RecordedContentWrapper item) {
            this.item = item;
        }

        @Override
        public void onResult(RecordingKey result) {
            // A channel id of 0 is treated as success: retryCount restarts at zero for the next
            // item and the queue moves on.
            if (result.getChannelId() == 0) {
                getTag();
                retryCount = 0;
                processNext();
                return;
            }
            getTag();
            // retry stays false for any other content type or code and once retryCount reaches
            // MAX_RETRIES, so those cases go to onFailure.
            boolean retry = false;
            if (item.getContentType() == RecContentInfo.ContentType.scalar) {
                if (result.getChannelId() == 41001 ||
                        result.getChannelId() == 7){
                    getTag();
                    if (retryCount < MAX_RETRIES) {
                        retry = true;
                    }
                }
            } else if (item.getContentType() == RecContentInfo.ContentType.xsrs){
                if (result.getChannelId() == SoapStatus.ERR_XSRS_CANNOT_DELETE_OR_EDIT_BY_ANY_REASON.getValue()) {
                    getTag();
                    if (retryCount < MAX_RETRIES) {
                        retry = true;
                    }
                }
            }

            if (retry) {
                retryLater();
            } else {
                // onFailure halts the queue and passes the path and the full result to the
                // listener's onError.
                onFailure(item.getLocalPath(), result);
            }
        }

        public final void retryLater() {
            // The item is not put back in the list, since processNext already removed it;
            // re-running processItem retries it in place.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A cancel confirmed during the delay drops the retry without counting it.
                    if (isCancelled()) {
                        return;
                    }
                    // Counted only when the retry actually runs, so retryCount equals the attempts
                    // made after the first.
                    retryCount++;
                    processItem(item);
                }
            }, RETRY_DELAY_MS);
        }
    }

}
