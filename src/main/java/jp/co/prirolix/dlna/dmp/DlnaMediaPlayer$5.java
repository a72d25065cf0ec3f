/*
 * Wraps the client's error listener. Errors that arrive in state 8 or 9 are dropped; any other
 * error moves mCurrentState to 0, and the client listener is then called outside the state lock.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;

import jp.co.prirolix.util.Log;

class DlnaMediaPlayer$5
  implements MediaPlayer.OnErrorListener
{
  
 final DlnaMediaPlayer dlnaPlayer;

  DlnaMediaPlayer$5(DlnaMediaPlayer player) {

	  this.dlnaPlayer = player;
  }
  
  public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
  {
    Log.d("DlnaMediaPlayer", "mErrorListenerWrapper.onError() start.");
    Log.d("DlnaMediaPlayer", "mErrorListenerWrapper.onError() what = " + what + ", extra = " + extra);

    synchronized (dlnaPlayer.mCurrentStateLock) {
      if (this.dlnaPlayer.mAvcTsProxyFlag) {
        this.dlnaPlayer.mTsCurrentPosition.pause();
      }
    
      if ((9 == this.dlnaPlayer.mCurrentState) || 8 == this.dlnaPlayer.mCurrentState) {
        Log.d("DlnaMediaPlayer", "onError() not call.");
        Log.d("DlnaMediaPlayer", "mErrorListenerWrapper.onError() end. ");
        return true;
      }
    
      // Once the state is 0, a later completion is dropped by the completion wrapper.
      this.dlnaPlayer.mCurrentState = 0;
    }

    if (this.dlnaPlayer.mOnErrorListener != null){
      Log.d("DlnaMediaPlayer", "mOnErrorListener.onError() calling. ");
      this.dlnaPlayer.mOnErrorListener.onError(mediaPlayer, what, extra);
      Log.d("DlnaMediaPlayer", "mOnErrorListener.onError() called. ");
    }

    Log.d("DlnaMediaPlayer", "mErrorListenerWrapper.onError() end.");

    // Returning true tells MediaPlayer the error was handled, so MediaPlayer does not call its own
    // completion listener. This holds even when no client listener is set or the error was
    // dropped.
    return true;
  }
}
