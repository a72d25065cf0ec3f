package app.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFunctionTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My keywords: the keyword screen opens on its add page; a keyword typed there is stored. */
@RunWith(RobolectricTestRunner.class)
public class KeywordAddTest {

    private LauncherActivity mLauncher;

    /** The keyword screen's service helper is one for the process: leaving the screen releases it, as on a device. */
    @After
    public void tearDown() {
        mLauncher.launchFunction("service:sony.com:tvsideview:toppicks", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aKeywordTypedOnTheAddPageIsStored() throws Exception {
        LauncherActivity launcher = mLauncher = TopPicksFunctionTest.openTopPicks();
        // as top picks' keyword title opens it (the keyword function of the footer is Japan's only)
        launcher.showFragment(new KeywordFragment(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getCurrentFragment() instanceof KeywordFragment);

        // no keyword yet: the add page is the one shown
        Button add = launcher.findViewById(R.id.add_keyword_button);
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        KeywordInputDialog input = (KeywordInputDialog) launcher.getSupportFragmentManager()
                .findFragmentByTag(KeywordInputDialog.class.getSimpleName());
        input.inputField.setText("  news ");
        assertTrue(ok.isEnabled());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences keywords = RuntimeEnvironment.getApplication().getSharedPreferences("dux.KeywordGroup", 0);
        assertEquals("news", keywords.getString("dux.Keyword0Content", null));
        assertEquals("dux.Keyword0Content", keywords.getString("dux.KeywordOrder", null));
    }
}
