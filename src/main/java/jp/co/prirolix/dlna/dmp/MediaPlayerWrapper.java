/*
 * Subclasses the platform MediaPlayer to track its playback state in mState and to drop calls that
 * the current state does not allow, instead of passing them to the platform player. Each public
 * control method checks and updates mState while holding mLock. The prepared, error and completion
 * callbacks registered in the constructor set the state and then forward to the client listeners
 * that the setOn*Listener overrides store. On API 18 and above, a static initializer looks up two
 * hidden MediaPlayer methods by reflection, and the constructor and release() invoke them when
 * that lookup succeeded.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.prirolix.util.Log;

class MediaPlayerWrapper extends MediaPlayer {

    private final static String TAG = "MP_W";

    /**
     * Mirrors the platform player's state and is read and written only under mLock; it starts at
     * IDLE because a new MediaPlayer is idle.
     */
    State mState = State.IDLE;
    Object mLock = new Object();

    static Class<?> m_clazz_mp = null;
    static Class<?> m_clazz_proxy_properties = null;
    private static Method m_method_disableProxyListener = null;
    private static Method m_method_updateProxyConfig = null;
    /**
     * Set only when both classes and both methods were found. The do* helpers run only when it is
     * true, so their Method fields are non-null there.
     */
    private static boolean mSupported = false;

    /**
     * Manufacturer names, compared ignoring case with Build.MANUFACTURER, for which
     * doDisableProxyConfig returns without calling updateProxyConfig.
     */
    private static final List<String> PROXY_RESET_BLACKLIST = Arrays.asList(
            "LGE"
    );

    /**
     * Client listeners: the setOn*Listener overrides store them here instead of registering them
     * with the platform, and the internal listeners forward to them.
     */
    MediaPlayer.OnPreparedListener mOnPreparedListener = null;
    MediaPlayer.OnErrorListener mOnErrorListener = null;
    MediaPlayer.OnCompletionListener mOnCompletionListener = null;

    enum State {
        ERROR,
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        PLAYBACK_COMPLETE,
        END,
    }

    static {
        Log.d(TAG, "sdk.version=" + Build.VERSION.SDK_INT);
        // Any failure below, such as a missing class or method, leaves mSupported false even if
        // some fields were already assigned, so the wrapper then skips both reflective calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                m_clazz_mp = Class.forName("android.media.MediaPlayer");
                m_clazz_proxy_properties = Class.forName("android.net.ProxyProperties");
                m_method_disableProxyListener = m_clazz_mp.getDeclaredMethod("disableProxyListener");
                m_method_disableProxyListener.setAccessible(true);
                m_method_updateProxyConfig = m_clazz_mp.getDeclaredMethod("updateProxyConfig", m_clazz_proxy_properties);
                m_method_updateProxyConfig.setAccessible(true);

                mSupported = true;
                Log.d(TAG, "mSupported:" + mSupported);
            } catch (Exception e) {
                // treat as unsupported for any exception
            }
        }
    }

    // Invoke MediaPlayer.disableProxyListener
    private void doDisableProxyListener() {
        try {
            Log.d(TAG, "MediaPlayer#disableProxyListener() start.");
            // Reflection errors are rethrown unchecked, so a failure here propagates out of the
            // constructor or release().
            m_method_disableProxyListener.invoke(this);
            Log.d(TAG, "MediaPlayer#disableProxyListener() end.");
        } catch (Exception e) {
            Log.d(TAG, "m_method_disableProxyListener.invoke() is failed.", e);
            throw new RuntimeException(e);
        }
    }

    // Invoke MediaPlayer.updateProxyConfig
    private void doDisableProxyConfig() {
        Log.d(TAG, "doDisableProxyConfig: MANUFACTURER: "+Build.MANUFACTURER);
        // The reflective call below passes one null argument to updateProxyConfig. A listed
        // manufacturer returns before it, and a null MANUFACTURER skips the check, so the call is
        // still made.
        if(Build.MANUFACTURER!=null) {
            for (String manufacturer : PROXY_RESET_BLACKLIST) {
                if (manufacturer.compareToIgnoreCase(Build.MANUFACTURER) == 0) {
                    Log.d(TAG, "do not DisableProxyConfig");
                    return;
                }
            }
        }
        try {
            Log.d(TAG, "MediaPlayer#updateProxyConfig() start.");
            // Wrapping null in an Object array passes it as the single argument; a bare null would
            // be taken as the whole varargs array.
            m_method_updateProxyConfig.invoke(this, new Object[]{null});
            Log.d(TAG, "MediaPlayer#updateProxyConfig() end.");
        } catch (Exception e) {
            Log.d(TAG, "m_method_updateProxyConfig.invoke() is failed.", e);
            throw new RuntimeException(e);
        }
    }

    MediaPlayerWrapper() {
        super();
        // The three listener fields below are already set here, because instance field
        // initializers run after super() returns and before this line. Registering them through
        // super bypasses the overrides, which only store client listeners.
        super.setOnPreparedListener(mPreparedListener);
        super.setOnErrorListener(mErrorListener);
        super.setOnCompletionListener(mCompletionListener);
        if (mSupported) {
            doDisableProxyListener();
            doDisableProxyConfig();
        }
    }

    private OnPreparedListener mPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The state changes under the lock, but the client listener is called after the lock
            // is released, so client code never runs while holding mLock.
            synchronized (mLock) {
                Log.d(TAG, "MediaPlayer state: " + mState + " >> " + State.PREPARED);
                mState = State.PREPARED;
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
        }
    };

    private OnErrorListener mErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            synchronized (mLock) {
                Log.d(TAG, "MediaPlayer state: " + mState + " >> " + State.ERROR);
                mState = State.ERROR;
            }

            // With no client listener, the error counts as handled (true), and by MediaPlayer's
            // contract OnCompletionListener is then not called after the error.
            return mOnErrorListener != null ? mOnErrorListener.onError(mp, what, extra) : true;
        }
    };

    private OnCompletionListener mCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            synchronized (mLock) {
                Log.d(TAG, "MediaPlayer state: " + mState + " >> " + State.PLAYBACK_COMPLETE);
                mState = State.PLAYBACK_COMPLETE;
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    @Override
    public void seekTo(int msec) {
        synchronized (mLock) {
            // In any other state, for example IDLE or PREPARING, the call is dropped silently and
            // never reaches the platform player.
            if (mState == State.PREPARED || mState == State.STARTED || mState == State.PAUSED || mState == State.PLAYBACK_COMPLETE) {
                Log.d(TAG, "MediaPlayer#seekTo() start.");
                super.seekTo(msec);
                Log.d(TAG, "MediaPlayer#seekTo() end.");
            }
        }
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers, Uri proxyUri) throws IOException {
        synchronized (mLock) {
            // Only IDLE accepts a source, so a second call after INITIALIZED is ignored until
            // reset() returns to IDLE. If super.setDataSource throws IOException, the state stays
            // IDLE.
            if (mState == State.IDLE) {
                Log.d(TAG, "MediaPlayer#setDataSource() start.");
                super.setDataSource(context, uri, headers);
                Log.d(TAG, "MediaPlayer#setDataSource() end.");
                Log.d(TAG, "MediaPlayer state: " + mState + " >> " + State.INITIALIZED);
                mState = State.INITIALIZED;
            }
        }
    }

    @Override
    public void prepareAsync() {
        synchronized (mLock) {
            // PREPARING is set once the call returns. The later move to PREPARED comes from
            // mPreparedListener, or to ERROR from mErrorListener.
            if (mState == State.INITIALIZED || mState == State.STOPPED) {
                Log.d(TAG, "MediaPlayer#prepareAsync() start.");
                super.prepareAsync();
                Log.d(TAG, "MediaPlayer#prepareAsync() end.");
                Log.d(TAG, "MediaPlayer state: " + mState + " >> " + State.PREPARING);
                mState = State.PREPARING;
            }
        }
    }

    @Override
    public void start() {
        synchronized (mLock) {
            if (mState == State.PREPARED || mState == State.STARTED || mState == State.PAUSED || mState == State.PLAYBACK_COMPLETE) {
                Log.d(TAG, "MediaPlayer#start() start.");
                super.start();
                Log.d(TAG, "MediaPlayer#start() end.");
                Log.d(TAG, "MediaPlayer state: " + mState + " >> " + State.STARTED);
                mState = State.STARTED;
            }
        }
    }

    @Override
    public void stop() {
        synchronized (mLock) {
            // After STOPPED, only prepareAsync(), reset() and release() pass their guards.
            if (mState == State.PREPARED || mState == State.STARTED || mState == State.PAUSED || mState == State.PLAYBACK_COMPLETE) {
                Log.d(TAG, "MediaPlayer#stop() start.");
                super.stop();
                Log.d(TAG, "MediaPlayer#stop() end.");
                Log.d(TAG, "MediaPlayer state: " + mState + " >> " + State.STOPPED);
                mState = State.STOPPED;
            }
        }
    }

    @Override
    public void pause() {
        synchronized (mLock) {
            // Pausing while PAUSED is accepted and repeats the platform call, while PREPARED and
            // PLAYBACK_COMPLETE are ignored.
            if (mState == State.STARTED || mState == State.PAUSED) {
                Log.d(TAG, "MediaPlayer#pause() start.");
                super.pause();
                Log.d(TAG, "MediaPlayer#pause() end.");
                Log.d(TAG, "MediaPlayer state: " + mState + " >> " + State.PAUSED);
                mState = State.PAUSED;
            }
        }
    }

    @Override
    public void reset() {
        synchronized (mLock) {
            // Allowed from every state except PREPARING and END, including ERROR, which is the way
            // out of the error state. A reset during an asynchronous prepare is dropped.
            if (mState != State.PREPARING && mState != State.END) {
                Log.d(TAG, "MediaPlayer#reset() start.");
                super.reset();
                Log.d(TAG, "MediaPlayer#reset() end.");
                Log.d(TAG, "MediaPlayer state: " + mState + " >> " + State.IDLE);
                mState = State.IDLE;
            }
        }
    }

    @Override
    public void release() {
        synchronized (mLock) {
            // Release runs at most once. Afterwards every guarded method sees END and does
            // nothing; only the setOn*Listener overrides still store listeners.
            if (mState != State.END) {
                if (mSupported) {
                    doDisableProxyListener();
                    doDisableProxyConfig();
                }
                // Unregistering and clearing the listeners before super.release() keeps any
                // callback from reaching the client once release has begun.
                super.setOnPreparedListener(null);
                super.setOnErrorListener(null);
                super.setOnCompletionListener(null);
                mOnPreparedListener = null;
                mOnErrorListener = null;
                mOnCompletionListener = null;
                Log.d(TAG, "MediaPlayer#release() start.");
                super.release();
                Log.d(TAG, "MediaPlayer#release() end.");
                Log.d(TAG, "MediaPlayer state: " + mState + " >> " + State.END);
                mState = State.END;
            }
        }
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Stored only: the platform keeps calling mPreparedListener, which forwards here after
        // updating mState. Passing null stops the forwarding.
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public boolean canSetProxy() {
        return false;
    }
}
