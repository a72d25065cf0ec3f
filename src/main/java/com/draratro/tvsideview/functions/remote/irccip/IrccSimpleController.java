/*
 * Turns gestures on the simple-mode remote area into IRCC direction and Confirm keys. Raw events
 * enter through onSideTouchEvent or onTouchEvent and go to a UXGestureDetector set up with tap,
 * double-tap and flick thresholds. The detector calls back into onDrag, onFlick, onTap and
 * onTapAndHold. mSelectedWay and mIsDraging are shared across these callbacks: they are set on
 * press or drag start and cleared on lift or cancel. Every key change is echoed to the
 * SimpleZoneListener for animation.
 */
package com.draratro.tvsideview.functions.remote.irccip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.stdui.UXGestureDetector.UXGestureDetector;
import com.draratro.stdui.UXGestureDetector.UXGestureDetector.OnDragListener;
import com.draratro.stdui.UXGestureDetector.UXGestureDetector.OnFlickListener;
import com.draratro.stdui.UXGestureDetector.UXGestureDetector.OnTapAndHoldListener;
import com.draratro.stdui.UXGestureDetector.UXGestureDetector.OnTapListener;
import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.functions.remote.simple.FiveWayConfig;
import com.draratro.tvsideview.functions.remote.simple.FiveWayConfig.FiveWay;
import com.draratro.tvsideview.functions.remote.simple.SimpleZoneListener;
import com.draratro.tvsideview.functions.remote.simple.SimpleTouchHandler;

/**
 * リモコンシンプルモード上のタッチ操作をジェスチャー判定し、
 * テレビに対してキー操作として送信する為のクラスである。
 *
 * <p>
 * フリック操作であれば、対応したキーをHITで一度だけ送信する。
 * </p>
 * <p>
 * ドラッグ操作であれば、キーをONで送信し、方向が変わるか指が離れたら
 * OFFを送信する。
 * </p>
 */
public class IrccSimpleController implements SimpleTouchHandler, OnTapListener, OnDragListener, OnFlickListener, OnTapAndHoldListener {

    private static final String TAG = "IrccSimpleController";

    /**
     * May be null; sendKey then skips every send, while the animation callbacks still fire.
     */
    private final IrccController mIrccKeyClient;
    private final SimpleZoneListener mAnimListener;

    private UXGestureDetector mUxGestureDetector = null;
    private FiveWay mSelectedWay;

    private static final int THRESHOLD_T_TAP = 600;
    private static final int THRESHOLD_D_TAP = 25;
    private static final int THRESHOLD_T_DOUBLE_TAP = 200;
    private static final int THRESHOLD_D_DOUBLE_TAP = 150;
    private static final int THRESHOLD_V_FLICK = 450;
    /**
     * Splits drags from flicks by time since the gesture's first event. Over 200 ms, a drag can
     * start; under 200 ms, a flick sends HIT; exactly 200 ms does neither. Elapsed time only
     * grows, so one gesture cannot both start a drag and send a flick HIT.
     */
    private final float FLICK_JUDGE_TIME = 200;

    // ドラッグ状態判定用
    private boolean mIsDraging = false;

    public IrccSimpleController(Context context, IrccController ircc, SimpleZoneListener animListener) {
        mIrccKeyClient = ircc;
        mAnimListener = animListener;

        mUxGestureDetector = new UXGestureDetector();
        mUxGestureDetector.setOnTapListener(this);
        mUxGestureDetector.setOnDragListener(this);
        mUxGestureDetector.setOnFlickListener(this);
        mUxGestureDetector.setOnTapAndHoldListener(this);

        // タップ判定の閾値設定
        mUxGestureDetector.setTTap(THRESHOLD_T_TAP);
        mUxGestureDetector.setDTap(THRESHOLD_D_TAP);

        // ダブルタップ判定の閾値設定
        mUxGestureDetector.setTDoubleTap(THRESHOLD_T_DOUBLE_TAP);
        mUxGestureDetector.setDDoubleTap(THRESHOLD_D_DOUBLE_TAP);

        // フリック判定の閾値設定
        mUxGestureDetector.setVFlick(THRESHOLD_V_FLICK);
    }

    /**
     * Any FiveWay value other than the five listed, or null, maps to an empty string, which
     * sendKey still passes to the client.
     */
    private String getCommand(FiveWay direction) {
        if (FiveWay.UP.equals(direction)) {
            return "Up";
        } else if (FiveWay.DOWN.equals(direction)) {
            return "Down";
        } else if (FiveWay.LEFT.equals(direction)) {
            return "Left";
        } else if (FiveWay.RIGHT.equals(direction)) {
            return "Right";
        } else if (FiveWay.ENTER.equals(direction)) {
            return "Confirm";
        } else {
            return "";
        }
    }

    private void sendKey(String cmd, Control control, int pad) {
        if (mIrccKeyClient != null) {
            mIrccKeyClient.sendKey(cmd, control, pad);
        }
    }

