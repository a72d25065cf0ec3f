/*
 * Listens for transfer proxy events. Each of the three callbacks only writes a debug log and
 * ignores its arguments, so proxy info, completion and errors change no player state here.
 */
package jp.co.prirolix.dlna.dmp;

import jp.co.prirolix.util.Log;

class DlnaMediaPlayer$8
  implements TransferProxy$TransferProxyEventListener
{

    final  DlnaMediaPlayer dlnaPlayer;

    DlnaMediaPlayer$8(DlnaMediaPlayer player) {
        this.dlnaPlayer = player;
    }

  public void onInfo(int what, int extra, int value)
  {
    Log.d("DlnaMediaPlayer", "mProxyListener.onInfo() is called.");
  }

  public void onCompletion(int status)
  {
    Log.d("DlnaMediaPlayer", "mProxyListener.onCompletion() is called.");
  }

  public void onError(int what, int extra)
  {
    Log.d("DlnaMediaPlayer", "mProxyListener.onError() is called.");
  }
}
