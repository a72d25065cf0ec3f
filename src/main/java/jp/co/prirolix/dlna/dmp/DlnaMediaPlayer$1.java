/*
 * Stores the IRmsManager interface built from the bound service's binder in the player's
 * mRmsmBinder, then counts down mRmsmBindSignal so a thread waiting for the bind can continue.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.prirolix.security.rmsm.api.IRmsManager$Stub;

class DlnaMediaPlayer$1 implements ServiceConnection {

    final DlnaMediaPlayer dlnaPlayer;

    DlnaMediaPlayer$1(DlnaMediaPlayer player) {
        this.dlnaPlayer = player;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        dlnaPlayer.mRmsmBinder = IRmsManager$Stub.asInterface(binder);
        dlnaPlayer.mRmsmBindSignal.countDown();
    }

    public void onServiceDisconnected(ComponentName name) {
        // A disconnect only clears the binder; mRmsmBindSignal is left as it is.
        dlnaPlayer.mRmsmBinder = null;
    }
}
