package com.draratro.txp.data.program;

/**
 * Fetches program lists per request, reporting to a listener, and supports cancelling, cache
 * clearing and release.
 */
public interface IProgramDao {

    void cancelAllRequests();

    public void cancelRequest(ProgramDaoRequest daoRequest);

    void clearCache();

    void fetchProgramList(ProgramDaoRequest daoRequest, OnProgramListListener onProgramListListener);

    void release();

}
