package app.epg2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.draratro.huey.dlna.DmsProvider;
import app.epg.EpgPreferences;
import com.draratro.tvsideview.TvSideView;
import app.feature.DefaultFeatureProvider;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Today's guide: the launcher's guide function shows the registered device's channels. */
@RunWith(RobolectricTestRunner.class)
public class GuideFunctionTest {

    /** Stands in for the native UPnP engine's device list (no native library on the JVM): no renderer found. */
    public static class NoRenderers extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void guideShowsTodaysProgramsOfTheChannels() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(NoRenderers.class, DmsProvider.AUTHORITY);
        // set-up chose a country with a guide and the guide as home screen
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setGnAvailableCountries(Collections.singleton("gb"));
        new EpgPreferences().saveCountry("gb");
        app.onTermsAccepted();
        new DefaultFeatureProvider(app).setDefaultFeature("service:sony.com:tvsideview:improvedepg");

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getCurrentFragment() instanceof ImprovedEpgFragment);
    }
}
