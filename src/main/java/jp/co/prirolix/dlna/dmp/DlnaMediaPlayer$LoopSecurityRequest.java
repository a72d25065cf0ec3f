/*
 * Polls a DeviceChecker every five seconds on its own thread until stop() clears mLoop. When a
 * report has status 2 and the player's state is none of 0, 1 or 9, it posts message 100 with what
 * 3 and extra 2003 to the player's event handler. The handler then calls the error wrapper and
 * stops and resets the player.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;
import android.os.Message;

import java.lang.ref.WeakReference;

import jp.co.prirolix.util.Log;

class DlnaMediaPlayer$LoopSecurityRequest
  implements Runnable
{
    /**
     * The field is volatile so that a stop() from another thread is seen by the loop at its next
     * check.
     */
    private volatile boolean mLoop;
    private DeviceChecker mChecker;
    final DlnaMediaPlayer dlnaPlayer;
    private WeakReference<DlnaMediaPlayer> m_mediaPlayer_wr;

    public DlnaMediaPlayer$LoopSecurityRequest(DlnaMediaPlayer player,DlnaMediaPlayer aMediaPlayer)
  {
      super();
      this.dlnaPlayer = player;
       this.m_mediaPlayer_wr = null;
       this.mLoop = true;
       this.mChecker = null;
       this.m_mediaPlayer_wr = new WeakReference<>(aMediaPlayer);
       // The checker is built with the player's context but is started only when run() begins.
       this.mChecker = new DeviceChecker(this.dlnaPlayer.mContext);
  }
  
  public void run()
  {
      Log.d("DlnaMediaPlayer", "DeviceChecker start.");
      DlnaMediaPlayer mMediaPlayer = this.m_mediaPlayer_wr.get();
       // mLoop is set in the constructor, so stop() also takes effect before run() has begun.
       this.mChecker.start();
       while (this.mLoop)
      {
             DeviceReport report = this.mChecker.checkDevice();
             report.getStatus();
           if (report.getStatus() == 2)
          {
               Log.d("DlnaMediaPlayer", "Device Detected.");
               Log.d("DlnaMediaPlayer", "BLUETOOTH   :" + report.getDevice(16));
               Log.d("DlnaMediaPlayer", "HDMI        :" + report.getDevice(80));
               Log.d("DlnaMediaPlayer", "NFC         :" + report.getDevice(32));
               Log.d("DlnaMediaPlayer", "USB         :" + report.getDevice(64));
               Log.d("DlnaMediaPlayer", "WIFI_DIRECT :" + report.getDevice(48));
               int state;
               synchronized (this.dlnaPlayer.mCurrentStateLock)
              {
                   state = this.dlnaPlayer.mCurrentState;
              }
               // The state is copied under the lock and the lock is released before posting.
               // Because the state can change in between, notifyError reads it again.
               if ((1 != state) && (0 != state) && (9 != state))
             {
                  Log.d("DlnaMediaPlayer", "DeviceChecker notifyError called.");
                  notifyError(mMediaPlayer,3,2003);
             }
        }
        try
        {
           // An interrupt only cuts this sleep short and is printed; the loop keeps going until
           // mLoop is false. A stop() can therefore take up to one 5000 ms sleep to be noticed.
           Thread.sleep(5000);
        }
         catch (InterruptedException e)
        {
             e.printStackTrace();
        }
    }
       Log.d("DlnaMediaPlayer", "DeviceChecker End.");
  }
  
  public void stop()
  {
       this.mLoop = false;
  }
  
  private void notifyError(MediaPlayer mediaPlayer, int what, int extra)
  {
       int state;
       synchronized (this.dlnaPlayer.mCurrentStateLock)
      {
           state = this.dlnaPlayer.mCurrentState;
      }
       // The handler must also exist. The message is queued, so the error wrapper, stop() and
       // reset() run later on the handler's thread.
       if ((this.dlnaPlayer.mEventHandler != null) && (state != 0) && (9 != state))
      {
           Message message = this.dlnaPlayer.mEventHandler.obtainMessage(100, what, extra, null);
           this.dlnaPlayer.mEventHandler.sendMessage(message);
      }
  }
}
