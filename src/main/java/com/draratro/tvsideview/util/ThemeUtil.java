/*
 * Reads the theme resource id declared in the manifest for an activity or for the application, and
 * compares it with the two styles in themeIds. An activity whose component cannot be found yields
 * -1, which matches no entry.
 */
package com.draratro.tvsideview.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public class ThemeUtil {

    /**
     * Only these exact style ids count as known; a style derived from one of them does not match.
     */
    public static final int[] themeIds = {
        com.draratro.tvsideview.R.style.DefaultTheme_MainActivity,
        com.draratro.tvsideview.R.style.Theme_Phone,
    };

    public static String getThemeName(Activity activity) {

        int id = getActivityThemeId(activity);

        // Zero means the activity declares no theme, and -1 means its component was not found.
        // Neither names a resource, so null is returned instead of calling getResourceEntryName.
        if (id <= 0) {
            return null;
        }

        return activity.getResources().getResourceEntryName(id);
    }

    public static int getActivityThemeId(Activity activity) {
        try {
            PackageManager pm = activity.getPackageManager();
            ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            return info.theme;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return -1;
    }

    public static int getApplicationThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    public static boolean isKnownActivityTheme(Activity activity) {
        int activityThemeId = getActivityThemeId(activity);
        for (int id : themeIds) {
            if (id == activityThemeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * An Activity is judged only by its own manifest theme, with no fallback to the application
     * theme. An activity that inherits the application theme has id 0 and is not known.
     */
    public static boolean isKnownContextTheme(Context context) {
        int themeId;
        if (context instanceof Activity) {
            themeId = getActivityThemeId((Activity)context);
        } else {
            themeId = getApplicationThemeId(context);
        }

        for (int id : themeIds) {
            if (id == themeId) {
                return true;
            }
        }
        return false;
    }
}
