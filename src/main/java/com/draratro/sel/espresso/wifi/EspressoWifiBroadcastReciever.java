package com.draratro.sel.espresso.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.state.EspressoState;

/**
 * On every connect it may start a sync, depending on stored preferences, and then sends the
 * "com.draratro.sel.espresso.wifi" broadcast.
 */
public class EspressoWifiBroadcastReciever extends BroadcastReceiver
{
  private static final String LOGTAG = "EspressoWifiBdstRcvr";

  //flag to determine if something is still listening, or if this can be removed/shutdown
  private boolean mListening = true;

  //the last received status
  private NetworkInfo.State mState;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    //handle connectivity changes
    if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      //if not listening, just return
      if (!mListening)
        return;

      // A missing extra counts as connected, because the default is false.
      boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
      if (noConnectivity) {
        //disconnected
        mState = NetworkInfo.State.DISCONNECTED;
      } else {
        //connected
        mState = NetworkInfo.State.CONNECTED;
      }

      // mState is recorded on every change, but a refresh happens only on connect.
      if(!noConnectivity)
        handleConnectivity(context);

    }
  }

  //handle the network state
  private void handleConnectivity(Context context)
  {
    //background sync enabled?
    SharedPreferences preferences = AppConfig.sSharedPreferences;
    // Background sync defaults to on, and charging-only sync defaults to off.
    boolean allowSync = preferences.getBoolean(AppConfig.SHARED_PREFERENCE_BACKGROUNDSYNC, true);

    //wait for wifi to pick up sync
    if(allowSync) {
      boolean chargingOnlySync = preferences.getBoolean(AppConfig.SHARED_PREFERENCE_WHILECHARGING, false);
      boolean isCharging = preferences.getBoolean(AppConfig.SHARED_PREFERENCE_ISCHARGING, false);
      // Syncs when charging-only is off, or when it is on and the stored charging flag is set.
      if (!chargingOnlySync) {
        //sync now!
        EspressoState.getInstance().refreshData(context, 1);
      } else if(chargingOnlySync && isCharging) {
        //sync now!
        EspressoState.getInstance().refreshData(context, 1);
      }
    }

    //tell the world that we are connected!!  This allows related classes to refresh data now
    Intent bcastIntent = new Intent("com.draratro.sel.espresso.wifi");
    // Sent even when sync is disabled or skipped.
    context.sendBroadcast(bcastIntent, null);
  }
}
