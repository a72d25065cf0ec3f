package com.draratro.tvsideview.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.speech.RecognizerIntent;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * The phone's own apps beside the program, installed as on a phone (README, "Start the program"):
 * a browser, whose activity takes http and https views, and Google's app, whose activity takes
 * speech recognition requests. They are not rebuilt: the session says what the program asked of
 * them, the address the browser opens (no page is fetched), and answers the recognizer's request
 * with the words a step says.
 */
final class PhoneApps {

    static final ComponentName BROWSER = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");

    static final ComponentName RECOGNIZER = new ComponentName("com.google.android.googlequicksearchbox",
            "com.google.android.googlequicksearchbox.VoiceSearchActivity");

    private PhoneApps() {
    }

    /** Installs the browser and the speech recognizer, each with the activity that takes their requests. */
    static void install(Application app) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        views.addCategory(Intent.CATEGORY_BROWSABLE);
        views.addDataScheme("http");
        views.addDataScheme("https");
        install(packages, BROWSER, views);
        IntentFilter speech = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speech.addCategory(Intent.CATEGORY_DEFAULT);
        install(packages, RECOGNIZER, speech);
    }

    private static void install(ShadowPackageManager packages, ComponentName activity, IntentFilter filter) {
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = activity.getPackageName();
        packages.installPackage(info);
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }
}
