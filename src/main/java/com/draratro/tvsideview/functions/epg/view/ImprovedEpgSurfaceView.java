/*
 * Draws a scrollable, pinch-zoomable program guide on a SurfaceView, with a fixed channel column
 * on the left, a time bar on top and program blocks placed by channel row and by time. Touch,
 * flick and pinch input changes scrollX, scrollY and zoomFactor through scrollBy, which clamps the
 * offsets and tells the selection listener when a scroll crosses midnight or an EPG day boundary.
 * Frames are then requested on a dedicated "Draw" handler thread. Load and reload work goes
 * through postDrawTask to a single-thread executor and waits in pendingTasks until surfaceCreated
 * creates that executor. Per-channel program rows live in visiblePrograms, filled from
 * unmappedPrograms or overlayPrograms, and a channel without an id gets one placeholder program
 * that opens manual mapping when tapped.
 */
package com.draratro.tvsideview.functions.epg.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import com.draratro.tvsideview.common.alarm.AlarmChecker;
import com.draratro.tvsideview.common.detail.ProgramViewRequest;
import com.draratro.tvsideview.common.detail.ViewActionLogger;
import com.draratro.tvsideview.common.detail.ViewingLauncher;
import com.draratro.tvsideview.common.device.DeviceRecordUtils;
import com.draratro.tvsideview.common.epg.EpgLikesManager;
import com.draratro.tvsideview.common.epg.EpgProgramUpdater;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.epg.db.EpgDatabase;
import com.draratro.tvsideview.common.epg.model.EpgChannel;
import com.draratro.tvsideview.common.epg.model.EpgProgram;
import com.draratro.tvsideview.common.epg.time.EpgClock;
import com.draratro.tvsideview.common.epg.time.EpgTimeUtil;
import com.draratro.tvsideview.common.format.DateFormatFactory;
import com.draratro.tvsideview.common.launch.LaunchSource;
import com.draratro.tvsideview.common.recording.RecordingChecker;
import com.draratro.tvsideview.common.remote.service.client.data.favorite.FavoriteProgram;
import com.draratro.tvsideview.common.screen.ScreenType;
import com.draratro.tvsideview.functions.epg.EpgFilter;
import com.draratro.tvsideview.functions.epg.OfflineChannelList;
import com.draratro.tvsideview.functions.epg.manualmapping.ManualMappingActivity;
import com.draratro.tvsideview.phone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImprovedEpgSurfaceView
  extends EpgSurfaceBase
  implements SurfaceHolder.Callback, UXGestureDetector.OnFlickListener, UXGestureDetector.OnPinchListener
{
  static final String TAG = ImprovedEpgSurfaceView.class.getSimpleName();
  private static final float MIN_ZOOM = 1.0F;
  private static final float MAX_ZOOM = 4.0F;
  private static final float SWIPE_SLOP = 20.0F;
  private static final float SCROLL_THRESHOLD = 50.0F;
  private static final int SCROLL_DELTA_LIMIT = 100;
  private static final int MIN_SCROLL_OFFSET = -50;
  private static final int LIST_PADDING = 10;
  private static final int SURFACE_FORMAT_RGBX_8888 = 2;
  private static final int SECONDS_PER_MINUTE = 60;
  private static final int HALF_HOUR_MILLIS = 30 * SECONDS_PER_MINUTE * 1000;
  private static final int FOUR_HOURS_MILLIS = 240 * SECONDS_PER_MINUTE * 1000;
  private static final String THREAD_NAME = "Draw";
  private static final String UNMAPPED_PROGRAM_ID_KEY = "UNMAPPED_PROGRAM_ID";
  private static final Paint backgroundPaint = new Paint();
  private static final Paint headerPaint = new Paint();
  static final Paint textPaint = new Paint();
  private static final RectF headerRect = new RectF();
  private NinePatchDrawable channelTopDrawable;
  private NinePatchDrawable shadowDrawable;
  private float shadowWidth;
  private float remainderMarginBottom;
  private float fontSize;
  private float emptyMargin;
  float channelHeight = 53.0F;
  float timeBarHeight = 50.0F;
  /**
   * Seconds of airtime per pixel at zoom 1, recomputed in initialize; scrollBy converts a time
   * span to pixels as seconds / slotWidth * zoomFactor.
   */
  float slotWidth = 15.0F;
  float channelWidth = 82.0F;
  float channelLeftMargin = 0.0F;
  private Calendar displayTime;
  /**
   * Display window and EPG origin in epoch milliseconds; epgStartMillis is the origin that time
   * slots, positioned programs and day offsets are measured from.
   */
  long displayStartMillis;
  long displayEndMillis;
  long epgStartMillis;
  private UXGestureDetector gestureDetector = null;
  /**
   * One program list per channel row, indexed like channels; a row may be null, empty, or hold a
   * single UNMAPPED_PROGRAM_ID placeholder. Rows can be the same list objects held in
   * unmappedPrograms or overlayPrograms, because the apply methods and fillUnmappedPrograms store
   * references rather than copies.
   */
  Vector<CopyOnWriteArrayList<PositionedProgram>> visiblePrograms = new Vector<>();
  final Vector<CopyOnWriteArrayList<PositionedProgram>> unmappedPrograms = new Vector<>();
  private final Vector<CopyOnWriteArrayList<PositionedProgram>> overlayPrograms = new Vector<>();
  /**
   * Per-row maps from program id to favorite data, indexed like channels; a null entry means no
   * favorites are known for that row.
   */
  Vector<HashMap<String, FavoriteProgram>> favoriteMaps = new Vector<>();
  Vector<PositionedChannel> channels = new Vector<>();
  private ArrayList<TimeBarSlot> timeSlots = new ArrayList<>();
  /**
   * Programs and channels drawn in the last frame, refilled by the draw code and read by the hit
   * tests in findProgramAt and findChannelAt; every access locks the list itself.
   */
  private ArrayList<PositionedProgram> drawnPrograms = new ArrayList<>();
  private ArrayList<PositionedChannel> drawnChannels = new ArrayList<>();
  private PositionedProgram selectedProgram = null;
  private PositionedChannel selectedChannel = null;
  SimpleDateFormat timeFormat;
  private ExecutorService flingExecutor = null;
  private ExecutorService drawExecutor = null;
  private AlarmChecker alarmChecker = null;
  private RecordingChecker recordingChecker = null;
  boolean surfaceReady = false;
  private float lastTouchX;
  private float lastTouchY;
  private float downX;
  private float downY;
  /**
   * Velocities from the last flick; scrollBy zeroes an axis whenever it clamps that axis to an
   * edge, and each touch-down resets both.
   */
  float flingVelocityX;
  float flingVelocityY;
  /**
   * Content scroll offset in pixels, kept by scrollBy between 0 and the content size minus the
   * view size.
   */
  float scrollX;
  float scrollY;
  int viewWidth;
  int viewHeight;
  /**
   * Horizontal zoom, held between 1.0 and 4.0 by onPinch; row heights are always multiplied by
   * 1.0, so vertical layout never scales.
   */
  float zoomFactor = 1.0F;
  private final float baseZoom = 1.0F;
  private EpgLikesManager programLoader;
  private EpgSelectionListener selectionListener;
  ProgramDrawer programPainter;
  ChannelDrawer channelPainter;
  TimeBarDrawer timeSlotPainter;

  EpgFilter filter = null;
  private HandlerThread drawThread;
  private Handler drawHandler;
  boolean isOfflineMode = false;
  long pendingMillis;
  /**
   * Current-time line state; scrollBy reloads programs whenever it flips.
   */
  boolean nowLineVisible = false;
  /**
   * Tasks posted before the draw executor exists; surfaceCreated runs them in posting order and
   * then empties the list.
   */
  private final ArrayList<Runnable> pendingTasks = new ArrayList<>();
  private final Runnable drawRunnable = new DrawTask(this);
  private final Runnable buildSlotsRunnable = new TimeSlotBuildTask(this);
  private final Runnable refreshRunnable = new RefreshTask(this);

  public ImprovedEpgSurfaceView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize(context);
  }

  public ImprovedEpgSurfaceView(Context context)
  {
    super(context);
    initialize(context);
  }

  private static synchronized void logInfo(String message)
  {
  }

  private static synchronized void logTrace(String message)
  {
  }

  private static synchronized void logDebug(String message)
  {
  }

  private void initialize(Context context)
  {
    logInfo("init");
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
    logInfo("scaledDensity=" + metrics.scaledDensity);

    // Half an hour (1800 s) divided by the program_width dimension gives seconds per pixel. With a
    // program_width of 150 px, slotWidth is 12, so one day spans 86400 / 12 = 7200 px at zoom 1.
    this.slotWidth = (1800.0F / getResources().getDimension(R.dimen.program_width));
    this.remainderMarginBottom = context.getResources().getDimension(R.dimen.remainder_margin_bottom);
    this.channelHeight = getResources().getDimension(R.dimen.channel_height);
    this.channelWidth = getResources().getDimension(R.dimen.channel_width);
    this.channelLeftMargin = getResources().getDimension(R.dimen.channel_left_margin);
    this.timeBarHeight = getResources().getDimension(R.dimen.timebar_height);
    this.shadowWidth = getResources().getDimension(R.dimen.shadow_width);
    this.fontSize = getResources().getDimension(R.dimen.ui_common_font_size_m);
    this.emptyMargin = getResources().getDimension(R.dimen.empty_margin);
    // Threads, executors, painters and checkers exist only between surfaceCreated and
    // surfaceDestroyed, so most drawing paths depend on these callbacks.
    getHolder().addCallback(this);
    this.timeFormat = DateFormatFactory.create(getContext());

    this.programLoader = new EpgLikesManager(context);
    this.programLoader.setCalendar(this.displayTime);

    initPaints();
    // Offline mode changes the channel source, the right scroll limit and how epgStartMillis is
    // chosen.
    this.isOfflineMode = DeviceRecordUtils.isOfflineMode(getContext());

    this.scrollX = 0.0F;
    this.scrollY = 0.0F;
  }

  /**
   * The paints and headerRect are static, so every instance shares them and the most recently
   * constructed view sets their colours and sizes. headerRect covers the top-left corner where the
   * time bar meets the channel column.
   */
  private void initPaints()
  {
    backgroundPaint.setColor(getResources().getColor(R.color.common_background));
    textPaint.setColor(getResources().getColor(R.color.ui_common_color_c4));
    textPaint.setTextSize(this.fontSize);
    textPaint.setAntiAlias(true);
    headerPaint.setColor(getResources().getColor(R.color.common_background));
    headerRect.top = 0.0F;
    headerRect.left = 0.0F;
    headerRect.bottom = (this.timeBarHeight + this.remainderMarginBottom);
    headerRect.right = (this.channelLeftMargin + this.channelWidth);
    this.channelTopDrawable = ((NinePatchDrawable)getResources().getDrawable(R.drawable.bg_programguide_ch_top));
    this.shadowDrawable = ((NinePatchDrawable)getResources().getDrawable(R.drawable.bg_programguide_shadow));
  }

  /**
   * Drops the model, caches and painters so that later calls find null and return through their
   * guards; threads and executors are left to surfaceDestroyed. Each nested block locks the old
   * list object, so a draw or hit test holding it finishes before the field is cleared.
   */
  @Override
  public synchronized void clean()
  {
    logInfo("clean");
    this.visiblePrograms = null;
    this.channels = null;
    synchronized (this.favoriteMaps) {
      this.favoriteMaps = null;
    }
    synchronized (this.timeSlots) {
      this.timeSlots = null;
    }
    synchronized (this.drawnPrograms) {
      this.drawnPrograms = null;
    }
    synchronized (this.drawnChannels) {
      this.drawnChannels = null;
    }
    this.selectedProgram = null;
    this.selectedChannel = null;
    this.timeFormat = null;
    if (this.programLoader != null) {
      this.programLoader.clear();
      this.programLoader = null;
    }
    this.programPainter = null;
    this.channelPainter = null;
    this.timeSlotPainter = null;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    logInfo("surfaceChanged");
    // These sizes feed the scroll clamps in scrollBy and the visibility tests used while drawing.
    this.viewWidth = width;
    this.viewHeight = height;
    requestDraw();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    logInfo("surfaceCreated");
    // The value 2 matches the SURFACE_FORMAT_RGBX_8888 constant declared above.
    holder.setFormat(2);
    this.surfaceReady = true;
    this.viewWidth = getWidth();
    this.viewHeight = getHeight();

    // The thread name "Draw" is also what requestDraw checks to decide between running the draw
    // inline and posting it.
    if (this.drawThread == null) {
      this.drawThread = new HandlerThread("Draw");
      this.drawThread.start();
      this.drawHandler = new Handler(this.drawThread.getLooper());
    }
    // Tasks queued by postDrawTask before this point are handed to the new executor in the order
    // they were posted.
    if (this.drawExecutor == null) {
      this.drawExecutor = Executors.newSingleThreadExecutor();
      synchronized (this.pendingTasks) {
        for (Runnable task : this.pendingTasks) {
          this.drawExecutor.execute(task);
        }
        this.pendingTasks.clear();
      }
    }
    if (this.flingExecutor == null) {
      this.flingExecutor = Executors.newSingleThreadExecutor();
    }

    // A new detector is built for each surface; onTouchEvent treats a null detector as "no
    // surface" and ignores input.
    this.gestureDetector = new UXGestureDetector();
    this.gestureDetector.setOnFlickListener(this);
    this.gestureDetector.setOnPinchListener(this);

    // Painters are built together with the gesture detector, so when onTouchEvent sees a detector
    // it can use programPainter and channelPainter without null checks.
    this.programPainter = new ProgramDrawer(getContext());
    this.programPainter.setDisplayTime(this.displayTime);
    this.channelPainter = new ChannelDrawer(getContext());
    this.timeSlotPainter = new TimeBarDrawer(getContext());
    this.timeSlotPainter.refresh();
    this.alarmChecker = new AlarmChecker(getContext());
    this.recordingChecker = new RecordingChecker(getContext());
    // Now that the checkers exist, alarm and recording flags are recomputed for programs that were
    // loaded earlier.
    refreshReminderFlags();

    // Reloads programs for the stored window; it runs on the draw executor after any flushed
    // pending tasks.
    postDrawTask(new ProgramReloadTask(this, this.displayStartMillis, this.displayEndMillis, this.epgStartMillis, this.filter, true));
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    logInfo("surfaceDestroyed");
    this.surfaceReady = false;

    // After quit, drawHandler is dropped, so requestDraw returns early and scheduleTimeSlotBuild
    // builds slots inline.
    if (this.drawThread != null) {
      this.drawThread.quit();
      this.drawThread = null;
    }
    this.drawHandler = null;

    if (this.drawExecutor != null) {
      // ReleaseTask is submitted before shutdown, and shutdown still runs tasks already submitted,
      // so the release runs after any queued loads.
      postDrawTask(new ReleaseTask(this));
      this.drawExecutor.shutdown();
      this.drawExecutor = null;
      synchronized (this.pendingTasks) {
        this.pendingTasks.clear();
      }
    }
    // shutdown does not interrupt a running ScrollTask; only the reference is forgotten.
    if (this.flingExecutor != null) {
      this.flingExecutor.shutdown();
      this.flingExecutor = null;
      this.flingTask = null;
    }
    if (this.gestureDetector != null) {
      this.gestureDetector.setOnFlickListener(null);
      this.gestureDetector.setOnPinchListener(null);
      this.gestureDetector = null;
    }
    this.alarmChecker = null;
    this.recordingChecker = null;
  }

  /**
   * Future of the latest flick's ScrollTask, cancelled with interruption when a newer flick
   * arrives.
   */
  private Future<?> flingTask = null;

  @Override
  public boolean onFlick(MotionEvent me1, MotionEvent me2, float xVelocity, float yVelocity)
  {
    // Velocities are stored before the executor check, so they are set even when no scroll task
    // can start.
    this.flingVelocityX = xVelocity;
    this.flingVelocityY = yVelocity;
    boolean result;
    if (this.flingExecutor == null)
      result = false;
    else {
      // Cancelling the earlier task, together with the single-thread executor, means at most one
      // flick scroll is active at a time.
      if (this.flingTask != null) {
        this.flingTask.cancel(true);
      }
      this.flingTask = this.flingExecutor.submit(new ScrollTask(this));
      result = true;
    }
    return result;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Every event goes to the gesture detector first, then drives drag scrolling and tap selection
    // here. All events are consumed while a surface exists.
    boolean handled;
    if (this.gestureDetector == null) {
      handled = false;
    }
    else {
      this.gestureDetector.onTouchEvent(event);
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        this.flingVelocityX = 0.0F;
        this.flingVelocityY = 0.0F;
        this.lastTouchX = (this.downX = event.getX());
        this.lastTouchY = (this.downY = event.getY());
        // The channel column is tested first, and a hit there clears any program selection, so
        // only one item is highlighted.
        this.selectedChannel = findChannelAt(event.getX(), event.getY());
        if (this.selectedChannel != null) {
          this.selectedProgram = null;
        } else {
          this.selectedProgram = findProgramAt(event.getX(), event.getY());
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // a jump of more than 100px between two move events is not treated as a scroll
        if ((Math.abs(this.lastTouchX - event.getX()) > 100.0F) || (Math.abs(this.lastTouchY - event.getY()) > 100.0F)) {
          logInfo("detect miss scroll!!!");
        } else
          scrollBy(this.lastTouchX - event.getX(), this.lastTouchY - event.getY());
        // The last position updates even after a skipped jump, so the next move scrolls from the
        // new point.
        this.lastTouchX = event.getX();
        this.lastTouchY = event.getY();
        // Moving more than 20 px (SWIPE_SLOP) from the press point cancels the pending tap, so a
        // drag never opens a channel or a program.
        if ((this.selectedChannel != null) && ((Math.abs(this.downX - event.getX()) > 20.0F) || (Math.abs(this.downY - event.getY()) > 20.0F)))
          this.selectedChannel = null;
        if ((this.selectedProgram != null) && ((Math.abs(this.downX - event.getX()) > 20.0F) || (Math.abs(this.downY - event.getY()) > 20.0F)))
          this.selectedProgram = null;
        break;
      case MotionEvent.ACTION_UP:
        if (this.selectedChannel != null) {
          this.selectionListener.onChannelSelected(this.selectedChannel.channel);
          this.selectedChannel = null;
        }
        if (this.selectedProgram != null) {
          openSelectedProgram();
          this.selectedProgram = null;
        }
        break;
      // Other actions, including cancel and multi-touch pointer actions, drop the program
      // selection but keep a channel selection.
      default:
        this.selectedProgram = null;
      }

      this.programPainter.setSelectedProgram(this.selectedProgram);
      this.channelPainter.setSelectedChannel(this.selectedChannel);

      // Likes are requested again for the visible rows on every touch event.
      requestProgramStatus();

      requestDraw();
      handled = true;
    }
    return handled;
  }

  /**
   * For each row in the visible vertical range, collects the ids of every program in that row and
   * asks the likes manager for their status, passing the row index to LikeCallback. Rows are
   * chosen from scrollY alone. Example: channelHeight 53, viewHeight 800 and scrollY 106 give
   * start 106 / 53 = 2 and end (800 + 106) / 53 + 1 = 18, so rows 2 to 17, capped at the row
   * count.
   */
  final synchronized void requestProgramStatus() {
    if (this.visiblePrograms != null) {
      float offsetY = this.scrollY;
      int end = lastChannelIndexAt(offsetY);
      int start = channelIndexAt(offsetY);
      for (int row = start; (row < end) && (row < this.visiblePrograms.size()); row++) {
        CopyOnWriteArrayList<PositionedProgram> programs = this.visiblePrograms.get(row);
        if (programs != null) {
          int count = programs.size();
          String[] programIds = new String[count];
          for (int k = 0; k < count; k++)
            programIds[k] = programs.get(k).program.getProgramId();
          // Without channels no channel id can be looked up, so the row is skipped.
          if (this.channels == null)
            continue;
          String channelId = this.channels.get(row).channel.getChannelId();

          this.programLoader.requestLikes(channelId, programIds, new LikeCallback(this, Integer.valueOf(row)));
        }
      }
    }
  }

  private void openSelectedProgram() {
    logInfo("onProgramSelected");
    // Three paths: offline mode only logs the tap, a placeholder row opens manual channel mapping,
    // and a real program opens its detail view.
    if (this.selectedProgram != null)
      if (this.isOfflineMode)
        ViewActionLogger.logOffline(getContext());
      else if (this.selectedProgram.program.getProgramId().equals("UNMAPPED_PROGRAM_ID")) {
        // Starting ManualMappingActivity needs an Activity context; with any other context the tap
        // does nothing.
        if (!(getContext() instanceof Activity)) {
          return;
        }
        EpgChannel channel = this.selectedProgram.program.getChannel();
        Intent intent = new Intent(getContext(), ManualMappingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("manual_mapping_search_type_key", 0);
        bundle.putString("manual_mapping_search_type_key", null);
        bundle.putString("manual_mapping_signal_key", channel.getSignal());
        bundle.putString("manual_mapping_channel_num_key", channel.getChannelNumber());
        intent.putExtra("manual_mapping_fragment_bundle", bundle);
        ((Activity)getContext()).startActivity(intent);
      } else if (this.selectedProgram != null) {
        // The request carries the program, its airing (start, duration, channel id), signal,
        // channel number, category name and favorite count for the logger and the launcher.
        EpgProgram program = this.selectedProgram.program;
        EpgChannel channel = program.getChannel();
        ProgramViewRequest request = new ProgramViewRequest(program.getProgramId(), program.getTitle(), program.getSubtitle());
        request.airing = new ParceAiring(program.getStartTime(), program.getDuration(), channel.getChannelId());
        request.signal = channel.getSignal();
        request.channelNumber = channel.getChannelNumber();
        if (program.getCategory() != null) {
          request.category = program.getCategory().getName();
        }
        request.favoriteCount = findFavoriteRank(program.getProgramId());

        ViewActionLogger.log(getContext(), request, TVSideViewActionLogger.Placement.EPG);
        ViewingLauncher.launch(getContext(), request.programId, LaunchSource.EPG, null, ScreenType.epg);
      }
  }

  /**
   * Scans rows in order and returns the count from the first favorite map that holds programId;
   * returns 0 when no row has it.
   */
  private int findFavoriteRank(String programId)
  {
    int rank = 0;
    FavoriteProgram favoriteProgram = null;
    for (int i = 0; i < this.favoriteMaps.size(); i++) {
      HashMap<String, FavoriteProgram> favoriteMap = this.favoriteMaps.get(i);
      if (favoriteMap == null)
        continue;
      favoriteProgram = favoriteMap.get(programId);
      if (favoriteProgram != null) {
        break;
      }
    }
    if (favoriteProgram != null) {
      rank = favoriteProgram.count;
    }
    return rank;
  }

  @Override
  public boolean onPinch(MotionEvent first, MotionEvent second, float scaleFactor)
  {
    logInfo("onPinch scaleFactor=" + scaleFactor);
    // Zoom is multiplied by the pinch scale and clamped to 1.0 to 4.0. The scroll shift keeps
    // content under the pinch midpoint fixed horizontally. Example: scrollX 500, zoom 1 to 2,
    // midpoint x 300: shift = 500 * 1 + 1 * 300 = 800, new scrollX 1300; content at the midpoint
    // is (500 + 300) / 1 = 800 before and (1300 + 300) / 2 = 800 after.
    float previousZoom = this.zoomFactor;
    this.zoomFactor *= scaleFactor;
    if (this.zoomFactor < 1.0F) this.zoomFactor = 1.0F;
    if (this.zoomFactor > 4.0F) this.zoomFactor = 4.0F;
    float zoomOffset = this.scrollX * (this.zoomFactor / previousZoom - 1.0F);
    // The vertical delta multiplies by 0, so pinching only scrolls horizontally; scrollBy then
    // re-clamps the new x.
    scrollBy((this.zoomFactor / previousZoom - 1.0F) * (first.getX() + second.getX()) / 2.0F + zoomOffset, this.scrollY * 0.0F + (first.getY() + second.getY()) * 0.0F / 2.0F);

    return true;
  }

  @Override
  public synchronized void requestDraw() {
    // With no live Draw thread the request is dropped, because there is nothing to post to.
    if ((this.drawHandler == null) || (this.drawThread == null) || ((this.drawThread != null) && (!this.drawThread.isAlive())))
      return;
    // On the Draw thread itself the frame is drawn at once rather than queued behind the current
    // message.
    if (Thread.currentThread().getName().equals("Draw")) {
      logDebug("execute mDrawRunnable.run() in case of currentThread == DRAW !!");
      this.drawRunnable.run();
    } else {
      this.drawHandler.post(this.drawRunnable);
    }
  }

  /**
   * Applies a scroll delta: clamps it to the content bounds, reports date and EPG-day crossings to
   * selectionListener, updates the now-line state and only then stores the offsets. Each crossing
   * test compares the old scrollX with the new one, so a boundary fires once, on the move that
   * passes it.
   */
  private void scrollBy(float dx, float dy) {
    if (this.visiblePrograms == null) {
      return;
    }
    float currentX = this.scrollX;
    float currentY = this.scrollY;
    float newScrollX = currentX + dx;
    float newScrollY = currentY + dy;

    // Pixels per day: 86400 s / slotWidth * zoomFactor. With slotWidth 12 and zoom 2 this is 14400
    // px.
    float dayWidth = 86400.0F / this.slotWidth * this.zoomFactor;
    // Offline content ends 14400 s (four hours) after the origin, online content after eight days;
    // the right edge adds the channel column. Example: slotWidth 12, zoom 1, channel area 82, view
    // width 800: offline scrollX stops at 1200 + 82 - 800 = 482.
    if ((this.isOfflineMode) && (this.viewWidth + newScrollX > 14400.0F / this.slotWidth * this.zoomFactor + this.channelLeftMargin + this.channelWidth)) {
      newScrollX = 14400.0F / this.slotWidth * this.zoomFactor + this.channelLeftMargin + this.channelWidth - this.viewWidth;
      this.flingVelocityX = 0.0F;
    }
    else if (this.viewWidth + newScrollX > dayWidth * 8.0F + this.channelLeftMargin + this.channelWidth) {
      newScrollX = dayWidth * 8.0F + this.channelLeftMargin + this.channelWidth - this.viewWidth;
      this.flingVelocityX = 0.0F;
    }

    // The vertical limit is the height of all rows plus the time bar, less the view height.
    if (this.viewHeight + newScrollY > this.visiblePrograms.size() * this.channelHeight * 1.0F + this.timeBarHeight) {
      newScrollY = this.visiblePrograms.size() * this.channelHeight * 1.0F + this.timeBarHeight - this.viewHeight;
      this.flingVelocityY = 0.0F;
    }

    // The lower clamps run after the upper ones, so content shorter than the view pins the offset
    // to 0.
    if (newScrollX <= 0.0F) {
      this.flingVelocityX = 0.0F;
      newScrollX = 0.0F;
    }
    if (newScrollY < 0.0F) {
      this.flingVelocityY = 0.0F;
      newScrollY = 0.0F;
    }

    // 72000 s is 20 hours after the day origin, the next midnight, shifted by getDateOffset days.
    // Crossing it rightwards reports onDateChanged(false) and calls nextDate; crossing the
    // previous midnight leftwards reports true and calls previousDate.
    if ((newScrollX > 72000.0F / this.slotWidth * this.zoomFactor + getDateOffset() * dayWidth) && (this.scrollX < 72000.0F / this.slotWidth * this.zoomFactor + getDateOffset() * dayWidth)) {
      logTrace("[1] cross 0:00 next");

      this.selectionListener.onDateChanged(false);
      nextDate();
    } else if ((newScrollX < 72000.0F / this.slotWidth * this.zoomFactor + (getDateOffset() - 1) * dayWidth) && (this.scrollX > 72000.0F / this.slotWidth * this.zoomFactor + (getDateOffset() - 1) * dayWidth))
    {
      logTrace("[2] cross 0:00 back");

      this.selectionListener.onDateChanged(true);
      previousDate();
    }

    // The day offset is read before the crossing checks below, and the now-line test further down
    // uses this value.
    int epgDay = getEpgDayOffset();
    float visibleWidth = this.viewWidth - this.channelLeftMargin - this.channelWidth;
    // EPG day boundaries sit at multiples of dayWidth from the origin. [1-1] and [2-1] move the
    // right or left edge the other way and also require the display window to start or end exactly
    // on that boundary; [1-2] and [2-2] move the left edge leftwards or the right edge rightwards.
    // At most one branch fires per call.
    if ((newScrollX + visibleWidth < getEpgDayOffset() * dayWidth) && (this.scrollX + visibleWidth > getEpgDayOffset() * dayWidth)
        && (this.displayStartMillis == getEpgDayOffset() * 86400 * 1000 + this.epgStartMillis)) {
      logTrace("[1-1] cross 4:00 at the right by swiping from right to left");

      previousEpgDay();

      this.selectionListener.onPreviousEpgDay();
    } else if ((newScrollX > (getEpgDayOffset() + 1) * dayWidth) && (this.scrollX < (getEpgDayOffset() + 1) * dayWidth)
        && (this.displayEndMillis == (getEpgDayOffset() + 1) * 86400 * 1000 + this.epgStartMillis)) {
      logTrace("[2-1] cross 4:00 at the left by swiping from left to right");

      nextEpgDay();

      this.selectionListener.onNextEpgDay();
    } else if ((newScrollX < getEpgDayOffset() * dayWidth) && (this.scrollX > getEpgDayOffset() * dayWidth)) {
      logTrace("[1-2] cross 4:00 at the left by swiping from right to left");

      previousEpgDay();

      this.selectionListener.onPreviousEpgDay();
    } else if ((newScrollX + visibleWidth > (getEpgDayOffset() + 1) * dayWidth) && (this.scrollX + visibleWidth < (getEpgDayOffset() + 1) * dayWidth)) {
      logTrace("[2-2] cross 4:00 at the right by swiping from left to right");

      nextEpgDay();

      this.selectionListener.onNextEpgDay();
    }

    boolean nowLineVisible = this.nowLineVisible;
    // The flag becomes false while newScrollX lies between one view width before the day's start
    // and 12 hours (43200 s) into it. It becomes true once past that point but before the end of
    // the next day, capped at eight days. Otherwise it keeps its old value.
    if ((epgDay * dayWidth - visibleWidth < newScrollX) && (newScrollX < epgDay * dayWidth + 43200.0F / this.slotWidth * this.zoomFactor)) {
      nowLineVisible = false;
    }
    else if (epgDay * dayWidth + 43200.0F / this.slotWidth * this.zoomFactor < newScrollX) {
      epgDay++;
      if (newScrollX < Math.min(8, epgDay) * dayWidth) {
        nowLineVisible = true;
      }
    }
    if (this.nowLineVisible != nowLineVisible) {
      this.nowLineVisible = nowLineVisible;
      // A flip reloads programs for the unchanged window on the draw executor.
      postDrawTask(new ProgramReloadTask(this, this.displayStartMillis, this.displayEndMillis, this.epgStartMillis, this.filter));
    }

    // Offsets are stored last, so every check above compares against the previous position.
    this.scrollX = newScrollX;
    this.scrollY = newScrollY;
  }

  @Override
  public void moveNowScreen() {
    logTrace("moveNowScreen()");
    float hour = getCurrentEpgHour();
    float halfHourWidth = 1800.0F / this.slotWidth;
    float minute = Calendar.getInstance().get(12);
    float channelAreaWidth = this.channelLeftMargin + this.channelWidth;
    // The target x is now's offset from the day origin in pixels, minus two channel widths of
    // lead-in, expressed as a delta from scrollX. Example: 10:30, slotWidth 12, zoom 1: hour 6
    // plus 0.5 gives 6.5 * 150 * 2 = 1950 px, plus the channel area, less scrollX and 2 *
    // channelWidth.
    float distance = (hour + minute / 60.0F) * halfHourWidth * 2.0F * this.zoomFactor + channelAreaWidth - this.scrollX - this.channelWidth * 2.0F;

    // Date and EPG day are reset before scrolling, so the crossing checks in scrollBy start from
    // the reset offsets.
    resetDate();

    resetEpgDay();

    scrollBy(distance, 0.0F);

    this.flingVelocityX = 0.0F;
    this.flingVelocityY = 0.0F;

    requestDraw();
  }

  @Override
  public void moveNextTimeScreen()
  {
    logTrace("moveNextTimeScreen()");
    // Shifting scrollX directly skips the crossing checks in scrollBy, so nextDate and nextEpgDay
    // are called explicitly; scrollBy(0, 0) then only re-clamps, for example at the eight-day
    // limit, and re-evaluates the now-line flag.
    this.scrollX += 86400.0F / this.slotWidth * this.zoomFactor;
    this.flingVelocityX = 0.0F;
    this.flingVelocityY = 0.0F;

    nextDate();
    nextEpgDay();

    scrollBy(0.0F, 0.0F);
    requestDraw();
  }

  @Override
  public void movePreviousTimeScreen() {
    logTrace("movePreviousTimeScreen()");
    // Mirror of moveNextTimeScreen; scrollBy(0, 0) clamps the result at 0 when the shift would go
    // past the start.
    this.scrollX -= 86400.0F / this.slotWidth * this.zoomFactor;
    this.flingVelocityX = 0.0F;
    this.flingVelocityY = 0.0F;

    previousDate();

    previousEpgDay();

    scrollBy(0.0F, 0.0F);
    requestDraw();
  }

  /**
   * One row past the last row touching the view bottom, capped at the row count. Example:
   * viewHeight 800, offset 0, channelHeight 53 gives 15 + 1 = 16.
   */
  private int lastChannelIndexAt(float offsetY)
  {
    int index = (int)((this.viewHeight + offsetY) / (this.channelHeight * 1.0F)) + 1;
    return index > this.visiblePrograms.size() - 1 ? this.visiblePrograms.size() : index;
  }

  /**
   * Index of the row at the top of the view; for example an offset of 120 with channelHeight 53
   * gives row 2.
   */
  private int channelIndexAt(float offsetY)
  {
    return (int)(offsetY / (this.channelHeight * 1.0F));
  }

  /**
   * The third argument scales slot.start and slot.length (drawTimeSlots passes its startY here);
   * the slot counts as visible when the scaled span overlaps the window from startX to startX +
   * viewWidth.
   */
  private boolean isTimeSlotVisible(TimeBarSlot slot, float startX, float endX)
  {
    return ((slot.start * endX + slot.length * endX > startX) && (slot.start * endX < this.viewWidth + startX));
  }

  /**
   * Scaled overlap test against the view rectangle; the bounds are strict, so a program that only
   * touches an edge is not drawn.
   */
  private boolean isProgramVisible(PositionedProgram positionedProgram, float offsetX, float offsetY, float scaleX, float scaleY)
  {
    return ((positionedProgram.left * scaleX + positionedProgram.width * scaleX > offsetX) && (positionedProgram.left * scaleX < this.viewWidth + offsetX) && (positionedProgram.top * scaleY + positionedProgram.height * scaleY > offsetY) && (positionedProgram.top * scaleY < this.viewHeight + offsetY));
  }

  private void drawBackground(Canvas canvas)
  {
    canvas.drawPaint(backgroundPaint);
  }

  // Hours since the start of the EPG day, which begins at 4:00
  private int getCurrentEpgHour()
  {
    int hour = Calendar.getInstance().get(11);
    // Example: at 2:00, 2 + 24 - 4 = 22; at 10:00, 10 - 4 = 6.
    if (hour < 4) {
      hour += 24;
      hour -= 4;
    } else {
      hour -= 4;
    }
    return hour;
  }

  /**
   * Channel x bounds are used as stored, since the column does not scroll sideways, while y is
   * shifted down by the time bar and up by scrollY.
   */
  private PositionedChannel findChannelAt(float x, float y)
  {
    synchronized (this.drawnChannels) {
      for (PositionedChannel channel : this.drawnChannels) {
        if ((channel.left < x) && (x < channel.right)
            && (channel.top * 1.0F + this.timeBarHeight - this.scrollY < y)
            && (y < channel.top * 1.0F + channel.height * 1.0F + this.timeBarHeight - this.scrollY)) {
          return channel;
        }
      }
      return null;
    }
  }

  /**
   * Maps each drawn program to screen space (left * zoom + channel area - scrollX) and returns the
   * first hit in draw order. The third condition ignores taps over the channel column, where
   * programs scroll underneath.
   */
  private PositionedProgram findProgramAt(float x, float y)
  {
    synchronized (this.drawnPrograms) {
      for (PositionedProgram positionedProgram : this.drawnPrograms) {
        if ((positionedProgram.left * this.zoomFactor + this.channelLeftMargin + this.channelWidth - this.scrollX < x)
            && (x < (positionedProgram.left + positionedProgram.width) * this.zoomFactor + this.channelLeftMargin + this.channelWidth - this.scrollX)
            && (this.channelLeftMargin + this.channelWidth < x)
            && (positionedProgram.top * 1.0F + this.timeBarHeight - this.scrollY < y)
            && (y < (positionedProgram.top + positionedProgram.height) * 1.0F + this.timeBarHeight - this.scrollY)) {
          return positionedProgram;
        }
      }
      return null;
    }
  }

  @Override
  public void loadEpgChannels()
  {
    logTrace("loadEpgChannels()");
    reloadEpgChannels();
  }

  @Override
  public void updateProgramLists(Activity activity, Calendar calendar)
  {
    logTrace("updateProgramLists()");
    // Cached rows are cleared before the update starts, so stale programs are not shown while it
    // runs.
    clearEpgPrograms();
    EpgProgramUpdater.update(activity, calendar);
  }

  /**
   * Reloads channels from the offline list or the EPG database and resizes every per-row vector to
   * match. Existing row lists are cleared in place, so other holders of the same list objects see
   * them empty too.
   */
  private synchronized void reloadEpgChannels() {
    logTrace("updateEpgChannels()");
    if ((this.channels == null) || (this.visiblePrograms == null) || (this.favoriteMaps == null)) {
      return;
    }
    List<EpgChannel> channelList;
    if (this.isOfflineMode)
      channelList = OfflineChannelList.getChannels(getContext());
    else {
      channelList = new EpgDatabase(getContext().getApplicationContext()).getChannels();
    }
    int listSize = channelList.size();
    // setSize followed by overwriting every index makes the vector match the new list exactly,
    // dropping extra old rows.
    this.channels.setSize(listSize);
    for (int j = 0; j < listSize; j++) {
      this.channels.set(j, new PositionedChannel(this, channelList.get(j), j));
    }
    logInfo("updateEpgChannels num=" + this.channels.size());

    int channelCount = this.channels.size();
    this.visiblePrograms.setSize(channelCount);
    for (int j = 0; j < channelCount; j++) {
      if (this.visiblePrograms.get(j) == null)
        this.visiblePrograms.set(j, new CopyOnWriteArrayList<PositionedProgram>());
      else {
        this.visiblePrograms.get(j).clear();
      }
    }
    // Likes and favorites are reset because a row index may now belong to a different channel.
    this.programLoader.clear();
    this.favoriteMaps.setSize(channelCount);
    for (int j = 0; j < listSize; j++) {
      this.favoriteMaps.set(j, null);
    }
    // Only the vertical offset and fling velocities reset; horizontal position and zoom are kept.
    resetScroll();
  }

  private void resetScroll()
  {
    this.scrollY = 0.0F;
    this.flingVelocityX = 0.0F;
    this.flingVelocityY = 0.0F;
  }

  @Override
  public void setDisplayEpgTime(Calendar calendar, long startMillis, long endMillis)
  {
    logTrace("setDisplayEpgTime");
    // In offline mode the origin is the window start; otherwise it is
    // EpgTimeUtil.getStartMillis(now, 4) from EpgClock's current time. Time slots are rebuilt
    // because they are measured from this origin.
    this.displayTime = calendar;
    this.displayStartMillis = startMillis;
    this.displayEndMillis = endMillis;
    Calendar now = EpgClock.now();
    if (this.isOfflineMode)
      this.epgStartMillis = this.displayStartMillis;
    else {
      this.epgStartMillis = EpgTimeUtil.getStartMillis(now, 4);
    }

    scheduleTimeSlotBuild();

    if (this.programLoader != null) {
      this.programLoader.setCalendar(this.displayTime);
    }
    // Both painters are checked because they exist only while a surface does.
    if ((this.programPainter != null) && (this.timeSlotPainter != null)) {
      this.programPainter.setDisplayTime(calendar);
      this.timeSlotPainter.refresh();
    }
  }

  /**
   * With a draw handler, the rebuild goes to the front of its queue so it runs before any draw
   * already queued; without one it runs on the caller's thread.
   */
  private void scheduleTimeSlotBuild() {
    if (this.drawHandler == null)
      buildTimeSlots();
    else
      this.drawHandler.postAtFrontOfQueue(this.buildSlotsRunnable);
  }

  /**
   * 172800000 ms is two days, so four of them give eight days of half-hour (1800000 ms) slots: 8 *
   * 48 = 384 slots from epgStartMillis.
   */
  final void buildTimeSlots()
  {
    this.timeSlots.clear();

    long start = this.epgStartMillis;
    long time = start;
    while (time < start + 172800000L * 4L) {
      this.timeSlots.add(new TimeBarSlot(this, time, this.epgStartMillis));
      time += 1800000L;
    }
  }

  @Override
  public synchronized void clearEpgPrograms() {
    logDebug("clearEpgPrograms");
    // Returns when clean has already released any of these collections.
    if ((this.timeSlots == null) || (this.channels == null) || (this.visiblePrograms == null) || (this.unmappedPrograms == null) || (this.favoriteMaps == null)) {
      return;
    }
    clearProgramCache();

    // Placeholders for channels without an id are recreated for the current window.
    resetUnmappedPrograms(this.displayStartMillis, this.displayEndMillis, this.epgStartMillis);

    if (this.drawHandler == null)
      return;
    // The refresh goes to the front of the Draw queue so it runs before queued draws.
    this.drawHandler.postAtFrontOfQueue(this.refreshRunnable);
  }

  private void clearProgramCache() {
    this.programLoader.clear();
    this.favoriteMaps.setSize(this.channels.size());
    for (int i = 0; i < this.channels.size(); i++)
      this.favoriteMaps.set(i, null);
  }

  @Override
  public void reloadEpgPrograms(Calendar calendar, long startMillis, long endMillis)
  {
    // The window is set first so that the placeholders made in clearEpgPrograms span the new
    // times; loadEpgPrograms is then called with null channel ids.
    setDisplayEpgTime(calendar, startMillis, endMillis);
    clearEpgPrograms();
    loadEpgPrograms((String[])null);
  }

  @Override
  public void loadEpgPrograms(String[] channelIds)
  {
    logDebug("loadEpgPrograms");
    postDrawTask(new ProgramLoadTask(this, channelIds, this.filter));
  }

  /**
   * True when the list already has a program on the same signal whose airing covers the new start
   * time, start inclusive and end exclusive, with duration in seconds. Example: an existing 10:00
   * program of 3600 s contains a new program starting at 10:30 but not one at 11:00.
   */
  private boolean containsProgram(List<PositionedProgram> programs, EpgProgram program) {
    if ((programs == null) || (program == null)) return false;

    Iterator<PositionedProgram> iterator = programs.iterator();
    while (iterator.hasNext()) {
      PositionedProgram pp = iterator.next();
      // addProgramToLists copies the channel's signal onto the program before this check, so both
      // sides carry the same source of signal.
      if (!equalsNullSafe(program.getChannel().getSignal(), pp.program.getChannel().getSignal()))
        continue;
      long start = pp.program.getStartTime();
      if ((program.getStartTime() >= start) && (program.getStartTime() < start + pp.program.getDuration() * 1000L)) {
        return true;
      }
    }
    return false;
  }

  private boolean equalsNullSafe(String first, String second)
  {
    boolean result;
    if ((first == null) && (second == null))
      result = true;
    else if ((first == null) || (second == null))
      result = false;
    else {
      result = first.equals(second);
    }
    return result;
  }

  @Override
  public void setSelectionListener(EpgSelectionListener listener)
  {
    this.selectionListener = listener;
  }

  /**
   * Only entries already in a favorite map are changed, and every row holding that program id gets
   * the merged value.
   */
  @Override
  public void updateFavoriteProgramLists(List<FavoriteProgram> fps)
  {
    logDebug("updateFavoriteProgramLists");
    if ((fps == null) || (fps.size() == 0) || (this.favoriteMaps == null)) {
      return;
    }
    for (FavoriteProgram favoriteProgram : fps) {
      for (int i = 0; i < this.favoriteMaps.size(); i++) {
        if ((this.favoriteMaps.get(i) == null) || (favoriteProgram == null)) continue;
        FavoriteProgram orgFp = this.favoriteMaps.get(i).get(favoriteProgram.programId);
        if (orgFp == null) continue;
        FavoriteProgram newFp = mergeFavoriteProgram(orgFp, favoriteProgram);
        this.favoriteMaps.get(i).put(newFp.programId, newFp);
      }
    }
  }

  /**
   * A favorite adds 1 to the count; anything else subtracts 1 with a floor at 0, so an unfavorite
   * at count 0 stays 0.
   */
  private FavoriteProgram mergeFavoriteProgram(FavoriteProgram orgFp, FavoriteProgram newFp) {
    FavoriteProgram result;
    if (newFp.favorite) {
      result = new FavoriteProgram(orgFp.programId, orgFp.title, orgFp.count + 1, newFp.favorite);
    } else {
      int rank = orgFp.count - 1;
      if (rank < 0)
        rank = 0;
      result = new FavoriteProgram(orgFp.programId, orgFp.title, rank, newFp.favorite);
    }
    return result;
  }

  @Override
  public void setLikesEnabled(boolean enabled)
  {
    if (this.programLoader != null)
      this.programLoader.setEnabled(enabled);
  }

  @Override
  public void setFilter(EpgFilter filter)
  {
    this.filter = filter;
    requestDraw();
  }

  @Override
  public void clearProgramsBuffer()
  {
    logDebug("clearProgramsBuffer");
    postDrawTask(new ClearProgramsTask(this));
  }

  /**
   * Recomputes alarm and recording flags for every loaded program; each flag is left unchanged
   * while its checker is null.
   */
  final void refreshReminderFlags()
  {
    if ((this.visiblePrograms == null) || (this.visiblePrograms.isEmpty())) {
      return;
    }
    for (CopyOnWriteArrayList<PositionedProgram> programs : this.visiblePrograms) {
      if ((programs == null) || (programs.isEmpty()))
        continue;
      for (Iterator<PositionedProgram> iterator = programs.iterator(); iterator.hasNext(); ) { PositionedProgram pp = iterator.next();
        updateAlarmState(pp);
        updateRecordingState(pp); }
    }
  }

  private void updateAlarmState(PositionedProgram pp) {
    if ((this.alarmChecker == null) || (pp == null))
      return;
    // Duration is stored in seconds and the checkers take milliseconds, hence the factor of 1000.
    pp.alarmSet = this.alarmChecker.hasAlarm(pp.program.getChannel().getChannelId(), pp.program.getStartTime(), pp.program.getDuration() * 1000L);
  }

  private void updateRecordingState(PositionedProgram pp) {
    if ((this.recordingChecker == null) || (pp == null))
      return;
    pp.reserved = this.recordingChecker.isScheduled(pp.program.getChannel().getServiceId(), pp.program.getStartTime(), pp.program.getDuration() * 1000L);
  }

  private void drawWrappedText(Canvas canvas, float x, float y, Paint paint, String text)
  {
    this.scrollX = 0.0F;
    this.scrollY = 0.0F;
    Paint.FontMetrics fm = paint.getFontMetrics();
    int length = text.length();
    // Shifting by half of ascent + descent centers the first line vertically on y.
    y -= (fm.descent + fm.ascent) / 2.0F;
    for (int i = 0; i < length; ) {
      // breakText measures how many characters fit in the view width less twice emptyMargin; each
      // line is centered on x and the next one starts fontSize lower.
      int measureCount = paint.breakText(text.substring(i), true, this.viewWidth - this.emptyMargin * 2.0F, null);
      String subtext = text.substring(i, i + measureCount);
      canvas.drawText(subtext, x - paint.measureText(subtext) / 2.0F, y, paint);
      i += measureCount;

      y += this.fontSize;
    }
  }

  /**
   * Draws the visible programs of rows from to to and records each drawn item for hit testing,
   * after clearing last frame's record.
   */
  final void drawPrograms(Canvas canvas, float startY, float startX, float endX, float endY, int from, int to) {
    synchronized (this.drawnPrograms) {
      this.drawnPrograms.clear();
    }
    for (int i = from; (i < to) && (i < this.visiblePrograms.size()); i++) {
      CopyOnWriteArrayList<PositionedProgram> programs = this.visiblePrograms.get(i);
      if (programs == null)
        continue;
      // A placeholder row draws only its first entry, with no visibility test.
      if ((programs.size() > 0) && (programs.get(0).program.getProgramId().equals("UNMAPPED_PROGRAM_ID"))) {
        this.programPainter.drawUnmappedProgram(canvas, programs.get(0), startY, startX, endX, endY);
        synchronized (this.drawnPrograms) {
          this.drawnPrograms.add(programs.get(0));
        }
      } else {
        // A missing favorite map for the row draws programs with no favorite data.
        HashMap<String, FavoriteProgram> favoriteMap = this.favoriteMaps.get(i);
        for (PositionedProgram pp : programs)
          if (isProgramVisible(pp, startX, startY, endX, endY))
          {
            FavoriteProgram favoriteProgram = null;
            if (favoriteMap != null) {
              favoriteProgram = favoriteMap.get(pp.program.getProgramId());
            }
            this.programPainter.drawProgram(canvas, pp, favoriteProgram, startY, startX, endX, endY);
            synchronized (this.drawnPrograms) {
              this.drawnPrograms.add(pp);
            }
          }
      }
    }
  }

  /**
   * Draws the column background, then each row's channel, recording every channel drawn for
   * findChannelAt.
   */
  private void drawChannels(Canvas canvas, float startY, float startX, int from, int to) {
    synchronized (this.drawnChannels) {
      this.drawnChannels.clear();
    }
    this.channelPainter.drawBackground(canvas, this.viewHeight);
    for (int i = from; i < to; i++) {
      PositionedChannel channel = this.channels.get(i);
      this.channelPainter.drawChannel(canvas, channel, startY, startX);
      synchronized (this.drawnChannels) {
        this.drawnChannels.add(channel);
      }
    }
  }

  private void drawTimeSlots(Canvas canvas, float startX, float startY) {
    if (this.timeSlots == null) {
      return;
    }
    synchronized (this.timeSlots) {
      for (TimeBarSlot slot : this.timeSlots) {
        if (!isTimeSlotVisible(slot, startX, startY))
          continue;
        this.timeSlotPainter.drawSlot(canvas, slot, startX, startY);
      }
    }
    // The current-time marker is drawn after the slots, so it appears on top of them.
    this.timeSlotPainter.drawCurrentTime(canvas, startX, this.viewHeight, startY);
  }

  private void drawHeader(Canvas canvas) {
    canvas.drawRect(headerRect, headerPaint);
    this.channelTopDrawable.setBounds((int)headerRect.left, (int)headerRect.top, (int)headerRect.right, (int)headerRect.bottom);
    this.channelTopDrawable.draw(canvas);
    // The shadow strip runs the full view height along the right edge of the channel column.
    this.shadowDrawable.setBounds((int)(this.channelWidth + this.channelLeftMargin), 0, (int)(this.channelWidth + this.channelLeftMargin + this.shadowWidth), this.viewHeight);
    this.shadowDrawable.draw(canvas);
  }

  /**
   * Before surfaceCreated builds the executor, tasks wait in pendingTasks; afterwards they run in
   * order on the single executor thread.
   */
  private void postDrawTask(Runnable task) {
    if (this.drawExecutor == null) {
      synchronized (this.pendingTasks) {
        this.pendingTasks.add(task);
      }
    }
    else {
      this.drawExecutor.execute(task);
    }
  }

  private synchronized void onEpgProgramsLoaded(List<EpgProgram> programs)
  {
    if ((this.unmappedPrograms == null) || (this.visiblePrograms == null) || (programs == null) || (this.visiblePrograms.size() == 0) || (programs.size() == 0)) {
      return;
    }
    // The unmapped buffer is rebuilt lazily when empty, so it always has one list per channel
    // before programs are added.
    if (this.unmappedPrograms.size() == 0) {
      resetUnmappedPrograms(this.displayStartMillis, this.displayEndMillis, this.epgStartMillis);
    }
    addToUnmappedPrograms(programs);
    // Rows that received programs replace the matching visiblePrograms rows.
    applyUnmappedPrograms();
  }

  private void addToUnmappedPrograms(List<EpgProgram> programs)
  {
    if ((this.unmappedPrograms == null) || (this.unmappedPrograms.size() == 0)) {
      return;
    }
    for (EpgProgram program : programs)
      addProgramToLists(this.unmappedPrograms, program);
  }

  private synchronized void addToOverlayPrograms(List<EpgProgram> programs)
  {
    if ((this.overlayPrograms == null) || (this.overlayPrograms.size() == 0)) {
      return;
    }
    for (EpgProgram program : programs)
      addProgramToLists(this.overlayPrograms, program);
  }

  /**
   * Adds the program to every row whose channel id matches; there is no break, so rows sharing an
   * id each get their own PositionedProgram. The channel's service id (when not empty) and signal
   * are copied onto the program's channel, so the duplicate test and the recording check use the
   * row's values.
   */
  private void addProgramToLists(Vector<CopyOnWriteArrayList<PositionedProgram>> list, EpgProgram program)
  {
    if ((this.channels == null) || (list == null) || (program == null) || (list.size() == 0)) {
      return;
    }
    for (int i = 0; i < this.channels.size(); i++) {
      EpgChannel channel = this.channels.get(i).channel;
      String channelId = channel.getChannelId();
      if ((channelId == null) || (!channelId.equals(program.getChannel().getChannelId())))
        continue;
      String serviceId = this.channels.get(i).channel.getServiceId();
      if (!TextUtils.isEmpty(serviceId)) {
        program.getChannel().setServiceId(serviceId);
      }
      program.getChannel().setSignal(channel.getSignal());
      if (TextUtils.isEmpty(program.getDescription()))
      {
        program.setDescription("");
      }

      // Programs whose start falls inside one already in the row are skipped, so reloading the
      // same data adds nothing.
      if (!containsProgram(list.get(i), program)) {
        PositionedProgram pp = new PositionedProgram(this, program, i, this.epgStartMillis);
        updateAlarmState(pp);
        updateRecordingState(pp);
        list.get(i).add(pp);
      }
    }
  }

  /**
   * Runs only when the buffer has one entry per visible row; non-empty buffer rows replace visible
   * rows by reference.
   */
  private void applyUnmappedPrograms() {
    if ((this.visiblePrograms == null) || (this.unmappedPrograms == null)) {
      return;
    }
    int size = this.unmappedPrograms.size();
    if (size == this.visiblePrograms.size())
      for (int i = 0; i < size; i++)
        if (this.unmappedPrograms.get(i).size() > 0)
          this.visiblePrograms.set(i, this.unmappedPrograms.get(i));
  }

  /**
   * Non-empty overlay rows replace the matching visible rows by reference.
   */
  final synchronized void applyOverlayPrograms()
  {
    if ((this.overlayPrograms == null) || (this.visiblePrograms == null)) {
      return;
    }
    int size = this.overlayPrograms.size();
    for (int i = 0; i < size; i++)
      if (this.overlayPrograms.get(i).size() > 0)
        this.visiblePrograms.set(i, this.overlayPrograms.get(i));
  }

  /**
   * Rebuilds one empty list per channel and adds a placeholder spanning the given window for each
   * channel with no id, so these rows always have something to draw and tap.
   */
  private void resetUnmappedPrograms(long startMillis, long endMillis, long epgStart)
  {
    int size = this.channels.size();
    this.unmappedPrograms.clear();
    this.unmappedPrograms.setSize(size);
    for (int i = 0; i < size; i++) {
      if (this.unmappedPrograms.get(i) == null)
        this.unmappedPrograms.set(i, new CopyOnWriteArrayList<PositionedProgram>());
      else {
        this.unmappedPrograms.get(i).clear();
      }
      if (this.channels.get(i).channel.getChannelId() == null) {
        EpgProgram placeholder = new EpgProgram("UNMAPPED_PROGRAM_ID");
        placeholder.setStartTime(startMillis);
        placeholder.setDuration(endMillis - startMillis);
        placeholder.setChannel(this.channels.get(i).channel);
        this.unmappedPrograms.get(i).add(new PositionedProgram(this, placeholder, i, epgStart));
      }
    }
  }

  /**
   * Same layout as resetUnmappedPrograms, for the overlay buffer, with guards for released state.
   */
  private synchronized void resetOverlayPrograms(long startMillis, long endMillis, long epgStart)
  {
    if ((this.channels == null) || (this.overlayPrograms == null)) {
      return;
    }
    int size = this.channels.size();
    this.overlayPrograms.clear();
    this.overlayPrograms.setSize(size);
    for (int i = 0; i < size; i++) {
      if (this.overlayPrograms.get(i) == null)
        this.overlayPrograms.set(i, new CopyOnWriteArrayList<PositionedProgram>());
      else {
        this.overlayPrograms.get(i).clear();
      }
      if (this.channels.get(i).channel.getChannelId() == null) {
        EpgProgram placeholder = new EpgProgram("UNMAPPED_PROGRAM_ID");
        placeholder.setStartTime(startMillis);
        placeholder.setDuration(endMillis - startMillis);
        placeholder.setChannel(this.channels.get(i).channel);
        this.overlayPrograms.get(i).add(new PositionedProgram(this, placeholder, i, epgStart));
      }
    }
  }

  final synchronized void onPanelIdle()
  {
  }

  /**
   * With the overlay vector empty, addToOverlayPrograms returns early and applyOverlayPrograms
   * does nothing until the overlay is reset.
   */
  final synchronized void clearOverlayPrograms()
  {
    this.overlayPrograms.clear();
  }

  /**
   * Sets every visible row to null, then, for each channel with no id, adds a placeholder spanning
   * the display window to that unmappedPrograms row and shares that list as the visible row. Rows
   * for channels with an id stay null.
   */
  final synchronized void fillUnmappedPrograms() {
    int i = 0;
    this.visiblePrograms.setSize(this.channels.size());
    for (int j = 0; j < this.channels.size(); j++) {
      this.visiblePrograms.set(j, null);
    }

    for (; i < this.channels.size(); i++)
      if (this.channels.get(i).channel.getChannelId() == null) {
        EpgProgram placeholder = new EpgProgram("UNMAPPED_PROGRAM_ID");
        placeholder.setStartTime(this.displayStartMillis);
        placeholder.setDuration(this.displayEndMillis - this.displayStartMillis);
        placeholder.setChannel(this.channels.get(i).channel);
        this.unmappedPrograms.get(i).add(new PositionedProgram(this, placeholder, i, this.epgStartMillis));

        this.visiblePrograms.set(i, this.unmappedPrograms.get(i));
      }
  }
}
