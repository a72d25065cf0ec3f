/*
 * Runs one worker thread that handles scan, temp-file cleanup and move requests for protected
 * media, and keeps a video content database in step with the .pafs files on internal and external
 * storage. Callers queue scan and cleanup tasks in memory through invoke(), store move tasks in
 * the service's task database through addMoveTask(), and withdraw them through cancel() and
 * cancelCurrentMoveTask(). Each of these changes its queue under lock and wakes the worker with
 * notifyAll. run() takes in-memory tasks first and falls back to the first status-1000 move task
 * only when that queue is empty, then runs the task outside the lock. A scan first drops database
 * rows whose files are gone, then walks the registered directories recursively, inserting or
 * diffing one row per file, and reports the results as broadcast intents. Directories are
 * registered with addDir() before start(), and fin() is for after stop().
 */
package jp.co.prirolix.media.pms.s0005;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.prirolix.media.pms.MediaInfo;
import jp.co.prirolix.media.pms.PmsTask;
import jp.co.prirolix.media.pms.ProtectedMediaInfoMetadata;
import jp.co.prirolix.media.pms.api.MediaIndicator;
import jp.co.prirolix.media.pms.api.ProtectedMediaStore;
import jp.co.prirolix.util.Log;

/**
 * スキャン/移動タスクバックグランド処理
 *
 */
class ProtectedMediaScannerService$ProtecedMediaScanner implements Runnable {

    /** スレッドロック */
    private Object lock;

    /** 処理タスクキュー */
    private LinkedList<ProtectedMediaScannerTask> taskQue;

    /** 内部ストレージ配下のスキャン対象ディレクトリ */
    private List<String> mTargetInternalDirList;

    /** 外部ストレージ配下のスキャン対象ディレクトリ */
    private List<String> mTargetExternalDirList;

    /** 実行中タスク */
    private ProtectedMediaScannerTask currentTask;

    /** 中断要求フラグ（サービス終了時に真） */
    private volatile boolean interrupted;

    /** 中断要求フラグ（現在のタスクの中断要求時に真） */
    private volatile boolean currentInterrupted;

    /** Context */
    private Context mContext;

    /** ワーカースレッド */
    private Thread workerTh;

    /** メタデータリーダー本体 */
    ProtectedMediaInfoMetadata mInfoReader;

    /** ファイルフィルター */
    FileFilter mFilter;
    
    /**
     * Enclosing service. This class reaches every shared resource through it: the content database
     * mDB, the task database mTaskDB, the mount point used by isExternal(), the factory mPmsFac
     * used to delete temp files, and sendBroadcast for every notification.
     */
    final ProtectedMediaScannerService service;

    /**
     * コンストラクタ。
     * スキャン用ディレクトリのリスト、対象AFSファイルフィルター、メタデータリーダーを生成する。
     * ただしスレッドの生成・起動はしない。
     * @param context Context
     */
    public ProtectedMediaScannerService$ProtecedMediaScanner(final ProtectedMediaScannerService service, Context context) {
        // Only builds state here; start() creates the worker thread, so addDir() can still fill
        // the directory lists after construction. taskQue, currentTask and the task database
        // queries are guarded by lock; this object's own monitor only serializes start() and
        // stop().
        this.service = service;
        taskQue = new LinkedList<ProtectedMediaScannerTask>();
        mTargetInternalDirList = new ArrayList<String>();
        mTargetExternalDirList = new ArrayList<String>();
        currentTask = null;
        // interrupted is set only by stop() and ends the worker loop. currentInterrupted is also
        // set by cancel(), and run() clears it before each new task, so it stops only the task
        // that is running when it is raised.
        interrupted = false;
        currentInterrupted = false;
        workerTh = null;
        mInfoReader = null;
        lock = new Object();

        // The filter keeps directories so checkDir can descend, finished .pafs files to be
        // scanned, and .pafs.tmp files to be deleted by cleanup tasks. checkDir never sees any
        // other file.
        mFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory() || pathname.getName().endsWith(".pafs") || pathname.getName().endsWith(".pafs.tmp")) {
                    return true;
                }

