package launch;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.util.SparseArray;

import com.draratro.tvsideview.common.util.Logger;

/**
 * Measures an app launch: MainActivity calls onLaunch when it hands the launch on, and the main
 * screen calls onResumed with the same cookie once it is shown. The time between the two is logged
 * and, where the platform has async trace sections, traced as "launch".
 */
public class LaunchHelper {

    public static final String TAG = LaunchHelper.class.getSimpleName();

    public static final String TRACE_SECTION = "launch";

    // Launch start times (elapsed realtime) by cookie, for launches not yet resumed.
    private static final SparseArray<Long> sStartTimes = new SparseArray<>();

    private LaunchHelper() {
    }

    public static synchronized void onLaunch(Activity activity, int cookie) {
        sStartTimes.put(cookie, SystemClock.elapsedRealtime());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Trace.beginAsyncSection(TRACE_SECTION, cookie);
        }
        Logger.debug(TAG, "launch " + cookie + " from " + activity.getClass().getSimpleName());
    }

    /**
     * Ends the launch of this cookie. A resume with no launch pending (a later resume, or a
     * screen opened without MainActivity) does nothing.
     */
    public static synchronized void onResumed(Activity activity, int cookie) {
        Long start = sStartTimes.get(cookie);
        if (start == null) {
            return;
        }
        sStartTimes.remove(cookie);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Trace.endAsyncSection(TRACE_SECTION, cookie);
        }
        Logger.info(TAG, "launch " + cookie + " resumed " + activity.getClass().getSimpleName()
                + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
