/*
 * Serves EPG program lists for a set of channels and a time window by running each fetch as a
 * FetchProgramsTask on a fixed thread pool sized to the processor count. Results are cached at
 * three levels: an in-memory LruCache keyed by the request's unique key, the EpgProgramCache
 * database, and a QueryManager set of keys that have been stored. A new fetch first drops any
 * queued task with the same key and is tracked in mOnGoingTask until handleResult passes that
 * task's programs to its listener. Caches are wiped when the constructor finds the last wipe six
 * or more hours old, and when a local broadcast reports a channel sync or a flagged EPG change.
 * release unregisters the receiver, stops the pool and persists the stored keys.
 */
package com.draratro.txp.data.program;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.util.LruCache;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.support.EpgPrefs;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.epg.db.EpgProgramCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Retrieve data from epg database.
 */
public class ProgramCsxDao implements IProgramDao {
    /**
     * Age limit in hours; clearOldCacheIfNeed wipes everything once the last wipe is this many
     * hours old or more.
     */
    private final static int CACHE_VALID_TIME = 6;
    /**
     * Budget counted in programs rather than entries because sizeOf returns each list's size, so
     * ten lists of 600 programs exceed it and the least recently used lists are evicted.
     */
    private final static int MAX_CACHE_SIZE = 5000;
    /**
     * Used as both core and max pool size, so the pool keeps exactly this many threads and extra
     * tasks wait in the queue.
     */
    private final static int THREAD_NUM = Runtime.getRuntime().availableProcessors();
    private final EpgChangeReceiver mEpgChangeReceiver;
    private final Context mContext;
    private final EpgProgramCache mProgramCache;
    private final QueryManager mQueryCache;
    private final LruCache<String, List<EpgProgram>> mMemoryProgramCache;
    private final ThreadPoolExecutor mProgramWorker;
    private final String TAG = ProgramCsxDao.class.getSimpleName();
    /**
     * Tasks submitted and not yet reported or cancelled; loops over it lock on the list itself
     * because the synchronized wrapper does not guard iteration.
     */
    private final List<FetchProgramsTask> mOnGoingTask = Collections.synchronizedList(new ArrayList<FetchProgramsTask>());
    /**
     * Time of the last cache wipe in epoch millis; 0 means it has not yet been read from EpgPrefs.
     */
    private long mTimeStamp;

    public ProgramCsxDao(Context context, boolean clearOldCacheIfNeed) {
        mTimeStamp = 0;
        mEpgChangeReceiver = new EpgChangeReceiver(this);
        // The application context is kept so the DAO does not hold a shorter-lived context such as
        // an Activity.
        mContext = context.getApplicationContext();
        registerReceiver(mContext);
        mProgramWorker = new ThreadPoolExecutor(THREAD_NUM, THREAD_NUM, 0L, TimeUnit.MILLISECONDS, new BlockingLifoQueue());
        mProgramCache = new EpgProgramCache(context);
        mQueryCache = new QueryManager(context);
        mMemoryProgramCache = new LruCache<String, List<EpgProgram>>(MAX_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, List<EpgProgram> value) {
                return value.size();
            }
        };