                return false;
            }
        };

        mContext = context;

        // One metadata reader serves all scans. checkFile() uses it to read file headers and to
        // build a placeholder record when reading fails; it is only called from the worker thread.
        mInfoReader = new ProtectedMediaInfoMetadata(context);
    }

    /**
     * 保持している参照を解放し、GC解放を促進する。
     * サービス稼動中に呼び出すとメモリ上保持している未実行タスクが破棄されるのに注意。
     */
    public void fin() {
        // Call only after stop() has joined the worker. Because lock itself becomes null, any
        // later call that synchronizes on it (invoke, cancel, addMoveTask) throws
        // NullPointerException. Queued in-memory tasks are lost, while move tasks stored in the
        // task database are left untouched.
        mFilter = null;
        taskQue = null;
        mTargetInternalDirList = null;
        mTargetExternalDirList = null;
        currentTask = null;
        workerTh = null;
        mInfoReader = null;
        lock = null;
    }

    /**
     * バックグランドスレッド起動
     */
    public synchronized void start() {
        // Synchronized on this object only to serialize start and stop against each other; the
        // worker itself communicates through lock.
        Log.v("ProtecedMediaScannerService", "START scanner start.");
        // A second start() without a stop() in between is rejected, so at most one worker thread
        // exists at a time.
        if (workerTh != null) {
            throw new java.lang.IllegalStateException();
        }

        // Both flags are reset before Thread.start(), which guarantees the new thread sees them as
        // false. Without this, a previous stop() would make the fresh worker exit on its first
        // pass.
        interrupted = false;
        currentInterrupted = false;
        workerTh = new Thread(this);
        workerTh.start();
        Log.v("ProtecedMediaScannerService", "END scanner start.");
    }

    /**
     * バックグランドスレッド停止
     */
    public synchronized void stop() {
        Log.v("ProtecedMediaScannerService", "START scanner stop.");
        if (workerTh == null) {
            throw new java.lang.IllegalStateException();
        }

        // Both flags are set under lock, and notifyAll wakes a worker blocked in lock.wait() so it
        // re-checks interrupted at the top of run() and leaves. A worker busy in execTask holds no
        // lock; currentInterrupted makes its scan loops stop at their next check.
        synchronized (lock) {
            interrupted = true;
            currentInterrupted = true;
            lock.notifyAll();
        }
        try {
            // Waits for run() to return. When the last task was a move, run() first records its
            // result and broadcasts completion, then breaks out.
            workerTh.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Clearing the reference lets start() be called again and makes addDir() usable again.
        workerTh = null;
        Log.v("ProtecedMediaScannerService", "END scanner stop.");
    }

    /**
     * スキャン対象の追加。
     * @param path スキャン対象のディレクトリパス
     */
    public void addDir(String path) {
        // Directories can be added only while no worker exists, before start() or after stop(),
        // because the scan and cleanup tasks read the lists without locking.
        if (workerTh != null) {
            throw new java.lang.IllegalStateException();
        }

        // Each path goes to exactly one list, and scan and cleanup tasks pick the list that
        // matches their mExternal flag. Duplicates are not filtered, so adding a path twice makes
        // it be walked twice.
        if (isExternal(path)) {
            mTargetExternalDirList.add(path);
        } else {
            mTargetInternalDirList.add(path);
        }
    }

    /**
     * 指定のパスが外部ストレージ配下かどうかを示す。
     * @param path パス
     * @return 外部ストレージ配下かどうか。外部ストレージ配下の場合は真。
     */
    public boolean isExternal(String path) {
        // Matches the mount point itself or anything below it. The '/' suffix prevents prefix
        // collisions: with mount point /a/b, both /a/b and /a/b/c are external, but /a/bc is
        // internal. A path with a trailing slash such as /a/b/ also matches, through the
        // startsWith test.
        if(service.mMountPoint.equals(path) || path.startsWith(service.mMountPoint + '/')) {
            return true;
        }

        return false;
    }

    /**
     * 移動タスクの追加。
     * 追加できるのは移動待ちタスクが存在しない場合のみである。
     * @param inIndicator 入力
     * @param outIndicator 出力
     */
    public void addMoveTask(MediaIndicator inIndicator, MediaIndicator outIndicator) {
        // Runs under lock so this check-then-insert cannot interleave with run() picking up or
        // finishing a move task, or with cancelCurrentMoveTask().
        synchronized (lock) {
            Log.v("ProtecedMediaScannerService", "START addMoveTask.");

            // Any exception thrown below skips setTransactionSuccessful. The endTransaction in
            // finally then discards the partial work, and the exception reaches the caller.
            service.mTaskDB.beginTransaction();
            try {
                // A new move task is refused while any task has status 1000, 2000 or 2010. run()
                // changes a picked task from 1000 to 2000, and cancelCurrentMoveTask() changes
                // 2000 to 2010, so this check keeps at most one move task in any of those states.
                // Every getPmsTask call in this class passes 0 as its first argument.
                List<PmsTask> taskList = service.mTaskDB.getPmsTask(0, 1000);
                if (taskList.size() > 0) {
                    throw new java.lang.IllegalStateException();
                }

                taskList = service.mTaskDB.getPmsTask(0, 2000);
                if (taskList.size() > 0) {
                    throw new java.lang.IllegalStateException();
                }

                taskList = service.mTaskDB.getPmsTask(0, 2010);
                if (taskList.size() > 0) {
                    throw new java.lang.IllegalStateException();
                }

                // 移動元がAFSの場合、正式なDIR/ファイル名等を調べる。
                if (inIndicator.getFileType() == 100) {
                    // For this file type, the filepath column holds the file's location. The row
                    // is found by matching _data against the indicator's AFS path, and only the
                    // first match is used.
                    String path = null;

                    // This content database transaction is keyed by the indicator's URI. It is
                    // ended without being marked successful, because it is only used for this
                    // read.
                    service.mDB.beginTransaction(inIndicator.getPmsUri());
                    try {
                        String[] uri = {inIndicator.getAfsPath()};
                        String[] proj = {"filepath"};
                        Cursor c = service.mDB.query(inIndicator.getPmsUri(), proj, "_data = ?", uri, null);
                        if (c != null) {
                            if (c.moveToFirst()) {
                                path = c.getString(c.getColumnIndex("filepath"));
                            }

                            c.close();
                        }
                    } finally {
                        service.mDB.endTransaction(inIndicator.getPmsUri());
                    }

                    // No matching row means the source cannot be resolved. The
                    // IllegalArgumentException propagates, and the outer finally rolls back the
                    // task transaction.
                    if (path == null) {
                        Log.v("ProtecedMediaScannerService", "END addMoveTask. src AFS filepath not found in pms.");
                        throw new java.lang.IllegalArgumentException();
                    }

                    // Splits the stored path into parent and name, overwriting what the caller put
                    // in the indicator. For example, /x/y/z.pafs gives directory /x/y and file
                    // name z.pafs.
                    File f = new File(path);
                    inIndicator.setDirPath(f.getParent());
                    inIndicator.setFileName(f.getName());
                }

                // The task goes into the task database, not into taskQue. run() picks database
                // tasks only when taskQue is empty, so scans and cleanups that are already queued
                // run first.
                PmsTask task = new PmsTask(0);
                task.setInMediaIndicator(inIndicator);
                task.setOutMediaIndicator(outIndicator);

                service.mTaskDB.addPmsTask(task);
                service.mTaskDB.setTransactionSuccessful();

                // The notify comes before the commit, but the worker cannot act on it until this
                // thread releases lock. That happens only after endTransaction below.
                lock.notifyAll(); // ワーカースレッドに通知
            } finally {
                service.mTaskDB.endTransaction();
            }

            Log.v("ProtecedMediaScannerService", "END addMoveTask.");
        }
    }

    /**
     * 移動タスク処理中の移動タスクキャンセル。
     */
    public void cancelCurrentMoveTask() {
        // Holds lock so run() cannot replace currentTask between the status update and the
        // interrupt of its processor.
        synchronized (lock) {
            Log.v("ProtecedMediaScannerService", "START cancelCurrentMoveTask.");

            service.mTaskDB.beginTransaction();
            try {
                // Status-1000 tasks have not been started. Each one is set to 3010 and announced
                // with its own move_canceled broadcast, and no processor needs interrupting. These
                // broadcasts go out before endTransaction commits the change.
                List<PmsTask> tl = service.mTaskDB.getPmsTask(0, 1000);
                if (tl.size() > 0) {
                    for (PmsTask t : tl) {
                        service.mTaskDB.updateStatus(t.getTaskId(), 3010);

                        Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.MOVE_NOTIFY");
                        intent.putExtra("eventType", "move_canceled");
                        service.sendBroadcast(intent);
                    }

                    service.mTaskDB.setTransactionSuccessful();
                    Log.v("ProtecedMediaScannerService", "END cancelCurrentMoveTask. PENDING task cancelled.");
                    return;
                }

                // Status 2000 is set by run() when it starts a move. Here that status becomes 2010
                // and the running processor is interrupted. Once the processor returns, run()
                // overwrites the status with the processor's result and broadcasts move_completed,
                // not move_canceled.
                tl = service.mTaskDB.getPmsTask(0, 2000);
                if (tl.size() > 0) {
                    for (PmsTask t : tl) {
                        service.mTaskDB.updateStatus(t.getTaskId(), 2010);
                    }

                    currentTask.mProcessor.interrupt();

                    service.mTaskDB.setTransactionSuccessful();
                    Log.v("ProtecedMediaScannerService", "END cancelCurrentMoveTask. RUNNING task cancelled.");
                    return;
                }
            } finally {
                service.mTaskDB.endTransaction();
            }

            // Reached when no task has status 1000 or 2000. The transaction has already ended
            // without a commit, but nothing had been changed.
            throw new java.lang.IllegalStateException();
        }
    }

    /**
     * スキャン/削除暗号ファイル清掃タスクの追加。
     * 内部ストレージと外部ストレージ双方、あるいは片方のタスクを同時に生成可能である。
     * @param scan true:スキャンタスク生成
     * @param clrTmp true:削除暗号ファイル削除タスク生成
     */
    public void invoke(boolean internal, boolean external, boolean scan, boolean clrTmp) {
        // Deduplication is per storage and looks only at tasks still waiting in taskQue. The
        // running currentTask is not consulted, so the same scan can be queued again while it is
        // in progress.
        synchronized (lock) {
            Log.v("ProtecedMediaScannerService", "START scanner invoke. current scheduled task:" + taskQue.size());

            // For scans, the clrTmp flag is folded into the scan task instead of creating a
            // separate cleanup task. A cleanup task is created only when scan is false and clrTmp
            // is true. When both are false nothing is queued, but the worker is still notified.
            if (internal) {
                boolean dup = false;
                for (ProtectedMediaScannerTask t : taskQue) {
                    if (t.mExternal) {
                        continue;
                    }

                    // Any queued internal scan with the same clrTmp flag counts as a duplicate,
                    // whether or not it has a target. For example, if the queue holds an internal
                    // scan with clrTmp false, invoke(true, false, true, true) finds no match
                    // because the flags differ, and adds a second internal scan with clrTmp true.
                    if (scan) {
                        if ((t.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_SCAN) && (t.mClrTmp == clrTmp)) {
                            Log.v("ProtecedMediaScannerService", "scanner invoke. same internal scan task already scheduled.");
                            dup = true;
                            break;
                        }
                    } else if (clrTmp) {
                        if (t.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_CLR_TEMP) {
                            Log.v("ProtecedMediaScannerService", "scanner invoke. same internal clr temp task already scheduled.");
                            dup = true;
                            break;
                        }
                    }
                }

                if (!dup) {
                    if (scan) {
                        taskQue.add(new ProtectedMediaScannerTask(ProtectedMediaScannerService$TaskType.TASK_TYPE_SCAN, false, clrTmp));
                        Log.v("ProtecedMediaScannerService", "scanner invoke. add internal scan task. clr temp:" + clrTmp);
                    } else if (clrTmp) {
                        taskQue.add(new ProtectedMediaScannerTask(ProtectedMediaScannerService$TaskType.TASK_TYPE_CLR_TEMP, false, clrTmp));
                        Log.v("ProtecedMediaScannerService", "scanner invoke. add internal clr temp task");
                    }
                }
            }

            // Applies the same rules as the internal block to tasks whose mExternal is true, so
            // one call can queue one task for each storage.
            if (external) {
                boolean dup = false;
                for (ProtectedMediaScannerTask t : taskQue) {
                    if (!t.mExternal) {
                        continue;
                    }

                    if (scan) {
                        if ((t.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_SCAN) && (t.mClrTmp == clrTmp)) {
                            Log.v("ProtecedMediaScannerService", "scanner invoke. same external scan task already scheduled.");
                            dup = true;
                            break;
                        }
                    } else if (clrTmp) {
                        if (t.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_CLR_TEMP) {
                            Log.v("ProtecedMediaScannerService", "scanner invoke. same external clr temp task already scheduled.");
                            dup = true;
                            break;
                        }
                    }
                }

                if (!dup) {
                    if (scan) {
                        taskQue.add(new ProtectedMediaScannerTask(ProtectedMediaScannerService$TaskType.TASK_TYPE_SCAN, true, clrTmp));
                        Log.v("ProtecedMediaScannerService", "scanner invoke. add external scan task. clr temp:" + clrTmp);
                    } else if (clrTmp) {
                        taskQue.add(new ProtectedMediaScannerTask(ProtectedMediaScannerService$TaskType.TASK_TYPE_CLR_TEMP, true, clrTmp));
                        Log.v("ProtecedMediaScannerService", "scanner invoke. add external clr temp task");
                    }
                }
            }

            // Wakes the worker if it is waiting in run(). A busy worker polls the new tasks when
            // its current one ends.
            lock.notifyAll();

            Log.v("ProtecedMediaScannerService", "END scanner invoke. result scheduled task:" + taskQue.size());
        }
    }

    /**
     * スキャン/削除暗号ファイル清掃タスクの追加。
     * 特定のファイルやディレクトリ指定可能である。
     * @param target スキャン/清掃対象
     * @param scan true:スキャンタスク生成
     * @param clrTmp true:削除暗号ファイル削除タスク生成
     */
    public void invoke(String target, boolean scan, boolean clrTmp) {
        synchronized (lock) {
            Log.v("ProtecedMediaScannerService", "START scanner invoke. current scheduled task:" + taskQue.size() + " target:" + target);

            // Queued tasks without a target are skipped, so a waiting whole-storage scan does not
            // suppress a targeted one. Targets must match as exact strings regardless of storage,
            // so /a/b and /a/b/ count as different targets.
            boolean dup = false;
            for (ProtectedMediaScannerTask t : taskQue) {
                if ((t.mTarget == null) || !t.mTarget.equals(target)) {
                    continue;
                }

                if (scan) {
                    if ((t.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_SCAN) && (t.mClrTmp == clrTmp)) {
                        Log.v("ProtecedMediaScannerService", "scanner invoke. same internal scan task already scheduled.");
                        dup = true;
                        break;
                    }
                } else if (clrTmp) {
                    if (t.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_CLR_TEMP) {
                        Log.v("ProtecedMediaScannerService", "scanner invoke. same internal clr temp task already scheduled.");
                        dup = true;
                        break;
                    }
                }
            }

            if (!dup) {
                if (scan) {
                    // The storage flag is derived from the path. checkExist() and checkFile()
                    // later use the internal or external content URI that matches where the target
                    // lives.
                    taskQue.add(new ProtectedMediaScannerTask(ProtectedMediaScannerService$TaskType.TASK_TYPE_SCAN, target, isExternal(target), clrTmp));
                    Log.v("ProtecedMediaScannerService", "scanner invoke. add scan task. clr temp:" + clrTmp);
                } else if (clrTmp) {
                    taskQue.add(new ProtectedMediaScannerTask(ProtectedMediaScannerService$TaskType.TASK_TYPE_CLR_TEMP, target, isExternal(target), clrTmp));
                    Log.v("ProtecedMediaScannerService", "scanner invoke. add clr temp task");
                }
            }

            lock.notifyAll();

            Log.v("ProtecedMediaScannerService", "END scanner invoke. result scheduled task:" + taskQue.size());
        }
    }

    /**
     * スキャン/削除暗号ファイル清掃タスクのキャンセル。
     * 内部ストレージ、外部ストレージおよびスキャン、清掃タスクをそれぞれ指定可能。
     * @param internal true:内部ストレージ指定
     * @param external true:外部ストレージ指定
     * @param scan true:スキャンタスク指定
     * @param clrTmp true:削除暗号ファイル削除タスク指定
     */
    public void cancel(boolean internal, boolean external, boolean scan, boolean clrTmp) {
        Log.v("ProtecedMediaScannerService", "START Scanner:cancel task. internal:" + internal + ", external:" + external);
        boolean internalScanCanceled = false;
        boolean internalClrTempCanceled = false;
        boolean externalScanCanceled = false;
        boolean externalClrTempCanceled = false;
        // tl collects the tasks to remove. The four string lists collect the targets of removed
        // targeted tasks, and the four booleans record the removal of any whole-storage task. This
        // lets all notifications be sent after the lock is released.
        LinkedList<ProtectedMediaScannerTask> tl = new LinkedList<ProtectedMediaScannerTask>();
        LinkedList<String> internalScanList = new LinkedList<String>();
        LinkedList<String> internalClrTempList = new LinkedList<String>();
        LinkedList<String> externalScanList = new LinkedList<String>();
        LinkedList<String> externalClrTempList = new LinkedList<String>();

        synchronized (lock) {
            Log.v("ProtecedMediaScannerService", "current scheduled task:" + taskQue.size());

            // Only queued tasks of the requested kinds are removed: scan selects scan tasks and
            // clrTmp selects cleanup tasks. Move tasks are never matched by this method.
            if (internal) {
                for (ProtectedMediaScannerTask t : taskQue) {
                    if (t.mExternal) {
                        continue;
                    }

                    if (t.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_SCAN) {
                        if (scan) {
                            if (t.mTarget != null) {
                                internalScanList.add(t.mTarget);
                            } else {
                                internalScanCanceled = true;
                            }

                            tl.add(t);
                        }
                    } else if (t.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_CLR_TEMP) {
                        if (clrTmp) {
                            if (t.mTarget != null) {
                                internalClrTempList.add(t.mTarget);
                            } else {
                                internalClrTempCanceled = true;
                            }

                            tl.add(t);
                        }
                    }
                }

                if (tl.size() > 0) {
                    taskQue.removeAll(tl);
                    Log.v("ProtecedMediaScannerService", "cancel scheduled task for internal.");
                }

                // The running task is not removed but signalled through currentInterrupted. Its
                // loops stop at their next check, and it still sends its own scan_comp or
                // clr_temp_comp event, not a canceled event.
                if ((currentTask != null) && !currentTask.mExternal) {
                    if ((scan && (currentTask.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_SCAN)) || (clrTmp && (currentTask.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_CLR_TEMP))) {
                        currentInterrupted = true;
                    }
                    Log.v("ProtecedMediaScannerService", "cancel current task for internal.");
                }
            }

            if (external) {
                // Cleared so the external removal list starts empty; the internal entries were
                // already removed from taskQue above.
                tl.clear();
                for (ProtectedMediaScannerTask t : taskQue) {
                    if (!t.mExternal) {
                        continue;
                    }

                    if (t.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_SCAN) {
                        if (scan) {
                            if (t.mTarget != null) {
                                externalScanList.add(t.mTarget);
                            } else {
                                externalScanCanceled = true;
                            }

                            tl.add(t);
                        }
                    } else if (t.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_CLR_TEMP) {
                        if (clrTmp) {
                            if (t.mTarget != null) {
                                externalClrTempList.add(t.mTarget);
                            } else {
                                externalClrTempCanceled = true;
                            }

                            tl.add(t);
                        }
                    }
                }

                if (tl.size() > 0) {
                    taskQue.removeAll(tl);
                    Log.v("ProtecedMediaScannerService", "cancel scheduled task for external.");
                }

                if ((currentTask != null) && currentTask.mExternal) {
                    if ((scan && (currentTask.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_SCAN)) || (clrTmp && (currentTask.mType == ProtectedMediaScannerService$TaskType.TASK_TYPE_CLR_TEMP))) {
                        currentInterrupted = true;
                    }
                    Log.v("ProtecedMediaScannerService", "cancel current task for external.");
                }
            }

            // Notifies threads waiting on lock once the queue has been updated. The running task
            // learns of a cancel only through currentInterrupted.
            lock.notifyAll();

            Log.v("ProtecedMediaScannerService", "result scheduled task:" + taskQue.size());
        }

        // Broadcasts are sent outside lock, so sending them does not hold up the worker or other
        // callers. A whole-storage cancel yields one event per storage and kind, without
        // target_path. removable is 0 for internal and 1 for external, matching the events sent by
        // the scan and cleanup tasks.
        if (internalScanCanceled) {
            Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
            intent.putExtra("eventType", "scan_canceled");
            intent.putExtra("removable", 0);
            service.sendBroadcast(intent);
        }

        if (externalScanCanceled) {
            Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
            intent.putExtra("eventType", "scan_canceled");
            intent.putExtra("removable", 1);
            service.sendBroadcast(intent);
        }

        if (internalClrTempCanceled) {
            Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP_NOTIFY");
            intent.putExtra("eventType", "clr_temp_canceled");
            intent.putExtra("removable", 0);
            service.sendBroadcast(intent);
        }

        if (externalClrTempCanceled) {
            Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP_NOTIFY");
            intent.putExtra("eventType", "clr_temp_canceled");
            intent.putExtra("removable", 1);
            service.sendBroadcast(intent);
        }

        // Each targeted cancel gets its own event carrying target_path. A target that was queued
        // twice under different clrTmp flags is therefore reported twice.
        if (internalScanList.size() > 0) {
            for (String scanned : internalScanList) {
                Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
                intent.putExtra("eventType", "scan_canceled");
                intent.putExtra("removable", 0);
                intent.putExtra("target_path", scanned);
                service.sendBroadcast(intent);
            }
        }

        if (internalClrTempList.size() > 0) {
            for (String scanned : internalClrTempList) {
                Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP_NOTIFY");
                intent.putExtra("eventType", "clr_temp_canceled");
                intent.putExtra("removable", 0);
                intent.putExtra("target_path", scanned);
                service.sendBroadcast(intent);
            }
        }

        if (externalScanList.size() > 0) {
            for (String scanned : externalScanList) {
                Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
                intent.putExtra("eventType", "scan_canceled");
                intent.putExtra("removable", 1);
                intent.putExtra("target_path", scanned);
                service.sendBroadcast(intent);
            }
        }

        if (externalClrTempList.size() > 0) {
            for (String scanned : externalClrTempList) {
                Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP_NOTIFY");
                intent.putExtra("eventType", "clr_temp_canceled");
                intent.putExtra("removable", 1);
                intent.putExtra("target_path", scanned);
                service.sendBroadcast(intent);
            }
        }

        Log.v("ProtecedMediaScannerService", "END Scanner:cancel task.");
    }

    /**
     * メイン処理
     */
    @Override
    public void run() {
        // Each pass finishes the bookkeeping for the task just executed, stops if requested, picks
        // the next task, and then either waits or executes that task outside the lock.
        while(true) {
            synchronized (lock) {
                // currentTask still refers to the task execTask just ran, and only move tasks need
                // completion work here. The processor's result becomes the task's status in the
                // task database, completion is broadcast with that status, and the processor is
                // released. Scan and cleanup tasks send their own completion events.
                if (currentTask != null) {
                    switch (currentTask.mType) {
                    case TASK_TYPE_MOVE:
                        service.mTaskDB.beginTransaction();
                        try {
                            service.mTaskDB.updateStatus(currentTask.mProcessor.getTask().getTaskId(), currentTask.mProcessor.getResult());
                            service.mTaskDB.setTransactionSuccessful();
                        } finally {
                            service.mTaskDB.endTransaction();
                        }

                        Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.MOVE_NOTIFY");
                        intent.putExtra("eventType", "move_completed");
                        intent.putExtra("status", currentTask.mProcessor.getResult());
                        service.sendBroadcast(intent);
                        Log.v("ProtecedMediaScannerService", "Scanner: send move complete intent.");

                        currentTask.mProcessor.fin();
                        currentTask.mProcessor = null;
                        break;

                    default:
                        break;
                    }
                }

                // 中断指示チェック
                if (interrupted) {
                    break;
                }

                Log.v("ProtecedMediaScannerService", "Scanner:obtain next task.");
                // Cleared before each new task, so a cancel aimed at the previous task does not
                // stop the next one.
                currentInterrupted = false;
                // In-memory scan and cleanup tasks take priority over database move tasks; poll
                // returns null when the queue is empty.
                currentTask = taskQue.poll();

                if (currentTask == null) {
                    service.mTaskDB.beginTransaction();
                    try {
                        // Only the first status-1000 task is taken. Its processor is initialised
                        // and its status set to 2000 in the same transaction, and that status is
                        // how addMoveTask() and cancelCurrentMoveTask() recognise a running move.
                        // The task's storage flag comes from processor.isIncludeExternalTarget().
                        List<PmsTask> taskList = service.mTaskDB.getPmsTask(0, 1000);
                        if (taskList.size() > 0) {
                            Log.v("ProtecedMediaScannerService", "Scanner:obtain move task.");

                            PmsTask pmsTask = taskList.get(0);
                            MoveTaskProcessor processor = new MoveTaskProcessor(this, pmsTask, mContext);
                            processor.init();
                            currentTask = new ProtectedMediaScannerTask(ProtectedMediaScannerService$TaskType.TASK_TYPE_MOVE, processor.isIncludeExternalTarget(), processor);

                            service.mTaskDB.updateStatus(pmsTask.getTaskId(), 2000);
                            service.mTaskDB.setTransactionSuccessful();

                            Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.MOVE_NOTIFY");
                            intent.putExtra("eventType", "move_started");
                            service.sendBroadcast(intent);
                            Log.v("ProtecedMediaScannerService", "Scanner: send move start intent.");
                        }
                    } finally {
                        service.mTaskDB.endTransaction();
                    }
                }

                // With nothing to do, wait releases lock until invoke(), addMoveTask(), cancel()
                // or stop() notifies. After waking, continue returns to the top, where interrupted
                // is checked before any new task is taken; a spurious wake-up just polls again.
                if (currentTask == null) {
                    try {
                        Log.v("ProtecedMediaScannerService", "Scanner:no task. wait event.");
                        lock.wait();
                        Log.v("ProtecedMediaScannerService", "Scanner:awaken.");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    continue;
                }
            }

            // Runs without holding lock, so callers can queue and cancel tasks while the task
            // executes. currentTask was assigned by this same thread just above.
            execTask();
        }

        // Reached only through the break taken when interrupted is set.
        currentTask = null;
    }

    /**
     * 保持しているタスクに応じた後続処理実行。
     */
    private void execTask() {
        // Dispatches on the task type. Move tasks delegate to their processor, and run() reads
        // processor.getResult() on its next pass, as soon as this method returns.
        switch (currentTask.mType) {
        case TASK_TYPE_MOVE:
            currentTask.mProcessor.start();
            break;

        case TASK_TYPE_SCAN:
            execScanTask();
            break;

        case TASK_TYPE_CLR_TEMP:
            execClrTempTask();
            break;

        default:
            break;
        }
    }

    /**
     * スキャンタスク処理
     */
    private void execScanTask() {
        // Events go out in this order: scan_start, then any content_deleted events from
        // checkExist(), then content events from checkFile(), and finally scan_comp. The finally
        // block sends scan_comp even after an exception or a cancel.
        Log.v("ProtecedMediaScannerService", "START scanner:execScanTask. ex:" + currentTask.mExternal);

        // スキャン開始通知
        Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
        intent.putExtra("eventType", "scan_start");
        intent.putExtra("removable", currentTask.mExternal ? 1 : 0);
        if (currentTask.mTarget != null) {
            intent.putExtra("target_path", currentTask.mTarget);
        }
        service.sendBroadcast(intent);

        try {
            // Stale rows are removed for the task's whole storage before any directory is walked,
            // even when the task has a single target.
            checkExist();

            if (currentTask.mTarget != null) {
                Log.v("ProtecedMediaScannerService", "START scanner:execTask scan task. target:" + currentTask.mTarget);
                searchTarget(currentTask.mTarget, true, currentTask.mClrTmp);
            } else {
                // Without a target, every registered directory of the task's storage is walked in
                // registration order. currentInterrupted is checked before each directory, and
                // again inside searchTarget and checkDir.
                List<String> ds = currentTask.mExternal ? mTargetExternalDirList : mTargetInternalDirList;
                int size = ds.size();
                for (int i = 0; (i < size) && !currentInterrupted; ++i) {
                    searchTarget(ds.get(i), true, currentTask.mClrTmp);
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan early but is not rethrown, so the worker loop goes on to
            // the next task.
            e.printStackTrace();
            Log.v("ProtecedMediaScannerService", "scanner:failed to execTask.");
        } finally {
            // スキャン完了通知
            intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
            intent.putExtra("eventType", "scan_comp");
            intent.putExtra("removable", currentTask.mExternal ? 1 : 0);
            if (currentTask.mTarget != null) {
                intent.putExtra("target_path", currentTask.mTarget);
            }
            service.sendBroadcast(intent);
        }

        Log.v("ProtecedMediaScannerService", "END scanner:execTask.");
    }

    /**
     * 暗号化ファイル清掃タスク処理
     */
    private void execClrTempTask() {
        Log.v("ProtecedMediaScannerService", "START scanner:execClrTempTask. ex:" + currentTask.mExternal);

        // 削除暗号ファイル削除開始通知
        Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP_NOTIFY");
        intent.putExtra("eventType", "clr_temp_start");
        intent.putExtra("removable", currentTask.mExternal ? 1 : 0);
        if (currentTask.mTarget != null) {
            intent.putExtra("target_path", currentTask.mTarget);
        }
        service.sendBroadcast(intent);

        // Unlike a scan, no existence check runs first. Because scan is false, a target that is
        // itself a .pafs file is ignored by searchTarget.
        try {
            if (currentTask.mTarget != null) {
                Log.v("ProtecedMediaScannerService", "START scanner:execTask clr tmp task. target:" + currentTask.mTarget);
                searchTarget(currentTask.mTarget, false, true);
            } else {
                // Cleanup passes scan=false and clrTmp=true, so checkDir only deletes .pafs.tmp
                // files and never touches the content database.
                List<String> ds = currentTask.mExternal ? mTargetExternalDirList : mTargetInternalDirList;
                int size = ds.size();
                for (int i = 0; (i < size) && !currentInterrupted; ++i) {
                    searchTarget(ds.get(i), false, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("ProtecedMediaScannerService", "scanner:failed to execTask.");
        } finally {
            // 削除暗号ファイル削除完了通知
            intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.CLR_TEMP_NOTIFY");
            intent.putExtra("eventType", "clr_temp_comp");
            intent.putExtra("removable", currentTask.mExternal ? 1 : 0);
            if (currentTask.mTarget != null) {
                intent.putExtra("target_path", currentTask.mTarget);
            }
            service.sendBroadcast(intent);
        }

        Log.v("ProtecedMediaScannerService", "END scanner:execTask.");
    }

    /**
     * DB内のファイル存在チェック。
     * 実ファイルが無い(またはAFSでない)場合は対応レコードを削除し、全件確認後にIntent通知を行う。
     * 中断された場合はコミットしない。
     */
    private void checkExist() {
        Log.v("ProtecedMediaScannerService", "START exist check.");
        // Works on the video content table of the task's storage, and its transaction is keyed by
        // that URI.
        Uri base = ProtectedMediaStore.Video.Media.getContentUri(currentTask.mExternal ? "external" : "internal");
        List<ProtectedMediaScannerService$EventExtra> intentExtras = new ArrayList<ProtectedMediaScannerService$EventExtra>();
        boolean commitPpm = false;

        service.mDB.beginTransaction(base);
        Cursor c = null;
        try {
            String[] proj = {"_id", "mime_type", "filepath", "_data"};
            c = service.mDB.query(base, proj, null, null, null);
            // commitPpm becomes true only when there is at least one row, and is reset if the walk
            // is interrupted. Deletions are therefore committed, and their events broadcast, only
            // when every row was checked; an empty table or a cancelled walk commits nothing.
            if ((c != null) && c.moveToFirst()) {
                commitPpm = true;
                do {
                    if (currentInterrupted) {
                        commitPpm = false;
                        break;
                    }

                    String path = c.getString(c.getColumnIndex("filepath"));
                    long id = c.getLong(c.getColumnIndex("_id"));
                    File f = new File(path);
                    // A row is stale when its file is missing or its filepath does not end in
                    // .pafs. For example, a row pointing to /x/a.pafs.tmp is deleted even if that
                    // file exists.
                    if (!f.exists() || !f.getName().endsWith(".pafs")) {
                        Uri uri = ContentUris.withAppendedId(base, id);
                        service.mDB.delete(uri, null, null);

                        // mime_type may be NULL; in that case the event built later omits the
                        // mimeType extra.
                        intentExtras.add(new ProtectedMediaScannerService$EventExtra("content_deleted", c.getString(c.getColumnIndex("_data")), c.isNull(c.getColumnIndex("mime_type")) ? null : c.getString(c.getColumnIndex("mime_type")), currentTask.mExternal ? 1 : 0));

                        Log.v("ProtecedMediaScannerService", "not exist:" + path);
                    }
                } while (c.moveToNext());

                if (commitPpm) {
                    service.mDB.setTransactionSuccessful(base);
                    Log.v("ProtecedMediaScannerService", "Commit succeeded.");
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }

            service.mDB.endTransaction(base);
        }
        // Events are sent only after endTransaction and only when the commit was requested, so
        // receivers never hear of a deletion that was rolled back.
        if (commitPpm) {
            for (ProtectedMediaScannerService$EventExtra ee : intentExtras) {
                Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
                intent.putExtra("eventType", ee.mEvtType);
                intent.putExtra("data", ee.mData);
                if (ee.mMimeType != null) {
                    intent.putExtra("mimeType", ee.mMimeType);
                }
                intent.putExtra("removable", ee.mRemovable);
                service.sendBroadcast(intent);
            }
        }

        Log.v("ProtecedMediaScannerService", "END exist check.");
    }

    /**
     * 指定された対象に対してスキャン処理を行う。
     * 対象がディレクトリの場合、サブディレクトリをたどる再帰処理となる。
     * @param target スキャン対象
     * @param scan true:スキャンタスク
     * @param clrTmp true:削除暗号ファイル削除タスク
     */
    private void searchTarget(String target, boolean scan, boolean clrTmp) {
        Log.v("ProtecedMediaScannerService", "START searchTarget for:" + target);

        // Checked on entry, so a cancel also takes effect between the top-level directories of a
        // task.
        if (currentInterrupted) {
            Log.v("ProtecedMediaScannerService", "END searchTarget for:" + target + ". interrupted.");
            return;
        }

        // A target that does not exist is skipped silently. The .pafs name test comes before the
        // directory test, so a target ending in .pafs goes to checkFile when scanning and is
        // ignored otherwise. Other directories are walked, and other files, including a .pafs.tmp
        // target, are ignored.
        File dir = new File(target);
        if (dir.exists()) {
            if (dir.getName().endsWith(".pafs")) {
                if (scan) {
                    checkFile(dir);
                }
            } else if (dir.isDirectory()) {
                checkDir(dir, scan, clrTmp);
            }

            Log.v("ProtecedMediaScannerService", "END searchTarget for:" + target);
        }
    }

    /**
     * AFSファイルのスキャンを実施する。
     * @param f スキャン対象
     */
    private void checkFile(File f) {
        Log.v("ProtecedMediaScannerService", "START checkFile for:" + f.getAbsolutePath());

        // AFSファイルヘッダーから暗号化種別等の情報を取得
        MediaInfo info = null;
        try {
            // The header is read with file type 100. On failure info stays null, and the file is
            // still registered below with placeholder data.
            info = mInfoReader.createInfo(f.getAbsolutePath(), 100);
        } catch (Exception e) {
            Log.v("ProtecedMediaScannerService", "failed to get info:" + f.getAbsolutePath());
            e.printStackTrace();
        }

        // ファイルに紐付くDB情報を取得
        Uri base = ProtectedMediaStore.Video.Media.getContentUri(currentTask.mExternal ? "external" : "internal");
        service.mDB.beginTransaction(base);
        Cursor c = null;
        ProtectedMediaScannerService$EventExtra ee1 = null;
        ProtectedMediaScannerService$EventExtra ee2 = null;
        try {
            String path = f.getAbsolutePath();
            String[] param = {path};
            c = service.mDB.query(base, null, "filepath = ?", param, null);
            // An existing row is diffed field by field. If _data changed, receivers get
            // content_deleted for the old value and content_added for the new one; otherwise they
            // get one content_updated carrying the old _data. No event is sent when nothing
            // differs, or when genDiffCValue returns null for an unsupported crypto type.
            if ((c != null) && c.moveToFirst()) {
                String oldMimetype = c.getString(c.getColumnIndex("mime_type"));
                String oldData = c.getString(c.getColumnIndex("_data"));
                // 既存のDB情報あり。情報の更新要否を判定。

                if (info != null) {
                    Log.v("ProtecedMediaScannerService", "check metadata update:" + path);
                    ContentValues cv = genDiffCValue(info, c);
                    if ((cv != null) && (cv.size() > 0)) {
                        // The events carry the new mime_type when it changed, and the stored one
                        // otherwise.
                        String mimetype = oldMimetype;
                        if (cv.containsKey("mime_type")) {
                            mimetype = cv.getAsString("mime_type");
                        }
                        if (cv.containsKey("_data")) {
                            long id = c.getLong(c.getColumnIndex("_id"));
                            String data = cv.getAsString("_data");
                            service.mDB.update(ContentUris.withAppendedId(base, id), cv, null, null);
                            service.mDB.setTransactionSuccessful(base);

                            ee1 = new ProtectedMediaScannerService$EventExtra("content_deleted", oldData, oldMimetype, currentTask.mExternal ? 1 : 0);
                            ee2 = new ProtectedMediaScannerService$EventExtra("content_added", data, mimetype, currentTask.mExternal ? 1 : 0);
                            Log.v("ProtecedMediaScannerService", "metadata updated include DATA:" + path);
                        } else {
                            long id = c.getLong(c.getColumnIndex("_id"));
                            service.mDB.update(ContentUris.withAppendedId(base, id), cv, null, null);
                            service.mDB.setTransactionSuccessful(base);

                            ee1 = new ProtectedMediaScannerService$EventExtra("content_updated", oldData, mimetype, currentTask.mExternal ? 1 : 0);
                            Log.v("ProtecedMediaScannerService", "metadata updated:" + path);
                        }
                    }
                }

                // 重複レコードを削除
                while (c.moveToNext()) {
                    long id = c.getLong(c.getColumnIndex("_id"));
                    service.mDB.delete(ContentUris.withAppendedId(base, id), null, null);
                    service.mDB.setTransactionSuccessful(base);
                    Log.v("ProtecedMediaScannerService", "delete overlapped metadata:" + path);
                }
            } else {
                // 新規にDB情報作成する必要あり。
                if (info != null) {
                    Log.v("ProtecedMediaScannerService", "gen new metadata:" + path);
                    ContentValues cv = genNewCValue(info);
                    if (cv != null) {
                        cv.put("filepath", path);
                        service.mDB.insert(base, cv);
                        service.mDB.setTransactionSuccessful(base);

                        ee1 = new ProtectedMediaScannerService$EventExtra("content_added", cv.getAsString("_data"), cv.getAsString("mime_type"), currentTask.mExternal ? 1 : 0);
                    }

                    Log.v("ProtecedMediaScannerService", "metadata added:" + path);
                } else {
                    // メタデータ取得失敗＞とりあえずの情報をDB登録
                    ContentValues cv = new ContentValues();

                    // The header could not be read, so a row with only filepath and placeholder
                    // _data is inserted to keep the file listed, and no event is sent. A later
                    // scan that reads the header successfully diffs this row.
                    MediaInfo dammy = mInfoReader.createEmptyInfo(path);
                    cv.put("filepath", path);
                    cv.put("_data", dammy.getData());
                    service.mDB.insert(base, cv);
                    service.mDB.setTransactionSuccessful(base);
                }
            }
        } catch (Exception e) {
            // Database errors are printed and swallowed. The finally block ends the transaction,
            // which commits only if setTransactionSuccessful was reached.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            service.mDB.endTransaction(base);
        }

        // Events are broadcast after the transaction ends. ee1 is sent before ee2, so the deletion
        // of the old _data arrives before the addition of the new one.
        if (ee1 != null) {
            Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
            intent.putExtra("eventType", ee1.mEvtType);
            intent.putExtra("data", ee1.mData);
            intent.putExtra("mimeType", ee1.mMimeType);
            intent.putExtra("removable", ee1.mRemovable);
            service.sendBroadcast(intent);
        }

        if (ee2 != null) {
            Intent intent = new Intent("jp.co.prirolix.media.pms.api.s0005.action.SERVICE_NOTIFY");
            intent.putExtra("eventType", ee2.mEvtType);
            intent.putExtra("data", ee2.mData);
            intent.putExtra("mimeType", ee2.mMimeType);
            intent.putExtra("removable", ee2.mRemovable);
            service.sendBroadcast(intent);
        }


        Log.v("ProtecedMediaScannerService", "END checkFile for:" + f.getAbsolutePath());
    }

    /**
     * ディレクトリの再帰探索。ディレクトリ配下のAFS、または暗号化中間ファイルに対して処理を行う。
     * 再帰処理呼び出しを行う。
     * @param dir 対象ディレクトリ
     * @param scan true:スキャンタスク
     * @param clrTmp true:削除暗号ファイル削除タスク
     */
    private void checkDir(File dir, boolean scan, boolean clrTmp) {
        Log.v("ProtecedMediaScannerService", "START checkDir for:" + dir.getAbsolutePath());

        // listFiles returns null when dir is not a directory or cannot be read, and then nothing
        // is done. The filter has already dropped everything except directories, .pafs files and
        // .pafs.tmp files.
        File[] children = dir.listFiles(mFilter);
        if (children != null) {
            // Recursion depth equals directory depth. currentInterrupted is re-checked for every
            // child, so a cancel stops the walk in the middle of a directory.
            for (int i = 0; (i < children.length) && !currentInterrupted; ++i) {
                if (children[i].getName().endsWith(".pafs")) {
                    if (scan) {
                        checkFile(children[i]);
                    }
                } else if (children[i].getName().endsWith(".pafs.tmp")) {
                    if (clrTmp) {
                        Log.v("ProtecedMediaScannerService", "checkFile dir/delete tmp afs:" + children[i].getAbsolutePath());
                        try {
                            boolean ret = service.mPmsFac.delete("afs://" + children[i].getAbsolutePath());
                            if (!ret) {
                                Log.v("ProtecedMediaScannerService", "checkFile dir/failed to delete tmp afs.");
                            }
                        } catch (Exception e) {
                            Log.v("ProtecedMediaScannerService", "checkFile dir/failed to delete tmp afs.", e);
                        }
                    }
                } else if (children[i].isDirectory()) {
                    checkDir(children[i], scan, clrTmp);
                }
            }

            Log.v("ProtecedMediaScannerService", "END checkDir for:" + dir.getAbsolutePath());
        }
    }

    /**
     * DB新規登録用メディアメタデータ項目生成
     * @param mi メディアメタデータ
     * @return メディアメタデータ項目。対応外の暗号化種別の場合、nullを返す。
     */
    final ContentValues genNewCValue(MediaInfo mi) {
        // Builds a complete record for insert. The mandatory columns are always set. Optional ones
        // are added only when the metadata holds a value: null strings, negative times and channel
        // numbers, -1 sentinels and invalid flags are left out, so those columns stay NULL.
        ContentValues cv = new ContentValues();

        cv.put("_display_name", mi.getDisplayName());
        cv.put("title", mi.getTitle());
        cv.put("_data", mi.getData());
        cv.put("_size", mi.getSize());
        cv.put("mime_type", mi.getMimeType());
        // Stored in seconds; integer division truncates, so 12,999 ms gives 12.
        cv.put("date_added", System.currentTimeMillis() / 1000);

        // Only the two crypto types with stored codes are accepted. Any other type makes the whole
        // record null, and checkFile then inserts nothing.
        switch (mi.getCryptoType()) {
        case LOCAL_ENCRYPTION:
            cv.put("crypto_type", 1);
            break;

        case CLEAR_TEXT:
            cv.put("crypto_type", 2);
            break;

        default:
            return null; // 対応外タイプ
        }

        if (mi.getProfileID() != null) {
            cv.put("profile_id", mi.getProfileID());
        }
        if (mi.getOtherparam() != null) {
            cv.put("other_param", mi.getOtherparam());
        }
        // Duration must be strictly positive here, while genDiffCValue accepts 0. A zero duration
        // is therefore left NULL on insert but written by a later diff.
        if (mi.getDurationMsec() > 0) {
            cv.put("duration", mi.getDurationMsec());
        }
        if (mi.getResolution() != null) {
            cv.put("resolution", mi.getResolution());
        }
        if (mi.getDescription() != null) {
            cv.put("description", mi.getDescription());
        }
        if (mi.getDateTaken() >= 0) {
            cv.put("datetaken", mi.getDateTaken());
        }
        if (mi.getRating() != null) {
            cv.put("rating", mi.getRating());
        }
        if (mi.getChannelNr() >= 0) {
            cv.put("channelNr", mi.getChannelNr());
        }
        if (mi.getChannelName() != null) {
            cv.put("channelName", mi.getChannelName());
        }
        if (mi.getScheduledStartTime() >= 0) {
            cv.put("scheduledStartTime", mi.getScheduledStartTime());
        }
        if (mi.getScheduledEndTime() >= 0) {
            cv.put("scheduledEndTime", mi.getScheduledEndTime());
        }
        if (mi.getAribObjectType() != null) {
            cv.put("aribObjectType", mi.getAribObjectType());
        }
        if (mi.getLongDescription() != null) {
            cv.put("longDescription", mi.getLongDescription());
        }
        if (mi.getDataProgramInfo() != -1) {
            cv.put("dataProgramInfo", mi.getDataProgramInfo());
        }
        if (mi.getDataProgramInfoSync() != -1) {
            cv.put("dataProgramInfoSync", mi.getDataProgramInfoSync());
        }
        if (mi.getCaptionInfo() != -1) {
            cv.put("captionInfo", mi.getCaptionInfo());
        }
        if (mi.getMultiESInfo() != -1) {
            cv.put("multiESInfo", mi.getMultiESInfo());
        }
        if (mi.getChapTimeCount() != -1) {
            cv.put("chapTimeCount", mi.getChapTimeCount());
        }
        if (mi.getChapTime() != null) {
            cv.put("chapTime", mi.getChapTime());
        }
        // Copy count, album, artist, view dates, the IDs, URI and bitrate are gated by the
        // metadata's own validity flags instead of null or sentinel checks.
        if (mi.isValidCopyCount()) {
            cv.put("copy_count", mi.getCopyCount());
        }
        if (mi.getGenre() != null) {
            cv.put("genre", mi.getGenre());
        }
        if (mi.isValidAlbum()) {
            cv.put("album", mi.getAlbum());
        }
        if (mi.isValidArtist()) {
            cv.put("artist", mi.getArtist());
        }
        if (mi.isValidFirstViewDate()) {
            cv.put("first_view_date", mi.getFirstViewDate());
        }
        if (mi.isValidRecentViewDate()) {
            cv.put("recent_view_date", mi.getRecentViewDate());
        }
        if (mi.isValidMemoraMatchingID()) {
            cv.put("memora_matching_id", mi.getMemoraMatchingID());
        }
        if (mi.isValidObjectID()) {
            cv.put("object_id", mi.getObjectID());
        }
        if (mi.isValidUDN()) {
            cv.put("udn", mi.getUDN());
        }
        if (mi.isValidFileID()) {
            cv.put("file_id", mi.getFileID());
        }
        if (mi.isValidURI()) {
        	cv.put("uri", mi.getURI());
        }
        if (mi.isValidBitrate()) {
        	cv.put("bitrate", mi.getBitrate());
        }
        // The UPnP description and the three extra values need both the validity flag and a
        // non-null value.
        if (mi.isValidUpnpLongDescription() && (mi.getUpnpLongDescription() != null)) {
        	cv.put("upnp_description", mi.getUpnpLongDescription());
        }
        if (mi.isValidExVal0() && (mi.getExVal0() != null)) {
            cv.put("aml_ex_val_0", mi.getExVal0());
        }
        if (mi.isValidExVal1() && (mi.getExVal1() != null)) {
            cv.put("aml_ex_val_1", mi.getExVal1());
        }
        if (mi.isValidExVal2() && (mi.getExVal2() != null)) {
            cv.put("aml_ex_val_2", mi.getExVal2());
        }

        return cv;
    }

    /**
     * 更新DB用DIFFメディアメタデータ項目生成
     * @param mi メディアメタデータ
     * @param c 現在のメタデータ情報
     * @return メディアメタデータ項目。対応外の暗号化種別の場合、nullを返す。
     */
    private ContentValues genDiffCValue(MediaInfo mi, Cursor c) {
        // Returns only the columns whose stored value differs from the metadata, as put or putNull
        // entries; an empty result means the row is current. The cursor must be on the row being
        // compared and must include every column read here, which checkFile ensures by querying
        // with a null projection.
        ContentValues cv = new ContentValues();

        // For the five mandatory columns, a stored NULL always counts as different, and the new
        // value is written even if it is itself null.
        if (c.isNull(c.getColumnIndex("_display_name")) || !c.getString(c.getColumnIndex("_display_name")).equals(mi.getDisplayName())) {
            cv.put("_display_name", mi.getDisplayName());
            Log.v("ProtecedMediaScannerService", "column update. target:_display_name, new:" + mi.getDisplayName());
        }
        if (c.isNull(c.getColumnIndex("title")) || !c.getString(c.getColumnIndex("title")).equals(mi.getTitle())) {
            cv.put("title", mi.getTitle());
            Log.v("ProtecedMediaScannerService", "column update. target:title, new:" + mi.getTitle());
        }
        if (c.isNull(c.getColumnIndex("_data")) || !c.getString(c.getColumnIndex("_data")).equals(mi.getData())) {
            cv.put("_data", mi.getData());
            Log.v("ProtecedMediaScannerService", "column update. target:_data, new:" + mi.getData());
        }
        if (c.isNull(c.getColumnIndex("_size")) || (c.getLong(c.getColumnIndex("_size")) != mi.getSize())) {
            cv.put("_size", mi.getSize());
            Log.v("ProtecedMediaScannerService", "column update. target:_size, new:" + mi.getSize());
        }
        if (c.isNull(c.getColumnIndex("mime_type")) || !c.getString(c.getColumnIndex("mime_type")).equals(mi.getMimeType())) {
            cv.put("mime_type", mi.getMimeType());
            Log.v("ProtecedMediaScannerService", "column update. target:mime_type, new:" + mi.getMimeType());
        }
        // The crypto check comes after the first five columns, so an unsupported type discards the
        // partial diff by returning null, and the row stays unchanged.
        int crypto = -1;
        switch (mi.getCryptoType()) {
        case LOCAL_ENCRYPTION:
            crypto = 1;
            break;

        case CLEAR_TEXT:
            crypto = 2;
            break;

        default:
            return null; // 対応外タイプを検知したら処理終了。
        }
        if (!c.isNull(c.getColumnIndex("crypto_type"))) {
            if (c.getInt(c.getColumnIndex("crypto_type")) != crypto) {
                cv.put("crypto_type", crypto);
                Log.v("ProtecedMediaScannerService", "Column update. target:crypto_type, new:" + crypto);
            }
        } else {
            cv.put("crypto_type", crypto);
            Log.v("ProtecedMediaScannerService", "Column input. target:crypto_type, new:" + crypto);
        }

        // String fields follow genStringDiff, where a null new value clears the column. Times and
        // the other numeric fields follow genTimeDiff, where a negative new value clears it.
        genStringDiff(cv, mi.getProfileID(), c, "profile_id");
        genStringDiff(cv, mi.getOtherparam(), c, "other_param");
        genStringDiff(cv, mi.getResolution(), c, "resolution");
        genStringDiff(cv, mi.getDescription(), c, "description");
        genStringDiff(cv, mi.getRating(), c, "rating");
        genStringDiff(cv, mi.getChannelName(), c, "channelName");

        genTimeDiff(cv, mi.getDateTaken(), c, "datetaken");
        genTimeDiff(cv, mi.getScheduledStartTime(), c, "scheduledStartTime");
        genTimeDiff(cv, mi.getScheduledEndTime(), c, "scheduledEndTime");
        // View dates pass -1 when their validity flag is off, so genTimeDiff clears any stored
        // value.
        genTimeDiff(cv, mi.isValidFirstViewDate() ? mi.getFirstViewDate() : -1L, c, "first_view_date");
        genTimeDiff(cv, mi.isValidRecentViewDate() ? mi.getRecentViewDate() : -1L, c, "recent_view_date");

        // channelNr and duration are compared inline, as int and long, but follow the same rule as
        // genTimeDiff: a value of 0 or more is written if it differs, and a negative one clears
        // the column.
        if (mi.getChannelNr() >= 0) {
            if (c.isNull(c.getColumnIndex("channelNr")) || (c.getInt(c.getColumnIndex("channelNr")) != mi.getChannelNr())) {
                cv.put("channelNr", mi.getChannelNr());
                Log.v("ProtecedMediaScannerService", "Column update. target:channelNr, new:" + mi.getChannelNr());
            }
        } else {
            if (!c.isNull(c.getColumnIndex("channelNr"))) {
                cv.putNull("channelNr");
                Log.v("ProtecedMediaScannerService", "Column clear:channelNr");
            }
        }
        if (mi.getDurationMsec() >= 0) {
            if (c.isNull(c.getColumnIndex("duration")) || (c.getLong(c.getColumnIndex("duration")) != mi.getDurationMsec())) {
                cv.put("duration", mi.getDurationMsec());
                Log.v("ProtecedMediaScannerService", "Column update. target:duration, new:" + mi.getDurationMsec());
            }
        } else {
            if (!c.isNull(c.getColumnIndex("duration"))) {
                cv.putNull("duration");
                Log.v("ProtecedMediaScannerService", "Column clear:duration");
            }
        }

        genStringDiff(cv, mi.getAribObjectType(), c, "aribObjectType");
        genStringDiff(cv, mi.getLongDescription(), c, "longDescription");

        // These are integer fields whose absent value is -1, not times. genTimeDiff treats any
        // negative value as absent: with a stored 3, a new -1 puts NULL and a new 3 adds nothing.
        genTimeDiff(cv, mi.getDataProgramInfo(), c, "dataProgramInfo");
        genTimeDiff(cv, mi.getDataProgramInfoSync(), c, "dataProgramInfoSync");
        genTimeDiff(cv, mi.getCaptionInfo(), c, "captionInfo");
        genTimeDiff(cv, mi.getMultiESInfo(), c, "multiESInfo");
        genTimeDiff(cv, mi.getChapTimeCount(), c, "chapTimeCount");

        genStringDiff(cv, mi.getChapTime(), c, "chapTime");

        // copy_count and bitrate use their validity flags: a valid value that differs is written,
        // and an invalid one clears a non-NULL column.
        if (mi.isValidCopyCount()) {
            if (c.isNull(c.getColumnIndex("copy_count")) || (c.getInt(c.getColumnIndex("copy_count")) != mi.getCopyCount())) {
                cv.put("copy_count", mi.getCopyCount());
            }
        } else {
            if (!c.isNull(c.getColumnIndex("copy_count"))) {
                cv.putNull("copy_count");
            }
        }

        genStringDiff(cv, mi.getGenre(), c, "genre");
        genStringDiff(cv, mi.isValidAlbum() ? mi.getAlbum() : null, c, "album");
        genStringDiff(cv, mi.isValidArtist() ? mi.getArtist() : null, c, "artist");
        genStringDiff(cv, mi.isValidMemoraMatchingID() ? mi.getMemoraMatchingID() : null, c, "memora_matching_id");
        genStringDiff(cv, mi.isValidObjectID() ? mi.getObjectID() : null, c, "object_id");
        genStringDiff(cv, mi.isValidUDN() ? mi.getUDN() : null, c, "udn");
        genStringDiff(cv, mi.isValidFileID() ? mi.getFileID() : null, c, "file_id");
        genStringDiff(cv, mi.isValidURI() ? mi.getURI() : null, c, "uri");
        if (mi.isValidBitrate()) {
        	if (c.isNull(c.getColumnIndex("bitrate")) || (c.getLong(c.getColumnIndex("bitrate")) != mi.getBitrate())) {
        		cv.put("bitrate",  mi.getBitrate());
        	}
        } else {
            if (!c.isNull(c.getColumnIndex("bitrate"))) {
            	cv.putNull("bitrate");
            }        	
        }

        genStringDiff(cv, mi.isValidUpnpLongDescription() ? mi.getUpnpLongDescription() : null, c, "upnp_description");
        genStringDiff(cv, mi.isValidExVal0() ? mi.getExVal0() : null, c, "aml_ex_val_0");
        genStringDiff(cv, mi.isValidExVal1() ? mi.getExVal1() : null, c, "aml_ex_val_1");
        genStringDiff(cv, mi.isValidExVal2() ? mi.getExVal2() : null, c, "aml_ex_val_2");

        return cv;
    }

    /**
     * 文字列項目の差分生成
     * @param cv Content Values (out-put)
     * @param value 更新後の値
     * @param c Cursor(current-info)
     * @param column 対象カラムキー
     */
    private void genStringDiff(ContentValues cv, String value, Cursor c, String column) {
        // Reads the stored value, with SQL NULL as Java null. If the new value is non-null and
        // differs, it is put; if the new value is null and the old one is not, the column is set
        // to NULL; equal values or two nulls add nothing. For example, stored "A" with new null
        // gives putNull, and stored NULL with new "A" gives put.
        String oldValue = c.isNull(c.getColumnIndex(column)) ? null : c.getString(c.getColumnIndex(column));

        if (value != null) {
            if ((oldValue == null) || !oldValue.equals(value)) {
                Log.v("ProtecedMediaScannerService", "column update. target:" + column + ", before:" + oldValue + ", new:" + value);
                cv.put(column, value);
            }
        } else {
            if (oldValue != null) {
                cv.putNull(column);
                Log.v("ProtecedMediaScannerService", "Column clear:" + column);
            }
        }
    }

    /**
     * Time項目の差分生成
     * @param cv Content Values (out-put)
     * @param value 更新後の値
     * @param c Cursor(current-info)
     * @param column 対象カラムキー
     */
    private void genTimeDiff(ContentValues cv, long value, Cursor c, String column) {
        // Any value of 0 or more is a real value, and a negative one means absent. For example,
        // stored 100 with new 100 adds nothing, stored NULL with new 0 puts 0, and stored 100 with
        // new -1 puts NULL.
        if (value >= 0) {
            if (c.isNull(c.getColumnIndex(column)) || (c.getLong(c.getColumnIndex(column)) != value)) {
                Log.v("ProtecedMediaScannerService", "column update. target:" + column + ", before:" + c.getLong(c.getColumnIndex(column)) + ", new:" + value);
                cv.put(column, value);
            }
        } else {
            if (!c.isNull(c.getColumnIndex(column))) {
                cv.putNull(column);
                Log.v("ProtecedMediaScannerService", "Column clear:" + column);
            }
        }
    }
}
