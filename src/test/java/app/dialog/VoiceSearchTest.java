/*
 * Tests voice search under Robolectric. Each test first registers a fake activity with the package
 * manager, either a speech recognizer or an app store, so that intent resolution finds one of
 * them. It then presses the voice button or shows VoiceSearchFragment, takes the intent that was
 * started from the activity's shadow, and feeds a result back with receiveResult. One recognized
 * phrase is searched right away. Several phrases open a choice dialog, and cancelling it reports
 * null to the listener. With no recognizer, a MarketLinkDialog offers a store search.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.css.search.CssSearchFragment;
import app.epg2.GuideFunctionTest;
import app.support.EpgPrefs;

/** Voice search: the search screen's voice button has the phone's recognizer listen and searches what it heard. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

    /** Starts the program with a registered channel list and opens the launcher's search screen. */
    private static LauncherActivity openSearch() throws Exception {
        // Starts the app in the "gb" region; the search screen needs a registered channel list,
        // which the next line marks by setting its hash id.
        TvSideView app = GuideFunctionTest.startIn("gb");
        EpgPrefs.setChannelsHashId(app, "list-1"); // the registered channel list

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs the work the launcher's setup posted to the main looper, so the launcher is ready
        // before a function is launched.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.launchFunction("service:sony.com:tvsideview:css", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        // Fails early if the search function did not open, since the voice button is looked up on
        // the CssSearchFragment's layout.
        assertTrue(launcher.getCurrentFragment() instanceof CssSearchFragment);
        return launcher;
    }

    @Test
    public void theWordsHeardAreSearched() throws Exception {
        // the phone has a speech recognizer
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognize");
        // The activity and its ACTION_RECOGNIZE_SPEECH filter make the recognize intent resolve;
        // without them the voice button offers the store page instead, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        LauncherActivity launcher = openSearch();

        launcher.findViewById(R.id.search_menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null, and so fails with a NullPointerException, if the button started no
        // activity for a result.
        Intent listen = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        ArrayList<String> heard = new ArrayList<>(Collections.singletonList("news"));
        // Delivers the single heard phrase as the recognizer's OK result for that same request
        // intent, which the app then searches.
        shadowOf(launcher).receiveResult(listen, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        shadowOf(Looper.getMainLooper()).idle();

        // the TV page lists the programs the service found for the words
        ListView list = launcher.findViewById(R.id.media_grid_list_view);
        // Results come in on another thread, so this polls up to 1200 times at 50 ms each, about
        // 60 s, and idles the main looper each time to apply posted list updates; it stops once
        // the adapter has 2 rows.
        for (int i = 0; i < 1200 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * The recognizer heard several phrases and the user closes the choice of them with the back
     * key: the caller is told nothing was recognized (the remote takes its keys again).
     */
    @Test
    public void closingTheChoiceOfPhrasesTellsTheCallerNothingWasHeard() throws Exception {
        // the phone has a speech recognizer
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognize");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        // A bare FragmentActivity hosts the fragment, so only VoiceSearchFragment's own handling
        // of the result is exercised.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The sentinel tells "never called" apart from a call with null, which is the value this
        // test expects.
        final String[] told = {"nothing yet"};
        VoiceSearchFragment.show(host.getSupportFragmentManager(), new VoiceSearchFragment.VoiceResultListener() {
            @Override
            public void onVoiceRecognized(String searchString) {
                told[0] = searchString;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Intent listen = shadowOf(host).getNextStartedActivityForResult().intent;
        // Two phrases make the fragment ask which one was meant instead of reporting one at once.
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("news", "nudes"));
        shadowOf(host).receiveResult(listen, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing yet", told[0]); // the choice is shown

        // Cancelling the dialog stands for the back key and takes the cancel path rather than a
        // button press.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(told[0]);
    }

    /** With no recognizer on the phone, the voice button offers the recognizer's store page. */
    @Test
    public void withoutARecognizerTheStorePageIsOffered() throws Exception {
        // the phone has an app store
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        // An ACTION_VIEW filter for the "market" scheme lets a market: URI resolve to the store
        // activity.
        IntentFilter storeLinks = new IntentFilter(Intent.ACTION_VIEW);
        storeLinks.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, storeLinks);
        LauncherActivity launcher = openSearch();

        launcher.findViewById(R.id.search_menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store offer is found as the fragment added under GOOGLE_VOICE_SEARCH_TAG.
        MarketLinkDialog offer = (MarketLinkDialog) launcher.getSupportFragmentManager()
                .findFragmentByTag(VoiceSearchFragment.GOOGLE_VOICE_SEARCH_TAG);
        assertNotNull(offer);
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(launcher).getNextStartedActivity();
        // The same tag constant is used as the package name in the store search query.
        assertEquals("market://search?q=pname:" + VoiceSearchFragment.GOOGLE_VOICE_SEARCH_TAG, page.getDataString());
    }
}
