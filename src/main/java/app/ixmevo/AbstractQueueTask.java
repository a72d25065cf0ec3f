/*
 * Runs a list of items one at a time behind three dialogs and reports the outcome to a
 * TaskListener. start shows a count confirmation. Its OK button, once any needed storage
 * permission is granted, opens a horizontal progress dialog, and processNext then removes the head
 * item and hands it to the subclass's processItem. The subclass must call processNext when an item
 * completes, or onFailure when it fails, for the chain to go on. The progress dialog's cancel
 * button pauses the chain behind a confirmation that either cancels the run or resumes it.
 */
package app.ixmevo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialog2;
import app.dialog.RequestPermissionFragment;
import app.recording.core.RecordingKey;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.util.PermissionUtil;
import com.draratro.tvsideview.functions.telvalin.TelvaLinContent;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * queueingトランスフォームをしたTaskの共通処理を実装
 */
public abstract class AbstractQueueTask<T> {

    public static final String TAG = "a";
    /**
     * Set only by the confirmation's OK button and cleared when a run starts; once true,
     * processNext starts no further item.
     */
    public boolean cancelled;
    /**
     * Set by the progress dialog's cancel button and cleared on resume or start, so it works as a
     * pause flag: the running item finishes but processNext starts no next one.
     */
    public boolean finished;
    /**
     * True from the moment processNext hands out an item until the next processNext or onFailure;
     * showProgressDialog reads it so a resume does not start a second item while one is still in
     * flight.
     */
    private boolean itemRunning;
    public final FragmentActivity activity;
    /**
     * Size of the list at construction, used as the progress maximum; progress is totalCount minus
     * items left, e.g. 5 total with 2 left shows 3.
     */
    public int totalCount;
    public ProgressDialog2 progressDialog;
    public AlertDialog selectionDialog;
    public AlertDialog confirmDialog;
    /**
     * Consumed from the front by processNext; the list-taking constructor keeps the caller's list
     * itself, so that list is emptied as the queue runs.
     */
    public List<T> items = new ArrayList<>();
    public final TaskListener callback;

    /**
     * 一件のみ処理する -> {@link #processSingle(T)}参照
     * @param activity {@link FragmentActivity}
     * @param callback {@link TaskListener}
     */
    public AbstractQueueTask(final FragmentActivity activity, final TaskListener callback) {
        // items stays empty and totalCount 0 here, so start reports onAllDone at once, and a
        // processNext call after processSingle goes straight to onAllDone without touching the
        // progress dialog.
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 引数itemsに対して処理を実行する
     * @param activity {@link FragmentActivity}
     * @param items 対象のリスト
     * @param callback {@link ExtendedTaskListener}
     */
    public AbstractQueueTask(final FragmentActivity activity, final List<T> items, ExtendedTaskListener callback) {
        this.activity = activity;
        this.items = items;
        // items must not be null; its size is fixed here as the total for the start message and
        // the progress bar.
        this.totalCount = items.size();
        this.callback = callback;
    }

    /**
     * 引数targetに対する処理を定義、実行する
     * @param target 対象
     */
    public abstract void processItem(T target);

    /**
     * キューの次の項目を処理する。残りがなければ完了を通知する
     */
    public void processNext() {
        items.size();
        itemRunning = false;
        // Each item's completion calls processNext again. While paused or cancelled the chain
        // stops here; resuming goes through showProgressDialog, which calls this again unless an
        // item is still running.
        if (finished || cancelled) {
            return;
        }
        List<T> toBeProcessedItems = items;
        // An empty queue ends the run: the progress dialog, if showing, is closed before the
        // listener hears onAllDone.
        if (toBeProcessedItems == null || toBeProcessedItems.size() == 0) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            callback.onAllDone();
            return;
        }
        // Progress is set before the head is removed, so it counts finished items: with totalCount
        // 3 the first call shows 0 and the third shows 2, and the call after that takes the
        // onAllDone branch.
        int processedCount = totalCount - toBeProcessedItems.size();
        // progressDialog must exist whenever items remain, which holds when the run began through
        // showProgressDialog.
        progressDialog.setProgress(processedCount);
        // The item leaves the list before processItem runs, so a subclass can call processItem
        // again on the same item to retry without the queue losing or repeating entries.
        T item = toBeProcessedItems.remove(0);
        itemRunning = true;
        processItem(item);
    }

