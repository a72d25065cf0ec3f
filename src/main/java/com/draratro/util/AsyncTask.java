package com.draratro.util;

/**
 * The app's AsyncTask. It runs as the platform's {@link android.os.AsyncTask}, whose
 * {@code THREAD_POOL_EXECUTOR}, {@code SERIAL_EXECUTOR} and {@code executeOnExecutor} callers use
 * through this name.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
