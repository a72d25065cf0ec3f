package devicedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.backoffice.promotion.PromotionDialog;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFunctionTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.policy.ConfigFetcher;
import promotion.banner.PromotionBannerSelector;
import standin.promotion.PromotionConfStandIn;

/**
 * A promotion dialog: with the back office's config naming a dialog for now, the launcher's
 * checks show it over top picks; its link opens the promotion's page, and closing it records the
 * showing, so a dialog to be shown once is not selected again.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionDialogTest {

    private final PromotionConfStandIn backOffice = new PromotionConfStandIn();
    private final String promotionUrl = ConfigFetcher.PROMOTION_CONFIG_URL;

    @After
    public void tearDown() throws Exception {
        ConfigFetcher.PROMOTION_CONFIG_URL = promotionUrl;
        backOffice.stop();
        // the selector is one for the process: the config it fetched goes, as in a new process
        Field root = PromotionBannerSelector.class.getDeclaredField("promotionRoot");
        root.setAccessible(true);
        root.set(PromotionBannerSelector.getInstance(), null);
    }

    @Test
    public void aDialogConfiguredForNowShowsOverTopPicksAndIsShownOnce() throws Exception {
        configureSpringSale(backOffice);
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setEulaAgreed(true); // no terms dialog ahead of the promotion

        LauncherActivity launcher = TopPicksFunctionTest.openTopPicks();
        PromotionDialogFragment[] shown = new PromotionDialogFragment[1];
        RegisteredTv.waitFor(() -> (shown[0] = (PromotionDialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag(PromotionDialogFragment.class.getSimpleName())) != null);
        assertNotNull("no promotion shown", shown[0]);
        assertEquals("Spring sale", shadowOf(shown[0].getDialog()).getTitle().toString());

        Button link = shown[0].getDialog().findViewById(R.id.promotion_link);
        assertEquals("See the offer", link.getText().toString());
        link.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://promo.example/spring", page.getDataString());

        shown[0].getDialog().findViewById(R.id.promotion_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(launcher.getSupportFragmentManager().findFragmentByTag(PromotionDialogFragment.class.getSimpleName()));

        // shown once (max 1): the next selection passes it over
        CompletableFuture<PromotionDialog> next = new CompletableFuture<>();
        PromotionBannerSelector.getInstance().selectDialog(next::complete);
        assertNull(next.get(60, TimeUnit.SECONDS));
    }

    /**
     * Starts the back office with a config naming one dialog for now, "Spring sale", shown once,
     * and points the app at it (the start does so too).
     */
    public static void configureSpringSale(PromotionConfStandIn backOffice) throws java.io.IOException {
        backOffice.start();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        backOffice.setConfig("{\"dialog\":[{\"id\":\"spring-sale\",\"title\":\"Spring sale\","
                + "\"start\":\"" + utc.format(new Date(now - 86400000L)) + "\",\"end\":\"" + utc.format(new Date(now + 86400000L)) + "\","
                + "\"content\":\"" + backOffice.pageUrl("spring-sale.html") + "\",\"max\":1,"
                + "\"link\":{\"label\":\"See the offer\",\"url\":\"https://promo.example/spring\"}}]}");
        ConfigFetcher.PROMOTION_CONFIG_URL = backOffice.url();
    }
}