    public FragmentActivity getActivityInstance(){
        return activity;
    }
    public TaskListener getTaskCallback(){
        return callback;
    }
    public void dismissProgress() {
        // dismiss can throw IllegalArgumentException when the dialog's window is already gone;
        // catching it lets the cancel and failure paths still reach the listener.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ex) {
            ex.getMessage();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancelAll() {
        // Does not set cancelled; callers that must stop further items set it themselves, as the
        // confirmation's OK button does.
        dismissProgress();
        callback.onCancelled();
    }

    public void onFailure(String path, RecordingKey recordingKey) {
        // The remaining items stay in the list and processNext is not called, so the queue halts
        // after the failed path and result are reported.
        itemRunning = false;
        dismissProgress();
        callback.onError(path, recordingKey);
    }

    public final void showConfirmDialog() {
            // Any earlier confirmation still on screen is closed so only one is shown.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(R.string.queue_task_confirm);
            // Not cancelable, so the back key cannot leave the queue paused with neither choice
            // made.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_ok_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // cancelled is set before cancelAll so that an item still running starts
                    // nothing further when it calls processNext.
                    cancelled = true;
                    cancelAll();
                }
            });
            builder.setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Resuming clears the pause flag and rebuilds the progress dialog.
                    finished = false;
                    showProgressDialog();
                }
            });
            confirmDialog = builder.create();
            confirmDialog.show();

    }

    /**
     * 処理開始時の確認ダイアログ
     */
    public final void showStartDialog() {
        // With nothing to do the listener gets onAllDone directly and no dialog is shown.
        if (items == null || items.size() == 0) {
            callback.onAllDone();
            return;
        }

        if (selectionDialog != null && selectionDialog.isShowing()) {
            selectionDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The message is formatted with totalCount, the number of items at construction.
        builder.setMessage(activity.getResources().getString(R.string.queue_task_count, Integer.valueOf(this.totalCount)));
        builder.setPositiveButton(R.string.dialog_ok_label, new DialogInterface.OnClickListener() {
            private final RequestPermissionFragment.PermissionListener permissionListener = new RequestPermissionFragment.PermissionListener() {
                @Override
                public void onAllowed() {
                    // 承認されたらTaskListenerを実行
                    if (callback instanceof ExtendedTaskListener) {
                        ((ExtendedTaskListener) callback).onDoneWithRefresh();
                    }
                    // Same start sequence as the OK button's normal path, reached once storage
                    // permission is granted.
                    finished = false;
                    cancelled = false;
                    // 開始
                    showProgressDialog();
                }

                // Partial grant and cancel do nothing, so the run never starts and the listener is
                // not told.
                @Override
                public void onSomeAllowed(List<String> permissions) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onDisallowed() {
                    // The toast appears only when a label for the permission can be resolved;
                    // either way the run does not start.
                    String permission = PermissionUtil.getPermissionLabel(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != null) {
                        ToastUtil.showToast(activity, activity.getString(R.string.permission_required, permission), Toast.LENGTH_LONG);
                    }
                }
            };

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only move-type TelvaLinContent items with isProtected false and source index 0
                // need write storage; the first such item found without the permission sends the
                // request and ends this click, and permissionListener carries on from there.
                for(T item : items){
                    if (item instanceof TelvaLinContent) {
                        // ここでstorageのパーミッション確認
                        TelvaLinContent content = (TelvaLinContent)item;
                        if (content.getContentType() == RecContentInfo.ContentType.move &&
                                !content.isProtected() && content.getSourceIndex() == 0) {
                            if (!PermissionUtil.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                RequestPermissionFragment.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        permissionListener);
                                return;
                            }
                        }
                    }
                }
                // 承認されたらTaskListenerを実行
                if (callback instanceof ExtendedTaskListener) {
                    ((ExtendedTaskListener) callback).onDoneWithRefresh();
                }
                // Both flags are cleared so a task paused or cancelled earlier runs again.
                finished = false;
                cancelled = false;
                // 開始
                showProgressDialog();
            }
        });

        builder.setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Declining the start dialog reports onCancelled without touching any item.
                callback.onCancelled();
            }
        });
        selectionDialog = builder.create();
        selectionDialog.show();

    }

    /**
     * トランスフォーム処理
     * @param target 対象
     */
    public void processSingle(T target) {
        // Runs the item directly: nothing is removed from items, no dialog is shown and
        // itemRunning stays false.
        processItem(target);
    }

    /**
     * トランスフォーム開始
     */
    public void start() {
        showStartDialog();
    }

    /**
     * 進捗ダイアログを表示して処理を開始する
     */
    public final void showProgressDialog() {
        // Returns without onAllDone on an empty list; showStartDialog has already reported that
        // case before it gets here.
        if (items == null || items.size() == 0) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A fresh dialog is built each time, since resuming after the confirmation comes back
        // through here.
        progressDialog = new ProgressDialog2(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.queue_task_progress));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is totalCount, while processNext sets progress to the count already
        // finished.
        progressDialog.setMax(this.totalCount);

        progressDialog.setButton(
            ProgressDialog.BUTTON_NEGATIVE,
            activity.getResources().getString(R.string.dialog_cancel_label),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Setting finished pauses the chain; the confirmation then decides between
                    // cancelling and resuming.
                    finished = true;
                    showConfirmDialog();
                }
            });

        progressDialog.setCancelable(false);
        progressDialog.show();

        // When resuming while an item still waits for its result, that item's own processNext call
        // continues the chain, so starting another here would run two items at once.
        if (!itemRunning) {
            processNext();
        }
    }
}
