/*
 * Keeps the state of a program-guide grid and paints it onto a SurfaceHolder through draw
 * runnables handed to a scheduler. The state is channel rows, a strip of time bands and a table of
 * program items for each row. start2 must run first: it stores the context, registers the surface
 * callback and creates the program DAO. surfaceCreated then turns rendering on and starts the
 * scheduler, and surfaceDestroyed turns it off. Channel lists from updateChannelsAndPrograms or
 * loadChannels rebuild the rows. Each viewport move clamps the corner, reports day-page crossings,
 * fetches programs for new slots and requests a redraw; ProgramFetchCallback feeds results into
 * addPrograms.
 */
package app.epg2;

import app.epg.EpgPreferences;
import app.epg.EpgRegionManager;
import app.epg.paint.ChannelItemFactory;
import app.epg.paint.Channel2;
import app.epg.paint.EpgSurfaceView;
import app.epg.paint.FloatRect;
import app.epg.paint.ProgramGroup;
import app.epg.paint.ProgramItem;
import app.epg.paint.ProgramItemBuilder;
import app.epg.paint.ProgramRowList;
import app.epg.paint.SlotCandidate;
import app.epg.paint.SlotFinder;
import app.epg.paint.TextLayoutCache;
import app.epg.paint.TimeBandFactory;
import app.support.ProgramDaoProvider;
import app.channel.impl.ChannelDaoProvider;
import app.recording.core.ReservationStatusResolver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.functions.epg.view.LayoutInfo;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.MediaType;
import com.draratro.txp.data.NetworkType;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.channel.OnChannelListListner;
import com.draratro.txp.data.epg.GnCountryInfo;
import com.draratro.txp.data.program.EpgProgram;
import com.draratro.txp.data.program.IProgramDao;
import com.draratro.txp.data.program.OnProgramListListener;
import com.draratro.txp.data.program.ProgramDaoRequest;
import com.draratro.util.ScreenUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TV番組の2Dグリッドを管理するプレゼンター
 * UIはSurfaceViewで実現する為、再描画のロジックはこのクラスが担う
 */
public class EpgGridPresenter implements EpgEngine {

    /**
     * tan(30°), about 0.577; snapToAxis treats a move whose minor-to-major component ratio is
     * below this, that is within 30° of an axis, as a move along that axis alone.
     */
    private static final float TAN_30_DEGREES = (float) Math.tan(Math.PI / 3 / 2);

    private static final String TAG = "g";

    /**
     * Supplies the slot candidates for a viewport, and is told the base time and column count so
     * its slots match the grid.
     */
    private SlotFinder dataSource;

    private Context context;

    private final Scheduler scheduler = new Scheduler();

    /**
     * Set true in startRendering2 and false in stopRendering2, both under lock; every draw
     * runnable returns without touching the surface while it is false.
     */
    private boolean rendering = false;

    private SurfaceHolder surfaceHolder;

    /**
     * Full grid pass; it reaches the presenter through a weak reference, so a pass still queued in
     * the scheduler does not keep the presenter reachable.
     */
    private final Runnable doDraw = new WeakDrawRunnable(this);

    /**
     * Pass used by redraw when there are no channel rows.
     */
    private final Runnable doDrawNoNetwork = new NoChannelRunnable();

    /**
     * Pass used by redraw when the last response failed and the program table is empty.
     */
    private final Runnable doDrawFailed = new FailureRunnable();

    private ProgramItemBuilder layoutManager;

    private LayoutInfo layoutInfo;

    /**
     * Passed to the program painters, and to the timeline as an offset from baseTime.
     */
    private long selectedTime;

    /**
     * Day start for the item builder, the slot finder and the time bands, all set together in
     * setBaseTime.
     */
    private long baseTime;

    private TimeBandFactory programLoader;

    /**
     * Replaced rather than edited by applyChannelListAndPrograms; readers copy the reference into
     * a local before locking it, so they lock and read the same list.
     */
    private List<Channel2> channels = new ArrayList<>();

    /**
     * Rebuilt as a whole by setBaseTime; setVisiblePrograms copies a range of it for each pass.
     */
    private List<ProgramGroup> timeline = new ArrayList<>();

    /**
     * This list and the two below are emptied and refilled on every grid pass and handed to the
     * renderer for that pass.
     */
    private List<ProgramItem> visibleItems = new ArrayList<>();

    private List<Channel2> visibleChannels = new ArrayList<>();

    private List<ProgramGroup> visiblePrograms = new ArrayList<>();

    /**
     * Made in createComponents2; while it is null, buildRequests builds no program requests.
     */
    private GnCountryInfo countryInfo;

    private IProgramDao programDao;

    /**
     * Held only between surface creation and destruction; the item builder reads reservation state
     * through it.
     */
    private ReservationStatusResolver imageResource;

    /**
     * Visible window in grid coordinates: its corner moves with scrolling, and its size follows
     * the surface.
     */
    private FloatRect viewport = new FloatRect();

    /**
     * Tracks which slot requests are outstanding, keyed by candidate hash; cleared whenever the
     * rows are rebuilt or pending loads are cancelled.
     */
    private GridCalculator gridCalculator = new GridCalculator();

