package com.draratro.sel.espresso.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.sel.espresso.service.TVSEspressoService;
import com.draratro.sel.espresso.state.EspressoState;

import java.util.Calendar;

public class EspressoAlarmBroadcastReciever
  extends BroadcastReceiver
{
  private static final String LOGTAG = "EspressoAlarmBdstRcvr";
  
  public void onReceive(Context context, Intent intent)
  {
    // Passes the alarm id (32 or 33 from SetAlarm) on to the service with refresh reason 3.
    handleAlarm(context, intent.getExtras().getInt("EspressoAlarmBdstRcvr"));
  }
  
  private void handleAlarm(Context context, int alarmid)
  {
    Intent i = new Intent(context, TVSEspressoService.class);
    i.putExtra("RefreshAlarm", alarmid);
    i.putExtra("RefreshReason", 3);
    context.startService(i);
  }
  
  public static void SetAlarm(Context context)
  {
    // FLAG_NO_CREATE returns null unless a broadcast with request code 4 already exists, so
    // running alarms are left alone.
    boolean alarmUp = PendingIntent.getBroadcast(context.getApplicationContext(), 4, new Intent(context.getApplicationContext(), EspressoAlarmBroadcastReciever.class), 536870912) != null;
    if (!alarmUp)
    {
      EspressoState.getInstance().refreshData(context, 4);
      
      AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService("alarm");
      Intent i = new Intent(context.getApplicationContext(), EspressoAlarmBroadcastReciever.class);
      Calendar cal = Calendar.getInstance();
      cal.get(12);
      int hour = cal.get(11);
      // Next half-hour mark
      int minutes = cal.get(12) > 30 ? 60 : 30;
      
      // A lenient Calendar rolls minute 60 into the next hour. At 10:45 this gives 11:00:00.000,
      // and at 10:10 it gives 10:30.
      cal.set(11, hour);
      cal.set(12, minutes);
      cal.set(13, 0);
      cal.set(14, 0);
      
      i.putExtra("EspressoAlarmBdstRcvr", 32);
      // Request code 32 with FLAG_UPDATE_CURRENT. Type 0 is RTC_WAKEUP, repeating every 1800000 ms
      // (30 minutes).
      PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 32, i, 134217728);
      alarmManager.setRepeating(0, cal.getTimeInMillis(), 1800000L, pi);
      
      // Second alarm ten minutes before that mark: 11:00 becomes 10:50, 10:30 becomes 10:20, and
      // a midnight mark 23:50 of the day before.
      cal.add(12, -10);
      
      i.putExtra("EspressoAlarmBdstRcvr", 33);
      // Request code 4 is the one SetAlarm checks and CancelAlarm targets, so all three must stay
      // equal.
      pi = PendingIntent.getBroadcast(context.getApplicationContext(), 4, i, 134217728);
      alarmManager.setInexactRepeating(0, cal.getTimeInMillis(), 1800000L, pi);
    }
  }
  
  public static void CancelAlarm(Context context)
  {
    AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService("alarm");
    Intent i = new Intent(context.getApplicationContext(), EspressoAlarmBroadcastReciever.class);
    PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 4, i, 0);
    try
    {
      alarmManager.cancel(pi);
      pi.cancel();
      pi = PendingIntent.getBroadcast(context.getApplicationContext(), 32, i, 0);
      alarmManager.cancel(pi);
      pi.cancel();
    }
    catch (Exception e) {}
  }
}
