package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** First run asks for the notification permission; once the user answers, the request ends. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    @Test
    public void firstRunAsksForTheNotificationPermission() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getActivityLog().initActionLogger(app);
        InitialSetupActivity activity = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals("android.permission.POST_NOTIFICATIONS", asked.requestedPermissions[0]);
        assertNotNull(request(activity));

        // the user allows it
        Shadows.shadowOf(activity).grantPermissions("android.permission.POST_NOTIFICATIONS");
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(request(activity));
        assertTrue(!activity.isFinishing());
    }

    private static RequestPermissionFragment request(InitialSetupActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RequestPermissionFragment) {
                return (RequestPermissionFragment) f;
            }
        }
        return null;
    }
}
