/*
 * Polls the playback position of a DlnaMediaPlayer once a second on its own thread, and posts a
 * completion message through the owner's event handler when the position stalls near the end.
 * While paused, run blocks on mLock; restart clears the pause flag and wakes it, pause sets the
 * flag, and setEnd stops the loop after the current pass. Each pass reads the owner's state under
 * mTasksLock and mCurrentStateLock, then stores the position under mLock, where getCurrentPosition
 * reads it.
 */
package jp.co.prirolix.dlna.dmp;

import android.os.Message;

import java.lang.ref.WeakReference;

import jp.co.prirolix.util.Log;

class TsCurrentPosition implements Runnable {

    private static final int ONE_SEC = 1000;

    /**
     * Margin in milliseconds before the duration; a frozen position inside this margin counts as a
     * stall.
     */
    private static final int FIN_DIFF_TIME = 3000;

    /**
     * The stall count must exceed this value, so completion fires on the 11th stalled pass, about
     * 11 seconds at one pass per second.
     */
    private static final int DUP_LIMIT = 10;

    final DlnaMediaPlayer owner;

    private WeakReference<DlnaMediaPlayer> m_mediaPlayer_wr;

    private Object mLock;

    private boolean mEnd;

    private boolean mPause;

    private int  mPosition;

    private int mDupCount;

    public TsCurrentPosition(DlnaMediaPlayer outer, DlnaMediaPlayer mediaPlayer) {
        this.owner = outer;
        m_mediaPlayer_wr = null;
        mLock = new Object();
        mEnd = false;
        // Starts paused, so run waits until restart is called.
        mPause = true;
        mPosition = 0;
        mDupCount = 0;
        Log.d("DlnaMediaPlayer", "TsCurrentPosition created.");

        m_mediaPlayer_wr = new WeakReference<DlnaMediaPlayer>(mediaPlayer);
    }

    public void run() {
        Log.d("DlnaMediaPlayer", "TsCurrentPosition start.");
        DlnaMediaPlayer player = m_mediaPlayer_wr.get();
        int position = 0;

        while (false == mEnd) {
            Log.d("DlnaMediaPlayer", "TsCurrentPosition looping.");
            synchronized (mLock) {
                if (mPause) {
                    try {
                        Log.d("DlnaMediaPlayer", "TsCurrentPosition wait.");
                        mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.d("DlnaMediaPlayer", "TsCurrentPosition end.");
                        // An interrupt while paused ends the thread, leaving mEnd false just as a
                        // normal exit does.
                        mEnd = false;
                        return;
                    }
                }
            }

            int dur = player.getDuration();
            Log.d("DlnaMediaPlayer", "TsCurrentPosition duration : " + dur);
            int state;

            // The position is read only when no TS seek is running and the state is 4, 5 or 6;
            // otherwise the local position keeps its value from the previous pass.
            synchronized (owner.mTasksLock) {
                synchronized (owner.mCurrentStateLock) {
                    state = owner.mCurrentState;
                }
                if (!owner.mTsSeeking) {
                    if (4 == state
                            || 5 == state
                            || 6 == state) {
                        position = player.getCurrentPositionWithin();
                        Log.d("DlnaMediaPlayer", "getCurrentPosition in Loop : " + position);

                        if (position < 0) {
                            position = 0;
                        }

                        // Integer.MAX_VALUE from the player is replaced by the last stored
                        // position, so that value is never stored in mPosition.
                        if (Integer.MAX_VALUE == position) {
                            position = mPosition;
                        }
                    }
                }
            }

            synchronized (mLock) {
                if( 5 == state ){
                    // near the end of the content and the position has not moved
                    if( dur - FIN_DIFF_TIME < owner.mSeekPosProxy + position && mPosition == position ){
                        ++mDupCount;
                    }
                    else{
                        mDupCount = 0;
                    }
                }else{
                    mDupCount = 0;
                }
                mPosition = position;
            }

            Log.d("DlnaMediaPlayer", "TsCurrentPosition mDupCount : " + mDupCount);

            // The count is reset after reporting, so another report needs another 11 stalled
            // passes.
            if( DUP_LIMIT < mDupCount ){
                notifyPlaybackCompletion();
                mDupCount = 0;
            }

            try {
                // An interrupt during sleep is only logged; the loop continues until mEnd is set.
                Thread.sleep(ONE_SEC);
            } catch (InterruptedException e) {
                Log.d("DlnaMediaPlayer", "TsCurrentPosition sleep failed.");
                e.printStackTrace();
            }

        }
        mEnd = false;
        Log.d("DlnaMediaPlayer", "TsCurrentPosition end.");
    }

    /**
     * A paused thread stays blocked in wait until restart or an interrupt, even after this flag is
     * set.
     */
    public void setEnd() {
        mEnd = true;
    }

    public int getCurrentPosition() {
        synchronized (mLock) {
            return mPosition;
        }
    }

    public void pause() {
        mPause = true;
    }

    /**
     * The flag is cleared before notifying, so the woken thread goes on to poll instead of waiting
     * again.
     */
    public void restart() {
        mPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    private void notifyPlaybackCompletion() {
        Log.d("DlnaMediaPlayer", "TsCurrentPosition notifyPlaybackCompletion start.");
        int state;
        synchronized (owner.mCurrentStateLock) {
            state = owner.mCurrentState;
        }
        // State and handler are checked again just before sending message 2 with zero arguments.
        if ((null != owner.mEventHandler)  && (5 == state)) {
            Message m;
            m = owner.mEventHandler.obtainMessage(2, 0,
                    0, null);
            owner.mEventHandler.sendMessage(m);
        }
        Log.d("DlnaMediaPlayer", "TsCurrentPosition notifyPlaybackCompletion start.");
    }

}
