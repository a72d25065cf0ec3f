/*
 * Builds a compound view from an inflated layout holding an icon, a text, a progress bar and a
 * toggle, and shows one of four states chosen through setState. Touches on the view and on the
 * inner toggle both feed one GestureDetector. A single tap on a clickable view performs the click,
 * and the click listener flips between checked and unchecked through setState. setState drives the
 * toggle's checked value, and the toggle's change callback forwards it to the registered
 * OnImageToggleCheckedListener. User taps and programmatic changes therefore reach that listener
 * the same way, whenever the toggle's value actually changes.
 */
package com.draratro.tvsideview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draratro.tvsideview.phone.R;

/**
 * 画像つきトグルボタンです。このクラスは、ImageViewとToggleButtonを組み合わせてタップしてOn/Off切替が可能です。<br>
 * 状態に応じて、アイコン・テキスト・ローディングインジケータ・トグルボタンの表示を切り替えます。
 */
@SuppressWarnings("unused")
public class ImageToggleButton extends LinearLayout {
    /**
     * Loadingのインジケータを表示するための状態
     */
    public static final int STATE_LOADING = 1;
    /**
     * テキストメッセージを表示する状態
     */
    public static final int STATE_TEXT = 2;
    /**
     * OFF状態で、off用の画像を表示する状態
     */
    public static final int STATE_UNCHECKED = 3;
    /**
     * ON状態で、on用の画像を表示する状態
     */
    public static final int STATE_CHECKED = 4;
    /**
     * Matches none of the four public states, so the equality check in setState never skips the
     * first call with a valid value.
     */
    private static final int STATE_INITIAL = 0;
    /**
     * Assigned only at the end of setState, after the child views have been switched.
     */
    int state = STATE_INITIAL;
    private ImageView iconView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * 内部トグルボタン。<br>
     * サブクラスで変更したい場合はXMLに定義しておく必要がある。
     */
    ToggleButton toggleButton;
    /**
     * May be null; the checked-change forwarder then skips the call.
     */
    OnImageToggleCheckedListener checkedListener;
    /**
     * Shared by both touch listeners, so taps on the toggle and on the rest of the view are
     * recognized by the same detector.
     */
    final GestureDetector gestureDetector;

    /**
     * 通常はレイアウトXMLから生成します。
     *
     * @param context コンテキスト
     * @param attrs   XML属性
     */
    public ImageToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Inflates with this view as root, so the children are attached here and initViews can
        // find them by id.
        View.inflate(context, R.layout.icon_with_toggle_button, this);

        gestureDetector = createGestureDetector(context);

