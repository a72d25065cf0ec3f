/*
 * On any broadcast it receives, it schedules the refresh alarms when background sync is on, which
 * is the default. If sync is limited to charging, it does so only when the stored charging flag is
 * true.
 */
package com.draratro.sel.espresso.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.draratro.sel.espresso.alarm.EspressoAlarmBroadcastReciever;
import com.draratro.sel.espresso.common.AppConfig;

public class EspressoBootBroadcastReciever
  extends BroadcastReceiver
{
  private static final String LOGTAG = "EspressoBootBdstRcvr";
  
  public void onReceive(Context context, Intent intent)
  {
    handleBoot(context);
  }
  
  private void handleBoot(Context context)
  {
    SharedPreferences pm = AppConfig.sSharedPreferences;
    boolean backgroundSync = pm.getBoolean(AppConfig.SHARED_PREFERENCE_BACKGROUNDSYNC, true);
    
    if (backgroundSync)
    {
      boolean onCharger = pm.getBoolean(AppConfig.SHARED_PREFERENCE_WHILECHARGING, false);
      // This reads as: not charger-only, or charger-only and marked charging. The charging flag
      // defaults to false, so with no stored state a charger-only setting schedules nothing.
      if ((!onCharger) || ((onCharger) && (pm.getBoolean(AppConfig.SHARED_PREFERENCE_ISCHARGING, false)))) {
        EspressoAlarmBroadcastReciever.SetAlarm(context);
      }
    }
  }
}
