/*
 * Wraps the client's info listener. It tracks buffering in mBufferingFlag from MediaPlayer's
 * buffering-start (701) and buffering-end (702) codes and forwards every event unchanged.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

class DlnaMediaPlayer$6
  implements MediaPlayer.OnInfoListener
{
  final DlnaMediaPlayer dlnaPlayer;

  DlnaMediaPlayer$6(DlnaMediaPlayer player) {
        this.dlnaPlayer = player;
  }
  
  public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra)
  {
    Log.d("DlnaMediaPlayer", "mInfoListenerWrapper.onInfo() start.");

    Log.d("DlnaMediaPlayer", "mInfoListenerWrapper.onInfo() what = " + what + ", extra = " + extra);

    if (701 == what)
    	this.dlnaPlayer.mBufferingFlag = true;

    if (702 == what)
    	this.dlnaPlayer.mBufferingFlag = false;

    if (this.dlnaPlayer.mOnInfoListener != null){
      Log.d("DlnaMediaPlayer", "mOnInfoListener.onInfo() calling. ");
      this.dlnaPlayer.mOnInfoListener.onInfo(mediaPlayer, what, extra);
      Log.d("DlnaMediaPlayer", "mOnInfoListener.onInfo() called. ");
    }
    Log.d("DlnaMediaPlayer", "mInfoListenerWrapper.onInfo() end.");

    // This always returns true, whatever the client listener does, because the client's result is
    // ignored.
    return true;
  }
}
