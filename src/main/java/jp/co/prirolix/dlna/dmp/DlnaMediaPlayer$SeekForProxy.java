/*
 * Restarts playback at a new position through the transfer proxy on a worker thread. It wakes the
 * thread waiting on mThreadGen, takes the seek-task lock, and gives up if more than one task is
 * counted. Otherwise it resets the player, starts the proxy for the target URI at seekTarget, and
 * prepares again from the proxy URI and headers. It then posts a seek-complete message and resumes
 * playback if the player was playing.
 */
package jp.co.prirolix.dlna.dmp;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import jp.co.prirolix.util.Log;

class DlnaMediaPlayer$SeekForProxy
  implements Runnable
{
    final DlnaMediaPlayer dlnaPlayer;
    private WeakReference<DlnaMediaPlayer> m_mediaPlayer_wr;
    private int seekTarget;

    public DlnaMediaPlayer$SeekForProxy(DlnaMediaPlayer player, DlnaMediaPlayer aMediaPlayer, int seekTarget)
      {
          super();
          this.dlnaPlayer = player;
          this.m_mediaPlayer_wr = null;
          this.seekTarget = 0;
          this.m_mediaPlayer_wr = new WeakReference<>(aMediaPlayer);
          this.seekTarget = seekTarget;

    }
  public void run()
  {
      Log.d("DlnaMediaPlayer", "SeekForProxy start");
      synchronized (this.dlnaPlayer.mThreadGen)
      {
         // notify() wakes one thread blocked on mThreadGen's monitor, and it requires holding that
         // monitor, hence the synchronized block.
         this.dlnaPlayer.mThreadGen.notify();
      }
      DlnaMediaPlayer mMediaPlayer = this.m_mediaPlayer_wr.get();
      try
      {
         // This pairs with notifySeekTasksLock in the finally block, which also runs after the
         // early return below, after an interrupt and after an uncaught exception.
         this.dlnaPlayer.mTaskWaiter.waitSeekTasksLock();
         synchronized (this.dlnaPlayer.mTasksLock)
         {
             int taskCount = this.dlnaPlayer.mTaskCount;
             Log.d("DlnaMediaPlayer", "SeekForProxy mTaskCount : " + this.dlnaPlayer.mTaskCount);
             // A newer seek is queued; leave it to that task
             if (taskCount > 1)
             {
                 Log.d("DlnaMediaPlayer", "SeekForProxy taskCount over.");
                 return;
             }
         }
         Log.d("DlnaMediaPlayer", "SeekForProxy TsSeek start");
         // The playing state and duration are read before resetFromWithin, so they describe the
         // stream being replaced.
         this.dlnaPlayer.mTsSeekingIsPlay = mMediaPlayer.isPlaying();
         this.dlnaPlayer.mTsDuration = this.dlnaPlayer.getDuration();
         synchronized (this.dlnaPlayer.mTasksLock)
         {
             // While mTsSeeking is true, the prepared wrapper stays silent for a prepare in any
             // nonzero state.
             this.dlnaPlayer.mTsSeeking = true;
         }

         if (this.dlnaPlayer.mAvcTsProxyFlag) {
             this.dlnaPlayer.mTsCurrentPosition.pause();
         }
         mMediaPlayer.resetFromWithin();
         // The surface holder is saved, detached while the source changes, and reattached after
         // setDataSource.
         SurfaceHolder holder = this.dlnaPlayer.mSurfaceHolder;
         mMediaPlayer.setDisplay(null);
         // Thread.interrupted() clears the flag. The thrown InterruptedException is caught below
         // and ends the task quietly.
         if (Thread.interrupted()) {
             throw new InterruptedException();
         }
         Uri targetUri = this.dlnaPlayer.mTargetUri;
         this.dlnaPlayer.mTransferProxyInfo = new TransferProxyInfo(targetUri.toString());

         String localUri = mMediaPlayer.mTransferProxy.initWithContentURL(this.dlnaPlayer.mTransferProxyInfo);
         // This IllegalArgumentException is outside the inner try, so it leaves run() after the
         // finally block has released the task lock.
         if (localUri == null){
             throw new IllegalArgumentException("localUri is null.");
         }
         Log.d("DlnaMediaPlayer", "seekTo null:" + targetUri.toString());
         mMediaPlayer.mTransferProxy.startup(this.seekTarget);
         if (Thread.interrupted()) {
             throw new InterruptedException();
         }
         Uri proxyUri = Uri.parse(localUri);
         Map<String, String> headers = this.dlnaPlayer.mTransferProxy.getHeaders();
         try
         {
             Log.d("DlnaMediaPlayer", "seekTo " + proxyUri);
             mMediaPlayer.setDataSource(mMediaPlayer.mContext, proxyUri, headers);
             mMediaPlayer.setDisplay(holder);
             mMediaPlayer.prepareFromWithin();
         }
         catch (IllegalArgumentException e)
         {
             // Any failure while setting or preparing the new source ends the task here, and the
             // seek-complete message is not posted.
             e.printStackTrace();
             return;
         }
         catch (SecurityException e)
         {
             e.printStackTrace();
             return;
         }
         catch (IllegalStateException e)
         {
             e.printStackTrace();
             return;
         }
         catch (IOException e)
         {
             e.printStackTrace();
             return;
         }
         if (Thread.interrupted()) {
             throw new InterruptedException();
         }
         synchronized (this.dlnaPlayer.mTasksLock)
         {
             this.dlnaPlayer.mTsSeeking = false;
         }

         Log.v("DlnaMediaPlayer", "SeekForProxy notifySeekComplete called.");
         notifySeekComplete(mMediaPlayer);
         // Playback and the position tracker restart only when the player was playing before the
         // seek.
         if (this.dlnaPlayer.mTsSeekingIsPlay)
         {
             Log.d("TAG", "playFlag start!");
             mMediaPlayer.startFromWithin();
             this.dlnaPlayer.mTsCurrentPosition.restart();
         }
      }
      catch (InterruptedException e)
      {
          // interrupted by a newer request; finish quietly
      }
      finally
      {
          this.dlnaPlayer.mTaskWaiter.notifySeekTasksLock();
          Log.d("DlnaMediaPlayer", "SeekForProxy TsSeek end.");
      }
      Log.d("DlnaMediaPlayer", "SeekForProxy end");
  }

    private void notifySeekComplete(MediaPlayer mediaPlayer)
  {
       // Without an event handler the seek completes silently. With one, message 4 runs the
       // seek-complete wrapper on the handler's thread.
       if (this.dlnaPlayer.mEventHandler != null)
      {
           Message message = this.dlnaPlayer.mEventHandler.obtainMessage(4, 0, 0, null);
           this.dlnaPlayer.mEventHandler.sendMessage(message);
      }
  }
}
