package com.draratro.sel.espresso.io.epg;

import com.draratro.epg.Epg$Request;
import com.draratro.util.AsyncTask;

/**
 * Aborts an EPG request on a background task rather than the calling thread. A null first argument
 * is ignored.
 */
class Channels$LoaderRequest$Task$1 extends AsyncTask<Epg$Request, Void, Void> {
    final Channels$LoaderRequest$Task task;

    Channels$LoaderRequest$Task$1(Channels$LoaderRequest$Task task)
    {
        this.task = task;
    }

    protected Void doInBackground(Epg$Request... requests)
    {
        if(requests[0] != null) requests[0].abort();
        return null;
    }
}