    /**
     * One list of ProgramItems per channel row, guarded by its own monitor because fetch callbacks
     * and draw passes both use it; it starts with zero rows.
     */
    private ProgramRowList programTable = new ProgramRowList(0);

    private GridRenderer renderer = new GridRenderer();

    private NetworkType networkType;

    private String currentDate;

    /**
     * Serializes draw passes with the surface lifecycle callbacks, so the surface is never drawn
     * while it is being set up or torn down.
     */
    private Object lock = new Object();

    /**
     * Starts as a fresh response and is overwritten by every program fetch; redraw reads its code
     * to pick the failure screen.
     */
    private EpgResponse lastResponse = new EpgResponse();

    /**
     * Set from the full channel list size and later from each fetched program count; the
     * no-channel screen shows the settings button only when it is above zero.
     */
    private int channelCount = 0;

    /**
     * Index of the day page the viewport is on; adjustPageOffset keeps it in 0..8, while
     * setPageOffset stores any value.
     */
    private int pageOffset = 0;

    /**
     * Only the layout and slot finder are bound here; the context, surface and DAO come later in
     * start2.
     */
    public EpgGridPresenter(final LayoutInfo _layoutInfo, final SlotFinder dataSource, final EpgSurfaceView surfaceView) {
        layoutInfo = _layoutInfo;
        layoutManager = new ProgramItemBuilder(layoutInfo);
        this.dataSource = dataSource;
    }

    /**
     * Moves the viewport corner to the origin that layoutInfo reports for it; used after the
     * channel rows are rebuilt.
     */
    private void centerViewport() {
        PointF pos = layoutInfo.getScrollOrigin(viewport);
        viewport.setPosition(pos.x, pos.y);
    }

    private void setPageOffset(final int offset) {
        pageOffset = offset;
    }

    private int getPageOffset() {
        return pageOffset;
    }

    /**
     * Applies a shift only if the result stays in 0..8 and rejects it whole otherwise: offset 7
     * with delta 1 gives 8, but delta 2 would give 9, so the offset stays 7. A delta of 0 changes
     * nothing.
     */
    private void adjustPageOffset(final int delta) {
        if (delta > 0 && pageOffset + delta <= 8) {
            pageOffset = pageOffset + delta;
        } else if (delta < 0 && pageOffset + delta >= 0) {
            pageOffset = pageOffset + delta;
        }
    }

    // -----------------------------------------------------------
    // private methods
    private void applyScrollDelta(PointF delta) {
        // layoutInfo reports how many day pages the proposed corner crosses from the current page.
        // Listeners hear the shift before adjustPageOffset runs, so they are told even when the
        // offset is left unchanged at a bound.
        final int delta2 = layoutInfo.getDayScrollDelta(delta, viewport, getPageOffset());
        if (delta2 != 0) {
            renderer.onPageShift(delta2);
            adjustPageOffset(delta2);
        }
    }

    /**
     * The raw move is unclamped; moveScreen2(0, 0) then clamps it, rechecks the day page, fetches
     * the uncovered slots and redraws, and a second redraw request follows.
     */
    private void scrollBy(final PointF delta, final int offsetDelta) {
        viewport.setPosition(viewport.getLeft() + delta.x, viewport.getTop() + delta.y);
        adjustPageOffset(offsetDelta);

        moveScreen2(0, 0);
        redraw();
    }

    /**
     * Called under lock from surfaceCreated. The viewport size and the reservation resolver are
     * set before the scheduler starts, so no pass runs before they exist.
     */
    private void startRendering2(final int width, final int height) {
        logMessage("startRendering()" + describeThread());

        rendering = true;

        viewport.setWidth(width);
        viewport.setHeight(height);

        imageResource = ReservationStatusResolver.getInstance(context);
        layoutManager.setReservationManager(imageResource);

        synchronized (programTable) {
            // Reservation state is refreshed on items already in the table, under the table
            // monitor because fetch callbacks may be adding items.
            layoutManager.refreshReservations(programTable);
        }

        scheduler.start();
    }

    /**
     * rendering is cleared before the scheduler stops, so a pass that still runs returns at its
     * rendering check.
     */
    private void stopRendering2() {
        logMessage("stopRendering()" + describeThread());

        rendering = false;

        scheduler.stop();

        imageResource = null;
    }

    private static void logMessage(final String msg) {
    }

    private static String describeThread() {
        return " : THREAD = " + Thread.currentThread().getName();
    }

    /**
     * Runs under lock from surfaceChanged; the redraw shows the grid at the new size.
     */
    private void applyViewportSize(final int w, final int h) {
        viewport.setWidth(w);
        viewport.setHeight(h);

        redraw();
    }

    // -----------------------------------------------------------
    // Runnable

    private static final class WeakDrawRunnable implements Runnable {

        private WeakReference<EpgGridPresenter> presenterRef;

        public WeakDrawRunnable(final EpgGridPresenter gridPresenter) {
            presenterRef = new WeakReference<>(gridPresenter);
        }

