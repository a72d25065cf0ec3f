/*
 * Builds one screen of the bar: an icon, a title and a progress indicator, plus left, centre and
 * right groups that hold actions. Each added view is wrapped in an Actions$Action, which takes
 * over the view's id and layout size, and is placed into a group. Aliased wrappers are tracked so
 * that, once creation has finished for a target view, they are cached for that target. When the
 * target returns, they are put back in place of the previous target's wrappers. Subclasses hook in
 * through init and stylize, which the constructor calls in that order.
 */
package com.draratro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.draratro.ui.utils.Layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Actions$Mode extends FrameLayout {

    private final Actions mActions;
    /**
     * For each target view, a copy of the aliased wrappers taken when creation finished; setTarget
     * restores from it.
     */
    private final Map<View, List<View>> mCache = new HashMap<View, List<View>>();
    /**
     * Aliased wrappers currently shown for mTarget; removeAllViews clears it and setTarget may
     * replace it.
     */
    private final List<View> mViews = new ArrayList<View>();
    /**
     * Maps an aliased wrapper to the group layout it was added to.
     */
    private final Map<View, ViewGroup> mGroups = new HashMap<View, ViewGroup>();

    private ViewGroup mCenter;
    private ViewGroup mLeft;
    private ViewGroup mRight;
    private ImageView mIcon;
    private TextView mTitle;
    private ProgressBar mProgress;
    private View mTarget;
    /**
     * Package-visible so Actions can use its height when sizing the focus highlight.
     */
    RelativeLayout mContainer;
    /**
     * True once the create callbacks have run; while false, Actions runs creation again when the
     * mode is installed.
     */
    private boolean mCreated;

    public Actions$Mode(Actions actions) {
        super(actions.getContext());

        mActions = actions;
        // init runs first because stylize writes to the container and title that init finds. Both
        // are overridable, so a subclass's overrides run before the subclass constructor body.
        init();
        stylize(null);
    }

    public String getTitle() {

        return mTitle.getText().toString();
    }

    public Actions$Mode setTitle(String title) {
        mTitle.setText(title);

        return this;
    }

    public Actions$Mode setIcon(int icon) {
        mIcon.setImageResource(icon);

        return this;
    }

    public Actions$Mode add(View action) {

        return add(action, Actions.RIGHT);
    }

    public Actions$Mode add(View action, int group) {

        return add(action, group, true);
    }

    /**
     * Callers get alias true by default; false leaves the view outside the per-target cache and
     * outside removeAllViews.
     */
    public Actions$Mode add(View action, int group, boolean alias) {

        return doAdd(action, group, new Actions$Action(mActions), alias);
    }

    public Actions$Mode addMenu(Popup menu) {

        return addMenu(menu, Actions.RIGHT);
    }

    public Actions$Mode addMenu(Popup menu, int group) {

        return addMenu(menu, group, true);
    }

    /**
     * Only the menu's anchor goes into the bar; nothing is added when the menu has no anchor.
     */
    public Actions$Mode addMenu(Popup menu, int group, boolean alias) {
        View anchor = menu.getAnchor();

        if (anchor != null) {
            // Chosen by the runtime class's simple name: a class named ListPopup, in any letter
            // case, gets a wrapper that stays selected after release.
            if (menu.getClass().getSimpleName().equalsIgnoreCase("ListPopup"))
                doAdd(anchor, group, new Actions$PopupAction(mActions, menu), alias);
            else
                doAdd(anchor, group, new Actions$Action(mActions), alias);
        }

        return this;
    }

    /**
     * Undoes doAdd for one view. It hands the wrapper's id back to the view, clears the wrapper's
     * id and detaches the wrapper. The view stays inside the wrapper, and mViews and mGroups keep
     * their entries.
     */
    public Actions$Mode remove(View action) {
        // If the parent is not a wrapper, the cast throws; the exception is caught and the call
        // does nothing.
        try {
            Actions$Action parent = (Actions$Action) action.getParent();
            action.setId(parent.getId());
            parent.setId(0);

            if (parent.getParent() != null) {
                parent.setOnTouchListener(null);
                ((ViewGroup) parent.getParent()).removeView(parent);
            }
        } catch (ClassCastException e) {
        }

        return this;
    }

    private Actions$Mode doAdd(View action, int group, Actions$Action wrapper, boolean alias) {
        if (action != null) {
            wrap(wrapper, action, group);

            // The id moves to the wrapper, so findViewById with the action's id returns the
            // wrapper. Actions.performItemClick relies on this, and remove reverses it.
            wrapper.setId(action.getId());
            action.setId(View.NO_ID);

            if (alias)
                mViews.add(wrapper);

            // Any group other than LEFT or CENTER, including values outside the constants, goes to
            // the right group.
            switch (group) {
            case Actions.LEFT:
                mLeft.addView(wrapper);
                break;
            case Actions.CENTER:
                mCenter.addView(wrapper);
                break;
            default:
                mRight.addView(wrapper);
                break;
            }

            // Recorded after adding, so getParent is the group; setTarget uses this to put a
            // cached wrapper back into the same group.
            if (alias)
                mGroups.put(wrapper, (ViewGroup) wrapper.getParent());
        }

        return this;
    }

    /**
     * boundary is a bit mask: ICON | TITLE is 16 + 8 = 24, which shows the icon and title and
     * leaves progress alone. Other bits, such as BACKGROUND, are ignored.
     */
    public Actions$Mode show(int boundary) {
        if ((boundary & Actions.ICON) > 0)
            mIcon.setVisibility(View.VISIBLE);
        if ((boundary & Actions.TITLE) > 0)
            mTitle.setVisibility(View.VISIBLE);
        if ((boundary & Actions.PROGRESS) > 0)
            mProgress.setVisibility(View.VISIBLE);

        return this;
    }

    /**
     * Same bit mask as show; GONE also frees the hidden part's space in the layout.
     */
    public Actions$Mode hide(int boundary) {
        if ((boundary & Actions.ICON) > 0)
            mIcon.setVisibility(View.GONE);
        if ((boundary & Actions.TITLE) > 0)
            mTitle.setVisibility(View.GONE);
        if ((boundary & Actions.PROGRESS) > 0)
            mProgress.setVisibility(View.GONE);

        return this;
    }

    /**
     * Detaches only the aliased wrappers, not the mode's own layout, and forgets the target.
     * Snapshots in mCache are kept, so setTarget can still restore them.
     */
    @Override
    public void removeAllViews() {
        for (View action : mViews)
            if (action.getParent() != null)
                ((ViewGroup) action.getParent()).removeView(action);

        mViews.clear();
        mTarget = null;
    }

    /**
     * Every call also detaches the aliased actions through removeAllViews.
     */
    @Override
    public void invalidate() {
        super.invalidate();

        removeAllViews();
    }

    protected RelativeLayout getContainer() {

        return mContainer;
    }

    protected boolean isCreated() {

        return mCreated;
    }

    /**
     * The copy matters because mViews is cleared and refilled later. With no target or no aliased
     * views, nothing is cached.
     */
    protected Actions$Mode setCreated(boolean created) {
        mCreated = created;

        if (created && mTarget != null && mViews.size() > 0)
            mCache.put(mTarget, new ArrayList<View>(mViews));

        return this;
    }

    protected AnimatorSet inAnimation() {

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this, "translationY", 0));

        return set;
    }

    /**
     * Slides the mode up by its own height so it ends just above its slot; inAnimation brings it
     * back to 0.
     */
    protected AnimatorSet outAnimation() {

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this, "translationY", -getHeight()));

        return set;
    }

    /**
     * The wrapper takes the view's width, height and margins and is centred vertically in its
     * group. The view gets FrameLayout params of the same size with no margins, so the margins
     * apply only once. Without layout params, both sizes are WRAP_CONTENT.
     */
    protected Actions$Action wrap(Actions$Action wrapper, View action, int group) {
        LinearLayout.LayoutParams wlp = (LinearLayout.LayoutParams) Layout.Builder.llps().wrap().build();
        ViewGroup.LayoutParams lp = action.getLayoutParams();
        int width = LayoutParams.WRAP_CONTENT, height = LayoutParams.WRAP_CONTENT;

        if (lp != null) {
            width = lp.width;
            height = lp.height;

            // Margins are copied only when the params carry them; any other params type throws
            // here and the margins are skipped.
            try {
                MarginLayoutParams margins = (MarginLayoutParams) lp;
                wlp.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            } catch (ClassCastException e) {
            }
        }

        wlp.width = width;
        wlp.height = height;
        wlp.gravity = Gravity.CENTER_VERTICAL;

        wrapper.setLayoutParams(wlp);
        action.setLayoutParams(Layout.Builder.flps().width(width).height(height).build());
        wrapper.addView(action);

        return wrapper;
    }

    protected void stylize(AttributeSet attrs) {

        // With attrs null, values come from the theme and Widget_Ux_Actions_Mode. Index 0 sets the
        // background, 1 the container height and 2 its minimum height.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Actions_Mode, 0,
                R.style.Widget_Ux_Actions_Mode);

        if (ta != null) {
            int N = ta.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = ta.getIndex(i);
                switch (attr) {
                case 0:
                    setBackgroundDrawable(ta.getDrawable(attr));
                    break;
                case 1:
                    mContainer.getLayoutParams().height = ta.getDimensionPixelSize(attr, 0);
                    break;
                case 2:
                    mContainer.setMinimumHeight(ta.getDimensionPixelSize(attr, 0));
                    break;
                }
            }

            ta.recycle();
        }

        stylizeTitle(attrs);
        stylizeIcon(attrs);
    }

    private void stylizeIcon(AttributeSet attrs) {
        Resources.Theme theme = getContext().getTheme();
        // There is no default style resource here, so the icon is padded only if the theme's
        // iconAppearance style gives index 6 a reference.
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.Actions, R.attr.iconAppearance, 0);
        int ref = ta.getResourceId(6, -1);

        ta.recycle();
        ta = ref != -1 ? theme.obtainStyledAttributes(ref, R.styleable.Actions_Icon) : null;

        if (ta != null) {

            int N = ta.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = ta.getIndex(i);
                switch (attr) {
                case 0:
                    int padding = ta.getDimensionPixelSize(attr, 0);
                    mIcon.setPadding(padding, padding, padding, padding);
                    break;
                }
            }

            ta.recycle();
        }
    }

    private void stylizeTitle(AttributeSet attrs) {
        Resources.Theme theme = getContext().getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.Actions, R.attr.titleAppearance,
                R.style.Widget_Ux_Actions);
        // Two levels of references: index 8 leads to an Actions_Title style, whose index 0 leads
        // to a text appearance. A value of -1 at either level skips title styling.
        int ref = ta.getResourceId(8, -1);

        ta.recycle();
        ta = ref != -1 ? theme.obtainStyledAttributes(ref, R.styleable.Actions_Title) : null;
        ref = -1;

        if (ta != null) {
            ref = ta.getResourceId(0, -1);
            ta.recycle();
            ta = ref != -1 ? theme.obtainStyledAttributes(ref, R.styleable.Actions_Title_TextAppearance) : null;
        }

        if (ta != null) {

            int N = ta.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = ta.getIndex(i);
                switch (attr) {
                case 1:
                    mTitle.setTextColor(ta.getColor(attr, 0));
                    break;
                case 0:
                    mTitle.setTextSize(ta.getDimensionPixelSize(attr, 0));
                    break;
                case 2:
                    int padding = ta.getDimensionPixelSize(attr, 0);
                    mTitle.setPadding(padding, padding, padding, padding);
                    break;
                case 3:
                    mTitle.setTypeface(ta.getString(attr));
                    break;
                }
            }

            ta.recycle();
        }
    }

    protected View getTarget() {

        return mTarget;
    }

    /**
     * A null target, or the current one, changes nothing. For a target seen before, the present
     * aliased wrappers are detached and the cached ones are re-added to the groups they were first
     * added to. An unseen target keeps whatever is shown until callbacks add more.
     */
    protected void setTarget(View target) {
        if (target != null && target != mTarget) {

            List<View> views = mCache.get(target);
            if (views != null) {
                for (View action : mViews)
                    if (action.getParent() != null)
                        ((ViewGroup) action.getParent()).removeView(action);

                mViews.clear();

                for (View action : views) {
                    // Detaching before re-adding keeps addView from failing on a wrapper that
                    // still has a parent.
                    if (action.getParent() != null)
                        ((ViewGroup) action.getParent()).removeView(action);
                    // Every cached wrapper was added with alias true, so mGroups holds its group.
                    mGroups.get(action).addView(action);
                    mViews.add(action);
                }
            }

            mTarget = target;
        }
    }

    protected void init() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The inflated layout's root becomes child 0 and is taken as the container.
        LayoutInflater.from(getContext()).inflate(R.layout.ux_actions_mode, this, true);

        mContainer = (RelativeLayout) getChildAt(0);
        mIcon = (ImageView) findViewById(R.id.ux_actions_icon);
        mProgress = (ProgressBar) findViewById(R.id.ux_actions_progress);
        mTitle = (TextView) findViewById(R.id.ux_actions_title);

        mCenter = (ViewGroup) findViewById(R.id.ux_actions_center);
        mLeft = (ViewGroup) findViewById(R.id.ux_actions_left);
        mRight = (ViewGroup) findViewById(R.id.ux_actions_right);

        Context context = getContext();
        ApplicationInfo ai = context.getApplicationInfo();
        PackageManager pm = context.getPackageManager();

        // The icon is set only when the context is an Activity: the activity's own icon, or the
        // application icon if the lookup throws or gives null. The title is always the application
        // label.
        if (context instanceof Activity) {
            Drawable icon = null;

            try {
                icon = pm.getActivityIcon(((Activity) context).getComponentName());
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (icon == null)
                icon = ai.loadIcon(pm);

            mIcon.setImageDrawable(icon);
        }

        mTitle.setText(pm.getApplicationLabel(ai));
    }
}
