/*
 * Turns touches on a five-way pad into press and release events for a FiveWayKeyListener, and into
 * screen changes of an enclosing FlickLayout. onTouchEvent passes each event to the
 * UXGestureDetector, which calls back onTap, onTapAndHold, onDrag or onFlick. Each of these picks
 * a key from the touch point or the drag direction, shows that key's highlight image, and reports
 * action 0 for a press and 1 for a release. The holding and lastKey fields carry a pressed key
 * across callbacks until ACTION_UP or ACTION_CANCEL releases it. setFlickLayout and
 * setOnFiveWayKeyListener must be called before touches arrive, because onTouchEvent and onFlick
 * call flickLayout directly.
 */
package com.draratro.tvsideview.functions.remote.fullremote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.draratro.stdui.UXGestureDetector.UXGestureDetector;
import com.draratro.tvsideview.R;

import flick.FlickLayout;

public class DPadLayout extends RelativeLayout implements UXGestureDetector.OnDragListener,
        UXGestureDetector.OnFlickListener, UXGestureDetector.OnTapAndHoldListener, UXGestureDetector.OnTapListener {
    public static final String LOG_TAG = "DPadLayout";

    /** クリックとみなす時間(msec). */
    public static final int TAP_TIMEOUT = 600;
    /** クリックとみなす画像上のピクセル数. */
    public static final int TAP_DISTANCE = 25;
    /** ダブルクリックとみなす時間(msec). */
    public static final int DOUBLE_TAP_TIMEOUT = 200;
    /** ダブルクリックとみなす2点間の距離(画像上のピクセル数). */
    public static final int DOUBLE_TAP_DISTANCE = 150;
    /** フリックとみなす速度. */
    public static final int FLICK_VELOCITY = 450;
    /** ドラッグ中に方向が変わった際、キーを切り替えるまでに読み飛ばすイベント数. */
    public static final int DRAG_STEP = 5;
    /** キー押下表示を戻すまでの時間(msec). */
    public static final int HIGHLIGHT_DELAY_MS = 300;

    // 方向判定の境界角度
    public static final double DIAGONAL_ANGLE = Math.PI / 4;
    /**
     * Angles are those of Math.atan2 on view coordinates, where y grows downward, so negative
     * angles point up the screen; π/4 and 3π/4 split the circle into quarters centred on the axes.
     */
    public static final double WIDE_DIAGONAL_ANGLE = Math.PI * 3 / 4;

    /** ジェスチャ判定. */
    public final UXGestureDetector gestureDetector;

    /** 上下フリックで画面を切り替える親レイアウト. */
    public FlickLayout flickLayout;
    /** リモコンタイプ. */
    public final String remoteType;

    /** 長押し・ドラッグ中の判定用フラグ. */
    public boolean holding = false;
    /** 直前のキーを格納 */
    public FiveWayKey lastKey;
    /** ドラッグイベントのカウンタ. */
    public int dragSteps;
    /** ハンドラ. */
    public final Handler handler;
    /** 表示中の押下ハイライト. */
    public ImageView highlightView = null;

    /**
     * Receives every press and release. Each gesture handler returns false without acting while it
     * is null, so holding only becomes true once a listener is set, and the release calls in
     * onTouchEvent depend on that.
     */
    public FiveWayKeyListener keyListener;

    public static ImageView getHighlightView(DPadLayout dPadLayout) {
        return dPadLayout.highlightView;
    }

    public static ImageView setHighlightView(DPadLayout dPadLayout, ImageView highlightView) {
        dPadLayout.highlightView = highlightView;
        return highlightView;
    }

    public enum FiveWayKey {
        UP,
        DOWN,
        LEFT,
        RIGHT,
        ENTER;

        public static FiveWayKey[] allKeys() {
            return new FiveWayKey[]{UP, DOWN, LEFT, RIGHT, ENTER};
        }
    }

    public interface FiveWayKeyListener {
        /**
         * action is 0 for a press and 1 for a release; the return value becomes the gesture
         * handler's result.
         */
        boolean onFiveWayKey(@NonNull FiveWayKey key, int action, @NonNull String remoteType);
    }

    public DPadLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates full_remote_dpad into this layout; setBackground later finds the five highlight
        // images in it by id.
        LayoutInflater.from(context).inflate(R.layout.full_remote_dpad, this);

        gestureDetector = new UXGestureDetector(false);
        gestureDetector.setTTap(TAP_TIMEOUT);
        gestureDetector.setDTap(TAP_DISTANCE);
        gestureDetector.setTDoubleTap(DOUBLE_TAP_TIMEOUT);
        gestureDetector.setDDoubleTap(DOUBLE_TAP_DISTANCE);
        gestureDetector.setVFlick(FLICK_VELOCITY);
        // This view registers itself for all four gesture kinds, so each recognized gesture comes
        // back to one of the handlers below.
        gestureDetector.setOnDragListener(this);
        gestureDetector.setOnFlickListener(this);
        gestureDetector.setOnTapAndHoldListener(this);
        gestureDetector.setOnTapListener(this);

        handler = new Handler();
        // Posts an immediate hide, so the pad starts with no highlighted key.
        setDefaultBackgroundDelayed(0);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RC_FullRemoteButton);
        // Read from this view's XML attributes; it is null when the attribute is absent.
        // FullRemoteDPad chooses its IRCC or XSRS client from this value.
        remoteType = typedArray.getString(R.styleable.RC_FullRemoteButton_remoteType);
        try{
            typedArray.recycle();
        } catch (RuntimeException e) {
            e.getMessage();
        }
    }

    /**
     * Hides the previous highlight before showing the new one, so at most one key image is
     * visible; the shown image stays until hideHighlightTask runs.
     */
    private void setBackground(FiveWayKey key) {
        ImageView prevHighlightView = highlightView;
        if (prevHighlightView != null) {
            prevHighlightView.setVisibility(View.GONE);
            highlightView = null;
        }

        switch (key) {
            case UP:
                highlightView = (ImageView)findViewById(R.id.full_remote_dpad_up);
                break;
            case DOWN:
                highlightView = (ImageView)findViewById(R.id.full_remote_dpad_down);
                break;
            case LEFT:
                highlightView = (ImageView)findViewById(R.id.full_remote_dpad_left);
                break;
            case RIGHT:
                highlightView = (ImageView)findViewById(R.id.full_remote_dpad_right);
                break;
            case ENTER:
                highlightView = (ImageView)findViewById(R.id.full_remote_dpad_enter);
                break;
        }

        ImageView currentHighlightView = highlightView;
        if (currentHighlightView != null) {
            currentHighlightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides and forgets the current highlight. setDefaultBackgroundDelayed posts it, so the
     * highlight lingers for the given delay after a tap or a release.
     */
    public final Runnable hideHighlightTask = new Runnable() {
        @Override
        public void run() {
            ImageView highlightView = getHighlightView(DPadLayout.this);
            if (highlightView != null) {
                highlightView.setVisibility(View.GONE);
                setHighlightView(DPadLayout.this, null);
            }
        }
    };

    private void setDefaultBackgroundDelayed(long delayTimeMillis) {
        // Removing any pending hide first means only the latest delay applies: a second tap 200 ms
        // after the first stays highlighted for the full 300 ms.
        handler.removeCallbacks(hideHighlightTask);

        handler.postDelayed(hideHighlightTask, delayTimeMillis);
    }

    /**
     * dx 10, dy -20 gives atan2 of about -1.107, which lies in [-3π/4, -π/4), so UP; dx -10, dy 1
     * gives about 3.04, which is at or above 3π/4, so LEFT. Both ends of the circle map to LEFT.
     * An angle of exactly π/4 gives DOWN and exactly -π/4 gives RIGHT.
     */
    public final FiveWayKey directionFromAngle(double dx , double dy) {
        double angle = Math.atan2(dy, dx);
        if (angle < -DIAGONAL_ANGLE) {
            if (-WIDE_DIAGONAL_ANGLE <= angle) {
                return FiveWayKey.UP;
            }else {
                return FiveWayKey.LEFT;
            }
        }else if (DIAGONAL_ANGLE <= angle) {
            if (WIDE_DIAGONAL_ANGLE > angle) {
                return FiveWayKey.DOWN;
            }else {
                return FiveWayKey.LEFT;
            }
        }else{
            return FiveWayKey.RIGHT;
        }
    }

    public final FiveWayKey keyFromPoint(double x, double y) {
        // Measures from the view centre. In a 200 by 200 view, a tap at (110, 95) is about 11.2 px
        // from (100, 100); it is ENTER only if the enter dimension is larger than that, otherwise
        // the angle decides.
        PointF center = new PointF(getWidth() * 0.5f, getHeight() * 0.5f);
        double dx = x - center.x;
        double dy = y - center.y;
        double hypot = Math.hypot(dx, dy);

        // 中心からの距離がENTER領域の半径未満ならENTER
        if (hypot < getContext().getResources().getDimensionPixelSize(R.dimen.full_remote_dpad_layout_enter_layout)) {
            return FiveWayKey.ENTER;
        } else {
            return directionFromAngle(dx, dy);
        }
    }

    /**
     * リモコンタイプを返す.
     * @return リモコンタイプ
     */
    public String getRemoteType() {
        return remoteType;
    }

    /**
     * UXGestureDetector.OnDragListenerハンドラ. ドラッグ方向に応じてキーを送信する.
     * @param ev1 MotionEvent. 開始点.
     * @param ev2 MotionEvent. 現在点.
     * @param velocityX float.
     * @param velocityY float.
     * @return true...到達イベントを消費済み, false...消費しなかった.
     */
    @Override
    public boolean onDrag(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
        if (keyListener == null) {
            return false;
        }

        // 開始から0.6sec未満のドラッグは無視する
        if (ev2.getEventTime() - ev1.getEventTime() < 600) {
            return false;
        }

        // The direction runs from the drag's start point to the current point, so the whole
        // displacement counts, not just the last step.
        FiveWayKey key = directionFromAngle(ev2.getX() - ev1.getX(), ev2.getY() - ev1.getY());
        // While a key is held, a change of direction switches keys only after DRAG_STEP differing
        // events. dragSteps is reset only on a switch, so with DRAG_STEP 5 the sixth differing
        // event releases lastKey and presses the new key. Same-direction events in between neither
        // count nor reset the counter.
        if (holding) {
            if (key == lastKey) {
                return false;
            }
            if (dragSteps < DRAG_STEP) {
                dragSteps++;
                return false;
            }
            dragSteps = 0;
            keyListener.onFiveWayKey(lastKey, 1, remoteType);
        } else {
            // The first accepted drag event only presses, because nothing is held yet.
            holding = true;
        }
        // lastKey is updated before the press, so onTouchEvent later releases the key that was
        // actually pressed.
        lastKey = key;
        setBackground(key);
        return keyListener.onFiveWayKey(key, 0, remoteType);
    }

    public void setFlickLayout(FlickLayout layout) {
        flickLayout = layout;
    }

    /**
     * UXGestureDetector.OnFlickListenerハンドラ. 上下フリックで親レイアウトの画面を切り替える.
     * @param ev1 MotionEvent. 開始イベント.
     * @param ev2 MotionEvent. 終了イベント.
     * @param velocityX float.
     * @param velocityY float.
     * @return true...到達イベントを消費済み, false...消費しなかった.
     */
    @Override
    public boolean onFlick(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
        ev1.getX();
        ev2.getX();
        ev1.getY();
        ev2.getY();

        if (keyListener == null) {
            return false;
        }

        // An up flick moves the FlickLayout to its next screen and a down flick to its previous
        // one. Left and right flicks change nothing but still return true, so the flick is
        // consumed.
        FiveWayKey key = directionFromAngle(ev2.getX() - ev1.getX(), ev2.getY() - ev1.getY());
        if (FiveWayKey.DOWN == key) {
            flickLayout.scrollToPreviousScreen();
        } else if (FiveWayKey.UP == key) {
            flickLayout.scrollToNextScreen();
        }
        return true;

    }

    public void setOnFiveWayKeyListener(FiveWayKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * UXGestureDetector.OnTapListenerハンドラ. タップ位置のキーの押下と解放を送信する.
     * @param e MotionEvent. イベント.
     * @return true...到達イベントを消費済み, false...消費しなかった.
     */
    @Override
    public boolean onTap(MotionEvent e) {
        if (keyListener == null) {
            return false;
        }

        // A tap sends a press and then a release at once; the highlight stays for
        // HIGHLIGHT_DELAY_MS, and only the release's result is returned.
        FiveWayKey key = keyFromPoint(e.getX(), e.getY());
        setBackground(key);
        setDefaultBackgroundDelayed(HIGHLIGHT_DELAY_MS);
        keyListener.onFiveWayKey(key, 0, remoteType);
        return keyListener.onFiveWayKey(key, 1, remoteType);
    }


    /**
     * UXGestureDetector.OnTapAndHoldListenerハンドラ. タップ位置のキーの押下を送信する.
     * @param e MotionEvent. イベント.
     * @return true...到達イベントを消費済み, false...消費しなかった.
     */
    @Override
    public boolean onTapAndHold(MotionEvent e) {
        if (keyListener == null) {
            return false;
        }

        // Unlike onTap, this sends only the press and marks the key held. The release comes from
        // onTouchEvent on ACTION_UP or ACTION_CANCEL, and a later drag can switch the key.
        FiveWayKey key = keyFromPoint(e.getX(), e.getY());
        setBackground(key);
        holding = true;
        lastKey = key;
        return keyListener.onFiveWayKey(key, 0, remoteType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so gesture callbacks for this event run before the
        // scroll lock and the release below.
        gestureDetector.onTouchEvent(event);

        boolean result = true;

        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                // タッチ中は親レイアウトのスクロールを止める
                flickLayout.setScrollLocked(true);
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel unlocks scrolling and releases a held key the same way as ACTION_UP.
                flickLayout.setScrollLocked(false);
                if (holding) {
                    setDefaultBackgroundDelayed(HIGHLIGHT_DELAY_MS);
                    keyListener.onFiveWayKey(lastKey, 1, remoteType);
                    holding = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // MOVE counts as handled without calling super, because drags reach this view
                // through the gesture detector.
                break;

            case MotionEvent.ACTION_UP:
                flickLayout.setScrollLocked(false);
                // holding is only set while keyListener is non-null, so this release always has a
                // listener; the highlight clears HIGHLIGHT_DELAY_MS later.
                if (holding) {
                    setDefaultBackgroundDelayed(HIGHLIGHT_DELAY_MS);
                    keyListener.onFiveWayKey(lastKey, 1, remoteType);
                    holding = false;
                }
                break;
            default:
                // Other actions, such as additional pointers, go to RelativeLayout's handling, and
                // its result is returned.
                result = super.onTouchEvent(event);
        }

        return result;
    }
}
