/*
 * Reacts to the charger being plugged in or removed. It records the charging state in the shared
 * preferences, cancels the sync alarm on unplugging, and re-arms the alarm when the
 * background-sync settings allow. It then sends a broadcast on every call, whatever the action
 * was.
 */
package com.draratro.sel.espresso.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.draratro.sel.espresso.alarm.EspressoAlarmBroadcastReciever;
import com.draratro.sel.espresso.common.AppConfig;

public class EspressoPowerBroadcastReciever extends BroadcastReceiver {
    private static final String LOGTAG = "EspressoPowerBdstRcvr";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            // commit() writes synchronously, and the flag set here is the one the charge-only
            // check below reads.
            AppConfig.sSharedPreferences.edit().putBoolean(AppConfig.SHARED_PREFERENCE_ISCHARGING, true).commit();
        }
        else if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            AppConfig.sSharedPreferences.edit().putBoolean(AppConfig.SHARED_PREFERENCE_ISCHARGING, false).commit();
            // The alarm is cancelled first; if syncing is not limited to charging, the branch
            // below sets it again straight away.
            EspressoAlarmBroadcastReciever.CancelAlarm(context);
        }
        
        SharedPreferences appData = AppConfig.sSharedPreferences;
        // Background sync defaults to on when never set and charge-only sync defaults to off, so
        // with no saved settings the alarm is re-armed on every power event.
        if (appData.getBoolean(AppConfig.SHARED_PREFERENCE_BACKGROUNDSYNC, true))
        {
            // Syncing is allowed whether or not the phone is charging
            if (!appData.getBoolean(AppConfig.SHARED_PREFERENCE_WHILECHARGING, false))
            {
                EspressoAlarmBroadcastReciever.SetAlarm(context);                          
            }
            // Syncing is allowed only while charging, and the phone is charging
            else if (appData.getBoolean(AppConfig.SHARED_PREFERENCE_WHILECHARGING, false) && appData.getBoolean(AppConfig.SHARED_PREFERENCE_ISCHARGING, false) == true)
            {
                EspressoAlarmBroadcastReciever.SetAlarm(context);                      
            }
        }
        // A null permission lets any registered receiver get this notification.
        context.sendBroadcast(new Intent("com.draratro.sel.espresso.power"), null);
    }
}
