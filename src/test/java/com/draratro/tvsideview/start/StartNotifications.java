package com.draratro.tvsideview.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.settings.device.registration.DeviceRegistrationFlowTest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The system's part for the program's notifications in the start session (README, "Start the
 * program"): it prints the notifications the program posted, and brings about the events behind
 * them: the phone joining or leaving its Wi-Fi network, the time moving on to the jobs and alarms
 * that are due, a push message of the information service, a tap on a notification or on one of
 * its actions. Robolectric keeps the jobs, alarms and notifications and runs, shows or sends none.
 */
final class StartNotifications {

    /** The push messages' action, by which the manifest names the program's messaging service. */
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** When each job the program scheduled is due, by its id: when it was scheduled, plus its latency or period. */
    static final Map<Integer, Long> JOBS_DUE = Collections.synchronizedMap(new HashMap<>());

    /** The notifications printed, by their tag and id, as last printed. */
    private static final Map<String, Notification> shown = new HashMap<>();
    /** The job services running a job, until it has finished. */
    private static final List<ServiceController<? extends JobService>> jobsRunning = new ArrayList<>();
    /** The thread on which the push messages are handed to the messaging service, as Firebase's own. */
    private static final ExecutorService messages = Executors.newSingleThreadExecutor();

    private StartNotifications() {
    }

    /** Prints the notifications posted or posted again since the last screen, and those removed. */
    static void show() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Map<String, Notification> gone = new HashMap<>(shown);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            String key = posted.getTag() + ":" + posted.getId();
            gone.remove(key);
            if (shown.get(key) != posted.getNotification()) {
                shown.put(key, posted.getNotification());
                System.out.println("Notification: " + describe(posted.getNotification()));
            }
        }
        for (Map.Entry<String, Notification> removed : gone.entrySet()) {
            shown.remove(removed.getKey());
            System.out.println("Notification removed: " + describe(removed.getValue()));
        }
    }

    /** Its title and text, and its action buttons' labels. */
    private static String describe(Notification notification) {
        CharSequence body = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        StringBuilder text = new StringBuilder("\"").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                .append('"').append(body == null ? "" : " \"" + body + "\"");
        for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
            text.append(" [").append(action.title).append(']');
        }
        return text.toString();
    }

    /**
     * A tap on the notification whose title or text is the given one: its intent is sent, and one
     * that cancels itself on a tap is removed.
     */
    static void tapNotification(String text) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                send(notification.contentIntent);
                if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted.getTag(), posted.getId());
                }
                return;
            }
        }
        System.out.println("No notification: " + text);
    }

    /** A tap on the action button with the given label of a notification: its intent is sent. */
    static void tapAction(String label) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification.Action[] actions = posted.getNotification().actions;
            for (Notification.Action action : actions == null ? new Notification.Action[0] : actions) {
                if (label.equals(String.valueOf(action.title))) {
                    send(action.actionIntent);
                    return;
                }
            }
        }
        System.out.println("No notification action: " + label);
    }

    private static void send(PendingIntent intent) {
        if (intent == null) {
            // as on a phone, a tap on a notification without an intent does nothing
            System.out.println("It has no intent: nothing happens.");
            return;
        }
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            System.out.println("Its intent was cancelled: " + shadowOf(intent).getSavedIntent());
        }
    }

    /**
     * The phone joins its Wi-Fi network (it becomes the active, connected network) or leaves it
     * (none is connected), and the system broadcasts the Wi-Fi network's new state with its network info.
     */
    static void wifi(boolean joined) {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo info;
        if (joined) {
            DeviceRegistrationFlowTest.onWifi(app);
            info = connectivity.getActiveNetworkInfo();
        } else {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
            shadowOf(connectivity).setActiveNetworkInfo(info);
        }
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    /**
     * A push message of the information service, its data given as KEY=VALUE pairs (a value runs to
     * the next KEY=), handed to the messaging service the manifest names on a thread of its own, as
     * Firebase hands it.
     */
    static void push(String data) {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher field = Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|$)").matcher(data);
        while (field.find()) {
            fields.put(field.group(1), field.group(2));
        }
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent(MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
        if (services.isEmpty()) {
            System.out.println("No service takes " + MESSAGING_EVENT);
            return;
        }
        try {
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class)).create();
            RemoteMessage message = new RemoteMessage(fields);
            messages.execute(() -> ((FirebaseMessagingService) service.get()).onMessageReceived(message));
        } catch (ClassNotFoundException e) {
            System.out.println("Not in the build: " + services.get(0).serviceInfo.name);
        }
    }

    /**
     * The time moves on to the first job or alarm that is due (or to now, for those due already), or
     * to the first of the job service or alarm receiver named (its class's simple name): each job
     * and alarm due by then runs, as the system runs it. A job goes to an instance of its service
     * (onStartJob), and is done once it says so; an alarm's intent is sent. The clock of this
     * machine stays: the session tells the time it moved to.
     */
    static void runDue(String name) {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        long now = System.currentTimeMillis();
        Map<JobInfo, Long> jobs = new HashMap<>();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (jobService(app, job) != null) {
                jobs.put(job, JOBS_DUE.getOrDefault(job.getId(), now));
            }
        }
        Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            alarmsDue.put(alarm, wallClock ? alarm.getTriggerAtMs() : now + alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
        }
        long next = Long.MAX_VALUE;
        for (Map.Entry<JobInfo, Long> job : jobs.entrySet()) {
            if (name.isEmpty() || name.equals(simpleName(job.getKey().getService().getClassName()))) {
                next = Math.min(next, job.getValue());
            }
        }
        for (Map.Entry<ShadowAlarmManager.ScheduledAlarm, Long> alarm : alarmsDue.entrySet()) {
            Intent sent = alarm.getKey().operation == null ? null : shadowOf(alarm.getKey().operation).getSavedIntent();
            if (name.isEmpty() || sent != null && sent.getComponent() != null
                    && name.equals(simpleName(sent.getComponent().getClassName()))) {
                next = Math.min(next, alarm.getValue());
            }
        }
        if (next == Long.MAX_VALUE) {
            System.out.println("Nothing is due" + (name.isEmpty() ? "." : ": " + name));
            return;
        }
        long until = Math.max(next, now);
        System.out.println("Time moved on to " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(until))
                + " (" + Math.round((until - now) / 60000.0) + " min later)");
        for (Map.Entry<ShadowAlarmManager.ScheduledAlarm, Long> alarm : alarmsDue.entrySet()) {
            if (alarm.getValue() <= until) {
                Intent sent = alarm.getKey().operation == null ? null : shadowOf(alarm.getKey().operation).getSavedIntent();
                System.out.println("Alarm: " + (sent == null ? "a listener" : sent.getComponent() == null ? sent.getAction()
                        : sent.getComponent().getShortClassName() + " " + sent.getAction()));
                alarms.fireAlarm(alarm.getKey());
            }
        }
        for (Map.Entry<JobInfo, Long> job : jobs.entrySet()) {
            if (job.getValue() <= until) {
                startJob(app, job.getKey());
            }
        }
    }

    private static String simpleName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /** The program's job service that runs the job, from the manifest; null for none. */
    private static Class<? extends JobService> jobService(Application app, JobInfo job) {
        try {
            app.getPackageManager().getServiceInfo(job.getService(), 0);
            Class<?> type = Class.forName(job.getService().getClassName());
            return JobService.class.isAssignableFrom(type) ? type.asSubclass(JobService.class) : null;
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The job handed to a new instance of its service: a job that is not periodic leaves the pending
     * jobs as it starts, a periodic one is due again a period later.
     */
    private static void startJob(Application app, JobInfo job) {
        System.out.println("Job: " + job.getService().getShortClassName() + " (" + job.getId() + ")");
        if (job.isPeriodic()) {
            JOBS_DUE.put(job.getId(), JOBS_DUE.getOrDefault(job.getId(), System.currentTimeMillis()) + job.getIntervalMillis());
        } else {
            app.getSystemService(JobScheduler.class).cancel(job.getId());
        }
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        ServiceController<? extends JobService> service = Robolectric.buildService(jobService(app, job)).create();
        if (service.get().onStartJob(params)) {
            jobsRunning.add(service);
        } else {
            service.destroy();
        }
    }

    /** The job services whose job has finished are destroyed, as the system unbinds them. */
    static void finishJobs() {
        for (ServiceController<? extends JobService> service : new ArrayList<>(jobsRunning)) {
            if (shadowOf(service.get()).getIsJobFinished()) {
                jobsRunning.remove(service);
                service.destroy();
            }
        }
    }
}
