/*
 * Renders a scrollable TV programme grid on a SurfaceView. Channel columns run across the surface
 * and time runs down it, covering eight broadcast days that start at 4:00, with a channel header
 * row along the top and a time bar down the left. Channels come from EpgDatabase and are filtered
 * by area type. Programme entries are placed into staging buffers indexed like the channels, and
 * those buffers are then copied into programsByChannel; channels without a channel id get a single
 * placeholder entry instead. Drawing runs on the "DrawJP" handler thread through redraw, and load
 * and reload tasks run on a single-thread executor. Tasks are queued in pendingRunnables until
 * surfaceCreated starts that executor. Touch, flick and pinch input scroll and zoom the grid, tell
 * the selection listener about day changes, and open programme details or manual mapping on a tap.
 */
package com.draratro.tvsideview.functions.epg.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.stdui.UXGestureDetector.UXGestureDetector;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.alarm.AlarmChecker;
import com.draratro.tvsideview.common.content.ContentType2;
import com.draratro.tvsideview.common.detail.ProgramViewRequest;
import com.draratro.tvsideview.common.detail.ViewActionLogger;
import com.draratro.tvsideview.common.detail.ViewingLauncher;
import com.draratro.tvsideview.common.epg.EpgLikesManager;
import com.draratro.tvsideview.common.epg.EpgProgramUpdater;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.db.EpgDatabase;
import com.draratro.tvsideview.common.epg.model.EpgProgram;
import com.draratro.tvsideview.common.epg.model.EpgProgramEntry;
import com.draratro.tvsideview.common.epg.util.EpgClock;
import com.draratro.tvsideview.common.epg.util.EpgTimeUtil;
import com.draratro.tvsideview.common.recording.RecordingChecker;
import com.draratro.tvsideview.common.service.api.client.data.model.EpgEvent;
import com.draratro.tvsideview.common.source.ContentSource;
import com.draratro.tvsideview.common.util.DateFormatFactory;
import com.draratro.tvsideview.functions.epg.EpgFilter;
import com.draratro.tvsideview.functions.epg.manualmapping.ManualMappingActivity;
import com.draratro.tvsideview.phone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImprovedEpgSurfaceViewJp extends EpgSurfaceBase implements SurfaceHolder.Callback,
        UXGestureDetector.OnFlickListener, UXGestureDetector.OnPinchListener {
    private static final float DEFAULT_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;
    private static final float TOUCH_SLOP = 20.0f;
    private static final float MAX_SCROLL_JUMP = 100.0f;
    private static final int DEFAULT_CELL_COUNT = 100;
    private static final int TIMEBAR_TEXT_GAP = 35;
    private static final int SCROLL_OFFSET = -50;
    private static final int SNAP_MARGIN = 10;
    private static final int HOUR_ROWS = 2;
    private static final int MINUTES_PER_HOUR = 60;
    private static final int ONE_HOUR_MILLIS = 60 * 60 * 1000;
    private static final int FOUR_HOURS_MILLIS = 4 * 60 * 60 * 1000;
    static final String TAG = ImprovedEpgSurfaceViewJp.class.getSimpleName();

    /**
     * These paints and clipRect are static, so every instance shares them, and each construction
     * resets their colours and bounds through initPaints.
     */
    static final Paint backgroundPaint = new Paint();
    private static final Paint clearPaint = new Paint();

    static final Paint textPaint = new Paint();

    /**
     * Covers the top-left corner where the header row meets the time bar: it is timeBarWidth wide
     * and as tall as the header plus its bottom margin.
     */
    private static final RectF clipRect = new RectF();

    float channelWidth;
    float channelHeight;
    float channelColumnWidth;
    private float channelMarginBottom;
    float timeBarWidth;
    private float shadowHeight;

    private float fontSize;
    private float emptyMargin;
    private NinePatchDrawable channelBackground;
    private NinePatchDrawable shadowBackground;

    private Handler drawHandler;

    private boolean isWideScreen;

    private ExecutorService singleExecutor;

    private ExecutorService drawExecutor;

    private AlarmChecker alarmChecker;

    private RecordingChecker recordingChecker;

    private Calendar currentDate;

    /**
     * Start of the loaded programme range in epoch millis; scrollBy compares it with broadcast-day
     * boundaries to decide whether a crossing is at the edge of the loaded range.
     */
    long startMillis;

    long endMillis;

    /**
     * Epoch millis of 4:00 on the current day, set in setDateRange; it is the origin for time bar
     * slots and programme positions.
     */
    long dayOffsetMillis;

    long lastOffsetMillis;

    /**
     * Vertical scroll in scaled pixels, since it is compared with programme top times scale; it is
     * clamped between zero and eight scaled day heights plus the header, minus the surface height.
     */
    float scrollY;

    /**
     * Horizontal scroll in unscaled pixels; columns never change width under pinch.
     */
    float scrollX;

    int surfaceWidth;

    int surfaceHeight;

    private float touchDownX;

    private float touchDownY;

    private float pinchStartX;

    private float pinchStartY;

    SimpleDateFormat dateFormat;

    float flingVelocityX;

    float flingVelocityY;

    private EpgLikesManager likesManager;

    private EpgSelectionListener selectionListener;

    private String areaType;

    ProgramDrawer programDrawer;

    ChannelDrawer channelDrawer;

    TimeBarDrawer timeBarDrawer;

    private HandlerThread drawThread;

    private NinePatchDrawable lineDrawable;
    float channelMarginRight = 0.0F;
    private float channelMarginRightHeight = 0.0F;
    /**
     * Despite its name, this holds seconds per unscaled pixel: 1800 seconds divided by the pixel
     * height of a 30-minute slot. For a 90 px slot it is 20, so an hour is 3600 / 20 = 180 px and
     * a day is 4320 px at scale 1.
     */
    float pixelsPerSecond;
    private UXGestureDetector gestureDetector = null;

    /**
     * One list of positioned programmes per channel, where index i matches positionedChannels
     * index i; a null slot means nothing is loaded yet, and drawPrograms skips it.
     */
    Vector<CopyOnWriteArrayList<PositionedProgram>> programsByChannel = new Vector<CopyOnWriteArrayList<PositionedProgram>>();

    /**
     * Staging lists indexed like positionedChannels; clearPending copies each non-empty one into
     * programsByChannel.
     */
    final Vector<CopyOnWriteArrayList<PositionedProgram>> pendingUnmappedPrograms = new Vector<CopyOnWriteArrayList<PositionedProgram>>();

    /**
     * Per-channel maps from programme id to its mark event; a null map means no marks are held for
     * that channel, and applyMarks leaves it untouched.
     */
    Vector<HashMap<String, EpgEvent>> programMarks = new Vector<HashMap<String, EpgEvent>>();

    /**
     * Second set of staging lists, filled by fillUnmappedPending and addPendingPrograms and
     * published by applyPendingPrograms.
     */
    private final Vector<CopyOnWriteArrayList<PositionedProgram>> pendingPrograms = new Vector<CopyOnWriteArrayList<PositionedProgram>>();

    Vector<PositionedChannel> positionedChannels = new Vector<PositionedChannel>();

    private CopyOnWriteArrayList<TimeBarSlot> timeBarSlots = new CopyOnWriteArrayList<TimeBarSlot>();

    /**
     * Filled while drawing with what was actually painted, and searched by findProgramAt and
     * findChannelAt to hit-test touches.
     */
    CopyOnWriteArrayList<PositionedProgram> visiblePrograms = new CopyOnWriteArrayList<PositionedProgram>();

    CopyOnWriteArrayList<PositionedChannel> visibleChannels = new CopyOnWriteArrayList<PositionedChannel>();

    private PositionedProgram flickedProgram = null;

    private PositionedChannel touchedChannel = null;

    boolean surfaceReady = false;

    private static final String UNMAPPED_PROGRAM_ID_VALUE = "UNMAPPED_PROGRAM_ID";

    private static final String DRAW_THREAD_NAME = "DrawJP";

    private final float initialScaleValue = 1.0f;

    /**
     * Vertical zoom factor, kept between DEFAULT_SCALE and MAX_SCALE by onPinch; it multiplies
     * programme tops and heights but not column widths.
     */
    float scale = initialScaleValue;

    EpgFilter epgFilter = null;

    /**
     * Passed to ProgramDrawer.setScrolling during drawing; it is set on pinch, on drags past the
     * touch slop, and on a press that lands on neither a channel nor a programme, and cleared on
     * finger up.
     */
    boolean pinchOrTouchMoved = false;

    /**
     * Flipped by scrollBy as the top edge moves through the broadcast day; each flip posts a
     * programme reload.
     */
    boolean timeBarVisible = false;

    /**
     * The ScrollTask most recently submitted for a flick, kept so that a new flick or
     * surfaceDestroyed can cancel it.
     */
    private Future<?> scrollFuture = null;

    public ImprovedEpgSurfaceViewJp(Context context) {
        super(context);
        setupViews(context);
    }

    public ImprovedEpgSurfaceViewJp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private synchronized static void logInfo(String text) {

    }

    private synchronized static void logDebug(String text) {

    }

    private synchronized static void logVerbose(String text) {

    }

    /**
     * Reads every layout dimension once from resources, registers for surface callbacks and builds
     * the likes manager. Threads, drawers and checkers are created later in surfaceCreated,
     * because the surface does not exist yet.
     */
    private void setupViews(Context context) {
        logVerbose("init()");

        TvSideView tvSideView = (TvSideView) context.getApplicationContext();
        isWideScreen = tvSideView.isWideScreen();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Area type starts as terrestrial; setAreaType replaces it and reloads the channel list to
        // match.
        areaType = "TERR";
        pixelsPerSecond = 1800.0F
                / getResources().getDimension(R.dimen.program_height_30_minutes_jp);

        emptyMargin = getResources().getDimension(R.dimen.empty_margin);
        channelWidth = getResources().getDimension(R.dimen.channel_width_jp);
        channelHeight = getResources().getDimension(R.dimen.channel_height_jp);
        channelColumnWidth = getResources().getDimension(R.dimen.channel_width_jp);
        channelMarginRight = getResources().getDimension(R.dimen.channel_margin_right_jp);
        channelMarginRightHeight = getResources().getDimension(R.dimen.channel_margin_right_height_jp);
        channelMarginBottom = getResources().getDimension(R.dimen.channel_margin_bottom_jp);
        timeBarWidth = getResources().getDimension(R.dimen.timebar_width_jp);
        shadowHeight = getResources().getDimension(R.dimen.shadow_height);
        fontSize = getResources().getDimension(R.dimen.ui_common_font_size_m);

        getHolder().addCallback(this);
        dateFormat = DateFormatFactory.createDateFormat(context.getApplicationContext());

        likesManager = new EpgLikesManager(context);
        // currentDate is still null here; setDateRange passes the real date to the likes manager
        // later.
        likesManager.setDate(currentDate);

        loadDrawables();

        initPaints(context);
    }

    private void initPaints(Context context) {
        textPaint.setColor(getResources().getColor(R.color.ui_common_color_c4));
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);

        backgroundPaint.setColor(context.getResources().getColor(R.color.common_background));

        clearPaint.setColor(0x00000000);

        // Sizes the shared corner rectangle from this instance's dimensions, so the last
        // constructed view decides it for all instances.
        clipRect.top = clipRect.left = 0;
        clipRect.bottom = channelHeight + channelMarginBottom;
        clipRect.right = timeBarWidth;
    }

    private void loadDrawables() {
        lineDrawable = (NinePatchDrawable) getResources().getDrawable(
                R.drawable.line_prgramguide_j_ch);
        channelBackground = (NinePatchDrawable) getResources().getDrawable(
                R.drawable.bg_programguide_chj);
        shadowBackground = (NinePatchDrawable) getResources().getDrawable(
                R.drawable.bg_programguide_shadowj);
    }

    @Override
    public synchronized void releaseData() {
        logDebug("clean()");
        programsByChannel = null;
        positionedChannels = null;
        programMarks = null;
        timeBarSlots = null;
        visiblePrograms = null;
        visibleChannels = null;
        flickedProgram = null;
        touchedChannel = null;
        dateFormat = null;
        drawHandler = null;
        if (likesManager != null) {
            likesManager.clear();
            likesManager = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int w, int h) {
        logVerbose("surfaceChanged");
        surfaceWidth = w;
        surfaceHeight = h;
        redraw();
    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {
        logVerbose("surfaceCreated");
        // Asks for an RGBX format, so the surface is treated as opaque.
        sh.setFormat(PixelFormat.RGBX_8888);
        surfaceReady = true;
        surfaceWidth = getWidth();
        surfaceHeight = getHeight();

        // The guard keeps one draw thread per surface lifetime; surfaceDestroyed clears the field
        // so the next creation starts a fresh one.
        if (drawThread == null) {
            drawThread = new HandlerThread(DRAW_THREAD_NAME);
            drawThread.start();
            drawHandler = new Handler(drawThread.getLooper());
        }

        // Starting the executor flushes tasks that postTask queued before the surface existed, in
        // the order they were posted. The lock on pendingRunnables stops a concurrent postTask
        // from slipping a task in ahead of them.
        if (drawExecutor == null) {
            drawExecutor = Executors.newSingleThreadExecutor();
            synchronized (pendingRunnables) {
                for (Runnable runnable : pendingRunnables) {
                    drawExecutor.execute(runnable);
                }
                pendingRunnables.clear();
            }
        }
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }

        // The gesture detector is created here, in the same call as the drawers, so a non-null
        // detector in onTouchEvent also means the drawers exist.
        gestureDetector = new UXGestureDetector();
        gestureDetector.setOnFlickListener(this);
        gestureDetector.setOnPinchListener(this);

        programDrawer = new ProgramDrawer(getContext());
        programDrawer.setDate(currentDate);
        channelDrawer = new ChannelDrawer(getContext());
        timeBarDrawer = new TimeBarDrawer(getContext());
        timeBarDrawer.reset();

        // The checkers are recreated on each surface creation, and flags on programmes that are
        // already loaded are refreshed against them straight away.
        alarmChecker = new AlarmChecker(getContext());
        recordingChecker = new RecordingChecker(getContext());
        applyAlarmsAndRecordings();

        // Reloads the current range once the executors exist, so programmes are rebuilt after the
        // surface is recreated.
        postTask(new ProgramReloadTask(this, startMillis, endMillis, dayOffsetMillis, epgFilter, true));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
        logVerbose("surfaceDestroyed");
        // Setting surfaceReady to false first lets tasks that are still running see that the
        // surface is gone.
        surfaceReady = false;
        if (drawThread != null) {
            drawThread.quit();
            drawThread = null;
        }

        if (drawExecutor != null) {
            // ReleaseTask is posted before shutdown because ExecutorService.shutdown still runs
            // tasks already submitted; posting after shutdown would be rejected.
            postTask(new ReleaseTask(this));
            drawExecutor.shutdown();
            drawExecutor = null;
            synchronized (pendingRunnables) {
                pendingRunnables.clear();
            }
        }
        if (singleExecutor != null) {
            // Cancels with interruption so a running flick animation stops drawing to a surface
            // that is going away.
            if (scrollFuture != null) {
                scrollFuture.cancel(true);
            }
            singleExecutor.shutdown();
            singleExecutor = null;
            // The running scroll was cancelled above, so the future is dropped too.
            scrollFuture = null;
        }
        if (gestureDetector != null) {
            gestureDetector.setOnFlickListener(null);
            gestureDetector.setOnPinchListener(null);
            gestureDetector = null;
        }

        alarmChecker = null;
        recordingChecker = null;
    }

    /**
     * Stores the fling velocity for ScrollTask to read and replaces any running scroll task, so
     * only the newest flick animates. It returns false when there is no executor, which happens
     * before the surface is created or after it is destroyed.
     */
    @Override
    public boolean onFlick(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        boolean handled = false;
        flingVelocityX = velocityX;
        flingVelocityY = velocityY;
        if (singleExecutor == null) {
            handled = false;
        } else {
            if (scrollFuture != null) {
                scrollFuture.cancel(true);
            }

            scrollFuture = singleExecutor.submit(new ScrollTask(this));
            handled = true;
        }

        return handled;
    }

    /**
     * Feeds every event to the gesture detector first, so flick and pinch callbacks fire, and then
     * tracks press state and drag scrolling itself. It returns false when there is no gesture
     * detector, so the event passes on while the surface is not live.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        if (gestureDetector == null) {
            handled = false;
        } else {
            gestureDetector.onTouchEvent(event);

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                flingVelocityX = 0;
                flingVelocityY = 0;
                // The down position is stored twice: touchDown moves with each step of a drag,
                // while pinchStart stays put and measures the total distance for the touch slop.
                touchDownX = pinchStartX = event.getX();
                touchDownY = pinchStartY = event.getY();

                // A hit on the channel header wins over a programme, since the header is drawn
                // over the programme area.
                touchedChannel = findChannelAt(event.getX(), event.getY());
                if (touchedChannel != null) {
                    flickedProgram = null;
                } else {
                    flickedProgram = findProgramAt(event.getX(), event.getY());
                }

                // A press on empty space is treated as a scroll from the start, so programmes draw
                // in their scrolling state.
                if (flickedProgram == null && touchedChannel == null) {
                    pinchOrTouchMoved = true;
                }

                break;

            // A tap completes only if the press survived every move within TOUCH_SLOP; moving
            // further clears these fields, and then nothing fires here.
            case MotionEvent.ACTION_UP:
                pinchOrTouchMoved = false;
                if (touchedChannel != null) {
                    selectionListener.onChannelSelected(touchedChannel.channel);
                    touchedChannel = null;
                }

                if (flickedProgram != null) {
                    onProgramClicked();
                    flickedProgram = null;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // A single step longer than 100 px on either axis is dropped rather than scrolled,
                // but the reference point below is still updated, so the next step measures from
                // the new position.
                if (Math.abs(touchDownX - event.getX()) > MAX_SCROLL_JUMP) {
                    logVerbose("Motion: detect miss scroll!!!");
                } else if (Math.abs(touchDownY - event.getY()) > MAX_SCROLL_JUMP) {
                    logVerbose("Motion: detect miss scroll!!!");
                } else {
                    scrollBy(touchDownX - event.getX(), touchDownY - event.getY());
                }
                touchDownX = event.getX();
                touchDownY = event.getY();

                // Example: a press at y=200 that drifts to y=225 exceeds the 20 px slop, so the
                // channel press is cancelled and the gesture becomes a scroll.
                if (touchedChannel != null
                        && (Math.abs(pinchStartX - event.getX()) > TOUCH_SLOP || Math
                                .abs(pinchStartY - event.getY()) > TOUCH_SLOP)) {
                    touchedChannel = null;
                    pinchOrTouchMoved = true;
                }

                if (flickedProgram != null
                        && (Math.abs(pinchStartX - event.getX()) > TOUCH_SLOP || Math
                                .abs(pinchStartY - event.getY()) > TOUCH_SLOP)) {
                    flickedProgram = null;
                    pinchOrTouchMoved = true;
                }
                break;

            // getAction keeps the pointer index bits, so multi-touch pointer events as well as
            // cancel arrive here and clear the pressed programme.
            default:
                flickedProgram = null;
                break;
            }
            // Runs for every handled event, pushing the press state to the drawers, asking for
            // likes on the columns that are now visible, and repainting.
            programDrawer.setPressedProgram(flickedProgram);
            channelDrawer.setPressedChannel(touchedChannel);
            updateLikes2();
            redraw();
        }
        return handled;
    }

    private void onProgramClicked() {
        if (flickedProgram != null) {
            // A placeholder entry marks a channel with no channel id, and tapping it opens manual
            // mapping for that channel's signal id and channel number instead of programme
            // details.
            if (flickedProgram.entry.getId().equals(UNMAPPED_PROGRAM_ID_VALUE)) {
                final Context context = getContext();

                // Starting the mapping screen needs an Activity context; with any other context
                // the tap does nothing.
                if (context instanceof Activity) {
                    EpgProgram program = flickedProgram.entry.getChannel();

                    Intent manualIntent = new Intent(context, ManualMappingActivity.class);

                    Bundle mappingBundle = new Bundle();
                    mappingBundle.putInt("manual_mapping_search_type_key", 0);
                    mappingBundle.putString("manual_mapping_search_type_key", null);
                    mappingBundle.putString("manual_mapping_signal_key", program.getSignalId());
                    mappingBundle.putString("manual_mapping_channel_num_key", program.getChannelNumber());

                    manualIntent.putExtra("manual_mapping_fragment_bundle", mappingBundle);

                    Activity activity = (Activity) context;
                    activity.startActivity(manualIntent);
                }
            } else {

                if (flickedProgram != null) {
                    final EpgProgramEntry entry = flickedProgram.entry;
                    final EpgProgram program = entry.getChannel();
                    // Builds a request from the entry's id, title, subtitle, airing time, channel
                    // and mark count. Only the programme id goes to ViewingLauncher, and the whole
                    // request goes to the action logger.
                    final ProgramViewRequest req = new ProgramViewRequest(entry.getId(), entry.getTitle(),
                            entry.getSubtitle());
                    // The ParceAiring duration is taken from getDuration as it stands; elsewhere
                    // in this class the same value is multiplied by 1000 to get millis.
                    req.airing = new ParceAiring(entry.getStartTime(), entry.getDuration(), program.getChannelId());
                    req.signalId = program.getSignalId();
                    req.channelNumber = program.getChannelNumber();
                    if (entry.getCategory() != null) {
                        req.category = entry.getCategory().getName();
                    }
                    req.markCount = getMarkPosition(entry.getId());

                    ViewingLauncher.launch(getContext(), req.programId, ContentType2.EPG, null, ContentSource.epg);

                    ViewActionLogger.log(getContext(), req, TVSideViewActionLogger.Placement.EPG);
                }
            }

        }
    }

    /**
     * Searches the channel mark maps in channel order and returns the count of the first mark
     * found for the id. It returns 0 when marks were released or the id has no mark.
     */
    private int getMarkPosition(String programId) {
        if (programMarks != null) {
            EpgEvent mark = null;
            for (int i = 0; i < programMarks.size(); i++) {
                HashMap<String, EpgEvent> hashMap = programMarks.get(i);
                if (hashMap != null) {
                    mark = hashMap.get(programId);

                    if (mark != null) {
                        break;
                    }
                }
            }

            return mark != null ? mark.count : 0;
        }

        return 0;
    }

    /**
     * Multiplies the zoom by the pinch factor, clamps it to the range 1 to 3, and then scrolls so
     * that the content under the midpoint of the two fingers stays in place. Example: zooming from
     * 1 to 2 with scrollY 100 and the midpoint at y=300 gives pinchY 100 and a step of 300 + 100,
     * so scrollY becomes 500. Content that sat at 400 is now at 800, and 800 - 500 is still 300.
     */
    @Override
    public boolean onPinch(MotionEvent event1, MotionEvent event2, float scaleFactor) {
        logVerbose("onPinch scaleFactor=" + scaleFactor);
        pinchOrTouchMoved = true;
        float prevScale = scale;
        scale *= scaleFactor;

        if (scale < DEFAULT_SCALE) {
            scale = DEFAULT_SCALE;
        }

        if (scale > MAX_SCALE) {
            scale = MAX_SCALE;
        }

        float pinchY = scrollY * (scale / prevScale - 1.0f);
        scrollBy(0,
                (scale / prevScale - 1.0f) * (event1.getY() + event2.getY()) / 2.0f + pinchY);
        return true;
    }

    /**
     * Does nothing unless the draw thread and its handler exist. A call from the draw thread
     * itself, identified by its name, paints at once; a call from any other thread posts the
     * shared refreshRunnable to that thread.
     */
    @Override
    public synchronized void redraw() {
        if (drawHandler != null && drawThread != null && (drawThread == null || drawThread.isAlive())) {
            if (Thread.currentThread().getName().equals(DRAW_THREAD_NAME)) {
                refreshRunnable.run();
            } else {
                drawHandler.post(refreshRunnable);
            }
        }
    }

    /**
     * Moves the view by a delta and clamps the result, then reports calendar-day and broadcast-day
     * crossings to the selection listener and updates the time bar flag. It writes scrollX and
     * scrollY last, so every crossing test compares the old position (scrollY) with the new one
     * (moveY).
     */
    private void scrollBy(float pX, float pY) {
        if (programsByChannel == null) {
            return;
        }

        float moveX = scrollX + pX;
        float moveY = scrollY + pY;

        // Height of 24 hours at the current zoom; with 20 s/px and scale 1 this is 4320 px.
        float dayHeight = 86400.0F / pixelsPerSecond * scale;

        // Widths ignore zoom, so the horizontal limit is channel count times column pitch plus the
        // time bar, minus the surface width. For example, 10 channels with a 120 px pitch, an 80
        // px time bar and a 480 px surface give a limit of 800.
        if (surfaceWidth + moveX > programsByChannel.size()
                * (channelColumnWidth + channelMarginRight) * DEFAULT_SCALE + timeBarWidth) {
            moveX = programsByChannel.size() * (channelColumnWidth + channelMarginRight) * DEFAULT_SCALE + timeBarWidth - surfaceWidth;
            flingVelocityX = 0;
        }

        // The vertical limit is eight zoomed days plus the header row. A flick that hits either
        // far edge has its velocity zeroed on that axis, which stops ScrollTask.
        if (surfaceHeight + moveY > 8.0F * dayHeight + channelHeight + channelMarginBottom) {
            moveY = 8.0F * dayHeight + channelHeight + channelMarginBottom - surfaceHeight;
            flingVelocityY = 0;
        }

        // The zero clamps come after the far-edge clamps, so content smaller than the surface
        // settles at 0 rather than at a negative offset.
        if (moveX < 0) {
            moveX = 0;
            flingVelocityX = 0;
        }

        if (moveY < 0) {
            moveY = 0;
            flingVelocityY = 0;
        }

        // crossing 0:00 switches the calendar day
        if (moveY > 72000.0F / pixelsPerSecond * scale + getCalendarDayIndex() * dayHeight
                && scrollY < 72000.0F / pixelsPerSecond * scale + getCalendarDayIndex()
                * dayHeight) {
            logInfo("[1] cross 0:00");
            selectionListener.onCalendarDayChanged(false);
            nextCalendarDay();
        } else if (moveY < 72000.0F / pixelsPerSecond * scale + (getCalendarDayIndex() - 1)
                * dayHeight
                && scrollY > 72000.0F / pixelsPerSecond * scale + (getCalendarDayIndex() - 1)
                * dayHeight) {
            logInfo("[2] cross 0:00");
            selectionListener.onCalendarDayChanged(true);
            previousCalendarDay();
        }

        // The broadcast-day index is captured before any of the switches below, so the time bar
        // test measures against the day the scroll started in.
        int tempQ = getBroadcastDayIndex();

        // crossing 4:00 switches the broadcast day
        if (moveY + (surfaceHeight - channelHeight - channelMarginBottom) < getBroadcastDayIndex()
                * dayHeight
                && scrollY + (surfaceHeight - channelHeight - channelMarginBottom) > getBroadcastDayIndex()
                * dayHeight
                && startMillis == getBroadcastDayIndex() * 24 * 60 * 60 * 1000 + dayOffsetMillis) {
            // Only the first matching branch runs per call. The first two fire when the visible
            // programme area passes a day boundary that is also the start or end of the loaded
            // range; the last two fire when the top or bottom edge crosses the start of the
            // current or next broadcast day.
            previousBroadcastDay();
            logInfo("[1-1] cross 4:00 at the bottom by swiping from top down");
            selectionListener.onPreviousBroadcastDay();
        } else if (moveY > (getBroadcastDayIndex() + 1) * dayHeight
                && scrollY < (getBroadcastDayIndex() + 1) * dayHeight
                && endMillis == (getBroadcastDayIndex() + 1) * 24 * 60 * 60 * 1000 + dayOffsetMillis) {
            nextBroadcastDay();
            logInfo("[2-1] cross 4:00 at the top by swiping from bottom up");
            selectionListener.onNextBroadcastDay();
        } else if (moveY < getBroadcastDayIndex() * dayHeight && scrollY > getBroadcastDayIndex() * dayHeight) {
            previousBroadcastDay();
            logInfo("[1-2] cross 4:00 at the top by swiping from top down");
            selectionListener.onPreviousBroadcastDay();
        } else if (moveY + (surfaceHeight - channelHeight - channelMarginBottom) > (getBroadcastDayIndex() + 1)
                * dayHeight
                && scrollY + (surfaceHeight - channelHeight - channelMarginBottom) < (getBroadcastDayIndex() + 1)
                * dayHeight) {
            nextBroadcastDay();
            logInfo("[2-2] cross 4:00 at the bottom by swiping from bottom up");
            selectionListener.onNextBroadcastDay();
        }

        // timebar visibility
        boolean visibility = timeBarVisible;
        // Example with day index 0, a 600 px programme area and a 4320 px day: the bar is hidden
        // for -600 < moveY < 2160, the first twelve hours, and shown for 2160 < moveY < 4320.
        // Outside both ranges the flag keeps its value.
        if (tempQ * dayHeight - (surfaceHeight - channelHeight - channelMarginBottom) < moveY
                && moveY < tempQ * dayHeight + 43200.0F / pixelsPerSecond * scale) {
            visibility = false;
        } else if (tempQ * dayHeight + 43200.0F / pixelsPerSecond * scale < moveY
                && moveY < Math.min(8, tempQ + 1) * dayHeight) {
            visibility = true;
        }

        // Only a change posts a reload, so ordinary scrolling within a half-day does not keep
        // reloading programmes.
        if (timeBarVisible != visibility) {
            timeBarVisible = visibility;
            postTask(new ProgramReloadTask(this, startMillis, endMillis, dayOffsetMillis, epgFilter));
        }

        scrollX = moveX;
        scrollY = moveY;

    }

    /**
     * Scrolls so that the current time sits two header heights below the top of the programme
     * area. Example: at 10:30 with 180 px per hour, scale 1 and a 60 px header, the target is 6.5
     * × 180 + 60 - 120 = 1110 px, and the delta subtracts the current scrollY. Both day indices
     * are reset before scrolling so that the crossing checks start from today.
     */
    @Override
    public void scrollToCurrentTime() {
        float time = getHoursSinceDayStart();
        float hourHeight = 3600.0F / pixelsPerSecond;
        float minute = Calendar.getInstance().get(Calendar.MINUTE);
        float headerHeight = channelHeight + channelMarginBottom;

        float scrollPositionY = (time + minute / 60.0F) * hourHeight * scale + headerHeight
                - scrollY - channelHeight * 2.0F;
        resetCalendarDay();
        resetBroadcastDay();
        scrollBy(0, scrollPositionY);
        flingVelocityX = 0;
        flingVelocityY = 0;
    }

    /**
     * Jumps one zoomed day by writing scrollY directly, which skips the crossing checks. It
     * advances both day indices itself, and scrollBy(0, 0) then clamps the new position without
     * moving it.
     */
    @Override
    public void moveToNextDay() {
        scrollY += 86400.0F / pixelsPerSecond * scale;
        flingVelocityX = 0;
        flingVelocityY = 0;
        nextCalendarDay();
        nextBroadcastDay();
        scrollBy(0, 0);
        redraw();
    }

    /**
     * Mirror of moveToNextDay: the previous-day jump is clamped at zero by scrollBy(0, 0).
     */
    @Override
    public void moveToPreviousDay() {
        scrollY -= 86400.0F / pixelsPerSecond * scale;
        flingVelocityX = 0;
        flingVelocityY = 0;
        previousCalendarDay();
        previousBroadcastDay();
        scrollBy(0, 0);
        redraw();
    }

    // hours elapsed since the broadcast day started at 4:00
    private int getHoursSinceDayStart() {
        int earliestHour;
        Calendar now = Calendar.getInstance();
        // Hours before 4:00 belong to the previous broadcast day: 2:00 gives 2 + 24 - 4 = 22,
        // while 10:00 gives 6.
        if (now.get(Calendar.HOUR_OF_DAY) < 4) {
            earliestHour = now.get(Calendar.HOUR_OF_DAY) + 24 - 4;
        } else {
            earliestHour = now.get(Calendar.HOUR_OF_DAY) - 4;
        }

        return earliestHour;
    }

    /**
     * Index of the column under the left edge. Example: scrollX 250 with a 100 px column and a 20
     * px margin at scale 1 gives 250 / 120 = 2.
     */
    final int getFirstVisibleChannel(float scrollX, float scale) {
        return (int) (scrollX / ((channelColumnWidth + channelMarginRight) * scale));
    }

    /**
     * Exclusive upper bound for the column loops. Example: a 480 px surface with scrollX 250 and a
     * 120 px pitch gives (730 / 120) + 1 = 7, and any result above size - 1 becomes the channel
     * count.
     */
    final int getLastVisibleChannel(float scrollX, float scale) {
        int ret = 0;

        ret = (int) ((surfaceWidth + scrollX) / ((channelColumnWidth + channelMarginRight) * scale)) + 1;

        if (ret > programsByChannel.size() - 1) {
            ret = programsByChannel.size();
        }
        return ret;
    }

    /**
     * A slot counts as visible when any part of its scaled span overlaps the window from pScrollY
     * to pScrollY plus the surface height.
     */
    private boolean isTimeBarSlotVisible(TimeBarSlot timeBarSlot, float pScrollY, float scale) {
        return timeBarSlot.top * scale + timeBarSlot.height * scale > pScrollY
                && timeBarSlot.top * scale < surfaceHeight + pScrollY;
    }

    /**
     * Same overlap test as for time bar slots: tops and heights are stored unscaled and multiplied
     * by the zoom here.
     */
    private boolean isProgramVisible(PositionedProgram program, float pScrollY, float scale) {
        return program.top * scale + program.height * scale > pScrollY && program.top * scale < surfaceHeight + pScrollY;
    }

    /**
     * Paints programmes for the visible columns and records each painted one in visiblePrograms
     * for hit testing, then lays the drawer's overlay across the full surface width.
     */
    final void drawPrograms(Canvas canvas, float pScrollY, float pScrollX, float scrollXOffset, float scale,
            int firstVisibleChannel, int lastVisibleChannel) {
        logDebug("drawProgram");
        for (int i = firstVisibleChannel; i < lastVisibleChannel && i < programsByChannel.size(); i++) {
            CopyOnWriteArrayList<PositionedProgram> array = programsByChannel.get(i);
            // Columns are skipped while their list is not loaded or after marks have been
            // released.
            if (array == null || programMarks == null) {
                continue;
            }
            // A placeholder list is drawn as one unmapped block from its first entry, without the
            // visibility test.
            if (array.size() > 0 && array.get(0).entry.getId().equals(UNMAPPED_PROGRAM_ID_VALUE)) {
                programDrawer.drawUnmappedProgram(canvas, array.get(0), pScrollY, pScrollX, scale);
                visiblePrograms.add(array.get(0));
            } else {
                // programMarks must be at least as long as the column index;
                // refreshChannelsAndPrograms2 and resetProgramCache size it to the channel count.
                HashMap<String, EpgEvent> marks = programMarks.get(i);
                for (PositionedProgram program : array) {
                    if (isProgramVisible(program, pScrollY, scale)) {
                        EpgEvent mark = null;
                        if (marks != null) {
                            mark = marks.get(program.entry.getId());
                        }
                        programDrawer.setScrolling(pinchOrTouchMoved);
                        programDrawer.drawProgram(canvas, program, mark, pScrollY, pScrollX, scrollXOffset, scale);
                        visiblePrograms.add(program);
                    }
                }
            }
        }
        programDrawer.drawOverlay(canvas, surfaceWidth);
    }

    /**
     * The header row does not scroll vertically, so only the horizontal test shifts by the time
     * bar width and scrollX; the first match in draw order wins.
     */
    private PositionedChannel findChannelAt(float channelX, float channelY) {
        PositionedChannel channel = null;
        for (PositionedChannel positionedChannel : visibleChannels) {
            // Bounds are strict, so a touch exactly on an edge hits neither neighbour.
            if (positionedChannel.top < channelY && channelY < positionedChannel.bottom) {
                if (positionedChannel.left + timeBarWidth - scrollX < channelX && channelX < positionedChannel.left
                        + positionedChannel.width + timeBarWidth - scrollX) {
                    channel = positionedChannel;
                    break;
                }
            }
        }
        return channel;
    }

    /**
     * Hit-tests the programmes painted in the last frame, mapping their stored unscaled position
     * to screen pixels with the same transform used in drawing.
     */
    private PositionedProgram findProgramAt(float touchX, float touchY) {
        PositionedProgram program = null;
        for (PositionedProgram positionedProgram : visiblePrograms) {
            if (positionedProgram.left + timeBarWidth - scrollX < touchX && touchX < positionedProgram.left
                    + positionedProgram.width + timeBarWidth - scrollX) {

                // Vertically the stored top is scaled and pushed below the header, then scrollY is
                // subtracted; horizontally only the time bar offset and scrollX apply.
                if (positionedProgram.top * scale + channelHeight + channelMarginBottom - scrollY < touchY
                        && touchY < (positionedProgram.top + positionedProgram.height) * scale + channelHeight
                        + channelMarginBottom - scrollY) {
                    program = positionedProgram;
                    break;
                }
            }
        }
        return program;
    }

    /**
     * Reloads the channel list for the current area type, which resets the programme lists and
     * horizontal scroll through refreshChannelsAndPrograms2.
     */
    @Override
    public void loadEpgChannels() {
        logDebug("loadEpgChannels()");

        loadChannelsOfType(areaType);
    }

    /**
     * Clears the local programme buffers first, then hands the update for the date and area type
     * to EpgProgramUpdater.
     */
    @Override
    public void updateProgramList(Activity activity, Calendar date) {
        logDebug("updateProgramList()");
        clearEpgPrograms();

        EpgProgramUpdater.update(activity, date, areaType);
    }

    /**
     * Keeps only channels whose area type equals the requested one; channels with a null area
     * type, or a null request, are dropped.
     */
    private void loadChannelsOfType(String areaType) {

        EpgDatabase epgDatabase = new EpgDatabase(getContext().getApplicationContext());

        List<EpgProgram> programList = epgDatabase.getChannels();

        if (programList != null) {

            List<EpgProgram> newList = new ArrayList<EpgProgram>();

            for (EpgProgram p : programList) {

                if (p.getAreaType() != null && areaType != null) {
                    if (areaType.equals(p.getAreaType())) {
                        newList.add(p);
                    }
                }
            }

            refreshChannelsAndPrograms2(newList);
        }
    }

    /**
     * Resizes the channel, programme and mark vectors to the new channel count so that their
     * indices line up. Existing programme lists are emptied and reused, and marks and likes are
     * cleared.
     */
    private synchronized void refreshChannelsAndPrograms2(List<EpgProgram> epgChannelsList) {
        logDebug("refreshChannelsAndPrograms()");

        // Returns without changes once releaseData has run.
        if (positionedChannels == null || programsByChannel == null || programMarks == null) {
            return;
        }

        int newlistSize = epgChannelsList.size();

        positionedChannels.setSize(newlistSize);
        logDebug("mPositionedChannels.size=" + positionedChannels.size());
        for (int i = 0; i < newlistSize; i++) {
            positionedChannels.set(i, new PositionedChannel(this, epgChannelsList.get(i), i));
        }

        programsByChannel.setSize(newlistSize);
        logDebug("mPositionedProgramsArray.size=" + programsByChannel.size());

        for (int i = 0; i < newlistSize; i++) {
            if (programsByChannel.get(i) == null) {
                programsByChannel.set(i, new CopyOnWriteArrayList<PositionedProgram>());
            } else {
                programsByChannel.get(i).clear();
            }
        }

        likesManager.clear();

        programMarks.setSize(newlistSize);
        for (int i = 0; i < newlistSize; i++) {
            programMarks.set(i, null);
        }

        // Only horizontal scroll and fling velocity reset; the vertical position survives a
        // channel reload.
        resetScroll();
    }

    private void resetScroll() {
        scrollX = 0;
        flingVelocityX = 0;
        flingVelocityY = 0;
    }

    /**
     * The order matters: the range must be stored before clearing, because the placeholder entries
     * built during the clear span startMillis to endMillis. A null channel array asks
     * ProgramLoadTask for all channels.
     */
    @Override
    public void reloadPrograms(Calendar date, long startMillis, long endMillis) {
        setDateRange(date, startMillis, endMillis);
        clearEpgPrograms();
        loadPrograms((String[]) null);
    }

    /**
     * The day origin is taken from 4:00 of the EpgClock's current day, not from the date passed
     * in, so scroll positions stay anchored to the current day.
     */
    @Override
    public void setDateRange(Calendar currentDate, long startMillis, long endMillis) {
        this.currentDate = currentDate;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.dayOffsetMillis = EpgTimeUtil.getDayStartMillis(EpgClock.now(), 4);
        updateTimeBar2();
        if (likesManager != null) {
            likesManager.setDate(this.currentDate);
        }
        // The drawers exist only after surfaceCreated; before that they pick up the date there.
        if (this.programDrawer != null && this.timeBarDrawer != null) {
            this.programDrawer.setDate(currentDate);
            this.timeBarDrawer.reset();
        }
    }

    /**
     * Clears the program marks and refills the unmapped program buffer.
     */
    @Override
    public synchronized void clearEpgPrograms() {
        logDebug("clearEpgPrograms()");
        // Returns without changes once releaseData has run.
        if (timeBarSlots == null || positionedChannels == null ||
                programsByChannel == null || pendingUnmappedPrograms == null || programMarks == null) {
            return;
        }

        // Marks are reset and placeholders rebuilt right away, while clearRunnable jumps ahead of
        // queued draws on the draw thread.
        resetProgramCache();
        fillUnmappedBuffer(startMillis, endMillis, dayOffsetMillis);
        if (drawHandler != null) {
            drawHandler.postAtFrontOfQueue(clearRunnable);
        }
    }

    /**
     * Clears likes and resizes programMarks to the channel count, with every entry set to null.
     */
    private void resetProgramCache() {
        likesManager.clear();
        programMarks.setSize(positionedChannels.size());
        for (int i = 0; i < positionedChannels.size(); i++) {
            programMarks.set(i, null);
        }
    }

    /**
     * Without a draw handler, before the surface exists, the slots are rebuilt on the calling
     * thread; otherwise the rebuild jumps ahead of queued draws on the draw thread.
     */
    private void updateTimeBar2() {
        logInfo("updateTimeBar()");
        if (timeBarSlots == null) {
            return;
        }

        if (drawHandler == null) {
            buildTimeBarSlots();
        } else {
            drawHandler.postAtFrontOfQueue(timeBarRunnable);
        }
    }

    /**
     * Builds 192 hourly slots starting from dayOffsetMillis.
     */
    final void buildTimeBarSlots() {
        timeBarSlots.clear();
        // one slot per hour over eight days
        for (long time = dayOffsetMillis; time < dayOffsetMillis + 691200000L; time += 3600000L) {
            timeBarSlots.add(new TimeBarSlot(this, time, dayOffsetMillis));
        }
    }

    /**
     * Loading runs on drawExecutor, or waits in pendingRunnables until the surface is created.
     */
    @Override
    public void loadPrograms(String[] channels) {
        logDebug("loadEpgPrograms()");
        postTask(new ProgramLoadTask(this, channels, epgFilter));
    }

    /**
     * Reports a match when a listed entry has the same signal id, with both null counting as
     * equal, and p starts inside that entry's span. Duration is treated as seconds here.
     */
    private boolean containsProgram(List<PositionedProgram> pp, EpgProgramEntry p) {
        if (pp == null || p == null) {
            return false;
        }

        for (PositionedProgram positionedProgram : pp) {
            if (equalsNullSafe(p.getChannel().getSignalId(), positionedProgram.entry.getChannel().getSignalId())) {
                long startTime = positionedProgram.entry.getStartTime();
                long startTime2 = p.getStartTime();
                // The span is half-open: a programme starting exactly when another ends is not a
                // duplicate. Example: an entry at 20:00 lasting 1800 s covers 20:00 up to but not
                // including 20:30.
                if (startTime2 >= startTime && startTime2 < startTime + positionedProgram.entry.getDuration() * 1000L) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Two nulls count as equal, one null as different, otherwise String.equals decides.
     */
    private boolean equalsNullSafe(String string2, String string3) {
        boolean same = true;

        if (string2 != null || string3 != null) {
            if (string2 == null || string3 == null) {
                same = false;
            } else {
                if (!string2.equals(string3)) {
                    same = false;
                }
            }
        }

        return same;
    }

    /**
     * Requests likes for every programme in the columns visible at the current horizontal scroll.
     * Zoom does not change column widths, so the default scale is used. Each callback carries its
     * column index.
     */
    final synchronized void updateLikes2() {
        logDebug("updateLikes()");

        if (this.programsByChannel != null) {

            float scrollX = this.scrollX;

            int last = getLastVisibleChannel(scrollX, DEFAULT_SCALE);
            int first = getFirstVisibleChannel(scrollX, DEFAULT_SCALE);

            for (int i = first; i < last && i < programsByChannel.size(); i++) {
                CopyOnWriteArrayList<PositionedProgram> array = programsByChannel.get(i);

                if (array != null) {
                    int size = array.size();
                    String[] assetIds = new String[size];
                    for (int j = 0; j < size; j++) {
                        assetIds[j] = array.get(j).entry.getId();
                    }

                    if (this.positionedChannels != null) {
                        String channelId = this.positionedChannels.get(i).channel.getChannelId();
                        // positionedChannels must be at least as long as programsByChannel for
                        // this lookup; refreshChannelsAndPrograms2 sizes both to the same count.
                        likesManager.requestLikes(channelId, assetIds, new LikeCallback(this, i));
                    }
                }
            }
        }
    }

    @Override
    public void setSelectionListener(EpgSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Changing the area reloads the channel list and then one broadcast day starting at 4:00 of
     * the current date, which reaches 86,400,000 ms later.
     */
    @Override
    public void setAreaType(String areaType) {
        this.areaType = areaType;
        long startMillis = EpgTimeUtil.getDayStartMillis(this.currentDate, 4);
        loadEpgChannels();
        reloadPrograms(this.currentDate, startMillis, startMillis + 86400000L);
    }

    /**
     * Applies mark changes only to programmes that already have a mark entry in some channel map;
     * ids not present in any map are ignored. A programme present in several maps is updated in
     * each of them.
     */
    @Override
    public void applyMarks(List<EpgEvent> marks) {
        if (marks == null || marks.size() == 0) {
            return;
        }

        if (programMarks == null) {
            return;
        }

        for (EpgEvent mark : marks) {
            for (int i = 0; i < programMarks.size(); i++) {
                HashMap<String, EpgEvent> hashMap = programMarks.get(i);
                if (hashMap == null) {
                    continue;
                }

                if (mark != null) {
                    EpgEvent tmp = programMarks.get(i).get(mark.id);
                    if (tmp != null) {
                        EpgEvent newval = mergeMark(tmp, mark);
                        programMarks.get(i).put(newval.id, newval);
                    }
                }

            }
        }
    }

    /**
     * An added event raises the count by one; a removal lowers it but never below zero. Example: a
     * count of 0 followed by a removal stays 0, while a count of 3 followed by an addition becomes
     * 4.
     */
    private EpgEvent mergeMark(EpgEvent mark1, EpgEvent mark2) {
        EpgEvent result;
        if (mark2.added) {
            result = new EpgEvent(mark1.id, mark1.type, mark1.count + 1, mark2.added);
        } else {
            int count = mark1.count - 1;
            result = new EpgEvent(mark1.id, mark1.type, count < 0 ? 0 : count, mark2.added);
        }
        return result;
    }

    @Override
    public void setPaused(boolean pause) {
        if (likesManager != null) {
            likesManager.setPaused(pause);
        }
    }

    /**
     * Only a repaint is triggered here; tasks posted afterwards receive the filter.
     */
    @Override
    public void setEpgFilter(EpgFilter filter) {
        epgFilter = filter;
        redraw();
    }

    /**
     * Holds tasks posted while drawExecutor is null. The list also serves as the lock that orders
     * postTask against the flush in surfaceCreated.
     */
    private final ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();

    /**
     * One shared instance that redraw runs or posts, unlike refresh, which posts a new task to the
     * executor.
     */
    private final Runnable refreshRunnable = new RefreshTask(this);

    private final Runnable timeBarRunnable = new UpdateTimeBarTask(this);

    private final Runnable clearRunnable = new ClearBufferTask(this);

    @Override
    public void refresh() {
        postTask(new RefreshTask(this));
    }

    /**
     * Refreshes the alarm and recording flags on every loaded programme; it returns early when
     * nothing is loaded.
     */
    private void applyAlarmsAndRecordings() {
        if (programsByChannel == null || programsByChannel.isEmpty()) {
            return;
        }

        for (CopyOnWriteArrayList<PositionedProgram> array : programsByChannel) {
            if (array == null || array.isEmpty()) {
                continue;
            }

            for (PositionedProgram program : array) {
                updateAlarmState(program);
                updateRecordingState(program);
            }
        }
    }

    /**
     * Sets the alarm flag from the checker using the channel id, the start time and the duration
     * converted from seconds to millis. With no checker, the flag keeps its previous value.
     */
    private void updateAlarmState(PositionedProgram program) {
        if (alarmChecker == null || program == null) {
            return;
        }

        if (!alarmChecker.hasAlarm(program.entry.getChannel().getChannelId(), program.entry.getStartTime(),
                program.entry.getDuration() * 1000L)) {
            program.hasAlarm = false;
        } else {
            program.hasAlarm = true;
        }
    }

    /**
     * Same as the alarm check, but keyed by service id through the recording checker.
     */
    private void updateRecordingState(PositionedProgram program) {
        if (recordingChecker == null || program == null) {
            return;
        }

        if (!recordingChecker.hasReservation(program.entry.getChannel().getServiceId(), program.entry.getStartTime(),
                program.entry.getDuration() * 1000L)) {
            program.hasRecording = false;
        } else {
            program.hasRecording = true;
        }
    }

    /**
     * Breaks the text into rows no wider than the surface minus two margins, centres each row
     * horizontally, and places the first row's vertical middle at centerY. Each following row sits
     * one font size lower; empty text draws nothing.
     */
    private void drawWrappedText(Canvas canvas, float centerX, float centerY, Paint paint, String text) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int length = text.length();
        float rowCenter = centerY - ((fontMetrics.descent + fontMetrics.ascent) / 2);
        for (int begin = 0; begin < length;) {
            // breakText measures from the current offset, and the count it returns moves begin
            // forward.
            int numBreak = paint.breakText(text.substring(begin), true, surfaceWidth - emptyMargin * 2,
                    null);
            String row = text.substring(begin, begin + numBreak);
            canvas.drawText(row, centerX - paint.measureText(row) / 2, rowCenter, paint);

            rowCenter += fontSize;
            begin += numBreak;
        }
    }

    /**
     * Paints header cells for the visible columns and records each one in visibleChannels for hit
     * testing.
     */
    private void drawChannels(Canvas canvas, float pScroll, int firstVisibleChannel, int lastVisibleChannel,
            float scrollY) {
        int size = positionedChannels.size();
        for (int i = firstVisibleChannel; i < lastVisibleChannel && i < size; i++) {
            PositionedChannel channel = positionedChannels.get(i);
            channelDrawer.drawChannel(canvas, channel, pScroll, scrollY);
            visibleChannels.add(channel);
        }
    }

    /**
     * Paints only the hourly slots that overlap the window, then the drawer's overlay.
     */
    private void drawTimeBar(Canvas canvas, float pScrollY, float scale) {
        for (TimeBarSlot timeBarSlot : timeBarSlots) {

            if (isTimeBarSlotVisible(timeBarSlot, pScrollY, scale)) {
                timeBarDrawer.drawSlot(canvas, timeBarSlot, pScrollY, scale);
            }
        }
        timeBarDrawer.drawOverlay(canvas, pScrollY, surfaceWidth, scale);
    }

    /**
     * Paints the fixed top-left corner, a nine-patch background over clipRect and a divider line
     * inside the channel margin. It then paints a shadow strip across the full width just below
     * the header.
     */
    private void drawBackground(Canvas canvas) {
        canvas.drawRect(clipRect, backgroundPaint);

        channelBackground.setBounds((int) clipRect.left, (int) clipRect.top, (int) clipRect.right,
                (int) clipRect.bottom);
        channelBackground.draw(canvas);
        // The divider sits in the middle band of the margin: between 2/3 and 1/3 of it from the
        // right edge on wide screens, and between 4/7 and 3/7 otherwise.
        if (isWideScreen) {

            lineDrawable
                    .setBounds((int) (clipRect.right - channelMarginRight * 2.0F / 3.0F),
                            (int) (clipRect.bottom - channelMarginRightHeight - channelMarginBottom),
                            (int) (clipRect.right - channelMarginRight * 1.0F / 3.0F), (int) clipRect.bottom);
            lineDrawable.draw(canvas);
        } else {
            lineDrawable
                    .setBounds((int) (clipRect.right - channelMarginRight * 4.0F / 7.0F),
                            (int) (clipRect.bottom - channelMarginRightHeight - channelMarginBottom),
                            (int) (clipRect.right - channelMarginRight * 3.0F / 7.0F), (int) clipRect.bottom);
            lineDrawable.draw(canvas);
        }
        shadowBackground.setBounds(0, (int) (channelHeight + channelMarginBottom), surfaceWidth,
                (int) (channelHeight + channelMarginBottom + shadowHeight));
        shadowBackground.draw(canvas);
    }

    /**
     * Runs the task on drawExecutor when it exists, otherwise queues it for surfaceCreated; both
     * paths hold the same lock so tasks keep their order.
     */
    private void postTask(Runnable task) {
        synchronized (pendingRunnables) {
            if (drawExecutor == null) {
                pendingRunnables.add(task);
            } else {
                drawExecutor.execute(task);
            }
        }
    }

    /**
     * Publishes the buffered lists only while their count matches the channel count. Empty lists
     * are skipped, so a channel keeps its current programmes until the buffer holds something for
     * it.
     */
    private void clearPending() {
        if ((pendingUnmappedPrograms != null && programsByChannel != null) &&
                (pendingUnmappedPrograms.size() == programsByChannel.size())) {

            for (int i = 0, count = pendingUnmappedPrograms.size(); i < count; i++) {
                if (pendingUnmappedPrograms.get(i).size() > 0) {
                    programsByChannel.set(i, pendingUnmappedPrograms.get(i));
                }
            }
        }
    }

    /**
     * Same publishing rule as clearPending, applied to pendingPrograms: only when sizes match, and
     * only for non-empty lists.
     */
    final synchronized void applyPendingPrograms() {

        if ((pendingPrograms != null && programsByChannel != null) &&
                (pendingPrograms.size() == programsByChannel.size())) {

            for (int i = 0, count = pendingPrograms.size(); i < count; i++) {
                if (pendingPrograms.get(i).size() > 0) {
                    programsByChannel.set(i, pendingPrograms.get(i));
                }
            }
        }
    }

    /**
     * Adds loaded entries to the buffer and publishes them straight away. The buffer is rebuilt
     * with placeholders first if it has not been sized for the channels yet.
     */
    private synchronized void addBufferedPrograms(List<EpgProgramEntry> programs) {
        if (this.pendingUnmappedPrograms == null || programsByChannel == null || programs == null || programsByChannel.size() == 0 || programs.size() == 0) {
            return;
        }
        if (this.pendingUnmappedPrograms.size() == 0) {
            fillUnmappedBuffer(startMillis, endMillis, dayOffsetMillis);
        }
        addToBuffer(programs);

        clearPending();
    }

    /**
     * Does nothing until the buffer has one list per channel.
     */
    private void addToBuffer(List<EpgProgramEntry> programs) {
        if ((pendingUnmappedPrograms == null || pendingUnmappedPrograms.size() == 0)) {
            return;
        }

        for (EpgProgramEntry p : programs) {
            addProgramToBuffer(pendingUnmappedPrograms, p);
        }

    }

    /**
     * Does nothing after clearPendingPrograms until fillUnmappedPending resizes the buffer again.
     */
    private synchronized void addPendingPrograms(List<EpgProgramEntry> pendingList) {

        if ((pendingPrograms == null || pendingPrograms.size() == 0)) {
            return;
        }

        for (EpgProgramEntry p : pendingList) {
            addProgramToBuffer(pendingPrograms, p);
        }
    }

    /**
     * Files an entry under every channel whose channel id matches it. A signal id on the entry
     * must also match, while an entry with no signal id matches on channel id alone.
     */
    private void addProgramToBuffer(
            Vector<CopyOnWriteArrayList<PositionedProgram>> buffer,
            EpgProgramEntry p) {
        logDebug("addPositionedProgramToBuffer()");

        if (positionedChannels == null || buffer == null || p == null ||
                buffer.size() == 0) {
            return;
        }

        for (int i = 0; i < positionedChannels.size(); i++) {
            String channelID = positionedChannels.get(i).channel.getChannelId();
            String networkID = positionedChannels.get(i).channel.getSignalId();
            // Every channel is checked, so an entry can be added to more than one column when
            // several channels share its ids.
            if (channelID != null && channelID.equals(p.getChannel().getChannelId())) {
                if (p.getChannel().getSignalId() == null
                        || p.getChannel().getSignalId().equals(networkID)) {

                    // Copies the positioned channel's non-empty number and service id onto the
                    // entry's channel, so tap handling and the recording check see the grid's
                    // values.
                    String broadcastId = positionedChannels.get(i).channel.getChannelNumber();
                    if (!TextUtils.isEmpty(broadcastId)) {
                        p.getChannel().setChannelNumber(broadcastId);
                    }

                    String mSrvId = positionedChannels.get(i).channel
                            .getServiceId();
                    if (!TextUtils.isEmpty(mSrvId)) {
                        p.getChannel().setServiceId(mSrvId);
                    }

                    // A null description is replaced with a single space.
                    if (p.getDescription() == null) {
                        p.setDescription(" ");
                    }

                    // Overlap is checked only within this column's buffer. A new entry that starts
                    // inside an existing one is skipped, so the entry added first wins.
                    if (!containsProgram(buffer.get(i), p)) {
                        PositionedProgram pp = new PositionedProgram(this, p, i, dayOffsetMillis);

                        updateAlarmState(pp);
                        updateRecordingState(pp);

                        buffer.get(i).add(pp);
                    }
                }
            }
        }
    }

    /**
     * Gives each channel an empty list, and each channel with no channel id a single placeholder
     * entry spanning the whole range. Callers check beforehand that positionedChannels exists.
     */
    private void fillUnmappedBuffer(long dayMillis, long dayEndMillis, long dayOffsetMillis) {
        long start = dayMillis;
        long end = dayEndMillis;
        int count = positionedChannels.size();

        pendingUnmappedPrograms.clear();
        pendingUnmappedPrograms.setSize(count);
        for (int i = 0; i < count; i++) {
            if (pendingUnmappedPrograms.get(i) == null) {
                pendingUnmappedPrograms.set(i, new CopyOnWriteArrayList<PositionedProgram>());
            } else {
                pendingUnmappedPrograms.get(i).clear();
            }

            // Mapped channels keep an empty list here and receive real entries later through
            // addProgramToBuffer.
            if (positionedChannels.get(i).channel.getChannelId() != null) {
                continue;
            }

            // The placeholder id is what drawPrograms and onProgramClicked test to pick the
            // unmapped path.
            EpgProgramEntry program = new EpgProgramEntry(UNMAPPED_PROGRAM_ID_VALUE);
            program.setStartTime(start);
            program.setDuration(end - start);
            program.setChannel(this.positionedChannels.get(i).channel);
            pendingUnmappedPrograms.get(i).add(new PositionedProgram(this, program, i, dayOffsetMillis));
        }
    }

    /**
     * Same placeholder layout as fillUnmappedBuffer, built in pendingPrograms; it returns early
     * after release.
     */
    private synchronized void fillUnmappedPending(long dayMillis, long dayEndMillis, long dayOffsetMillis) {

        if ((positionedChannels == null || pendingPrograms == null)) {
            return;
        }

        long start = dayMillis;
        long end = dayEndMillis;
        int count = positionedChannels.size();

        pendingPrograms.clear();
        pendingPrograms.setSize(count);
        for (int i = 0; i < count; i++) {
            if (pendingPrograms.get(i) == null) {
                pendingPrograms.set(i, new CopyOnWriteArrayList<PositionedProgram>());
            } else {
                pendingPrograms.get(i).clear();
            }

            if (positionedChannels.get(i).channel.getChannelId() != null) {
                continue;
            }

            EpgProgramEntry program = new EpgProgramEntry(UNMAPPED_PROGRAM_ID_VALUE);
            program.setStartTime(start);
            program.setDuration(end - start);
            program.setChannel(this.positionedChannels.get(i).channel);
            pendingPrograms.get(i).add(new PositionedProgram(this, program, i, dayOffsetMillis));

        }
    }

    final synchronized void resetPending() {
    }

    /**
     * Emptying the buffer makes applyPendingPrograms see a size mismatch and addPendingPrograms
     * return early until fillUnmappedPending runs again.
     */
    final synchronized void clearPendingPrograms() {
        pendingPrograms.clear();
    }

    /**
     * Resets every programme slot to null, then links each unmapped channel's slot to its buffer
     * list after adding a placeholder to it. Mapped channels stay null, so drawPrograms skips them
     * until data is published.
     */
    final synchronized void fillUnmappedPrograms() {
        programsByChannel.setSize(positionedChannels.size());

        for (int i = 0; i < positionedChannels.size(); i++) {
            programsByChannel.set(i, null);
        }

        for (int i = 0; i < positionedChannels.size(); i++) {
            if (positionedChannels.get(i).channel.getChannelId() != null) {
                continue;
            }
            EpgProgramEntry program = new EpgProgramEntry(UNMAPPED_PROGRAM_ID_VALUE);
            program.setStartTime(startMillis);
            program.setDuration(endMillis - startMillis);
            program.setChannel(this.positionedChannels.get(i).channel);
            pendingUnmappedPrograms.get(i).add(new PositionedProgram(this, program, i, dayOffsetMillis));
            programsByChannel.set(i, pendingUnmappedPrograms.get(i));
        }
    }

}
