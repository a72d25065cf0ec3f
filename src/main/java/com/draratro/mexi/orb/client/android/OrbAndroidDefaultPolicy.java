/*
 * Android policy: callbacks are posted to a Handler on the main Looper, so they run on the UI
 * thread. Request ID maps are SparseArrayIDStore instances.
 */
package com.draratro.mexi.orb.client.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.draratro.mexi.orb.client.OrbClientPolicy;
import com.draratro.mexi.orb.client.RequestIDStore;

import java.io.UnsupportedEncodingException;

/**
 * Default platform dependent policy for Android.
 */
public class OrbAndroidDefaultPolicy extends OrbClientPolicy {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void callback(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    protected <E> RequestIDStore<E> newIntKeyMap(Class<E> clazz) {
        return new SparseArrayIDStore<E>();
    }

    @Override
    protected String encodeBase64(String original) {
        try {
            // NO_WRAP keeps the output on one line, so it fits in a single header value. The UTF-8
            // charset is always available, which makes the catch block unreachable in practice.
            return Base64.encodeToString(original.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

}
