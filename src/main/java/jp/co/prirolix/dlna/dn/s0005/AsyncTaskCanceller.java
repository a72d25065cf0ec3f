/*
 * Runs a background thread that cancels queued lists of task IDs, so callers do not wait for the
 * cancel calls. AddTaskList appends a list to a shared queue under mTaskCancelLock and wakes the
 * thread. run takes lists oldest first, waiting on the lock while the queue is empty, and passes
 * each ID to the owning service's mMgr.cancel. interrupt sets a stop flag and wakes the thread,
 * which then stops between IDs or before taking the next list.
 */
package jp.co.prirolix.dlna.dn.s0005;

import java.util.ArrayList;
import java.util.List;

import jp.co.prirolix.util.Log;

/**
 * タスクキャンセルを要求された時に、非同期でキャンセルを行うためのスレッドクラス
 * 
 *
 */
class AsyncTaskCanceller extends Thread {
	private static final String TAG = "DownloadService";
	final DownloadService downloadService;
	private Object mTaskCancelLock = new Object();
	/**
	 * Pending ID lists in arrival order; read and changed only while holding mTaskCancelLock.
	 */
	List<List<Long>> mList = new ArrayList<List<Long>>();
	boolean mIntterrupt = false;

		AsyncTaskCanceller(DownloadService service)
		{
			downloadService=service;
		}
		/**
		 * タスクIDリストを追加する
		 * @param taskList タスクIDリスト
		 */
		public void AddTaskList(List<Long> taskList) {
			if (taskList.size() == 0) {
				Log.d(TAG, "EMPTY  CANCEL TASK LIST");
				return;
			}
			synchronized (mTaskCancelLock) {
				mList.add(taskList);
				mTaskCancelLock.notifyAll();
				Log.d(TAG, "CANCEL TASK LIST ADDED");
			}
		}

		@Override
		public void start() {
			mIntterrupt = false;
			super.start();
		}

		@Override
		public void run() {
			List<Long> taskList;
			while (!mIntterrupt) {
				//インタラプトフラグを調査し、スレッドの終了判定を行う
				synchronized (mTaskCancelLock) {
					// The list is taken under the lock, but cancelTaskList runs after the lock is
					// released, so AddTaskList callers are not blocked during cancel calls.
					if (mList.size() > 0) {
						taskList = mList.get(0);
						mList.remove(taskList);
						Log.d(TAG, "TAKE CANCEL TASK LIST");
					} else {
						// The flag is checked under the lock before waiting, and interrupt
						// notifies under the same lock, so a stop request cannot be missed by a
						// thread about to wait.
						if (mIntterrupt) {
							break;
						}
						try {
							Log.d(TAG, "WAIT for  CANCEL TASK LIST");
							mTaskCancelLock.wait();
							Log.d(TAG, "WAITING CANCEL TASK LIST AWAKENED");
							// The queue is checked again, because the wake may come from
							// AddTaskList or from interrupt.
							continue;
						} catch (InterruptedException e) {
							break;
						}
					}
				}
				cancelTaskList(taskList);
			}
		}

		/**
		 * タスク一覧のキャンセル依頼をする
		 * 一件でもキャンセルに失敗しても例外処理をつけるが、そのまま繰り返し続ける
		 * @param taskList キャンセルのタスクID一覧
		 */
		private void cancelTaskList(List<Long> taskList) {
			if (taskList != null) {
				int count = taskList.size();
				Log.d(TAG, "ASYNC CANCEL TASK LIST, count" + ":" + count);
				for (int i = 0; i < count; i++) {
					// Once stopped, the remaining IDs in this list are skipped.
					if (mIntterrupt) {
						break;
					}
					try {
						//キャンセルを依頼する
						long taskid = taskList.get(i);
						Log.d(TAG, "ASYNC CANCEL TASK" + ":" + taskid);
						downloadService.mMgr.cancel(taskid);
					}
					catch (Exception e){
						Log.d(TAG, "CANCEL TASK IN LIST FAILED");
					}
				}
			}
		}

		/**
		 * スレッドの実行を終了する
		 */
		@Override
		public void interrupt() {
			// Thread.interrupt is not called through super, so a waiting run loop is ended by
			// notifyAll and the flag rather than by InterruptedException.
			mIntterrupt = true;
			synchronized (mTaskCancelLock) {
				mTaskCancelLock.notifyAll();
			}
		}
	}
