/*
 * Wraps the client's seek-complete listener and chains byte seeks. When a seek finishes while
 * mSeekBytePos and mCurrentBytePos differ, it starts seekToByte on mCurrentBytePos; otherwise it
 * clears both to -1.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

class DlnaMediaPlayer$3 implements MediaPlayer.OnSeekCompleteListener {

    final DlnaMediaPlayer dlnaPlayer;

    DlnaMediaPlayer$3(DlnaMediaPlayer player) {
        this.dlnaPlayer = player;
    }

    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Log.d("DlnaMediaPlayer", "mSeekCompleteListenerWrapper.onSeekComplete() start.");
        // Example: mSeekBytePos 1000 and mCurrentBytePos 5000 give seekToByte(5000), while equal
        // values end the chain.
        if (dlnaPlayer.mSeekBytePos != dlnaPlayer.mCurrentBytePos) {
            Log.v("DlnaMediaPlayer", "Executing queued seekToByte(" + dlnaPlayer.mSeekBytePos + ")");
            dlnaPlayer.mSeekBytePos = -1;
            dlnaPlayer.seekToByte(dlnaPlayer.mCurrentBytePos);
        }
        else {
            Log.v("DlnaMediaPlayer", "All seeks complete - return to regularly scheduled program");
            dlnaPlayer.mCurrentBytePos = -1;
            dlnaPlayer.mSeekBytePos = -1;
        }

        // The client is told in both branches, so it also hears about a completion that was
        // followed by another seek.
        if (dlnaPlayer.mOnSeekCompleteListener != null) {
            dlnaPlayer.mOnSeekCompleteListener.onSeekComplete(mediaPlayer);
        }
        Log.d("DlnaMediaPlayer", "mSeekCompleteListenerWrapper.onSeekComplete() end.");
    }
}
