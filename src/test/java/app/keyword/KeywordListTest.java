package app.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet.KeywordListTabletFragment;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFunctionTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My keywords: the list of stored keywords, opened from the keyword screen, deletes one once confirmed. */
@RunWith(RobolectricTestRunner.class)
public class KeywordListTest {

    private LauncherActivity mLauncher;

    /** The keyword screen's service helper is one for the process: leaving the screen releases it, as on a device. */
    @After
    public void tearDown() {
        mLauncher.launchFunction("service:sony.com:tvsideview:toppicks", null, ExecuteType.launcher);
        idle();
    }

    @Test
    public void aKeywordDeletedFromTheListIsRemovedOnceConfirmed() throws Exception {
        SharedPreferences keywords = RuntimeEnvironment.getApplication().getSharedPreferences("dux.KeywordGroup", 0);
        keywords.edit().putString("dux.Keyword0Content", "news").putString("dux.Keyword1Content", "golf")
                .putString("dux.KeywordOrder", "dux.Keyword0Content,dux.Keyword1Content").commit();
        LauncherActivity launcher = mLauncher = TopPicksFunctionTest.openTopPicks();
        launcher.showFragment(new KeywordFragment(), null);
        idle();

        // keywords exist: the phone's keyword screen offers its list in the menu
        Menu menu = shadowOf(launcher).getOptionsMenu();
        for (int i = 0; i < 300 && !menu.findItem(R.id.keyword_tab_fragment_id2).isVisible(); i++) {
            Thread.sleep(50);
            idle();
            launcher.invalidateOptionsMenu();
            idle();
            menu = shadowOf(launcher).getOptionsMenu();
        }
        assertTrue(menu.findItem(R.id.keyword_tab_fragment_id2).isVisible());
        assertTrue(launcher.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
                menu.findItem(R.id.keyword_tab_fragment_id2)));
        idle();
        KeywordListTabletFragment list = (KeywordListTabletFragment) launcher.getSupportFragmentManager()
                .findFragmentById(R.id.keyword_tab_fragment_id1);
        assertNotNull(list);

        // the first row's delete button asks first; the keyword goes once confirmed
        ListView rows = list.getView().findViewById(R.id.list_view);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        first.findViewById(R.id.delete_button).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(keywords.contains("dux.Keyword0Content"));
        assertEquals("dux.Keyword1Content", keywords.getString("dux.KeywordOrder", null));
        assertEquals(1, rows.getAdapter().getCount());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