   /**
    * ドラッグ開始時にキーをONで送信し、方向が変わった場合は
    * 前の方向のキーをOFFにして新しい方向のキーをONで送信する。
    *
    * @param e1
    * @param e2
    * @param distanceX
    * @param distanceY
    * @return イベント済フラグ
    */
    @Override
    public boolean onDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Measured from the gesture's first event, not the previous move, so the first callback
        // past 200 ms starts the drag.
        long timeDiff = e2.getEventTime() - e1.getEventTime();
        // Direction comes from the whole displacement since the first event. Moving back past the
        // start point can therefore switch the held key.
        final FiveWay direction = FiveWayConfig.fromAngle(e2.getX() - e1.getX(), e2.getY() - e1.getY());

        if (!mIsDraging) {
            // ドラッグ開始判定を行う。
            if (FLICK_JUDGE_TIME < timeDiff) {
                // Callbacks before 200 ms do nothing here, which leaves short, fast movements to
                // onFlick.
                sendKey(getCommand(direction), Control.ON, 1);
                mIsDraging = true;
                mAnimListener.onFiveWayPressed(direction);
                mSelectedWay = direction;
            }
        } else {
            // A change releases the old key before pressing the new one, so only one direction is
            // held at a time.
            if (mSelectedWay != null && !mSelectedWay.equals(direction)) {
                sendKey(getCommand(mSelectedWay), Control.OFF, 1);
                mAnimListener.onFiveWayReleased(mSelectedWay);

                sendKey(getCommand(direction), Control.ON, 1);
                mAnimListener.onFiveWayPressed(direction);
                mSelectedWay = direction;
            }
        }
        return true;
    }

   /**
    * <p>
    * フリックされた場合、その方向のキーをHITで一度だけ送信する。
    * </p>
    *
    * @return イベント済フラグ
    */
    @Override
    public boolean onFlick(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        long timeDiff = e2.getEventTime() - e1.getEventTime();
        final FiveWay direction = FiveWayConfig.fromAngle(e2.getX() - e1.getX(), e2.getY() - e1.getY());

        // フリック開始判定を行う。
        if (FLICK_JUDGE_TIME > timeDiff) {
            sendKey(getCommand(direction), Control.HIT, 1);
            mAnimListener.onFiveWayMoved(direction);
        }
        return true;
    }

   /**
    * タッチイベントをジェスチャー検出に渡し、選択中の方向を更新する。
    * 指が離れた時にドラッグ中のキーがあればOFFを送信する。
    *
    * @param type タッチされた方向
    * @param event タッチイベント
    * @return イベント済フラグ
    */
    @Override
    public boolean onSideTouchEvent(FiveWay type, MotionEvent event) {

        // The detector runs before the switch. Any callback it makes for this event still sees the
        // mSelectedWay set at press, before the lift below clears it.
        mUxGestureDetector.onTouchEvent(event);

        // ACTION_MASK strips the pointer index bits, so pointer actions fall through to the
        // default branch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mSelectedWay = type;
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mSelectedWay != null) {
                // OFF is sent for mSelectedWay on every lift or cancel, even after a tap or flick
                // that sent no ON.
                sendKey(getCommand(mSelectedWay), Control.OFF, 1);
                mAnimListener.onFiveWayReleased(mSelectedWay);
                mIsDraging = false;
            }
            mSelectedWay = null;
            break;

        case MotionEvent.ACTION_MOVE:
            // NOP
            break;

        default:
            // Unlisted actions, such as a second pointer going down, are reported as unhandled.
            return false;
        }
        return true;
    }

   /**
    * ENTERが長押しされた場合、キーをONで送信する。
    *
    * @param e 受け取ったイベントインスタンス
    * @return イベント済フラグ
    */
    @Override
    public boolean onTapAndHold(MotionEvent e) {

        // Only ENTER reacts to a hold; held directions are handled by onDrag.
        if (FiveWay.ENTER == mSelectedWay) {
            sendKey(getCommand(mSelectedWay), Control.ON, 1);
            mAnimListener.onMove(e.getX(), e.getY());
        }
        return true;
    }

   /**
    * ENTERがタップされた場合、キーをHITで送信する。
    * 方向が選択されていなければ処理しない。
    *
    * @param e タッチイベント
    * @return イベント済フラグ
    */
    @Override
    public boolean onTap(MotionEvent e) {

        // Returns false when no press has been recorded, such as a tap arriving after the state
        // was cleared.
        if (null == mSelectedWay) {
            return false;
        }

        if (FiveWay.ENTER == mSelectedWay) {
            sendKey(getCommand(mSelectedWay), Control.HIT, 1);
            mAnimListener.onMove(e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        // Touches on the whole view are handled as the ENTER zone.
        return onSideTouchEvent(FiveWay.ENTER, event);
    }
}
