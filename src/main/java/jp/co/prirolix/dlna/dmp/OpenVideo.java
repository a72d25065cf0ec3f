/*
 * A task, run on the AsyncTaskProcessor thread, that builds a new media player for the view's
 * current item and surface and starts asynchronous preparation. It copies the holder under
 * mSurfaceLock, then under mMpLock broadcasts a pause request to music players, frees any previous
 * player, creates one through the factory, attaches the view's callbacks, sets the data source and
 * display, and calls prepareAsync. Success leaves the state PREPARING; every failure sets ERROR
 * and posts an error category and detail to the app listener through invokeOnError.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.Intent;
import android.media.AudioManager;
import android.view.SurfaceHolder;

import jp.co.prirolix.dlna.UnsupportedMediaFormatException;
import jp.co.prirolix.util.Log;

/**
 * ビデオのオープンを行う処理 です。
 */
class OpenVideo implements Runnable {
    final DtcpIpVideoView videoView;

    /**
     * インスタンスを生成します。
     *
     * @param videoView インスタンス生成元
     */
    OpenVideo(DtcpIpVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void run() {
        Log.d(DtcpIpVideoView.TAG, "OpenVideo start.");

        LoggerWrapper.getInstance().getLogger().i("Player", "prepare movie playback begin.");

        SurfaceHolder surfaceHolder;
        // The holder may be null if the surface was destroyed after openVideo queued this task; it
        // is passed to setDisplay as is.
        synchronized (videoView.mSurfaceLock) {
            surfaceHolder = videoView.mSurfaceHolder;
        }

        synchronized (videoView.mMpLock) {
            // 他の音楽プレイヤーに一時停止を要求する
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            videoView.mContext.sendBroadcast(intent);

            // The previous player is released before a new one is created, so the view holds at
            // most one.
            videoView.mp_release();
            try {
                // Assigned under mMpLifeLock so getCurrentPosition and getDuration see either null
                // or the new player.
                synchronized (videoView.mMpLifeLock) {
                    videoView.mMediaPlayer = DtcpIpMediaPlayerFactory.create(videoView.mContext,
                            videoView.mConfigPath, videoView.mNiName);
                }
                // All callbacks are attached before prepareAsync, so prepared, error and other
                // events from preparation reach the view.
                videoView.mMediaPlayer.setOnPreparedListener(videoView.mPreparedListener);
                videoView.mMediaPlayer.setOnVideoSizeChangedListener(videoView.mSizeChangedListener);
                videoView.mMediaPlayer.setOnCompletionListener(videoView.mCompletionListener);
                videoView.mMediaPlayer.setOnErrorListener(videoView.mErrorListener);
                videoView.mMediaPlayer.setOnInfoListener(videoView.mInfoListener);
                videoView.mMediaPlayer.setOnSeekCompleteListener(videoView.mSeekCompleteListener);
                videoView.mMediaPlayer.setOnRestartListener(videoView.mRestartListener);
                videoView.mMediaPlayer.setDataSource(videoView.mItem, videoView.mPlaybackOptions);
                videoView.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                videoView.mMediaPlayer.setDisplay(surfaceHolder);
                videoView.mMediaPlayer.setScreenOnWhilePlaying(true);
                videoView.mMediaPlayer.prepareAsync();

                // A prepared callback arriving on another thread waits for mMpLock held here, so
                // it writes PREPARED after this line.
                videoView.changeState(State.PREPARING);
            } catch (UnsupportedMediaFormatException e) {
                Log.w(DtcpIpVideoView.TAG, "Unable to open content: " + videoView.mItem.getTitle(),
                        e);
                videoView.changeState(State.ERROR);
                // 非対応フォーマット
                videoView.invokeOnError(5000, 5001);
            } catch (RuntimeException e) {
                Log.w(DtcpIpVideoView.TAG, "Unable to open content: " + videoView.mItem.getTitle(),
                        e);
                String msg = e.getMessage();
                int category;
                int detail;
                // Only an exact message match selects the fixed unsupported-device pair; otherwise
                // the player's last status is used, falling back to category 1, detail 0. Example:
                // if the factory throws, mMediaPlayer is still null after mp_release, so 1 and 0
                // are reported.
                if (msg != null && msg.equals("UNSUPPORTED_DEVICE_ERROR")) {
                    Log.w(DtcpIpVideoView.TAG, "Unsupported Device");
                    // 非対応端末
                    category = 6000;
                    detail = 6401;
                } else if (videoView.mMediaPlayer != null) {
                    PlayerStatus ps = videoView.mMediaPlayer.getLastStatus();
                    if (ps != null) {
                        category = ps.getCategory();
                        detail = ps.getDetail();
                        Log.d(DtcpIpVideoView.TAG, "mMediaPlayer#getLastStatus(): category="
                                + category + ", detail=" + detail);
                    } else {
                        category = 1;
                        detail = 0;
                    }
                } else {
                    category = 1;
                    detail = 0;
                }
                videoView.changeState(State.ERROR);
                videoView.invokeOnError(category, detail);
            } catch (Exception e) {
                Log.w(DtcpIpVideoView.TAG, "Unable to open content: " + videoView.mItem.getTitle(),
                        e);
                int category;
                int detail;
                if (videoView.mMediaPlayer != null) {
                    PlayerStatus ps = videoView.mMediaPlayer.getLastStatus();
                    if (ps != null) {
                        category = ps.getCategory();
                        detail = ps.getDetail();
                        Log.d(DtcpIpVideoView.TAG, "mMediaPlayer#getLastStatus(): category="
                                + category + ", detail=" + detail);
                    } else {
                        category = 1;
                        detail = 0;
                    }
                } else {
                    category = 1;
                    detail = 0;
                }
                videoView.changeState(State.ERROR);
                videoView.invokeOnError(category, detail);
            }

            LoggerWrapper.getInstance().getLogger().i("Player", "prepare movie playback end.");
        }
    }
}
