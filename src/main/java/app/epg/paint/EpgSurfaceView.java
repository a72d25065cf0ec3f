/*
 * Touch-driven guide surface that turns raw touches into scrolling, zooming, flings and taps on
 * channels, programs or the header button. Every touch first goes to the gesture detector, which
 * calls back onFlick and onPinch. onTouchEvent then scrolls the engine, tracks a pending tap
 * target and reports vertical swipes to the listener. Flings run as tasks on one background thread
 * that exists only between surface creation and destruction. Once gestures are running, engine,
 * controller, drawer and touchTracker must be set, because every handled touch uses all four.
 */
package app.epg.paint;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.ActionBar;

import app.epg2.EpgEngine;
import com.draratro.stdui.UXGestureDetector.UXGestureDetector;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelListSettingsActivity;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.DateTimeUtils;
import com.draratro.txp.data.program.EpgProgram;
import detail.DetailActionLogger;
import detail.DetailNavigator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class EpgSurfaceView extends SurfaceView implements UXGestureDetector.OnFlickListener, UXGestureDetector.OnPinchListener {

    public static final String LOG_TAG = "d";

    public EpgDrawer controller;
    public EpgEngine engine;
    public ProgramDrawer drawer;
    /**
     * Vertical distance in pixels from the touch-down point past which a move event reports a
     * swipe up or down.
     */
    public static final int SWIPE_THRESHOLD = 80;
    /**
     * Position of the previous touch event; each move scrolls by the difference from it.
     */
    public float lastX;
    public float lastY;
    /**
     * Y at touch-down, kept on its own to measure swipe distance for the whole gesture.
     */
    public float touchDownY = 0.0F;

    /**
     * Single worker thread for fling tasks; it is null while no surface exists, which makes
     * onFlick refuse flings.
     */
    public ExecutorService executor;
    public Future<?> flingFuture = null;
    public UXGestureDetector gestureDetector = null;

    /**
     * Header button tested only when a touch hits no channel or program; a touch held inside it
     * until release opens channel settings.
     */
    public HeaderButton touchTracker;
    public float downX;
    public float downY;

    /**
     * Tap target picked on touch-down; each is dropped once the finger moves more than the
     * layout's indicator size from the down point.
     */
    public ProgramItem pendingProgram = null;
    public Channel2 pendingChannel = null;
    public ActionBar actionBar;
    /**
     * True while a touch that began on the header button, away from any channel or program, stays
     * within its bounds.
     */
    public boolean pendingLongPress = false;
    /**
     * Fling velocity, set by onFlick and cancelFling and decayed in place by FlingTask on the
     * worker thread.
     */
    public final PointF velocity = new PointF();
    /**
     * Filled by applyZoom in onPinch and then used as per-axis factors for the scroll that
     * follows.
     */
    public final PointF focusPointer = new PointF();
    public EpgSurfaceListener listener;

    public interface EpgSurfaceListener {

        void onSwipeUp();

        void onChannelSelected(EpgChannel channel);

        void onSwipeDown();

    }

    public EpgSurfaceView(Context context) {
        super(context);
        initSurfaceCallback();
    }

    public EpgSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceCallback();
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    public void clearPending() {
        pendingProgram = null;
        pendingChannel = null;
    }

    /**
     * Ties gesture handling to the surface lifetime: gestures start when the surface is created
     * and stop when it is destroyed, and the bitmap cache is cleared at the same time.
     */
    public final void initSurfaceCallback() {

        SurfaceHolder holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                holder.setFormat(PixelFormat.RGB_565);
                startGestures();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                stopGestures();
                controller.clearBitmapCache();
            }

        });
    }

    /**
     * Builds the detail payload from the pending program: ids, titles, an airing made from the
     * converted start time, the duration cast to int and the channel id and signal, plus channel
     * number, image and category name. It then opens the detail screen and logs it, and does
     * nothing when no program is pending.
     */
    public final void openProgramDetail() {

        ProgramItem program = pendingProgram;
        if (program == null) {
            return;
        }
        EpgProgram epgProgram = program.program;
        EpgChannel channel = epgProgram.getChannel();
        epgProgram.debugPrint();
        ProgramDetailDataHolder item = new ProgramDetailDataHolder(epgProgram.getAiringId(), epgProgram.getTitle(), epgProgram.getSubTitle());
        String airingTime = DateTimeUtils.convertToCsxDateFormat(epgProgram.getStartTime());
        item.airing = new ParceAiring(airingTime, (int) epgProgram.getDuration(), channel.getChannelId(), channel.getSignal());
        item.channelSignal = channel.getSignal();
        item.channelNum = channel.getChannelNum();

        // The image URL is copied only when present, so a null leaves the holder's own value.
        if (epgProgram.getImageUrl() != null) {
            item.imageUrl = epgProgram.getImageUrl();
        }
        item.categoryL1 = epgProgram.getProgramCategoryType().name();
        DetailNavigator.showProgramDetail(getContext(), item, ActionLogUtil.Placement.EPG);

        DetailActionLogger.logDetail(getContext(), item.airingId, DetailConfig.Service.EPG, null, ExecuteType.epg);
    }

    /**
     * Logs the button click, then opens the channel list settings with the engine's network type,
     * mapped to a channel code, as the broadcasting type extra.
     */
    public final void openChannelSettings() {
        ActionLogManager.getInstance().reportButtonClick(ActionLogUtil.ScreenId.SCREEN_BUTTON_ON_EPG, ActionLogUtil.ButtonId.CHANNEL_SETTING);
        Intent intent = new Intent(getContext(), ChannelListSettingsActivity.class);
        intent.putExtra("BROADCASTING_TYPE_KEY", ChannelTypeMapper.toChannelCode(getEpgEngine().getNetworkType()));
        getContext().startActivity(intent);
    }

    /**
     * Reuses an existing executor but always builds a fresh detector wired to this view's flick
     * and pinch callbacks.
     */
    public void startGestures() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        gestureDetector = new UXGestureDetector();
        gestureDetector.setOnFlickListener(this);
        gestureDetector.setOnPinchListener(this);
    }

    public EpgEngine getEpgEngine() {
        return engine;
    }

    /**
     * shutdownNow interrupts a running fling, whose sleep handler zeroes velocity and ends its
     * loop. With the executor cleared, onFlick returns false; with the detector cleared,
     * onTouchEvent returns false.
     */
    public void stopGestures() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
            flingFuture = null;
        }
        if (gestureDetector != null) {
            gestureDetector.setOnFlickListener(null);
            gestureDetector.setOnPinchListener(null);
            gestureDetector = null;
        }
    }

    /**
     * Zeroing velocity ends the fling loop at its next check; cancel(true) also interrupts the
     * task's sleep.
     */
    public void cancelFling() {
        velocity.set(0, 0);
        if (flingFuture != null) {
            flingFuture.cancel(true);
        }
    }

    @Override
    public boolean onFlick(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        velocity.set(velocityX, velocityY);
        if (executor == null)
            return false;
        if (flingFuture != null) {
            flingFuture.cancel(true);
        }
        flingFuture = executor.submit(new FlingTask());
        return true;
    }

    /**
     * Decays velocity linearly. Each frame scrolls by velocity divided by the layout's
     * getOverscrollLimit value, then moves each axis toward zero by its getMinItemWidth value,
     * setting an axis to zero once it is below that. Frames are spaced by the getSnapThreshold
     * value in milliseconds.
     */
    public final class FlingTask implements Runnable {
        @Override
        public void run() {
            final float minVelocity = engine.getLayoutInfo().getMinItemWidth();
            final int resistFactor = engine.getLayoutInfo().getOverscrollLimit();
            final int frameStep = engine.getLayoutInfo().getVisibleDayCount();
            int frameWaitMs = engine.getLayoutInfo().getSnapThreshold();
            // Example: minimum 10, divisor 5, x velocity 35 and y at 0 scrolls 7, 5 and 3 px,
            // leaving x at 5; that is under the minimum, so the loop ends.
            for (int i = 0; Math.abs(velocity.x) > minVelocity || Math.abs(velocity.y) > minVelocity; i++) {
                engine.moveScreen2(velocity.x / resistFactor, velocity.y / resistFactor);
                // Redraws only on every frameStep-th frame, starting with the first; the step must
                // be non-zero because it is used as a modulus.
                if (i % frameStep == 0) {
                    engine.redraw();
                }
                if (Math.abs(velocity.x) < minVelocity) {
                    velocity.x = 0;
                } else {
                    velocity.x = velocity.x > 0 ? velocity.x - minVelocity : velocity.x + minVelocity;
                }
                if (Math.abs(velocity.y) < minVelocity) {
                    velocity.y = 0;
                } else {
                    velocity.y = velocity.y > 0 ? velocity.y - minVelocity : velocity.y + minVelocity;
                }
                // An interrupt from cancelFling, onFlick or stopGestures zeroes velocity, so the
                // loop ends after this frame.
                try {
                    Thread.sleep(frameWaitMs);
                } catch (InterruptedException ex) {
                    EpgSurfaceView.getLogTag();
                    ex.getMessage();
                    velocity.set(0, 0);
                }
            }
            // One final redraw shows the resting position even when the last frame skipped its
            // redraw.
            engine.redraw();
        }
    }

    // Scale Event
    @Override
    public boolean onPinch(MotionEvent downEvent, MotionEvent moveEvent, float deltaScale) {
        // applyZoom fills focusPointer; the scroll is then the midpoint of the two events, offset
        // by the viewport origin and scaled per axis by focusPointer. Example: midpoint x 100,
        // viewport left 400 and factor 0.1 move the screen by 50 px.
        engine.getLayoutInfo().applyZoom(deltaScale, focusPointer);
        float touchX = (downEvent.getX() + moveEvent.getX()) / 2;
        float touchY = (downEvent.getY() + moveEvent.getY()) / 2;
        touchX = (engine.getViewportCopy().getLeft() + touchX) * focusPointer.x;
        touchY = (engine.getViewportCopy().getTop() + touchY) * focusPointer.y;
        engine.moveScreen2(touchX, touchY);
        return true;
    }

    // Scroll Event
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false while gestures are stopped, so the touch is not consumed. Otherwise each
        // event reaches the gesture detector, which may trigger a fling or pinch, before the
        // scroll and tap logic below runs.
        if (gestureDetector == null) {
            return false;
        }
        // jumpLimit caps how far one move may scroll; clickArea is how far the finger may travel
        // before a tap target is dropped.
        int jumpLimit = engine.getLayoutInfo().getMaxCellCount();
        float clickArea =  engine.getLayoutInfo().getIndicatorSize();
        gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling the fling stops any fling in progress as soon as the finger lands.
                cancelFling();
                pendingLongPress = false;
                lastX = downX = ev.getX();
                touchDownY = lastY = downY = ev.getY();
                // Channel headers take priority over programs, and the header button is tested
                // only when neither is hit.
                pendingChannel = engine.findChannelAt(ev.getX(), ev.getY());
                if (pendingChannel != null) {
                    pendingProgram = null;
                } else {
                    pendingProgram = engine.findProgramAt(ev.getX(), ev.getY());
                    if (pendingProgram == null) {
                        pendingLongPress = touchTracker.containsPoint((int) ev.getX(), (int) ev.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Ignore jumps larger than the limit
                if (!(Math.abs(lastX - ev.getX()) > jumpLimit) && !(Math.abs(lastY - ev.getY()) > jumpLimit)) {
                    engine.moveScreen2(lastX - ev.getX(), lastY - ev.getY());
                }
                // The last position is updated even after an ignored jump, so the next move
                // scrolls from the new point.
                lastX = ev.getX();
                lastY = ev.getY();
                // Distance is measured from the down point, not the previous event, so slow drift
                // adds up and still cancels the tap.
                if ((pendingChannel != null) && (Math.abs(downX - ev.getX()) > clickArea || Math.abs(downY - ev.getY()) > clickArea)) {
                    pendingChannel = null;
                }
                if ((pendingProgram != null) && (Math.abs(downX - ev.getX()) > clickArea || Math.abs(downY - ev.getY()) > clickArea)) {
                    pendingProgram = null;
                }
                if( pendingLongPress ) {
                    pendingLongPress = touchTracker.containsPoint((int) ev.getX(), (int) ev.getY());
                }
                // Checked on every move, so a long vertical drag reports a swipe again on each
                // further event past the threshold. Example: down at y 300 and now at 390 gives
                // 90, which exceeds 80, so a swipe down is reported.
                float moveY = lastY - touchDownY;
                if (SWIPE_THRESHOLD < moveY) {
                    listener.onSwipeDown();
                } else if (-SWIPE_THRESHOLD > moveY) {
                    listener.onSwipeUp();
                }
                break;
            // A release fires whichever tap targets survived the moves and resets each one after
            // use.
            case MotionEvent.ACTION_UP:
                if (pendingChannel != null) {
                    listener.onChannelSelected(pendingChannel.channel);
                    pendingChannel = null;
                }
                if (pendingProgram != null) {
                    openProgramDetail();
                    pendingProgram = null;
                }
                if( pendingLongPress ) {
                    openChannelSettings();
                    pendingLongPress = false;
                }
                break;
            // Other actions, such as a cancel, clear only the program target; the channel and
            // header flags stay until the next down.
            default:
                pendingProgram = null;
                break;
        }
        // After every handled event the drawer, header controller and button are synced with the
        // current targets, the view redraws, and the event is consumed.
        drawer.selectProgram(pendingProgram);
        controller.bindCell(pendingChannel);
        // reflect selecting for header button
        touchTracker.setPressed(pendingLongPress);
        engine.redraw();
        return true;
    }

    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setOnEpgSurfaceViewEventListener(EpgSurfaceListener listener) {
        this.listener = listener;
    }

    public void setSettingColor(Context context){
        drawer.loadResources(context);
    }

}
