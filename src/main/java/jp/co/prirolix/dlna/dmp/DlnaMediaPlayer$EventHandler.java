/*
 * Runs player events on the thread of the given Looper. Each message code selects one of the
 * player's listener wrappers and passes it the MediaPlayer captured at construction. Code 100
 * reports an error and then stops and resets the player, 2 reports completion, 4 reports a
 * finished seek, and 200 reports info and then seeks; other codes are only logged.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.prirolix.util.Log;

class DlnaMediaPlayer$EventHandler extends Handler
{
    final DlnaMediaPlayer dlnaPlayer;

    private MediaPlayer mMediaPlayer = null;

    public DlnaMediaPlayer$EventHandler(DlnaMediaPlayer player,
            MediaPlayer mediaPlayer, Looper looper)
    {
        super(looper);

        this.dlnaPlayer = player;

        this.mMediaPlayer = mediaPlayer;
    }

    public void handleMessage(Message message)
    {
        Log.d("DlnaMediaPlayer", "mEventHandler.handleMessage() start.");
        switch (message.what)
        {
        default:
            Log.e("DlnaMediaPlayer", "Unknown message type " + message.what);
            Log.d("DlnaMediaPlayer", "mEventHandler.handleMessage() end. unknown message...");
            break;

        case 100:
            Log.e("DlnaMediaPlayer", "Error (" + message.arg1 + "," + message.arg2 + ")");
            
            if (this.dlnaPlayer.mErrorListenerWrapper != null) {
                Log.d("DlnaMediaPlayer", "mEventHandler.handleMessage() end. onError what=" + 
                      message.arg1 + " extra=" + message.arg2);

                // The wrapper may drop the error in state 8 or 9, but stop() and reset() below run
                // either way, even with no wrapper set.
                this.dlnaPlayer.mErrorListenerWrapper.onError(this.mMediaPlayer, message.arg1, message.arg2);
            }
            this.dlnaPlayer.stop();
            this.dlnaPlayer.reset();
            break;

        case 2:
            if (this.dlnaPlayer.mCompletionListenerWrapper != null) {
                Log.d("DlnaMediaPlayer", "mEventHandler.handleMessage() end. onCompletion");
                this.dlnaPlayer.mCompletionListenerWrapper.onCompletion(this.mMediaPlayer);
            }
            break;

        case 4:
            // The seek wrapper runs only when the client's mOnSeekCompleteListener is set;
            // otherwise the wrapper's chained byte seek is not reached either.
            if (this.dlnaPlayer.mOnSeekCompleteListener != null) {
                Log.d("DlnaMediaPlayer", "mEventHandler.handleMessage() end. onSeekComplete");
                this.dlnaPlayer.mSeekCompleteListenerWrapper.onSeekComplete(this.mMediaPlayer);
            }
            break;

        case 200:
            if (this.dlnaPlayer.mInfoListenerWrapper != null) {
                Log.d("DlnaMediaPlayer", "mEventHandler.handleMessage() end. onInfo what=" +
                            message.arg1 + " extra=" + message.arg2);
                // Only arg1 is passed as the info code and extra is always 0. arg2 is used below
                // as the seekTo target, and that seek runs even when no wrapper is set.
                this.dlnaPlayer.mInfoListenerWrapper.onInfo(this.mMediaPlayer, message.arg1, 0); // extra
            }

            this.dlnaPlayer.seekTo(message.arg2);
            break;
        }
    }
}
