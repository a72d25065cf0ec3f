package app.epg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.channel.impl.ChannelDaoProvider;
import app.channel.impl.ChannelManager;
import app.epg.EpgPreferences;
import app.epg.paint.EpgSurfaceView;
import app.epg.paint.ProgramCellRenderer;
import app.epg.paint.ProgramItem;
import app.feature.DefaultFeatureProvider;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.functions.CoachMarksHelper;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.epg.RootEpgFragment;
import com.draratro.tvsideview.functions.epg.detail.ProgramDetailFragment2;
import com.draratro.tvsideview.functions.epg.setting.EpgColor;
import com.draratro.tvsideview.functions.epg.setting.EpgGenreColorSettingActivity;
import com.draratro.tvsideview.functions.epg.setting.EpgGenreType;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelListSettingsActivity;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.txp.data.channel.ChannelCsxDao;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.CalendarUtil;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.epg.ProgramCategoryType;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import detail.DetailNavigator;
import standin.csx.DradaTecServiceStandIn;

/**
 * Today's guide: the launcher's guide function shows the programs of the stored channels, loaded
 * from the metadata service; a tap on a program opens its detail.
 */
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

    private LauncherActivity mLauncher;
    private EpgSurfaceView mSurface;

    /** The program as it runs here: metadata service stand-in, no renderers (the UPnP engine's native library does not load on the JVM). */
    private static TvSideView startProgram() throws Exception {
        CsxConfig.setBaseEndPoint(DradaTecServiceStandIn.shared().baseUrl());
        CsxConfig.setSearchApiKey(DradaTecServiceStandIn.SHARED_API_KEY);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(NoRenderers.class, DmsProvider.AUTHORITY);
        return (TvSideView) RuntimeEnvironment.getApplication();
    }

    /** The program as it runs here in the guide's country, its terms accepted. */
    public static TvSideView startIn(String country) throws Exception {
        TvSideView app = startProgram();
        app.getPreferences().setGnAvailableCountries(Collections.singleton(country));
        new EpgPreferences().saveCountry(country);
        app.onTermsAccepted();
        return app;
    }

    /** Starts the program in the guide's country (no UPnP engine to bind) with the stored favourite channels ch1 and ch2. */
    public static TvSideView startWithChannels(String country) throws Exception {
        TvSideView app = startIn(country);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpnpServiceCp.class));
        EpgChannelList channels = new EpgChannelList();
        for (String id : new String[] {"ch1", "ch2"}) {
            EpgChannel channel = new EpgChannel(id);
            channel.setFavorite(true);
            channels.add(channel);
        }
        ((ChannelCsxDao) ChannelDaoProvider.getInstance(app).getDefaultDao()).createCache(channels);
        return app;
    }

    /** Starts the program with a guide country, the guide as home screen and two stored channels. */
    static void prepareGuide() throws Exception {
        TvSideView app = startWithChannels("gb");
        // the guide's coach mark (shown once a device, such as a registered TV, can watch channels) was seen before
        CoachMarksHelper.getPrefs(app).edit().putBoolean(CoachMarksHelper.CoachMarkType.EPG_TUNE_CHANNEL_GUIDE.getPrefsKey(), true).commit();
        new DefaultFeatureProvider(app).setDefaultFeature("service:sony.com:tvsideview:improvedepg");
    }

    /** Shows the prepared guide. */
    private ProgramItem openGuide() throws Exception {
        prepareGuide();
        mLauncher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mLauncher.getCurrentFragment() instanceof RootEpgFragment);
        mSurface = mLauncher.findViewById(R.id.epg_surface_view);
        // the window gives the guide its surface (Robolectric's holder has no frame to render to)
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(mSurface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceChanged(holder, PixelFormat.RGB_565, mSurface.getWidth(), mSurface.getHeight());
        }
        // "Now" scrolls the grid to the current time; the programs there are loaded
        mLauncher.findViewById(R.id.epg_now_button).performClick();
        // (the grid may draw its first programs before the scroll to now has been applied)
        ProgramItem shown = null;
        for (int i = 0; i < 1200 && (shown == null || !onAirNow(shown)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = firstProgramShown(mSurface.getEpgEngine(), mSurface);
        }
        return shown;
    }

    @Test
    public void guideShowsTodaysProgramsOfTheChannels() throws Exception {
        ProgramItem shown = openGuide();

        // the first channel's program on air now
        assertTrue(onAirNow(shown));
        assertTrue(shown.program.getTitle().startsWith("BBC News at "));
    }

    @Test
    public void guideMenuRefreshesAndOpensTheChannelSettings() throws Exception {
        openGuide();
        Menu menu = shadowOf(mLauncher).getOptionsMenu();
        assertTrue(menu.findItem(R.id.option_menu_refresh) != null);
        assertTrue(menu.findItem(R.id.improved_option_menu_genre_color) != null);

        shadowOf(mLauncher).clickMenuItem(R.id.improved_option_menu_channel_setting);
        Intent settings = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(ChannelListSettingsActivity.class.getName(),
                settings.resolveActivity(mLauncher.getPackageManager()).getClassName());
    }

    @Test
    public void aGenreColourChosenFromTheMenuIsStoredAndPaintsTheGuide() throws Exception {
        openGuide();
        shadowOf(mLauncher).clickMenuItem(R.id.improved_option_menu_genre_color);
        ShadowActivity.IntentForResult request = shadowOf(mLauncher).getNextStartedActivityForResult();
        assertEquals(EpgGenreColorSettingActivity.class.getName(), request.intent.getComponent().getClassName());

        EpgGenreColorSettingActivity colours = Robolectric.buildActivity(EpgGenreColorSettingActivity.class, request.intent).setup().get();
        Spinner blue = colours.findViewById(R.id.row_color_spinner_blue).findViewById(R.id.row_color_spinner);
        blue.setSelection(((ArrayAdapter<EpgGenreType>) blue.getAdapter()).getPosition(EpgGenreType.News));
        colours.findViewById(R.id.btn_positive).performClick();
        assertTrue(colours.isFinishing());

        shadowOf(mLauncher).receiveResult(request.intent, shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EpgColor.BLUE, ((ProgramCellRenderer) mSurface.drawer).categoryColors.get(ProgramCategoryType.News_Info));
    }

    @Test
    public void tappingAProgramOpensItsDetail() throws Exception {
        ProgramItem shown = openGuide();
        mSurface.startGestures(); // as the surface's own surfaceCreated does

        PointF at = pointOf(mSurface.getEpgEngine(), mSurface, shown);
        mSurface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mSurface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // the guide asks for the detail screen; the system opens it from the manifest
        Intent detail = shadowOf(mLauncher).getNextStartedActivity();
        ComponentName target = detail.resolveActivity(mLauncher.getPackageManager());
        assertEquals(DetailActivity.class.getName(), target.getClassName());
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.containerId) instanceof ProgramDetailFragment2);
        assertEquals(shown.program.getTitle(), activity.getSupportActionBar().getTitle().toString());
        // the page shows the program as the metadata service describes it
        TextView title = null;
        for (int i = 0; i < 1200 && (title == null || title.getText().length() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            title = activity.findViewById(R.id.program_info_title);
        }
        assertEquals(shown.program.getTitle(), title.getText().toString());
    }

    @Test
    public void aProgramTheServiceDoesNotKnowShowsTheFailure() throws Exception {
        TvSideView app = startProgram();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, UpnpServiceCp.class));
        ProgramDetailDataHolder program = new ProgramDetailDataHolder("ch1-1", "Gone", "");
        program.airing = new ParceAiring(DateTimeUtils.convertToCsxDateFormat(System.currentTimeMillis()), 3600, "ch1", null);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DetailNavigator.showProgramDetail(screen, program, ActionLogUtil.Placement.EPG);

        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView message = null;
        for (int i = 0; i < 1200 && (message == null || message.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            message = activity.findViewById(R.id.message);
        }
        assertEquals(app.getString(R.string.program_detail_failed), message.getText().toString());
        assertTrue(activity.findViewById(R.id.program_info_title) == null);
    }

    @Test
    public void theGuidesMinuteAlarmMovesItsNowLine() throws Exception {
        openGuide();
        // the guide sets a repeating alarm a minute apart for its clock
        ShadowAlarmManager.ScheduledAlarm tick = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(mLauncher.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if ("com.draratro.local.broadcast.action.EPG_CHANGE".equals(fired.getAction()) && fired.getComponent() == null) {
                tick = alarm;
            }
        }
        assertEquals(60 * 1000, tick.getIntervalMs());
        final long before = timeOf(mSurface.getEpgEngine(), "selectedTime");

        // (the now line was set when the guide was shown, a while ago)
        tick.operation.send();

        // the grid's now line moves to the time it went off
        RegisteredTv.waitFor(() -> timeOf(mSurface.getEpgEngine(), "selectedTime") > before);
    }

    @Test
    public void aTimeZoneChangeMovesTheGuideToTheNewZonesDay() throws Exception {
        openGuide();
        TimeZone home = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone(home.getRawOffset() == 9 * 3600 * 1000 ? "America/New_York" : "Asia/Tokyo"));
            final long newDay = DateTimeUtils.utcHourTimeInMilis(CalendarUtil.getCurrentDisplayLocalCalendar(), 4);

            mLauncher.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));

            // the grid starts at 4 o'clock of the display day in the new zone
            RegisteredTv.waitFor(() -> timeOf(mSurface.getEpgEngine(), "baseTime") == newDay);
        } finally {
            TimeZone.setDefault(home);
        }
    }

    @Test
    public void channelsStoredByTheBackgroundUpdateReachTheShownGuide() throws Exception {
        openGuide();
        EpgChannelList channels = new EpgChannelList();
        for (String id : new String[] {"ch1", "ch2", "ch3"}) {
            EpgChannel channel = new EpgChannel(id);
            channel.setFavorite(true);
            channels.add(channel);
        }

        // stored as the background channel update stores them
        ChannelManager.getInstance().storeChannelsAsync(channels, false, null);

        // the guide hears of the change and shows the three channels
        RegisteredTv.waitFor(() -> ((List<?>) fieldOf(mSurface.getEpgEngine(), "channels")).size() == 3);
    }

    /** A time of the grid: its now line (selectedTime) or its first hour (baseTime). */
    private static long timeOf(EpgEngine engine, String name) {
        return (Long) fieldOf(engine, name);
    }

    /**
     * What the grid holds to draw (Robolectric's surface holder draws nothing): its channels,
     * now line, first hour.
     */
    private static Object fieldOf(EpgEngine engine, String name) {
        try {
            Field field = EpgGridPresenter.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(engine);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where on the screen the item is shown. */
    static PointF pointOf(EpgEngine engine, EpgSurfaceView surface, ProgramItem program) {
        for (int x = 0; x < surface.getWidth(); x += 4) {
            for (int y = 0; y < surface.getHeight(); y += 4) {
                if (engine.findProgramAt(x, y) == program) {
                    return new PointF(x, y);
                }
            }
        }
        return null;
    }

    private static boolean onAirNow(ProgramItem item) {
        long now = System.currentTimeMillis();
        return item.program.getStartTime() <= now && now < item.program.getStartTime() + item.program.getDuration() * 1000;
    }

    /**
     * The loaded program on air now nearest the top left corner of the grid, or null (left of the
     * current time the grid shows the end of the programs before).
     */
    static ProgramItem firstProgramShown(EpgEngine engine, EpgSurfaceView surface) {
        for (int x = 0; x < surface.getWidth(); x += 4) {
            for (int y = 0; y < surface.getHeight(); y += 4) {
                ProgramItem item = engine.findProgramAt(x, y);
                if (item != null && item.program != null && onAirNow(item)) {
                    return item;
                }
            }
        }
        return null;
    }
}
