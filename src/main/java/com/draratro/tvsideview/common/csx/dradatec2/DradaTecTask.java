/*
 * Runs a DradaTecApi on an AsyncTask background thread and reports the outcome to a Callback.
 * doInBackground stores the entity in result and returns OK, or returns the error code of the
 * DradaTecException. onPostExecute then passes either the stored entity to onSuccess or the code
 * to onError.
 */
package com.draratro.tvsideview.common.csx.dradatec2;

import android.os.AsyncTask;

import com.draratro.txp.csx.dradatec.Response.ResultCode;

public class DradaTecTask<T> extends AsyncTask<Void, Void, ResultCode> {

    public interface Callback<E> {
        void onSuccess(E entity);

        void onError(ResultCode errorCode);
    }

    public DradaTecTask(DradaTecApi<T> api, Callback<T> callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public ResultCode doInBackground(Void... params) {
        try {
            // A null timeout uses execute() with whatever timeout the API's client already has; a
            // value from setTimeoutMillis is applied through executeWithTimeout.
            if (timeoutMillis != null) {
                result = api.executeWithTimeout(timeoutMillis);
            } else {
                result = api.execute();
            }
        } catch (DradaTecException e) {
            return e.getErrorCode();
        }
        return ResultCode.OK;
    }

    @Override
    public void onPostExecute(ResultCode result) {
        super.onPostExecute(result);
        // With a null callback the outcome is dropped; result is still set on success.
        if (callback != null) {
            if (result != ResultCode.OK) {
                callback.onError(result);
            } else {
                callback.onSuccess(this.result);
            }
        }
    }

    /**
     * Must be called before the task runs to take effect, since doInBackground reads the field
     * once.
     */
    public void setTimeoutMillis(int timeoutMillis) {
        if (timeoutMillis < 0) {
            throw new IllegalArgumentException("timeoutMillis < 0");
        }
        this.timeoutMillis = timeoutMillis;
    }

    public final DradaTecApi<T> api;
    public final Callback<T> callback;
    public T result;
    public Integer timeoutMillis;
}
