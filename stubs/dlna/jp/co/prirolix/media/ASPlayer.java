package jp.co.prirolix.media;

import java.util.ArrayList;

import android.view.Surface;

import jp.co.prirolix.dlna.dmp.AudioDualMonoOutput;
import jp.co.prirolix.dlna.dmp.AudioStreamInfo;

/**
 * Stand-in for the device's protected-content media player (a hardware player with native
 * decryption, not shipped with the app). It decrypts and plays nothing: every prepareAsync is
 * answered, on another thread, by onError (MEDIA_ERROR_UNSUPPORTED) so the callers' state machine
 * runs its error path. Only the members the callers call.
 */
public class ASPlayer {

    /** android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN */
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    /** android.media.MediaPlayer.MEDIA_ERROR_UNSUPPORTED */
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;

    public interface OnCompletionListener {
        void onCompletion(ASPlayer mp);
    }

    public interface OnErrorListener {
        void onError(ASPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(ASPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(ASPlayer mp);
    }

    public interface OnSeekCompletionListener {
        void onSeekCompletion(ASPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(ASPlayer mp, int width, int height);
    }

    private OnErrorListener mOnErrorListener;
    private AudioDualMonoOutput mDualMono = AudioDualMonoOutput.AUDIO_DUALMONO_OUTPUT_MODE_MAIN;

    public void setOnCompletionListener(OnCompletionListener l) {
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener l) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
    }

    public void setDataSource(PlayInfo info) {
    }

    public void setSurface(Surface surface) {
    }

    public void setAudioDualMonoOutput(AudioDualMonoOutput output) {
        mDualMono = output;
    }

    /** Nothing can be played here: the error is reported as the real player reports it, later. */
    public void prepareAsync(int startPosition) {
        final OnErrorListener l = mOnErrorListener;
        if (l == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                l.onError(ASPlayer.this, MEDIA_ERROR_UNSUPPORTED, 0);
            }
        }, "ASPlayerStandIn").start();
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void seekTo(int msec) {
    }

    public void reset() {
    }

    public void release() {
        mOnErrorListener = null;
    }

    public boolean isPlaying() {
        return false;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public ArrayList<AudioStreamInfo> getAudioStreamInfoList() {
        return new ArrayList<AudioStreamInfo>();
    }
}
