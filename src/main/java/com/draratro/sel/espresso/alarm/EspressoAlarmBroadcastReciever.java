/*
 * Keeps a half-hourly data refresh going. SetAlarm schedules two repeating broadcasts to this
 * receiver, each tagged with an alarm id extra. onReceive passes that id to TVSEspressoService
 * along with a refresh reason. CancelAlarm removes both alarms by their request codes, 4 and 32,
 * so those codes must stay in step with SetAlarm. SetAlarm does nothing while the request-code-4
 * alarm still exists, so calling it again does not reset the schedule.
 */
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
    // The id is read from the extra keyed by the log tag string: 32 or 33 when the broadcast comes
    // from SetAlarm.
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
    // PendingIntent matching ignores extras, so this bare intent finds the request-code-4 alarm
    // whatever id it carries. FLAG_NO_CREATE returns null instead of creating one, so scheduling
    // runs only when that alarm is absent.
    boolean alarmUp = PendingIntent.getBroadcast(context.getApplicationContext(), 4, new Intent(context.getApplicationContext(), EspressoAlarmBroadcastReciever.class), PendingIntent.FLAG_NO_CREATE) != null;
    if (!alarmUp)
    {
      // One refresh is asked for at once, because the first alarm may be up to half an hour away.
      EspressoState.getInstance().refreshData(context, 4);
      
      AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService("alarm");
      Intent i = new Intent(context.getApplicationContext(), EspressoAlarmBroadcastReciever.class);
      Calendar cal = Calendar.getInstance();
      cal.get(Calendar.MINUTE);
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      // Next half-hour mark
      int minutes = cal.get(Calendar.MINUTE) > 30 ? 60 : 30;
      
      cal.set(Calendar.HOUR_OF_DAY, hour);
      cal.set(Calendar.MINUTE, minutes);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      
      i.putExtra("EspressoAlarmBdstRcvr", 32);
      // Request code 32, repeating every half hour.
      PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 32, i, PendingIntent.FLAG_UPDATE_CURRENT);
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pi);
      
      // Second alarm ten minutes before that mark: 11:00 becomes 10:50, 10:30 becomes 10:20, and
      // a midnight mark 23:50 of the day before.
      cal.add(Calendar.MINUTE, -10);
      
      i.putExtra("EspressoAlarmBdstRcvr", 33);
      pi = PendingIntent.getBroadcast(context.getApplicationContext(), 4, i, PendingIntent.FLAG_UPDATE_CURRENT);
      // Inexact repeating lets the system shift this alarm, unlike the exact one above.
      alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pi);
    }
  }
  
  public static void CancelAlarm(Context context)
  {
    AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService("alarm");
    Intent i = new Intent(context.getApplicationContext(), EspressoAlarmBroadcastReciever.class);
    // Flag 0 returns the existing PendingIntents or makes matching ones, so cancel works by
    // request code alone. Any exception is swallowed, and a failure on code 4 skips code 32.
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
