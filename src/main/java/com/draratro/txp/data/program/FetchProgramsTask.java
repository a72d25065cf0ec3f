/*
 * Carries one program request, its listener and its worker runnable, and uses ProgramCsxDao for
 * cache access and result handling. The runnable reads the cache state through isCached and
 * getPrograms, writes fresh results with setPrograms, which also updates the DAO cache, and
 * finally calls handleResult. The reference to the running thread is read and written under a lock
 * on the DAO object.
 */
package com.draratro.txp.data.program;

import android.content.Context;

import com.draratro.txp.data.EpgResponse;

import java.util.List;

class FetchProgramsTask {

    /**
     * The object to sync on
     */
    private final ProgramCsxDao mProgramCsxDao;

    /**
     * The reference to the currently processing thread
     */
    private Thread mCurrentThread;

    /**
     * The request associated with the task
     */
    private final ProgramDaoRequest mProgramDaoRequest;

    /**
     * The callback to notify when finished
     */
    private final OnProgramListListener mOnProgramListListener;

    /**
     * The runnable object used to fetch the results
     */
    private final Runnable mRunnable;

    /**
     * Not guarded by the DAO lock, unlike mCurrentThread.
     */
    private List<EpgProgram> mPrograms;

    public Thread getCurrentThread() {
        synchronized (mProgramCsxDao) {
            return mCurrentThread;
        }
    }

    public final OnProgramListListener getOnProgramListListener() {
        return mOnProgramListListener;
    }

    public final ProgramDaoRequest getProgramDaoRequest() {
        return mProgramDaoRequest;
    }

    public FetchProgramsTask(Context context, final ProgramCsxDao programDataDao, ProgramDaoRequest daoRequest,
            OnProgramListListener listener) {
        this.mProgramCsxDao = programDataDao;
        this.mProgramDaoRequest = daoRequest;
        mOnProgramListListener = listener;
        // The runnable keeps a reference to this task, so both are built together here.
        mRunnable = new FetchProgramsRunnable(context, this);

    }

    /**
     * Loads lazily from the DAO cache; a null result is not remembered, so the next call asks the
     * cache again.
     */
    public List<EpgProgram> getPrograms() {
        if (mPrograms == null) {
            mPrograms = mProgramCsxDao.getCachedPrograms(mProgramDaoRequest);
        }
        return mPrograms;
    }

    public Runnable getRunnable() {
        return mRunnable;
    }

    public void handleResult(EpgResponse epgResponse) {
        mProgramCsxDao.handleResult(epgResponse, this);
    }

    public boolean isCached() {
        return mProgramCsxDao.isCached(mProgramDaoRequest);
    }

    public void setCurrentThread(Thread currentThread) {
        synchronized (mProgramCsxDao) {
            mCurrentThread = currentThread;
        }
    }

    public void setPrograms(List<EpgProgram> programs) {

        // A null list, as fetchPrograms returns on failure, keeps any earlier programs and leaves
        // the cache unchanged.
        if (programs == null) {
            return;
        }

        mPrograms = programs;

        mProgramCsxDao.setCachedPrograms(mProgramDaoRequest, programs);
    }

}