        // The wipe check runs only after all three caches exist, because clearCache touches each
        // of them.
        if (clearOldCacheIfNeed) {
            clearOldCacheIfNeed();
        }
    }

    @Override
    public void fetchProgramList(ProgramDaoRequest programDaoRequest, OnProgramListListener onProgramListListener) {

        // Drops queued tasks with the same key without interrupting one already running, so a
        // repeated request replaces a waiting one.
        cancelRequest(programDaoRequest, false);

        FetchProgramsTask fetchProgramsTask = new FetchProgramsTask(mContext, this, programDaoRequest, onProgramListListener);
        Runnable runnable = fetchProgramsTask.getRunnable();
        // The task is listed before execute so that even a fast-finishing task can be found and
        // removed by handleResult.
        mOnGoingTask.add(fetchProgramsTask);
        mProgramWorker.execute(runnable);
    }

    @Override
    public void cancelRequest(ProgramDaoRequest programDaoRequest) {
        cancelRequest(programDaoRequest, true);
    }

    private void cancelRequest(ProgramDaoRequest programDaoRequest, boolean isInterrupt) {

        synchronized (mOnGoingTask) {
            // Matches are collected and removed after the loop, since removing from the list while
            // iterating it would throw ConcurrentModificationException.
            List<FetchProgramsTask> cancelTasks = Collections.synchronizedList(new ArrayList<FetchProgramsTask>());
            for (FetchProgramsTask task : mOnGoingTask) {
                if (task.getProgramDaoRequest().getUniqueKey().equals(programDaoRequest.getUniqueKey())) {

                    if (isInterrupt) {
                        interruptThread(task);
                    }

                    // Removal from the pool queue succeeds only for a task that has not started; a
                    // running one keeps running and is merely forgotten here.
                    mProgramWorker.getQueue().remove(task.getRunnable());

                    cancelTasks.add(task);
                }
            }

            mOnGoingTask.removeAll(cancelTasks);
        }
    }

    @Override
    public void cancelAllRequests() {
        synchronized (mOnGoingTask) {

            for (FetchProgramsTask task : mOnGoingTask) {
                interruptThread(task);
            }
            mOnGoingTask.clear();
        }

        // Runnables still waiting are cleared outside the lock; tasks already taken by a thread
        // only get the interrupt above.
        mProgramWorker.getQueue().clear();
    }

    @Override
    public void clearCache() {
        mMemoryProgramCache.evictAll();
        mProgramCache.clear();
        mQueryCache.clear();
    }

    @Override
    public void release() {
        // Unregistered first so no broadcast can clear caches during shutdown; keys are saved last
        // so the next QueryManager loads them in its constructor.
        unRegisterReceiver(mContext);
        cancelAllRequests();
        mProgramWorker.shutdown();
        mQueryCache.save();
    }

    public List<EpgProgram> getCachedPrograms(ProgramDaoRequest programDaoRequest) {
        // Memory is checked first; on a miss the database is queried by time range, channels and
        // signals, which can return rows stored under other keys.
        List<EpgProgram> epgProgramList = mMemoryProgramCache.get(programDaoRequest.getUniqueKey());
        if (epgProgramList != null) {
            return epgProgramList;
        }
        return mProgramCache.getEpgProgramList(programDaoRequest.getUtcStarTimeInMillis(),
                programDaoRequest.getUtcEndTimeInMillis(), programDaoRequest.getChannelIds(), programDaoRequest.getSignals());
    }

    public void setCachedPrograms(ProgramDaoRequest programDaoRequest, List<EpgProgram> epgProgramList) {
        // Rows in the request's range are deleted before writing so the new list replaces them
        // instead of merging with them.
        mProgramCache.deleteData(programDaoRequest.getUtcStarTimeInMillis(),
                programDaoRequest.getUtcEndTimeInMillis(), programDaoRequest.getChannelIds(), programDaoRequest.getSignals());
        mProgramCache.customUpdate(epgProgramList);
        mMemoryProgramCache.put(programDaoRequest.getUniqueKey(), epgProgramList);
        mQueryCache.put(programDaoRequest.getUniqueKey());
    }

    public boolean isCached(ProgramDaoRequest request) {
        return mQueryCache.isCached(request.getUniqueKey());
    }

    public void handleResult(EpgResponse response, FetchProgramsTask task) {
        OnProgramListListener onProgramListListener = task.getOnProgramListListener();
        // With no listener the result is dropped and the task stays in mOnGoingTask until it is
        // cancelled.
        if (onProgramListListener == null) {
            return;
        }

        onProgramListListener.onFetched(response, task.getPrograms());
        mOnGoingTask.remove(task);
    }

    private void clearOldCacheIfNeed() {
        long currentTimestamp = System.currentTimeMillis();
        long offset = currentTimestamp - getTimeStamp();
        // Example: a wipe 3 hours ago gives 3 and the caches are kept; 7 hours gives 7, so
        // everything is cleared and the stamp reset. A stamp an hour or more in the future gives a
        // negative count and also forces a wipe.
        long offsetHour = TimeUnit.MILLISECONDS.toHours(offset);

        if (offsetHour >= 0 && offsetHour < CACHE_VALID_TIME) {
            return;
        }

        clearCache();
        setTimeStamp(currentTimestamp);
    }

    private long getTimeStamp() {
        // Read from EpgPrefs once per instance and then kept in the field; setTimeStamp updates
        // both together.
        if (mTimeStamp == 0) {
            mTimeStamp = EpgPrefs.getLastUpdateTime(mContext);
        }

        return mTimeStamp;
    }

    private void interruptThread(FetchProgramsTask task) {
        if (task == null) {
            return;
        }

        // No recorded thread means there is nothing to interrupt.
        Thread currentThread = task.getCurrentThread();
        if (currentThread == null) {
            return;
        }

        currentThread.interrupt();
    }

    private void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter("com.draratro.local.broadcast.action.EPG_CHANGE");
        filter.addAction("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED");
        LocalBroadcastManager.getInstance(context).registerReceiver(mEpgChangeReceiver, filter);
    }

    private void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
        EpgPrefs.setLastUpdateTime(mContext, timeStamp);
    }

    private void unRegisterReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mEpgChangeReceiver);
    }

    public static class EpgChangeReceiver extends BroadcastReceiver {
        /**
         * Weak reference so the registered receiver does not keep the DAO reachable; onReceive
         * does nothing once the DAO is collected.
         */
        private WeakReference<ProgramCsxDao> mDao;

        public EpgChangeReceiver(ProgramCsxDao dao) {
            mDao = new WeakReference<>(dao);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ProgramCsxDao dao = mDao.get();
            if (dao == null) {
                return;
            }

            String action = intent.getAction();

            if (action == null || !(action.equals("com.draratro.local.broadcast.action.EPG_CHANGE")
                    || action.equals("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED"))) {
                return;
            }

            //when sync all channels, clear all the caches. JUST simple and straightforward
            if (action.equals("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED")) {
                dao.cancelAllRequests();
                dao.clearCache();

                return;
            }

            BaseBundle bundle = intent.getExtras();

            // An EPG change clears caches only when this extra is 1; getInt returns 0 when the key
            // is absent.
            if (bundle == null || bundle.getInt("com.draratro.local.broadcast.action.EPG_CHANGE_KEY") != 1) {
                return;
            }

            dao.cancelAllRequests();
            dao.clearCache();
        }
    }
}