        initViews();
    }

    /**
     * For subclasses with their own layout, which must contain views with ids icon, textView,
     * progressBar and toggleButton of the cast types, because initViews looks them up and uses
     * toggleButton at once.
     */
    protected ImageToggleButton(Context context, AttributeSet attrs, int layoutResId) {
        super(context, attrs);
        View.inflate(context, layoutResId, this);
        gestureDetector = createGestureDetector(context);
        initViews();
    }

    private GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new ImageToggleButtonGestureListener(this));
    }

    /**
     * 親クラス。イベントハンドリングはイベントリスナー経由で行うため未実装です。
     * @see {@link #setOnCheckedListener(OnImageToggleCheckedListener)}}
     * @param listener 未対応
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Callers can't replace the internal click handler; initViews registers it through
        // super.setOnClickListener to get past this override.
        throw new UnsupportedOperationException();
    }

    /**
     * アイコン画像を変更します。<br>
     * この点変更による、他への影響はありません。
     *
     * @param iconId {@link android.graphics.drawable.Drawable Drawable}なリソースID
     */
    public void setIcon(int iconId) {
        iconView.setImageResource(iconId);
    }

    /**
     * テキストを変更します。
     * 画面上は、STATE_TEXT中のときのみ変化します
     *
     * @param textId テキストリソースID
     */
    public void setText(int textId) {
        textView.setText(textId);
        // The selected state lets a TextView run marquee scrolling when its layout asks for it.
        textView.setSelected(true);
    }

    /**
     * チェック（押下）変更の通知を受け取るリスナーを変更します。
     *
     * @param listener リスナーインスタンス
     */
    public void setOnCheckedListener(OnImageToggleCheckedListener listener) {
        this.checkedListener = listener;
    }

    /**
     * 現在の状態を返します
     *
     * @return 現在の状態
     */
    public int getState() {
        return state;
    }

    /**
     * 押下しているか
     *
     * @return 押下（ON)している場合、true
     */
    public boolean isChecked() {
        // Reads the stored state, not the toggle, so STATE_LOADING and STATE_TEXT both count as
        // not checked.
        return state == STATE_CHECKED;
    }

    /**
     * 状態を変更します
     *
     * @param newState 変更先の状態。存在しない番号の場合、例外
     * @see {@link com.draratro.tvsideview.ui.ImageToggleButton#STATE_CHECKED}
     * @see {@link com.draratro.tvsideview.ui.ImageToggleButton#STATE_UNCHECKED}
     * @see {@link com.draratro.tvsideview.ui.ImageToggleButton#STATE_LOADING}
     * @see {@link com.draratro.tvsideview.ui.ImageToggleButton#STATE_TEXT}
     */
    public void setState(int newState) {
        // Repeated calls with the current state neither touch the views nor trigger the toggle's
        // change callback.
        if (newState == this.state) {
            return;
        }
        switch (newState) {
        case STATE_CHECKED:
            iconView.setEnabled(true);
            progressBar.setVisibility(INVISIBLE);
            textView.setVisibility(INVISIBLE);
            // setChecked fires the toggle's change callback when the value changes, and that
            // callback reaches checkedListener before state is assigned below. Inside the
            // callback, getState and isChecked still report the previous state: going from
            // STATE_UNCHECKED to STATE_CHECKED, the listener gets true while isChecked() still
            // returns false.
            toggleButton.setChecked(true);
            toggleButton.setVisibility(VISIBLE);
            setClickable(true);
            break;
        case STATE_UNCHECKED:
            iconView.setEnabled(false);
            progressBar.setVisibility(INVISIBLE);
            textView.setVisibility(INVISIBLE);
            toggleButton.setVisibility(VISIBLE);
            toggleButton.setChecked(false);
            setClickable(true);
            break;
        case STATE_LOADING:
            iconView.setEnabled(false);
            progressBar.setVisibility(VISIBLE);
            textView.setVisibility(INVISIBLE);
            // Loading and text keep the toggle's checked value, so STATE_CHECKED then
            // STATE_LOADING then STATE_CHECKED leaves it checked throughout, and the listener is
            // not called on the return.
            toggleButton.setVisibility(INVISIBLE);
            // With clickable off, onSingleTapUp returns false, so taps do nothing in this state
            // and in STATE_TEXT.
            setClickable(false);
            break;
        case STATE_TEXT:
            iconView.setEnabled(false);
            progressBar.setVisibility(INVISIBLE);
            textView.setVisibility(VISIBLE);
            toggleButton.setVisibility(INVISIBLE);
            setClickable(false);
            break;
        default:
            // Thrown before any view is touched, so an invalid value leaves both views and state
            // unchanged.
            throw new IllegalArgumentException("unknown state");

        }
        this.state = newState;
    }

    /**
     * レイアウトのinflate後に子Viewを取得し、リスナーを設定します。
     */
    private void initViews() {
        iconView = (ImageView) findViewById(R.id.icon);
        textView = (TextView) findViewById(R.id.textView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        // The toggle must not react to clicks itself; its touches are sent to the gesture detector
        // instead.
        this.toggleButton.setClickable(false);

        this.setClickable(false);
        // The call goes through super because this class's own setOnClickListener throws.
        super.setOnClickListener(
                new ImageToggleButtonClickListener(this));

        toggleButton.setOnCheckedChangeListener(
                new ImageToggleButtonCheckedChangeListener(this)
                );

        toggleButton.setOnTouchListener(
                new ToggleButtonTouchListener(this)
                );

        this.setOnTouchListener(
                new ImageToggleButtonTouchListener(this)
                );
    }


    /**
     * Told when a tap turns the button on or off.
     */
    public interface OnImageToggleCheckedListener {
        void onCheckedChanged(ImageToggleButton button, boolean isChecked);
    }

    /**
     * A tap on a clickable button flips it between STATE_CHECKED and STATE_UNCHECKED.
     */
    static class ImageToggleButtonClickListener implements OnClickListener {
        private final ImageToggleButton button;

        ImageToggleButtonClickListener(ImageToggleButton button) {
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            // From the initial state, isChecked is false, so the first tap moves to STATE_CHECKED.
            button.setState(button.isChecked() ? STATE_UNCHECKED : STATE_CHECKED);
        }
    }

    /**
     * Passes each change of the inner toggle on to the checked listener.
     */
    static class ImageToggleButtonCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final ImageToggleButton button;

        ImageToggleButtonCheckedChangeListener(ImageToggleButton button) {
            this.button = button;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (button.checkedListener != null) {
                button.checkedListener.onCheckedChanged(button, isChecked);
            }
        }
    }

    /**
     * A single tap anywhere on the button clicks the whole button.
     */
    static class ImageToggleButtonGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final ImageToggleButton button;

        ImageToggleButtonGestureListener(ImageToggleButton button) {
            this.button = button;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Clickability is checked first so a tap in STATE_LOADING or STATE_TEXT does not
            // click. performClick runs the click listener and returns true when one is set.
            return button.isClickable() && button.performClick();
        }
    }

    /**
     * Touches on the inner toggle go to the button's gesture detector, so the toggle never flips
     * by itself.
     */
    static class ToggleButtonTouchListener implements OnTouchListener {
        private final ImageToggleButton button;

        ToggleButtonTouchListener(ImageToggleButton button) {
            this.button = button;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            button.gestureDetector.onTouchEvent(event);
            // Returning true keeps the toggle's own touch handling from running, so it never
            // changes its checked value directly. A tap still reaches onSingleTapUp through the
            // detector.
            return true;
        }
    }

    /**
     * Touches on the button itself: a tap found by the gesture detector is consumed there.
     */
    static class ImageToggleButtonTouchListener implements OnTouchListener {
        private final ImageToggleButton button;

        ImageToggleButtonTouchListener(ImageToggleButton button) {
            this.button = button;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the detector handles an event, such as a tap performed as a click, returning
            // true keeps the view's own onTouchEvent from also handling it.
            return button.gestureDetector.onTouchEvent(event);
        }
    }
}
