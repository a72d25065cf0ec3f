/*
 * Tests RequestPermissionFragment on first run and when two requests overlap. The first test reads
 * the permission request Robolectric recorded for InitialSetupActivity, grants it and passes the
 * result to the activity by hand. It then expects the request fragment to be gone and the activity
 * still open. The second test makes two requests on one activity, expects the second to be
 * answered at once as disallowed, and answers the first through the one fragment left. A listener
 * helper records each callback as a name and an outcome in one shared list, so the order of the
 * answers is checked.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** First run asks for the notification permission; once the user answers, the request ends. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    @Test
    public void firstRunAsksForTheNotificationPermission() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getActivityLog().initActionLogger(app);
        InitialSetupActivity activity = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // getLastRequestedPermission holds the request Robolectric recorded in place of a system
        // prompt; null would mean no request was made.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals("android.permission.POST_NOTIFICATIONS", asked.requestedPermissions[0]);
        assertNotNull(request(activity));

        // the user allows it
        Shadows.shadowOf(activity).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Robolectric does not answer the request itself. The grant is recorded on the shadow, and
        // the result is then delivered to the activity with the recorded code and permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(request(activity));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aSecondRequestWhileTheFirstIsAskedDoesNotAnswerTheFirst() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        RequestPermissionFragment.requestPermission(activity, "android.permission.CAMERA", listener("camera", heard));
        // the system refuses a second prompt while one is showing: the microphone request ends at once
        RequestPermissionFragment.requestPermission(activity, "android.permission.RECORD_AUDIO", listener("audio", heard));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Only the second request's listener has been called by now; the first request still waits
        // for the user.
        assertEquals(Arrays.asList("audio disallowed"), heard);

        // the user allows the camera
        List<Fragment> asked = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, asked.size());
        // The answer goes straight to the remaining fragment with the fragment's request code, in
        // the form the system would deliver it.
        asked.get(0).onRequestPermissionsResult(RequestPermissionFragment.REQUEST_CODE,
                new String[] {"android.permission.CAMERA"}, new int[] {PackageManager.PERMISSION_GRANTED});
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("audio disallowed", "camera allowed"), heard);
    }

    private static RequestPermissionFragment.PermissionListener listener(final String name, final List<String> heard) {
        return new RequestPermissionFragment.PermissionListener() {
            @Override public void onAllowed() { heard.add(name + " allowed"); }
            @Override public void onSomeAllowed(List<String> permissions) { heard.add(name + " some"); }
            @Override public void onDisallowed() { heard.add(name + " disallowed"); }
            @Override public void onCancel() { heard.add(name + " cancelled"); }
        };
    }

    /**
     * The first RequestPermissionFragment the activity holds, or null once the request has ended
     * and the fragment is gone.
     */
    private static RequestPermissionFragment request(InitialSetupActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RequestPermissionFragment) {
                return (RequestPermissionFragment) f;
            }
        }
        return null;
    }
}
