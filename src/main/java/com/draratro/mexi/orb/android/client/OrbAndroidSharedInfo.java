package com.draratro.mexi.orb.android.client;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.orb.client.IndexedCollection;

import java.io.UnsupportedEncodingException;

/**
 * An implementation of {@link OrbSharedInfo} for Android.
 * <p>
 * {@link #run} posts the runnable to the main looper of the given context.<br>
 * {@link #newIntKeyMap} returns a store backed by {@link android.util.SparseArray}.<br>
 */
public class OrbAndroidSharedInfo extends OrbSharedInfo {
    private final Handler handler;

    /**
     * Constructor.
     * @param context context whose main looper runs posted runnables
     */
    public OrbAndroidSharedInfo(Context context) {
        // Bound to the main looper, so every runnable given to run executes on the UI thread
        // rather than the caller's.
        handler = new Handler(context.getMainLooper());
    }

    @Override
    protected void run(Runnable runnable) {
        // Returns at once; the runnable executes later, unlike the base class, which runs it
        // inline.
        handler.post(runnable);
    }

    @Override
    protected <E> IndexedCollection<E> newIntKeyMap(Class<E> clazz) {
        return new SparseArrayIDStore<E>();
    }

    @Override
    protected String encodeBase64(String userPass) {
        try {
            // NO_WRAP keeps the result on one line for the Authorization header. For example,
            // "user:pass" becomes "dXNlcjpwYXNz".
            return Base64.encodeToString(userPass.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (final UnsupportedEncodingException e) {
            // Java guarantees UTF-8, so this is not expected to happen.
            throw new UnsupportedOperationException(e);
        }
    }
}