        @Override
        public void run() {
            // The presenter may already have been collected, in which case the pass does nothing.
            EpgGridPresenter ui = presenterRef.get();

            if (ui == null) {
                return;
            }

            synchronized (ui.lock) {
                if (!ui.rendering || ui.renderer == null) {
                    return;
                }

                // lockCanvas can return null when the surface is not ready; the pass is then
                // skipped without posting.
                final Canvas canvas = ui.surfaceHolder.lockCanvas(); // Surface全体を描画
                if (canvas != null) {
                    // SurfaceView全体を背景色で塗りつぶす
                    ui.renderer.drawBackground(canvas);
                    final FloatRect viewport = ui.viewport.clone();

                    final float zoomLevel = ui.layoutInfo.getZoomLevel();
                    final float minZoom = ui.layoutInfo.getMinZoom();
                    // Row range first, then the time bands, then the items in those rows; the
                    // three painters run in that order, so later ones paint over earlier ones
                    // where they overlap.
                    final int firstIndex = ui.getFirstChannelIndexValue();
                    final int lastIndex = ui.computeLastChannelIndex();
                    ui.setVisibleChannelRange(firstIndex, lastIndex);
                    ui.setVisiblePrograms();
                    ui.setVisibleItemRange(viewport, firstIndex, lastIndex, zoomLevel, minZoom);

                    ui.renderer.drawPrograms(canvas, ui.visibleItems, viewport, zoomLevel, minZoom, ui.layoutInfo,
                            ui.selectedTime);
                    // The timeline gets the selected time measured from the day start, not the
                    // absolute time.
                    ui.renderer.drawTimeline(canvas, ui.visiblePrograms, viewport, zoomLevel, minZoom, ui.selectedTime
                            - ui.baseTime);
                    ui.renderer.drawChannels(canvas, ui.visibleChannels, viewport, zoomLevel, minZoom, ui.layoutInfo);

                    // Draw SurfaceView
                    ui.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    };

    /**
     * Full-surface message screen for an empty channel list, with a settings button only when
     * channelCount says the fetched list had entries.
     */
    private final class NoChannelRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (lock) {
                if (!rendering || renderer == null) {
                    return;
                }

                final Canvas canvas = surfaceHolder.lockCanvas(); // Surface全体を描画
                if (canvas != null) {
                    // SurfaceView全体を背景色で塗りつぶす
                    renderer.drawBackground(canvas);

                    // No Item
                    renderer.drawMessage(canvas, viewport, context.getString(R.string.epg_no_channels));

                    // Filter Msg
                    if (channelCount > 0) {
                        renderer.drawSubMessage(canvas, viewport, context.getString(R.string.channel_settings));
                    } else {
                        renderer.hideMessage();
                    }

                    // Draw SurfaceView
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    };

    /**
     * Full-surface message screen used when no programs could be loaded.
     */
    private final class FailureRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (lock) {
                if (!rendering || renderer == null) {
                    return;
                }

                final Canvas canvas = surfaceHolder.lockCanvas(); // Surface全体を描画
                if (canvas != null) {
                    // SurfaceView全体を背景色で塗りつぶす
                    renderer.drawBackground(canvas);

                    // No Item
                    renderer.drawMessage(canvas, viewport, context.getString(R.string.epg_no_programs));

                    // Draw SurfaceView
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    };

    // -----------------------------------------------------------
    // EpgEngine impl

    @Override
    public LayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    @Override
    public void dragTo(PointF pos) {
        layoutInfo.adjustForOffset(pos, viewport);
        pos = clampViewport(viewport, pos.x, pos.y);
        applyScrollDelta(pos);
        viewport.setPosition(pos.x, pos.y);
        fetchPrograms(getViewportRequests(viewport.clone()));
        redraw();
    }

    @Override
    public void setSelectedTime(final long selectedTime) {
        this.selectedTime = selectedTime;
        redraw();
    }

    /**
     * Needs the context from start2, because the time bands use its time format and resources. The
     * day start goes to the item builder and slot finder before the bands are rebuilt.
     */
    @Override
    public void setBaseTime(final long baseTime) {
        this.baseTime = baseTime;

        layoutManager.setDayStart(this.baseTime);
        dataSource.setBaseTime(this.baseTime);
        programLoader = new TimeBandFactory(DateTimeHelper.createTimeFormat(context), context.getResources());
        synchronized (timeline) {
            timeline = programLoader.createBands(context, this.baseTime, layoutInfo);
        }
    }

    /**
     * Counts hours from 4:00, so the day runs from 4:00 to 3:59: 4:00 gives 0, 23:00 gives 19,
     * 0:00 gives 20 and 3:00 gives 23.
     */
    private static int getTimeSlot() {
        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 4) {
            return 20 + hour;
        } else {
            return -4 + hour;
        }
    }

    /**
     * index is stored as the day page, not used as a time. The point for the current hour slot and
     * minute passes through moveScreen2, which snaps it toward an axis, adds it to the corner,
     * clamps it and fetches.
     */
    @Override
    public void scrollToTime(final int index) {
        float min = Calendar.getInstance().get(Calendar.MINUTE);
        PointF pos = layoutInfo.getPointForTime(getTimeSlot(), min, viewport);
        setPageOffset(index);
        moveScreen2(pos.x, pos.y);
        redraw();
    }

    /**
     * Moves forward one day's size and one page; scrollDown goes back by the previous-day offset
     * and one page.
     */
    @Override
    public void scrollUp() {
        scrollBy(layoutInfo.getDaySize(), 1);
    }

    @Override
    public void scrollDown() {
        scrollBy(layoutInfo.getPreviousDayOffset(), -1);
    }

    @Override
    public NetworkType getNetworkType() {
        return networkType;
    }

    @Override
    public void updateChannels(NetworkType type) {
        updateChannelsAndPrograms(type, false);
    }

    /**
     * The rows are rebuilt only when the network type is new or changed; either way moveScreen2(0,
     * 0) re-clamps the corner, fetches the uncovered slots and redraws.
     */
    @Override
    public void updateChannelsAndPrograms(final NetworkType nt, final boolean sendTagToEVN) {
        logMessage("updateEpgChannelsAndPrograms(networkType = " + nt + ", Cal )" + describeThread());

        final boolean forceUpdate = (this.networkType == null || this.networkType != nt);
        this.networkType = nt;

        ChannelDaoProvider.getInstance(context).getDefaultDao().fetchChannelList(nt, MediaType.TV, new OnChannelListListner() {
            @Override
            public void onFetched(final EpgResponse res, final EpgChannelList channelList) {
                // A failed channel fetch leaves the grid as it was.
                if (res.getResponseCode() != EpgResponse.EpgResponseCode.Success) {
                    return;
                }

                // The full list sets channelCount, while the columns and rows use only the
                // favorite channels.
                channelCount = channelList.size();

                List<EpgChannel> epgChannels = channelList.getFavoriteEpgChannelList();

                dataSource.setColumnCount(epgChannels.size());

                if (sendTagToEVN) {
                    ActionLogManager.getInstance().reportEpgScreenView(nt, epgChannels.size());
                }

                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(context);
                // Today's date in the locale's date format. It differs from currentDate on the
                // first call, where currentDate is null, and after midnight; then loads are
                // cancelled and listeners are told the grid starts over.
                String newDate = sdf.format(Calendar.getInstance().getTime());
                if (!newDate.equals(currentDate)) {
                    cancelPendingLoads();
                    renderer.reset();
                    currentDate = newDate;
                }

                if (forceUpdate) {
                    applyChannelListAndPrograms(epgChannels);
                    moveScreen2(0, 0);
                } else {
                    moveScreen2(0, 0);
                }
            }
        });
    }

    /**
     * Unlike updateChannelsAndPrograms, it cancels loads before fetching and always rebuilds the
     * rows from the result, whatever the network type was.
     */
    @Override
    public void loadChannels(final NetworkType nt) {
        cancelPendingLoads();

        networkType = nt;

        ChannelDaoProvider.getInstance(context).getDefaultDao().fetchChannelList(nt, MediaType.TV, new OnChannelListListner() {
            @Override
            public void onFetched(final EpgResponse res, final EpgChannelList channelList) {

                if (res.getResponseCode() != EpgResponse.EpgResponseCode.Success) {
                    return;
                }

                channelCount = channelList.size();

                List<EpgChannel> epgChannels = channelList.getFavoriteEpgChannelList();

                dataSource.setColumnCount(epgChannels.size());

                applyChannelListAndPrograms(epgChannels);
            }
        });
    }

    /**
     * Chooses one of the three passes: no channel rows gives the no-channel screen; a failed last
     * response with an empty table gives the failure screen; anything else gives the full grid.
     */
    @Override
    public void redraw() {
        if (channels.size() == 0) {
            logMessage("doDraw() : NoChannel !!");
            scheduler.execute(doDrawNoNetwork);
            return;
        }

        // The grid is about to be drawn, so listeners drop the settings button's touch area.
        renderer.hideMessage();

        if (lastResponse.getResponseCode() != EpgResponse.EpgResponseCode.Success) {
            final boolean empty;
            synchronized (programTable) {
                empty = programTable.isEmpty();
            }
            if (empty) {
                logMessage("doDraw() : Failure !!");
                scheduler.execute(doDrawFailed);
                return;
            }
        }

        scheduler.schedule(doDraw);
    }

    /**
     * Empties every row and refills it with placeholders, forgets tracked requests, then cancels
     * DAO requests and clears its cache, so later fetches start from nothing.
     */
    @Override
    public void cancelPendingLoads() {
        // 初期化中に呼ばれた場合のみDaoがNullの可能性がある
        if (programDao == null) {
            return;
        }

        synchronized (programTable) {
            programTable.clearAll();
            layoutManager.fillPlaceholders(programTable);
        }

        gridCalculator.clear();

        programDao.cancelAllRequests();
        programDao.clearCache();
    }

    @Override
    public void moveScreen2(final float dx, final float dy) {
        logMessage("moveScreen(dx = " + dx + ", dy = " + dy + " ) ");

        // Snaps the delta, clamps the resulting corner to the grid, and applies the day-page check
        // before storing the corner, so the check compares against the old corner.
        final PointF shared = snapToAxis(dx, dy);
        final PointF pos = clampViewport(viewport, shared.x, shared.y); // 移動後の座標
        applyScrollDelta(pos);
        viewport.setPosition(pos.x, pos.y);

        fetchPrograms(getViewportRequests(viewport.clone()));

        redraw();
    }

    // 移動後のViewportの左上座標をグリッドの範囲内に収める
    private PointF clampViewport(final FloatRect viewport, final float dx, final float dy) {
        final PointF limits = getViewportLimits();

        float left = viewport.getLeft() + dx;
        float top = viewport.getTop() + dy;
        if (left + viewport.getWidth() > limits.x) {
            left = limits.x - viewport.getWidth();
        }
        if (top + viewport.getHeight() > limits.y) {
            top = limits.y - viewport.getHeight();
        }
        if (left <= 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }

        return new PointF(left, top);
    }

    /**
     * Grid extent as layoutInfo gives it for the current row count; with zero rows it is the point
     * for row 0.
     */
    private PointF getViewportLimits() {
        return layoutInfo.getPointForRow(programTable.getRowCount());
    }

    /**
     * With dx=5 and dy=0, dx/dy is Infinity and fails the first test, while dy/dx is 0 and passes
     * the second, so the move is horizontal. With dx=1 and dy=10, the ratio 0.1 makes it vertical.
     * With dx=dy=5, both ratios are 1 and both components are kept.
     */
    private PointF snapToAxis(final float dx, final float dy) {
        final float shareX;
        final float shareY;
        if (Math.abs(dx / dy) < TAN_30_DEGREES) {
            shareX = 0;
            shareY = dy;
        } else if (Math.abs(dy / dx) < TAN_30_DEGREES) {
            shareX = dx;
            shareY = 0;
        } else {
            shareX = dx;
            shareY = dy;
        }
        return new PointF(shareX, shareY);
    }

    /**
     * Slots for the window come from the slot finder using row height and hour width;
     * gridCalculator moves the ones it accepts into the result. A null or empty candidate list
     * yields an empty list, so no fetch is sent.
     */
    private List<SlotCandidate> getViewportRequests(final FloatRect viewport) {
        final List<SlotCandidate> candidates = dataSource.findSlots(viewport, layoutInfo.getRowHeight(), layoutInfo.getHourWidth());
        final List<SlotCandidate> requestLimits = new ArrayList<>();
        if (candidates != null && candidates.size() != 0) {
            gridCalculator.filterNewRequests(candidates, requestLimits);
        }
        return requestLimits;
    }

    @Override
    public void reapplyViewport() {
        final PointF pos = new PointF(viewport.getLeft(), viewport.getTop());
        applyScrollDelta(pos);
    }

    @Override
    public PointF getScrollPosition() {
        return new PointF(viewport.getLeft(), viewport.getTop());
    }

    @Override
    public FloatRect getViewportCopy() {
        return viewport;
    }

    @Override
    public void start2(final Context context, final SurfaceHolder holder) {
        logMessage("start()" + describeThread());

        createComponents2((this.context = context.getApplicationContext()));

        this.surfaceHolder = holder;
        this.surfaceHolder.addCallback(surfaceCallback);

        this.programDao = new ProgramDaoProvider(this.context).getDefaultDao();

        this.viewport.setPosition(0, 0);

        this.gridCalculator.setPhoneScreen(ScreenUtil.isPhoneScreen(this.context));

        TextLayoutCache.getInstance().loadDimensions(context);
    }

    @Override
    public void stop() {
        logMessage("stop()" + describeThread());

        programDao.release();
        surfaceHolder.removeCallback(surfaceCallback);
        networkType = null;

        destroyComponents2();

        networkType = null;
    }

    @Override
    public ProgramItem findProgramAt(final float x, final float y) {
        final int rowCount;
        synchronized (programTable) {
            rowCount = programTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                final List<ProgramItem> programs = programTable.getRow(i);
                if (programs == null) {
                    continue;
                }
                for (ProgramItem program : programs) {
                    if (layoutInfo.isOverlapping(x, y, program, viewport)) {
                        return program;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Channel2 findChannelAt(final float x, final float y) {
        synchronized (channels) {
            for (Channel2 channel : channels) {
                if (layoutInfo.isItemVisible(x, y, channel, viewport)) {
                    return channel;
                }
            }
        }
        return null;
    }

    @Override
    public void addListener(final Listener speaker) {
        renderer.addListener(speaker);
    }

    @Override
    public void removeListener(final Listener speaker) {
        renderer.removeListener(speaker);
    }

    // **********************
    // Utility methods
    // **********************

    private static boolean isEqualString(final String a, final String b) {
        if (a == null && b == null) {
            return true;
        } else if (a != null && b != null) {
            return a.equals(b);
        } else {
            return false;
        }
    }

    /**
     * A program counts as a duplicate if an existing item has the same channel signal and the new
     * start falls in [old start, old start + duration*1000). For example, an old start of
     * 1,000,000 with duration 1800 covers up to 2,800,000: a new start of 2,799,999 is a
     * duplicate, but 2,800,000 is not.
     */
    private static boolean isDuplicateProgram(final List<ProgramItem> list, final EpgProgram objNew) {
        if (list != null && objNew != null) {
            for (ProgramItem objOld : list) {
                String signalNew = objNew.getChannel().getSignal();
                String signalOld = objOld.program.getChannel().getSignal();
                if (!isEqualString(signalNew, signalOld)) {
                    continue;
                }

                final long startTimeOld = objOld.program.getStartTime();
                final long startTimeNew = objNew.getStartTime();
                if (startTimeNew >= startTimeOld && startTimeNew < startTimeOld + objOld.program.getDuration() * 1000L) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * スクリーンに表示されているチャンネルのProgramItemを取得するためのメソッド
     *
     * @param firstIndex
     * @param lastIndex
     */
    private void setVisibleItemRange(final FloatRect viewport, final int firstIndex, final int lastIndex, final float hour, final float minHour) {
        visibleItems.clear();

        synchronized (programTable) {
            for (int i = firstIndex; i <= lastIndex; i++) {
                if (i >= programTable.getRowCount() || i < 0) {
                    return;
                }

                List<ProgramItem> programs = programTable.getRow(i);
                if (programs == null) {
                    continue;
                }
                // A row whose first item carries the unmapped-program id contributes only that
                // item, drawn without a visibility test.
                if (programs.size() > 0 && programs.get(0).program.getAiringId().equals("UNMAPPED_PROGRAM_ID")) {
                    visibleItems.add(programs.get(0));
                    continue;
                }
                for (ProgramItem program : programs) {
                    if (!layoutInfo.isVisible(program, viewport, hour, minHour)) {
                        continue;
                    }
                    visibleItems.add(program);
                }
            }
        }
    }

    private void setVisibleChannelRange(final int firstIndex, final int lastIndex) {
        // Items past the end of the list are skipped; the range comes from
        // computeLastChannelIndex, which is bounded by the table's row count, not by this list.
        final List<Channel2> current = channels;
        synchronized (current) {
            visibleChannels.clear();

            int max = current.size();
            for (int i = firstIndex; i <= lastIndex; i++) {
                if (i >= max) {
                    break;
                }

                visibleChannels.add(current.get(i));
            }
        }
    }

    private void setVisiblePrograms() {
        synchronized (timeline) {
            visiblePrograms.clear();

            int max = timeline.size();
            // Bands from the hour index at the corner to the last visible index, stopping at the
            // band count.
            int firstIndex = layoutInfo.getHourIndexAt(viewport);
            int lastIndex = layoutInfo.getLastVisibleIndex(viewport);

            for (int i = firstIndex; i <= lastIndex; i++) {
                if (i >= max) {
                    break;
                }

                visiblePrograms.add(timeline.get(i));
            }
        }
    }

    private int getFirstChannelIndexValue() {
        return layoutInfo.getVerticalIndex(viewport);
    }

    private int computeLastChannelIndex() {
        // Capped at the last row, so with zero rows it is -1 and the item and channel ranges come
        // out empty.
        int lastIndex = layoutInfo.getRowIndexAt(viewport);

        // 行数を超えないように制限する
        if (lastIndex > programTable.getRowCount() - 1) {
            lastIndex = programTable.getRowCount() - 1;
        }

        return lastIndex;
    }

    private void resetCountryInfo() {
        // Reads the first channel's URI, so it needs a non-empty list, which buildRequests checks
        // first. Only a URI with a '?' is examined: the part before it is tested as ISDB, and in
        // that case the country becomes "jp" and the other fields are emptied.
        String url = channels.get(0).channel.getUri();
        if (!TextUtils.isEmpty(url)) {
            int pos = url.indexOf("?");
            if (pos != -1) {
                String uri = url.substring(0, pos);
                final boolean isIsdbUri = ChannelTypeMapper.isIsdbUri(uri);
                if (isIsdbUri) {
                    countryInfo.country = "jp";
                    countryInfo.zipcode = "";
                    countryInfo.regionId = "";
                    countryInfo.regionName = "";
                    countryInfo.serviceProvider = "";
                    countryInfo.providerName = "";
                }
            }
        }
    }

    private void createComponents2(final Context context) {
        logMessage("createComponents()" + describeThread());

        // An EpgPreferences instance is built before its static getCountry is read, and the region
        // manager is built with the context; the country info for requests comes from the stored
        // country.
        new EpgPreferences();
        final String country = EpgPreferences.getCountry();
        new EpgRegionManager(context);

        countryInfo = EpgPreferences.createCountryInfo(country);
    }

    /**
     * Emptied under their monitors so that a hit test or draw pass still running sees either the
     * old content or an empty list.
     */
    private void destroyComponents2() {
        logMessage("destroyComponents()" + describeThread());

        synchronized (channels) {
            channels.clear();
        }
        synchronized (timeline) {
            timeline.clear();
        }
    }

    /**
     * SurfaceViewのライフサイクルについてのCallback
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Under lock so no pass draws while rendering starts; the frame's right and bottom
            // serve as width and height.
            synchronized (lock) {
                logMessage("mSurfaceCallback : surfaceCreated(SurfaceHolder)" + describeThread());

                final Rect frame = holder.getSurfaceFrame();

                startRendering2(frame.right, frame.bottom);

                renderer.onSurfaceCreated();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Resizing under lock keeps a pass from reading a half-updated viewport.
            synchronized (lock) {
                logMessage("mSurfaceCallback : surfaceChanged()" + describeThread());

                applyViewportSize(width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            synchronized (lock) {
                logMessage("surfaceDestroyed(SurfaceHolder)" + describeThread());

                stopRendering2();
            }
        }
    };

    // *************************************
    // Viewportの変化によって番組情報を取得するメソッド
    // *************************************

    /**
     * ViewPortに基づいて番組の取得する
     */
    private void fetchPrograms(final List<SlotCandidate> candidates) {
        // Requests are paired with candidates by position. This holds because buildRequests adds
        // them in candidate order and, when it stops early, drops only the tail. Each callback is
        // keyed by the candidate's hash, the same key gridCalculator tracks.
        int i = 0;
        for (ProgramDaoRequest request : buildRequests(candidates)) {
            programDao.fetchProgramList(request, new ProgramFetchCallback(this,
                    candidates.get(i).hashCode(), candidates.get(i).getColumns()));
            i++;
        }
    }

    /**
     * Rows are rebuilt to match the new channels: new channel items, the builder's channel list, a
     * table resized with placeholders, and forgotten requests. The corner then goes to the origin;
     * callers fetch afterwards through moveScreen2 or the next move.
     */
    private void applyChannelListAndPrograms(final List<EpgChannel> epgChannels) {
        logMessage("synchronized : refreshChannelsAndPrograms() : channel size = " + epgChannels.size() + " :" + describeThread());

        synchronized (channels) {
            channels = ChannelItemFactory.createItems(epgChannels, layoutInfo);
        }

        layoutManager.setChannels(epgChannels);

        synchronized (programTable) {
            programTable.resetRows(epgChannels.size());
            layoutManager.fillPlaceholders(programTable);
        }

        gridCalculator.clear();
        centerViewport();
    }

    private static final class ProgramFetchCallback implements OnProgramListListener {

        /**
         * A weak reference, so an answer that arrives after the presenter is gone is dropped.
         */
        private WeakReference<EpgGridPresenter> presenterRef;

        /**
         * Hash of the slot candidate the request was built from, not a table row index.
         */
        private final int requestIndex;

        private final List<Integer> channelIds;

        public ProgramFetchCallback(final EpgGridPresenter gridPresenter,
                                    final int index, final List<Integer> channelIds) {
            this.presenterRef = new WeakReference<>(gridPresenter);
            this.requestIndex = index;
            this.channelIds = channelIds;
        }

        @Override
        public void onFetched(final EpgResponse epgResponse, final List<EpgProgram> list) {
            // Every answer goes to listeners and becomes lastResponse, and channelCount takes the
            // size of the program list.
            final EpgGridPresenter ui = presenterRef.get();

            if (ui == null) {
                return;
            }

            ui.renderer.setResponse(epgResponse);
            ui.lastResponse = epgResponse;
            ui.channelCount = list.size();

            // On failure the key goes to gridCalculator.cancelRequest and a redraw follows, which
            // shows the failure screen only while the table is empty.
            if (epgResponse.getResponseCode() != EpgResponse.EpgResponseCode.Success) {
                ui.gridCalculator.cancelRequest(requestIndex);
                ui.redraw();
            } else {
                ui.addPrograms(requestIndex, channelIds, list);
            }
        }
    };

    /**
     * Builds one request per candidate from the channel ids and signals of its columns, with
     * duration divided by 1000: 3,600,000 becomes 3600. Empty signals and the literal "null" are
     * left out. A column past the channel count ends the build and returns only the earlier
     * requests.
     */
    private List<ProgramDaoRequest> buildRequests(final List<SlotCandidate> candidates) {
        final List<ProgramDaoRequest> requests = new ArrayList<>();
        if (countryInfo == null) {
            return requests;
        }

        final List<Channel2> current = channels;
        synchronized (current) {
            if (current.size() == 0) {
                return requests;
            }

            resetCountryInfo();

            for (SlotCandidate candidate : candidates) {
                final long startTime = candidate.getStartTime();
                final long duration = candidate.getDuration() / 1000;
                final List<String> channelIds = new ArrayList<>();
                final List<String> signalsNonePatch = new ArrayList<>();

                for (Integer channelIndex : candidate.getColumns()) {
                    if (channelIndex < current.size()) {
                        channelIds.add(current.get(channelIndex).channel.getChannelId());
                        final String signal = current.get(channelIndex).channel.getSignal();
                        if (!TextUtils.isEmpty(signal) && !signal.equals("null")) {
                            signalsNonePatch.add(current.get(channelIndex).channel.getSignal());
                        }
                    } else {
                        return requests;
                    }
                }

                final ProgramDaoRequest request = new ProgramDaoRequest(channelIds, startTime, duration);
                request.setGnCountryInfo(countryInfo).addSignals(signalsNonePatch);
                requests.add(request);
            }
        }

        return requests;
    }

    /**
     * 取得した番組情報をリストに登録する
     */
    private void addPrograms(final int row, final List<Integer> channels, final List<EpgProgram> programs) {
        final List<SlotCandidate> requests = collectUnmatchedRequests();
        removeCachedRequests(requests);

        if (!gridCalculator.isRequested(row)) {
            return;
        }

        final List<ProgramItem> list = new ArrayList<>();
        addProgramsToList(list, programs, row, channels);

        synchronized (programTable) {
            for (ProgramItem item : list) {
                // Items overlapping an existing one on the same signal are skipped; text layouts
                // are made before an item enters the table, so a pass never sees an item without
                // them.
                if (!isDuplicateProgram(programTable.getRow(item.rowIndex), item.program)) {
                    TextLayoutCache.getInstance().updateTitleLayout(item, false);
                    TextLayoutCache.getInstance().updateDescLayout(item, false);
                    programTable.addItem(item.rowIndex, item);
                }
            }
        }

        redraw();
    }

    private List<SlotCandidate> collectUnmatchedRequests() {
        // Slots for the current window, from which gridCalculator collects the ones it reports as
        // expired.
        List<SlotCandidate> candidates = dataSource.findSlots(viewport, layoutInfo.getRowHeight(), layoutInfo.getHourWidth());

        List<SlotCandidate> result = new ArrayList<>();
        gridCalculator.collectExpired(candidates, result);
        return result;
    }

    private void removeCachedRequests(final List<SlotCandidate> candidates) {
        // Entries are removed by each candidate's hash, the same key used for fetch callbacks.
        synchronized (programTable) {
            for (SlotCandidate candidate : candidates) {
                programTable.removeChannel(candidate.hashCode());
            }
        }
    }

    private void addProgramsToList(final List<ProgramItem> list, final List<EpgProgram> programs, final int row, final List<Integer> channels) {
        // A null or empty list adds nothing; otherwise the builder turns each program into items
        // for the request's columns.
        if (programs == null || programs.size() == 0) {
            return;
        }

        for (EpgProgram program : programs) {
            layoutManager.addProgram(list, program, row, channels);
        }
    }

    /**
     * Hands each drawing pass and event of EpgGridPresenter to the engine's listeners: the surface's
     * painters draw the grid, the timeline, the channel column and the no-program message with its
     * button; the screen hears about responses, day changes and loads. Passes run on the presenter's
     * drawing thread while listeners are added on the UI thread, so the list is copy-on-write.
     */
    private static final class GridRenderer {

        /**
         * Each loop below walks a snapshot, so a listener added or removed during a pass does not
         * disturb it.
         */
        private final List<EpgEngine.Listener> listeners = new CopyOnWriteArrayList<>();

        void addListener(final EpgEngine.Listener listener) {
            // Null and an already registered listener are ignored, so a listener gets each event
            // at most once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        void removeListener(final EpgEngine.Listener listener) {
            listeners.remove(listener);
        }

        /**
         * The surface exists and the first frames and loads follow.
         */
        void onSurfaceCreated() {
            for (EpgEngine.Listener listener : listeners) {
                listener.onLoadStarted();
            }
        }

        /**
         * A channel list arrived for a new calendar day (the first one included), and the grid starts
         * over from it.
         */
        void reset() {
            for (EpgEngine.Listener listener : listeners) {
                listener.onChannelsLoaded();
            }
        }

        /**
         * The viewport crossed into another day; delta counts the days, negative going back.
         */
        void onPageShift(final int delta) {
            for (EpgEngine.Listener listener : listeners) {
                listener.onDateOffsetChanged(delta);
            }
        }

        /**
         * Every program fetch answer, successful or not, is forwarded as it arrives.
         */
        void setResponse(final EpgResponse response) {
            for (EpgEngine.Listener listener : listeners) {
                listener.onEpgResponse(response);
            }
        }

        /**
         * Runs first in every pass, before any message or grid layer.
         */
        void drawBackground(final Canvas canvas) {
            for (EpgEngine.Listener listener : listeners) {
                listener.onDrawBackground(canvas);
            }
        }

        /**
         * The message shown in place of the grid (no channel, failed load).
         */
        void drawMessage(final Canvas canvas, final FloatRect viewport, final String message) {
            for (EpgEngine.Listener listener : listeners) {
                listener.onDrawProgramHighlight(canvas, viewport, message);
            }
        }

        /**
         * The button under the message, leading to the channel settings. Drawn after drawMessage,
         * whose text it sits under.
         */
        void drawSubMessage(final Canvas canvas, final FloatRect viewport, final String message) {
            for (EpgEngine.Listener listener : listeners) {
                listener.onDrawChannelHighlight(canvas, viewport, message);
            }
        }

        /**
         * No button is shown: listeners drop its touch area.
         */
        void hideMessage() {
            for (EpgEngine.Listener listener : listeners) {
                listener.onScrollStarted();
            }
        }

        /**
         * Items are only those setVisibleItemRange chose for this pass, with the selected time for
         * highlighting.
         */
        void drawPrograms(final Canvas canvas, final List<ProgramItem> items, final FloatRect viewport, final float zoom,
                          final float minZoom, final LayoutInfo layoutInfo, final long selectedTime) {
            for (EpgEngine.Listener listener : listeners) {
                listener.onDrawPrograms(canvas, items, viewport, zoom, minZoom, layoutInfo, selectedTime);
            }
        }

        /**
         * time is the selected time measured from the day start.
         */
        void drawTimeline(final Canvas canvas, final List<ProgramGroup> groups, final FloatRect viewport, final float zoom,
                          final float minZoom, final long time) {
            for (EpgEngine.Listener listener : listeners) {
                listener.onDrawProgramGroups(canvas, groups, viewport, zoom, minZoom, time);
            }
        }

        /**
         * Last layer of a grid pass, drawn over the program items and time bands.
         */
        void drawChannels(final Canvas canvas, final List<Channel2> channels, final FloatRect viewport, final float zoom,
                          final float minZoom, final LayoutInfo layoutInfo) {
            for (EpgEngine.Listener listener : listeners) {
                listener.onDrawChannels(canvas, channels, viewport, zoom, minZoom, layoutInfo);
            }
        }
    }

}
