/*
 * Provides a bar view that shows one mode at a time and switches modes with a sliding transition.
 * Mode instances are created by reflection, one per class, and stacked in an inner container. The
 * transition's switch callback installs the next mode and prepares it. When that mode is new or
 * has a new target, the callback also posts the create callbacks that fill it with actions. Action
 * wrappers call back into focus, unfocus and the dispatch methods, and most public setters forward
 * to the current mode. Back returns to the default mode.
 */
package com.draratro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Actions extends FrameLayout {

    public static final String TAG = Actions.class.getSimpleName();

    /**
     * PROGRESS, TITLE and ICON are the bits that show and hide test; LEFT, RIGHT and CENTER select
     * the group for add.
     */
    public static final int PROGRESS = 1;
    public static final int CENTER = 2;
    public static final int LEFT = 0;
    public static final int GROUP_LEFT = 2;
    public static final int ICON = 16;
    public static final int GROUP_RIGHT = 4;
    public static final int TITLE = 8;
    public static final int RIGHT = 1;
    public static final int BACKGROUND = 32;

    public static final int SELECTION_PRIORITY_HIGH = Integer.MAX_VALUE;
    public static final int SELECTION_PRIORITY_LOW = 0;

    /**
     * At most one instance per mode class, reused on every later switch, so a mode keeps its
     * actions and its target cache.
     */
    private final HashMap<Class<? extends Actions$Mode>, Actions$Mode> mModes = new HashMap<Class<? extends Actions$Mode>, Actions$Mode>();
    private final List<Actions$OnActionItemClickListener> mOnActionItemClickListeners = new ArrayList<Actions$OnActionItemClickListener>();
    private final List<Actions$OnActionSelectedListener> mOnActionSelectedListeners = new ArrayList<Actions$OnActionSelectedListener>();
    /**
     * Entries are added only when a switch carries keep true, and the public setMode overloads
     * pass false; mModeHistoryIndex starts at -1 for an empty history.
     */
    private final ArrayList<Actions$Mode> mModeHistory = new ArrayList<Actions$Mode>();

    private FrameLayout mContainer;
    private int mModeHistoryIndex = -1;
    private Actions$Mode$Transition mModeTransition;
    private Actions$Focus mFocus;

    private ArrayList<Actions$Mode$Callbacks> mCallbacks = new ArrayList<Actions$Mode$Callbacks>();

    /**
     * The mode now shown. Switches take effect in onTransitionSwitch, so during a slide-out this
     * is still the old mode.
     */
    Actions$Mode mMode;

    public Actions(Context context) {
        super(context);
        init(null);
    }

    public Actions(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Actions(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public ArrayList<Actions$Mode$Callbacks> getCallbacks() {
        return mCallbacks;
    }

    public Actions addCallbacks(Actions$Mode$Callbacks callback) {
        if (!mCallbacks.contains(callback))
            mCallbacks.add(callback);

        return this;
    }

    public List<Actions$OnActionItemClickListener> getOnActionItemClickListeners() {
        return mOnActionItemClickListeners;
    }

    public Actions addOnActionItemClickListener(Actions$OnActionItemClickListener listener) {
        if (!mOnActionItemClickListeners.contains(listener))
            mOnActionItemClickListeners.add(listener);

        return this;
    }

    public boolean removeOnActionItemClickListener(Actions$OnActionItemClickListener listener) {
        mOnActionItemClickListeners.remove(listener);

        return true;
    }

    public Actions removeOnActionItemClickListeners() {
        mOnActionItemClickListeners.clear();

        return this;
    }

    public List<Actions$OnActionSelectedListener> getOnActionSelectedListeners() {

        return mOnActionSelectedListeners;
    }

    public Actions addOnActionSelectedListener(Actions$OnActionSelectedListener callback) {
        if (!mOnActionSelectedListeners.contains(callback))
            mOnActionSelectedListeners.add(callback);

        return this;
    }

    public Actions removeCallbacks() {
        mCallbacks.clear();

        return this;
    }

    public boolean removeCallbacks(Actions$Mode$Callbacks callback) {

        return mCallbacks.remove(callback);
    }

    public Actions removeOnActionSelectedListeners() {
        mOnActionSelectedListeners.clear();

        return this;
    }

    public boolean removeOnActionSelectedListener(Actions$OnActionSelectedListener callback) {

        return mOnActionSelectedListeners.remove(callback);
    }

    /**
     * Clears mode callbacks and selection listeners; item-click listeners stay registered.
     */
    public Actions removeAllListeners() {
        removeCallbacks();
        removeOnActionSelectedListeners();

        return this;
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners during its callback without
     * a ConcurrentModificationException; the other dispatchers do the same.
     */
    public Actions dispatchActionItemClick(Actions$Action action) {
        for (Actions$OnActionItemClickListener listener : new ArrayList<Actions$OnActionItemClickListener>(mOnActionItemClickListeners))
            listener.onActionItemClick(action);

        return this;
    }

    public Actions dispatchActionSelected(Actions$Action action) {
        for (Actions$OnActionSelectedListener callback : new ArrayList<Actions$OnActionSelectedListener>(mOnActionSelectedListeners))
            callback.onActionSelected(action);

        return this;
    }

    public Actions dispatchCreateActions() {
        for (Actions$Mode$Callbacks callback : new ArrayList<Actions$Mode$Callbacks>(mCallbacks))
            callback.onCreateActions(this);

        return this;
    }

    public Actions dispatchModeChanged(Actions$Mode from, Actions$Mode to) {
        for (Actions$Mode$Callbacks callback : new ArrayList<Actions$Mode$Callbacks>(mCallbacks))
            callback.onModeChanged(this, from, to);

        return this;
    }

    public Actions dispatchPrepareActions() {
        for (Actions$Mode$Callbacks callback : new ArrayList<Actions$Mode$Callbacks>(mCallbacks))
            callback.onPrepareActions(this);

        return this;
    }

    /**
     * Back is consumed only outside the default mode, where it starts a switch back to default. In
     * the default mode it returns false and leaves the key unhandled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                result = getMode().getId() != R.id.ux_actions_mode_default;

                if (result)
                    setMode(Actions$Default.class, null);

                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Actions$Action uses this to refuse touches while either half of a switch is animating.
     */
    public boolean isTransitioning() {

        return mModeTransition.isAnimating();
    }

    public String getTitle() {

        return mMode.getTitle();
    }

    public Actions setTitle(String title) {
        mMode.setTitle(title);

        return this;
    }

    public Actions setIcon(int icon) {
        mMode.setIcon(icon);

        return this;
    }

    /**
     * Simulates a release at the action's screen position. The id names the wrapper, because doAdd
     * moved the id there, so the cast fails for any other view. The synthetic event goes through
     * the wrapper's own touch handling before item-click listeners are told.
     */
    public void performItemClick(int actionId) {
        Actions$Action action = (Actions$Action) findViewById(actionId);
        int[] position = new int[2];

        action.getActionView().getLocationOnScreen(position);
        MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, position[0], position[1], 0);
        action.dispatchTouchEvent(ev);
        ev.recycle();
        dispatchActionItemClick(action);
    }

    public Actions$Mode getMode() {

        return mMode;
    }

    /**
     * Ids other than the edit and default mode ids are ignored.
     */
    public Actions setMode(int mode, View target) {
        if (mode == R.id.ux_actions_mode_edit)
            setMode(Actions$Edit.class, target);
        else if (mode == R.id.ux_actions_mode_default)
            setMode(Actions$Default.class, target);

        return this;
    }

    public Actions setMode(Class<? extends Actions$Mode> mode, View target) {

        return setMode(mode, target, false);
    }

    /**
     * Builds and caches the mode on first use; reflection errors are printed and leave the
     * instance null.
     */
    private Actions setMode(Class<? extends Actions$Mode> mode, View target, boolean keep) {
        Actions$Mode instance = mModes.get(mode);

        if (instance == null) {
            try {
                instance = mode.getConstructor(Actions.class).newInstance(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            if (instance != null)
                mModes.put(mode, instance);
        }

        // A switch starts when there is no mode yet, the mode differs or the target differs, but
        // never when this instance is already the transition's next mode.
        if ((mMode == null || mMode != instance || mMode.getTarget() != target) &&
                mModeTransition.getNext() != instance) {

            // Cancelling drops the old transition's listeners, so its pending second half never
            // runs.
            mModeTransition.cancel();
            mModeTransition.setCurrent(mMode);

            // The first mode is installed at once instead of waiting for a switch callback. The
            // transition then has no current mode and plays nothing.
            if (mMode == null)
                setMode(instance, target, keep);
            else {
                mModeTransition.setTarget(target);
            }

            // Index 0 puts a newly attached mode beneath the modes already in the container.
            if (instance.getParent() == null)
                mContainer.addView(instance, 0);

            mModeTransition.setAddToHistory(keep);
            mModeTransition.setNext(instance);
            // Each switch is given 250 ms, and the transition gives half of it to each slide.
            mModeTransition.setDuration(250L);
            mModeTransition.start();
        }

        return this;
    }

    /**
     * Installs a mode. Prepare callbacks run on every install, while create callbacks run only for
     * a mode not yet created or one with a new target.
     */
    private void setMode(Actions$Mode mode, View target, boolean keep) {

        mMode = mode;

        if (mMode != null) {

            dispatchPrepareActions();
            if (!mMode.isCreated() || mMode.getTarget() != target) {

                mMode.setTarget(target);

                // Posted so that it runs after the current work. Callbacks registered before it
                // runs, such as right after construction, still receive onCreateActions. It reads
                // mMode when it runs, and setCreated then caches the actions for the target.
                post(new Runnable() {

                    @Override
                    public void run() {
                        if (getCallbacks() != null) {
                            dispatchCreateActions();
                            mMode.setCreated(true);
                        }
                    }
                });
            }

            // Inserted just after the current history position, which then moves forward by one.
            if (keep)
                mModeHistory.add(++mModeHistoryIndex, mMode);
        }

        // Focus is taken so Back reaches onKeyUp; init makes the view focusable in touch mode for
        // this.
        requestFocus();
    }

    public Actions add(View action) {

        return add(action, RIGHT);
    }

    /**
     * A Popup is added through its anchor, and anything else is wrapped directly. Both go to the
     * mode shown now, which during a slide-out is still the old one.
     */
    public Actions add(View action, int group) {
        if (action instanceof Popup) {
            mMode.addMenu((Popup) action, group);
        } else
            mMode.add(action, group);

        return this;
    }

    public Actions remove(View action) {
        mMode.remove(action);

        return this;
    }

    public Actions show(int boundary) {
        mMode.show(boundary);

        return this;
    }

    public Actions hide(int boundary) {
        mMode.hide(boundary);

        return this;
    }

    protected void stylize(AttributeSet attrs) {

        // Index 0 sets the background, and index 4 sets only the minimum height. Index 3 falls
        // through, so one value sets both the container height and its minimum height: 48 px gives
        // a height of 48 and a minimum of 48.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Actions, R.attr.actionsStyle,
                R.style.Widget_Ux_Actions);

        if (ta != null) {
            int N = ta.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = ta.getIndex(i);
                switch (attr) {
                case 0:
                    setBackgroundDrawable(ta.getDrawable(attr));
                    break;
                case 3:
                    mContainer.getLayoutParams().height = ta.getDimensionPixelSize(attr, 0);
                    // falls through
                case 4:
                    mContainer.setMinimumHeight(ta.getDimensionPixelSize(attr, 0));
                    break;
                default:
                    break;
                }
            }

            ta.recycle();
        }
    }

    /**
     * Places the highlight under the touched wrapper: shifted by the wrapper's screen x, as wide
     * as the wrapper and as tall as the current mode's container, then faded in.
     */
    final void focus(View target) {
        int[] position = new int[2];
        target.getLocationOnScreen(position);

        ViewHelper.setTranslationX(mFocus, position[0]);
        mFocus.setLayoutParams(new LayoutParams(target.getWidth(), mMode.mContainer.getHeight()));
        mFocus.onFocusBegin(target);
    }

    final void unfocus(View target) {
        mFocus.onFocusEnd(target);
    }

    /**
     * Order matters here. The transition must exist and the container must be attached before the
     * first setMode, which starts a transition and adds the mode to the container. stylize runs
     * last because it edits the container's layout params.
     */
    private void init(AttributeSet attrs) {

        setFocusableInTouchMode(true);

        mModeTransition = new Actions$Mode$Transition(this);
        mModeTransition.addListener(new Actions$Mode$Transition$Listener() {

            @Override
            public void onTransitionStart(Actions$Mode$Transition transition) {
                // Not used
            }

            @Override
            public void onTransitionSwitch(Actions$Mode$Transition transition) {
                // Installs the incoming mode just as its slide-in begins.
                setMode(transition.getNext(), transition.getTarget(), transition.getAddToHistory());
            }

            @Override
            public void onTransitionEnd(Actions$Mode$Transition transition) {
                // Reports the previous mode and the one now shown.
                if (getCallbacks() != null)
                    dispatchModeChanged(transition.getCurrent(), getMode());
            }
        });

        Context context = getContext();

        mContainer = new FrameLayout(context);
        mContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mContainer);
        setMode(Actions$Default.class, null);

        mFocus = new Actions$Focus(context);
        // Index 0 draws the highlight beneath the container that holds the modes.
        addView(mFocus, 0);

        stylize(attrs);
    }
}
