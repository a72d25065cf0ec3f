package com.draratro.tvsideview.common.epg;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.draratro.tvsideview.common.util.Logger;

public class EpgResultReceiver extends ResultReceiver {

    private static final String TAG = EpgResultReceiver.class.getSimpleName();
    
    private EpgResultListener listener;

    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     * 
     * @param handler
     */
    public EpgResultReceiver(Handler handler) {
        super(handler);
    }
    
    /**
     * Later results are dropped and logged instead of reaching a detached listener.
     */
    public void clearListener() {
        listener = null;
    }
    
    public void setListener(EpgResultListener listener) {
        this.listener = listener;
    }
    
    /**
     * Runs on the handler's thread if one was given. A result that arrives while no listener is
     * set is not queued, so a listener set afterwards never sees it.
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if(listener != null){
            listener.onResult(resultCode, resultData);
        } else {
            Logger.debug(TAG, "Dropping result on floor for code "
                    + resultCode + ": " + resultData.toString());
        }
    }


}
