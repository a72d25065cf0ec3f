/*
 * Wraps the client's buffering-update listener and forwards each percent value unchanged.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

class DlnaMediaPlayer$7
  implements MediaPlayer.OnBufferingUpdateListener
{

    final DlnaMediaPlayer dlnaPlayer;

    DlnaMediaPlayer$7(DlnaMediaPlayer player) {
        this.dlnaPlayer = player;
    }
  private static final int PERCENT_MAX = 100;
  
  public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
  {
    Log.d("DlnaMediaPlayer", "onBufferingUpdate.onBufferingUpdate() start.");
    Log.d("DlnaMediaPlayer", "onBufferingUpdate.onBufferingUpdate() percent : " + percent);

    // A full buffer also clears mBufferingFlag, so the flag can clear without a buffering-end info
    // event. Values below 100 leave the flag as the info wrapper set it.
    if (100 == percent)
    	this.dlnaPlayer.mBufferingFlag = false;

    if (this.dlnaPlayer.mOnBufferingUpdateListener != null){
      Log.d("DlnaMediaPlayer", "mBufferingUpdateListener.onBufferingUpdate() calling. ");
      this.dlnaPlayer.mOnBufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);
      Log.d("DlnaMediaPlayer", "mBufferingUpdateListener.onBufferingUpdate() called. ");
    }
    Log.d("DlnaMediaPlayer", "mBufferingUpdateListener.onBufferingUpdate() end.");
  }
}
