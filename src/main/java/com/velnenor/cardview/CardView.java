/*
 * Scrolls a vertical list of card categories that can be shown at several zoom levels, and
 * switches between levels with pinch gestures. When the model or width changes, onLayout builds
 * one CardLayout per level from the same set of child views. Each child is added once and then
 * detached; updateVisibleSet attaches only the children in the current visible set, using a pair
 * of visibility arrays that swap on each pass. A fractional level value, set by pinch scaling and
 * animated back to zero by a ValueAnimator, blends positions, alpha and scale between adjacent
 * layouts. Scroll positions carry across rebuilds and level changes as category positions.
 * CardScroller snaps scrolls and flings to valid positions, and ClipLayer clips and fades the top
 * overlap while children are drawn.
 */
package com.velnenor.cardview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.draratro.tvsideview.common.l_2;
import com.draratro.tvsideview.common.util.DevLog;
import com.velnenor.util.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scrollable layout for Card compliant interface elements. Supports multiple zoom levels
 * and customizations.
 */
public class CardView extends AbsScrollView implements ScaleGestureDetector.OnScaleGestureListener,
        ViewRootInvalidator {

    private static final String TAG = "CardView";
    /**
     * Gates the error logs for a missing model and a mismatched aspect config count.
     */
    private static final boolean DEBUG = true;

    /**
     * Level chosen in init and returned by getDefaultLevel; it indexes mLayout, so the config must
     * report more levels than this.
     */
    private static final int DEFAULT_LAYOUT_LEVEL = 2;

    static final int INVALID_POS = -1;

    /**
     * The size of the area where dragging will make scrolldistance larger.
     */
    private static final float OVERSCROLL_DISTANCE_DP = 150f;
    /**
     * Fraction of a drag past the top that overScrollBy keeps, so overscroll at the top feels
     * heavier than normal scrolling.
     */
    private static final float OVERSCROLL_PULL_FACTOR = 0.2f;

    /**
     * How many density independent pixels do we need to scroll to change zoom
     * level with 1 full unit? (over one unit animates over 1 animation
     * duration!)
     */
    private static final float PINCH_DP_PER_LEVEL = 450;
    /**
     * A single pinch step whose level delta goes past plus or minus this value switches to the
     * adjacent level, instead of only tilting the current one.
     */
    private static final float PINCH_SNAP_THRESHOLD = 0.05f;
    /**
     * Length in milliseconds of the animation in reset that brings mLevelIterp back to zero.
     */
    private static final int PINCH_SNAP_DURATION = 250;

    private static final boolean DISABLE_SCALE_GESTURE_ON_GINGERBREAD = true;

    /**
     * Value of mLevelIterp meaning no blend between levels: the current layout is shown at rest.
     */
    protected static final float ITERP_OFF = 0;

    /**
     * Source of categories and items; onLayout only builds layouts while it is non-null.
     */
    private CardModel mModel;
    private CardCustomAspectConfig[] mCustomAspects = null;
    /**
     * Set when layouts must be rebuilt on the next onLayout; while set, touches are swallowed and
     * updateVisibleSet does nothing.
     */
    private boolean mUpdateLayout;
    /**
     * Last laid-out width; a different width forces a rebuild because every layout is sized from
     * it.
     */
    private int mPrevWidth;

    /**
     * One layout per zoom level, indexed by level, all holding params for the same child indices
     * as mViews.
     */
    CardLayout[] mLayout;

    int mLevel;
    /**
     * Blend toward an adjacent level: negative values lean toward mLevel - 1, positive toward
     * mLevel + 1, and zero means at rest.
     */
    private float mLevelIterp = ITERP_OFF;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Non-null only while the snap-back animation runs; a pinch step is ignored and scrolling is
     * paused while it exists.
     */
    ValueAnimator mLevelAnim;
    private DisplayMetrics mMetrics;

    /**
     * Two visibility arrays indexed like mViews: slot 0 holds the set attached on the last pass,
     * slot 1 is refilled and then swapped in.
     */
    private final boolean[][] mVisCache = new boolean[2][];

    /**
     * Last vertical scroll seen by onScrollChanged; -1 forces the next scroll change to refresh
     * even if Y matches.
     */
    private int mScrollTop = -1;

    /**
     * Height in pixels at the top that is clipped when drawing children that clip to the overlap.
     */
    private int mClipTop = 0;
    /**
     * Height of the fade band drawn below mClipTop.
     */
    private int mFadeHeight = 0;
    /**
     * Top of the parent chain, found on attach, so invalidateViewRoot can redraw without
     * invalidating this view.
     */
    private ViewParent mCachedViewRoot;
    /**
     * All child views in creation order; their index is the key into every layout's params and
     * into mVisCache.
     */
    private View[] mViews;

    /**
     * True after a rebuild or an interpolated pass, so the next pass at rest lays out and updates
     * every visible child again.
     */
    private boolean mLayoutAtRest;

    private CardViewConfig mConfig;

    private WindowManager mWindowMgr;
    private Object mItemViewCache;

    /**
     * Category position to restore after the next rebuild; mSyncPending marks that restoring
     * failed and waits for any scroll to drop it.
     */
    private CardLayout.CategoryPosition mSyncPosition;
    private boolean mSyncPending;

    private ClipLayer mClipLayer;
    /**
     * Level used on the previous visible-set pass, to detect a level change and refresh child
     * sizes.
     */
    private int mLastLevel = -1;

    /**
     * Category name to scroll to once on the next layout pass; cleared after one try whether or
     * not it was found.
     */
    private String mInitialyFocusedCategory;

    public CardView(Context c) {
        super(c);
        init(c);
    }

    public CardView(Context c, AttributeSet attr) {
        super(c, attr);
        init(c);
    }

    private HorizontalScrollView mtabsLayout;

    public void setTabsLayout(HorizontalScrollView tabslayout) {
        mtabsLayout = tabslayout;
    }

    /**
     * Sets up the pinch detector, display metrics, item view cache and clip layer, and reports the
     * default level to CardCommon. The scroll-stopped listener sets a 48dp top margin on the view
     * pager when scrolling stops exactly at the first category's top, so setViewPager must be
     * called before any scroll can stop.
     */
    private void init(Context c) {
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        mMetrics = getResources().getDisplayMetrics();
        mWindowMgr = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        mItemViewCache = CardItemView.createCache();

        mLevel = DEFAULT_LAYOUT_LEVEL;
        CardCommon.onLevelChanged(mLevel);

        mClipLayer = new ClipLayer();

        setOnScrollStoppedListener(new OnScrollStoppedListener() {

            @Override
            public void onScrollStopped(int scrollY) {
                DevLog.i(TAG, "stopped");

                // Both the layouts and the current level's layout must exist, because scrolling
                // may stop before the first layout pass.
                if (mLayout != null && mLayout[mLevel] != null) {
                    int firstVisibleIndex = mLayout[mLevel].categoryIndexFromScrollY(getScrollY());

                    if (firstVisibleIndex <= 0 && mLayout[mLevel].getCategoryTop(0) == scrollY) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                        lp.setMargins(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()), 0, 0);
                        mViewPager.setLayoutParams(lp);

                    }
                }

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a rebuild is pending the layouts do not match the model, so touches are consumed
        // without scrolling.
        if (mUpdateLayout) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Removes all children and starts from an empty view list and a fresh item view cache; the
     * next layout pass rebuilds from the model.
     */
    public void releaseAllViews() {
        destroyLayouts();
        mViews = new View[0];
        mItemViewCache = CardItemView.createCache();
    }

    public void setConfig(CardViewConfig config) {
        mConfig = config;
    }

    /**
     * Accepts the array only when it has one entry per category of the current model, so setModel
     * must be called first; otherwise the call is logged and ignored. The aspects take effect at
     * the next rebuild.
     */
    public void setCustomCategoryAspects(CardCustomAspectConfig[] configs) {
        if (mModel == null || mModel.getCategoryCount() != configs.length) {
            if (DEBUG) {
                DevLog.e(TAG, "invalid config count!");
            }
        } else {
            mCustomAspects = configs;
        }
    }

    /**
     * Keeps a config already set by setConfig; only without one is a default chosen from the grid
     * width.
     */
    private void ensureConfig(int gridWidth) {
        if (mConfig == null) {
            mConfig = DefaultCardViewConfig.fromWidth(getResources(), gridWidth);   //get default card layout size for 16:9, 4:3, highdensity
        }
    }

    //top area that is clipped and faded when drawing children
    public void setTopOverlap(int topClip, int fadeHeight) {
        mClipTop = topClip;
        mFadeHeight = fadeHeight;
    }

    /**
     * Saves where the list is, as a category position, before replacing the model so the rebuilt
     * layout can return to it. A still-pending position is kept instead of being overwritten. Side
     * panel widths are computed for both aspect configs and stored in CardCommon, then a rebuild
     * is forced through mUpdateLayout and requestLayout.
     */
    public void setModel(CardModel model) {
        if (!mSyncPending && mLayout != null) { // Save current scroll position
            mSyncPosition = mLayout[mLevel].scrollPosToCategoryPos(getScrollY());
        }
        mModel = model;
        mUpdateLayout = true;

        CardCustomAspect16x9 configLandscape = new CardCustomAspect16x9(4);
        CardCustomAspect4x3 configPortrait = new CardCustomAspect4x3(4);

        CardCommon.setWidthOfSidePanel16x9(getSideViewWidth(getContext(), configLandscape));     //get 16:9 sidepanel categorykey width
        CardCommon.setWidthOfSidePanel4x3(getSideViewWidth(getContext(), configPortrait));     //get 4:3 sidepanel categorykey width

        requestLayout();
    }

    public CardModel getModel() {
        return mModel;
    }

    public void updateOverlayContent() {
        if (mModel != null) {
            mModel.updateOverlayContent();
        }
    }

    public boolean isEmpty() {
        return mModel == null || mModel.getCategoryCount() == 0;
    }

    /**
     * Set zoom level (and reset iterpolation value) after an animation.
     *
     * @param level Zoom level.
     */
    public void setLevelSmooth(int level) {
        // Each layout's matching scroll position is stored before the level changes, then the
        // level is set with an offset that keeps the view where it was, and reset animates the
        // offset to zero. For example, going from level 2 to level 3 sets mLevelIterp to -1, which
        // is level 3 blended fully toward level 2, then animates it to 0.
        calcScrollPositionsForIterp();
        setLevelCombinedNoUpdate(level, mLevel - level);
        reset();
    }

    public void setLevel(int level) {
        setLevelCombined(level, mLevelIterp);
    }

    public int getDefaultLevel() {
        return DEFAULT_LAYOUT_LEVEL;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * Keeps the level and changes only the blend; used by the pinch handler and by each frame of
     * the snap-back animation.
     */
    final void setLevelIterp(float iterp) {
        setLevelCombined(mLevel, iterp);
    }

    /**
     * Set zoom level and iterp value without updating content.
     */
    public void setLevelCombinedNoUpdate(int level, float iterp) {
        mPreventUpdate = true;
        setLevelCombined(level, iterp);
        mPreventUpdate = false;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setLevelCombined(int level, float iterp) {
        if (level != mLevel) {
            int newScrollY;
            int oldLevel = mLevel;
            mLevel = level;
            mLevelIterp = iterp;

            CardCommon.onLevelChanged(level);
            if (mLayout != null) {
                newScrollY = translateScrollY(mLayout[oldLevel], mLayout[level]);
                mScrollTop = -1;
                // Changes in scroll position trigger layout updates.
                //Animating past height changes layout so needs to refresh
                if (SystemUtil.canUseAndroidAPiVer(14)) {
                    setScrollY(newScrollY);
                }
                else {
                    scrollTo(getScrollX(), newScrollY);
                }
            }
        } else {
            mLevelIterp = iterp;
            updateVisibleSet();
        }
    }

    /**
     * Stores in every layout the scroll position that matches the current scroll in the current
     * layout; the interpolated branch of updateVisibleSet uses the difference between two of these
     * as scrollOffset.
     */
    private void calcScrollPositionsForIterp() {
        if (mLayout != null) {
            CardLayout from = mLayout[mLevel];
            for (CardLayout l : mLayout) {
                l.mIterpScrollY = translateScrollY(from, l);
            }
        }
    }

    /**
     * Maps the current scroll from one layout to another using the view height; the same layout
     * returns the scroll unchanged.
     */
    private int translateScrollY(CardLayout from, CardLayout to) {
        int ret;
        int origScrollY = getScrollY();
        if (from != to) {
            int origHeight = getHeight();
            ret = from.translateScrollY(to, origScrollY, origHeight);
        } else {
            ret = origScrollY;
        }
        return ret;
    }

    //Create categorys and items.
    List<View> populateLayouts(CardLayout[] layouts, boolean tabletOrientation) {
        // Builds the child view list in a fixed order per category: header, then any title, banner
        // and error views, then one view per non-null item. Every layout gets the same calls in
        // the same order, so a view's index in the list matches its params index in each layout.
        // Null categories and null items add nothing, and endCategory is told whether the category
        // had no items.
        List<View> views = new ArrayList<View>();

        //Add headerviews, titleviews, bannerviews for categorys
        for (int i = 0; i < mModel.getCategoryCount(); i++) {
            CardCategory cat = mModel.getCategory(i);
            if (cat != null) {

                // Category
                View headerView = cat.getHeaderView(getContext(), tabletOrientation);
                views.add(headerView);

                // Title
                View titleView = cat.getTitleView(getContext());
                if (titleView != null) {
                    views.add(titleView);
                }

                // Banner
                View bannerView = cat.getBannerView(getContext());
                if (bannerView != null) {
                    views.add(bannerView);
                }

                // Error
                View errorView = cat.getErrorView(getContext());
                if (errorView != null) {
                    views.add(errorView);
                }

                for (CardLayout l : layouts) {
                    l.startCategory(cat, i, titleView, headerView, bannerView, errorView);
                }

                int categoryItemCount = cat.getItemCount();
                for (int j = 0; j < categoryItemCount; j++) {
                    CardItem item = cat.getItem(j);
                    if (item != null) {
                        View cardView = item.getView(getContext());
                        views.add(cardView);
                        for (CardLayout l : layouts) {
                            l.addCategoryItem(cardView, i, j);
                        }

                    }
                }
                for (CardLayout l : layouts) {
                    l.endCategory(cat, i, categoryItemCount == 0);
                }
            }
        }
        return views;
    }

    //Create per level layouts. Init and add children to them
    CardLayout[] createLayouts(int w, int h) {
        // One layout is built per level from the same width and height. The third size is the
        // height on tablet screens and otherwise three quarters of the width, so a 1080 pixel wide
        // phone gets 810. The content is offset by the clip and fade heights. After all views are
        // added each layout is frozen, the visibility arrays are sized to the view count, and the
        // children are added once for all layouts.
        int layoutCount = getLevelCount();
        CardLayout[] layouts = new CardLayout[layoutCount];

        for (int i = 0; i < layoutCount; i++) {
            layouts[i] = new CardLayout(w, h, isTabletScreen() ? h : (w * 3 / 4), false, i, mClipTop
                    + mFadeHeight, mMetrics, mModel.getCategoryCount(), mConfig, mCustomAspects, isTabletScreen(), DefaultCardViewConfig.isLarge(getResources(), w));
        }

        List<View> views = populateLayouts(layouts, isTabletScreen());
        mViews = views.toArray(new View[0]);
        initVisCache(views.size());
        for (int i = 0; i < layoutCount; i++) {
            layouts[i].freeze();
        }
        addChildren(layouts, layoutCount);//append generated views
        return layouts;
    }

    /**
     * Builds a temporary level 3 layout from the full display size and asks it for the side panel
     * width under the given aspect config; it needs mModel to be set because the layout takes the
     * category count.
     */
    public int getSideViewWidth(Context c, CardCustomAspectConfig config) {
        Display display = mWindowMgr.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        display.getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        CardLayout[] layouts = new CardLayout[] { new CardLayout(w, h, isTabletScreen() ? h : (w * 3 / 4), false, 3, mClipTop
                + mFadeHeight, mMetrics, mModel.getCategoryCount(), mConfig, mCustomAspects, isTabletScreen(), DefaultCardViewConfig.isLarge(getResources(), w)) };

        return layouts[0].getSidePanelViewWidth(config, 3);
    }

    //Add view into container, set its frames and invalidator
    private void addChild(CardLayout[] layouts, int viewIndex) {

        // Adds the child with level 0 params, gives card children one frame per level together
        // with the shared cache, then detaches it so it is not drawn until updateVisibleSet
        // attaches it.
        int layoutcount = layouts.length;
        View child = mViews[viewIndex];

        addViewInLayout(child, 0, layouts[0].getParams(viewIndex), true);

        if (child instanceof CardChild) {
            Rect[] frames = new Rect[layoutcount];

            CardChild childAsCardChild = (CardChild)child;

            //for each layout
            for (int layoutIndex = 0; layoutIndex < layoutcount; layoutIndex++) {
                LayoutParams clp = layouts[layoutIndex].getParams(viewIndex);
                frames[layoutIndex] = new Rect();
                frames[layoutIndex].set(
                        clp.x,
                        clp.y,
                        clp.x + clp.width,
                        clp.y + clp.height);
            }

            childAsCardChild.setFrames(frames, mItemViewCache, viewIndex);
            childAsCardChild.setInvalidator(this);
        }

        //do not render children off-screen
        detachViewFromParent(child);

        //handle animations between levels
        //only layouts adjacent to the previous/next layout need to animate between levels
        //so we find the maximum dimensions of the adjacent layouts
        for (int layoutIndex = 0; layoutIndex < layoutcount; layoutIndex++) {
            int minmax = Math.max(layoutIndex - 1, 0);
            int maxmax = Math.min(layoutIndex + 2, layoutcount);

            int width = 0;
            int height = 0;

            for (int i = minmax; i < maxmax; i++) {
                LayoutParams clp = layouts[i].getParams(viewIndex);
                width = Math.max(width, clp.width);
                height = Math.max(height, clp.height);
            }

            LayoutParams clp = layouts[layoutIndex].getParams(viewIndex);
            clp.animWidth = width;
            clp.animHeight = height;
        }
    }

    private void addChildren(CardLayout[] l, int layoutcount) {
        for (int viewIndex = 0; viewIndex < mViews.length; viewIndex++) {
            addChild(l, viewIndex);
        }
    }

    /**
     * A view attached on the last pass must be detached through the helper so card children get
     * onDetached; views never attached are removed directly.
     */
    private void removeChildren(View[] views) {
        for (int i = 0; i < views.length; i++) {
            if (mVisCache[0][i]) {
                removeViewInLayoutHelper(views[i]);
            } else {
                // The view is detached, remove it directly
                removeDetachedView(views[i], false);
            }
        }
    }

    /**
     * Only acts when layouts exist; it removes every child, frees the visibility arrays and marks
     * a rebuild as needed.
     */
    private void destroyLayouts() {
        if (mLayout != null) {
            removeChildren(mViews);
            destroyVisCache();
            mUpdateLayout = true;
            mLayout = null;
        }
    }

    private int getLevelCount() {
        return mConfig.getLevelCount();
    }

    /**
     * Turns the change in finger span into a level delta: pixels are converted to dp and divided
     * by 450, then bounded to plus or minus one. At density 2, a span growth of 90 pixels is 45dp,
     * a delta of 0.1.
     */
    private float scaleToLevelIterp(ScaleGestureDetector d) {
        float delta = d.getCurrentSpan() - d.getPreviousSpan();
        delta /= mMetrics.density;
        return AnimUtil.clamp(-1f, 1f, delta / PINCH_DP_PER_LEVEL);
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        boolean consume = true;
        if (SystemUtil.canUseAndroidAPiVer(11) && mLevelAnim == null) {
            float iterp = scaleToLevelIterp(d);
            if (mLevel != 1 && iterp < -PINCH_SNAP_THRESHOLD) {
                setLevelCombinedNoUpdate(mLevel - 1, mLevelIterp + 1);
                reset();
            } else if (mLevel != getLevelCount() - 1 && iterp > PINCH_SNAP_THRESHOLD) {
                setLevelCombinedNoUpdate(mLevel + 1, mLevelIterp - 1);
                reset();
            } else {
                consume = false;
                calcScrollPositionsForIterp();
                setLevelIterp(iterp);
            }
        }
        return consume;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        // Stops parents from taking the touch stream while a pinch is in progress.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector d) {
        reset();
        Intent myIntent = new Intent("com.draratro.tvsideview.common.appconfig.ACTION_NOTIFY_ZOOM_LEVEL_CHANGE");
        myIntent.putExtra("current_zoom_level", mLevel);
        myIntent.putExtra("current_toppicks_tab", this.getId());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(myIntent);
    }

    /**
     * Starts at most one animation: from the current blend to zero with a decelerating curve over
     * 250 ms. Each frame sets the blend; the end clears mLevelAnim and sets the blend exactly to
     * zero so the rest branch of updateVisibleSet runs.
     */
    private void reset() {
        if (mLevelAnim == null) {
            mLevelAnim = ValueAnimator.ofFloat(mLevelIterp, 0);
            mLevelAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    mLevelAnim = null;
                    setLevelIterp(0);
                }
            });
            mLevelAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float iterp = (Float)animation.getAnimatedValue();
                    setLevelIterp(iterp);
                }
            });
            mLevelAnim.setInterpolator(new DecelerateInterpolator());
            mLevelAnim.setDuration(PINCH_SNAP_DURATION);
            mLevelAnim.start();
        }
    }

    private void initVisCache(int size) {
        mVisCache[0] = new boolean[size];
        mVisCache[1] = new boolean[size];
    }

    /**
     * Swaps the arrays so the set just computed becomes the old set for the next pass, and the old
     * one is reused as the next buffer.
     */
    private void swapVisCache() {
        boolean[] tmp = mVisCache[1];
        mVisCache[1] = mVisCache[0];
        mVisCache[0] = tmp;
    }

    private void destroyVisCache() {
        mVisCache[0] = mVisCache[1] = null;
    }

    public void invalidateChildFast(View child, Rect dirty) {
    }

    /**
     * Climbs the parent chain past every ViewGroup and returns the first parent that is not one,
     * the top of the hierarchy.
     */
    private ViewParent findViewRoot() {
        ViewParent v = getParent();
        while (v instanceof ViewGroup) {
            v = v.getParent();
        }
        return v;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mCachedViewRoot = findViewRoot();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the level animation so its callbacks do not run on a detached view, then drops the
        // layouts; a later layout pass rebuilds them.
        super.onDetachedFromWindow();

        if (mLevelAnim != null) {
            mLevelAnim.cancel();
            mLevelAnim = null;
        }

        mCachedViewRoot = null;
        destroyLayouts();

    }

    @Override
    public void invalidateViewRoot() {
        // Invalidates from the top of the hierarchy; called when only child properties such as
        // translation, scale or alpha changed and this view needs no invalidate of its own.
        if (mCachedViewRoot != null && SystemUtil.canUseAndroidAPiVer(14)) {
            mCachedViewRoot.invalidateChild(null, null);
        }
    }

    //Decision done here is which children to attach and which to detach
    private void updateVisibleSet() {
        // Nothing runs while a rebuild is pending or during setLevelCombinedNoUpdate, because the
        // layouts or scroll may not match the current level yet.
        if (!mUpdateLayout && !mPreventUpdate) {
            final int scrollY = getScrollY();

            final int height = getHeight();
            boolean oldVisSet[] = mVisCache[0];
            boolean newVisSet[] = mVisCache[1];

            Arrays.fill(newVisSet, false);

            int size = mViews.length;

            boolean wantsInvalidate = false;
            boolean levelChanged = mLastLevel != mLevel;
            mLastLevel = mLevel;
            // At rest only the current level's layout is used. Newly visible views are attached,
            // and they are laid out and updated again when newly visible, after a level change or
            // after a blend.
            if (mLevelIterp == ITERP_OFF) {
                CardLayout layout = mLayout[mLevel];
                layout.getVisibleSet(scrollY, height, newVisSet);

                // Sizes are refreshed after a level change or a blend; images animate only when
                // neither happened, that is for views that scroll in.
                boolean updateSize = levelChanged || mLayoutAtRest;
                boolean animateImages = !mLayoutAtRest;

                mLayoutAtRest = false;
                wantsInvalidate |= updateSize;

                for (int i = 0; i < size; i++) {
                    View child = mViews[i];

                    // Build the array which views are the same in both frames
                    if (newVisSet[i]) {
                        LayoutParams clp = layout.getParams(i);
                        if (!oldVisSet[i]) {
                            wantsInvalidate |= addViewInLayoutHelper(i, child, clp);
                        }
                        if (!oldVisSet[i] || updateSize) {
                            // Reset translation left over from level animations
                            child.setTranslationX(0);
                            child.setTranslationY(0);
                            child.layout(
                                    clp.x,
                                    clp.y,
                                    clp.x + clp.width,
                                    clp.y + clp.height);
                            if (clp.isItem()) {
                                wantsInvalidate |= ((CardChild)child).update(clp.level, animateImages);
                            }
                        }
                        // A layout transform moves, scales and fades the child by its place on
                        // screen, and is applied on every pass because it depends on scrollY.
                        if (clp.mTransform != null) {
                            child.setTranslationY(clp.mTransform.getTranslationY(clp, scrollY, height));
                            float s = clp.mTransform.getScale(clp, scrollY, height);
                            child.setScaleX(s);
                            child.setScaleY(s);
                            child.setAlpha(clp.mTransform.getAlpha(clp, scrollY, height));
                        }
                    } else {
                        if (oldVisSet[i]) {
                            wantsInvalidate |= removeViewInLayoutHelper(child);
                        }
                    }
                }
            } else {
                // At level 1 with a negative blend, or at the last level with a positive one,
                // there is no layout to blend toward, so the current layout is shown with each
                // child pushed away from the screen center by a tenth of the blend times its
                // distance. A child 200 pixels right of center with a blend of 0.5 moves 10 pixels
                // further right.
                if ((mLevelIterp < ITERP_OFF && mLevel == 1) ||
                        (mLevelIterp > ITERP_OFF && mLevel == getLevelCount() - 1)) {

                    CardLayout layout = mLayout[mLevel];
                    layout.getVisibleSet(scrollY, height, newVisSet);

                    int centerX = getWidth() / 2;
                    int centerY = scrollY + height / 2;

                    // No adjacent level in this direction, only nudge the views around the center
                    for (int i = 0; i < size; i++) {
                        View child = mViews[i];
                        if (newVisSet[i]) {
                            LayoutParams clp = layout.getParams(i);

                            int scrolltranslate = 0;

                            if (clp.mTransform != null) {
                                scrolltranslate = (int)(clp.mTransform.getTranslationY(clp, scrollY, height) + 0.5f);
                            }

                            int dx = (clp.x + clp.width / 2) - centerX;
                            int dy = (clp.y + clp.height / 2) - centerY;
                            dy += scrolltranslate;

                            int aX = (int)((dx * (mLevelIterp * 0.1f)));
                            int aY = (int)((dy * (mLevelIterp * 0.1f)));
                            child.setTranslationX(aX);
                            child.setTranslationY(scrolltranslate + aY);

                            if (!oldVisSet[i]) {
                                wantsInvalidate |= addViewInLayoutHelper(i, child, clp);
                                child.layout(
                                        clp.x,
                                        clp.y,
                                        clp.x + clp.width,
                                        clp.y + clp.height);

                                if (clp.isItem()) {
                                    wantsInvalidate |= ((CardChild)child).update(clp.level, clp.level, ITERP_OFF);
                                }

                            }
                        } else {
                            if (oldVisSet[i]) {
                                wantsInvalidate |= removeViewInLayoutHelper(child);
                            }
                        }
                    }
                } else {

                    // Blending between two levels: ll[0] is the current layout and ll[1] the
                    // neighbour in the blend's direction, and iterp is the blend's size, so -0.3
                    // toward level 1 and 0.3 toward level 3 both give 0.3.
                    float iterp;
                    CardLayout[] ll = new CardLayout[2];
                    if (mLevelIterp < ITERP_OFF) {
                        iterp = 1 - (1 + mLevelIterp);
                        ll[0] = mLayout[mLevel];
                        ll[1] = mLayout[mLevel - 1];
                    } else {
                        iterp = 1 - (1 - mLevelIterp);
                        ll[0] = mLayout[mLevel];
                        ll[1] = mLayout[mLevel + 1];
                    }
                    // The neighbour's content sits at a different scroll position for the same
                    // place in the list; scrollOffset is that difference, taken from
                    // calcScrollPositionsForIterp.
                    int scrollOffset = ll[1].mIterpScrollY - ll[0].mIterpScrollY;

                    // The visible set is the union of views visible in both layouts, with the
                    // neighbour queried at its own matching scroll.
                    ll[0].getVisibleSet(scrollY, height, newVisSet);
                    ll[1].getVisibleSet(scrollY + scrollOffset, height, newVisSet);

                    // Both layouts are currently visible
                    for (int i = 0; i < size; i++) {
                        View child = mViews[i];
                        if (newVisSet[i]) {
                            LayoutParams clp1 = ll[0].getParams(i);
                            LayoutParams clp2 = ll[1].getParams(i);
                            if (!oldVisSet[i]) {
                                wantsInvalidate |= addViewInLayoutHelper(i, child, clp1);
                            }
                            // The child is laid out at its anim size so it can take either level's
                            // size while only its position, scale and alpha are set per frame.
                            child.layout(
                                    clp1.x,
                                    clp1.y,
                                    clp1.x + clp1.animWidth,
                                    clp1.y + clp1.animHeight);
                            float newX = AnimUtil.linear(clp1.x, clp2.x, iterp);
                            float newY = AnimUtil.linear(clp1.y, clp2.y, iterp);

                            if (clp1.mTransform != null && clp2.mTransform != null) {
                                child.setAlpha(AnimUtil.linear(
                                        clp1.mTransform.getAlpha(clp1, scrollY, height),
                                        clp2.mTransform.getAlpha(clp2, scrollY + scrollOffset, height),
                                        iterp));
                                float s = AnimUtil.linear(
                                        clp1.mTransform.getScale(clp1, scrollY, height),
                                        clp2.mTransform.getScale(clp2, scrollY + scrollOffset, height),
                                        iterp);
                                child.setScaleX(s);
                                child.setScaleY(s);
                                newY += AnimUtil.linear(clp1.mTransform.getTranslationY(clp1, scrollY, height),
                                        clp2.mTransform.getTranslationY(clp2, scrollY + scrollOffset, height),
                                        iterp);
                            }
                            child.setX(newX);
                            // Move so that both frames are shown at same time
                            child.setY(newY - (scrollOffset * iterp));
                            if (clp1.isItem()) {
                                wantsInvalidate |= ((CardChild)child).update(clp1.level, clp2.level, iterp);
                            }
                        } else {
                            if (oldVisSet[i]) {
                                wantsInvalidate |= removeViewInLayoutHelper(child);
                            }
                        }
                    }

                    // The next pass at rest must lay out every visible child again to clear the
                    // blended positions and sizes.
                    mLayoutAtRest = true;
                }
            }
            // A full invalidate is needed when views were attached, detached or re-laid out;
            // otherwise redrawing from the top of the hierarchy is enough.
            if (wantsInvalidate) {
                invalidate();
            } else {
                invalidateViewRoot();
            }
            swapVisCache();
        }
    }

    /**
     * Card children get onAttached before the view is attached again, using the index chosen by
     * its type.
     */
    private boolean addViewInLayoutHelper(int i, View child, LayoutParams clp) {

        if (child instanceof CardChild) {
            CardChild cc = (CardChild)child;
            cc.onAttached();
        }
        attachViewToParent(child, addIndexFromType(clp), clp);
        return true;
    }

    /**
     * Translation left by a blend or nudge is cleared so the view shows no offset when attached
     * again.
     */
    private boolean removeViewInLayoutHelper(View child) {
        detachViewFromParent(child);
        child.setTranslationX(0);
        child.setTranslationY(0);
        if (child instanceof CardChild) {
            CardChild cc = (CardChild)child;
            cc.onDetached();
        }

        return true;
    }

    /**
     * Backgrounds go to index 0 so they are drawn under every other child; other views go to the
     * end.
     */
    private int addIndexFromType(LayoutParams clp) {
        if (clp.isBackground()) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Unlike requestLayout, marks the layouts for rebuild so the next layout pass recreates them.
     */
    public void forceRequestLayout() {
        mUpdateLayout = true;
        super.requestLayout();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * Set only for the length of setLevelCombinedNoUpdate; while true, updateVisibleSet skips its
     * work.
     */
    private boolean mPreventUpdate;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        if (mPrevWidth != w) {
            mUpdateLayout = true;
            mPrevWidth = w;
        }
        if (mModel == null) {
            if (DEBUG) {
                DevLog.e(TAG, "Model must not be null");
            }
        } else {
            if (mUpdateLayout) {
                ensureConfig(CardLayout.gridWidth(getContext(), w, h));
                destroyLayouts();
                mLayout = createLayouts(w, h);

                mUpdateLayout = false;

                mLayoutAtRest = true;
                syncPosition(mLayout[mLevel]);
            }

            handleInitialCategoryNameFocus();
            updateVisibleSet();
        }
    }

    /**
     * Scrolls once to the first category whose name equals the requested one; a name that matches
     * none leaves the scroll as it was, and the request is cleared either way.
     */
    void handleInitialCategoryNameFocus() {
        if (mInitialyFocusedCategory != null) {

            int firstVisibleCategoryIndex = -1;
            for (int i = 0; i < mModel.getCategoryCount(); i++) {
                CardCategory cardCategory = mModel.getCategory(i);
                if (cardCategory != null && mInitialyFocusedCategory.equals(cardCategory.getCategoryName())) {
                    firstVisibleCategoryIndex = i;
                    break;
                }
            }
            if (firstVisibleCategoryIndex >= 0) {
                int newScrollY = mLayout[mLevel].getCategoryTop(firstVisibleCategoryIndex);
                setScrollY(newScrollY);
            }
            mInitialyFocusedCategory = null;
        }

    }

    public void setInitialyFocusedCategory(String categoryName) {

        mInitialyFocusedCategory = categoryName;
    }

    //Sets the scroll position according to the our custom fetched position
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void syncPosition(CardLayout layout) {
        if (mSyncPosition != null) {
            int newScrollPosition = layout.categoryPosToScrollPos(mSyncPosition);
            newScrollPosition = layout.getClosestValidScrollY(newScrollPosition, CardLayout.Direction.UP);
            if (newScrollPosition >= 0) {
                if (SystemUtil.canUseAndroidAPiVer(11)) {
                    setScrollY(newScrollPosition);
                }
                else {
                    scrollTo(getScrollX(), newScrollPosition);
                }
                mSyncPosition = null;
                mSyncPending = false;
            } else {
                mSyncPending = true; // No valid position yet, dropped on the next scroll change
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t != mScrollTop) {
            mScrollTop = t;
            updateVisibleSet();
        }

        if (mSyncPending) {
            mSyncPosition = null;
            mSyncPending = false;
        }
    }

    /**
     * @return the height of the layout of the current level
     */
    @Override
    protected int getContentBottom() {
        return mLayout == null ? 0 : mLayout[mLevel].getHeight();
    }

    @Override
    protected int getContentHeight() {
        return mLayout == null ? 0 : mLayout[mLevel].getHeight();
    }

    @Override
    protected boolean pauseScroll(MotionEvent event) {
        // Scrolling waits while more than one finger is down or while the level animation runs, so
        // pinches do not also scroll.
        return event.getPointerCount() > 1 || mLevelAnim != null;
    }

    // Saves the level and the scroll position
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.mLevel = mLevel;
        savedState.mCategoryPosition = mLayout != null ? mLayout[mLevel].scrollPosToCategoryPos(getScrollY()) : null;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mSyncPosition = savedState.mCategoryPosition;
        mLevel = savedState.mLevel;
    }

    @Override
    protected int getOverScrollDistance(int deltaY) {
        int ret = 0;
        if (getScrollY() + deltaY < 0) {
            ret = (int)(OVERSCROLL_DISTANCE_DP * mMetrics.density + 0.5f);
        }
        return ret;
    }

    @Override
    protected boolean drawEdgeGlowTop() {
        return false;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Dampen the overscroll past the top.
        if (deltaY < 0 && scrollY + deltaY < 0) {
            float f = OVERSCROLL_PULL_FACTOR;
            deltaY = (int)(f * deltaY + 0.5f) + (deltaY < 0 ? -1 : deltaY > 0 ? 1 : 0);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }

    @Override
    protected AbsScrollView.AbsScroller createScroller(Context c) {
        return new CardScroller(this, c);
    }

    /**
     * Without a usable layout for the current level, the requested position is returned unchanged.
     */
    protected int getClosestValidScrollY(int y, CardLayout.Direction d) {
        int scrollPos = y;
        if (mLayout != null) {
            if (mLayout.length > 0 && mLevel < mLayout.length && mLayout[mLevel] != null) {
                scrollPos = mLayout[mLevel].getClosestValidScrollY(y, d);
            }
        }
        return scrollPos;
    }

    /**
     * Requires layouts to exist; the current layout picks a snap target between the two positions.
     */
    protected int getClosestFlingDestination(int y1, int y2, int velocity) {
        return mLayout[mLevel].getClosestFlingDestination(y1, y2, velocity);
    }

    /**
     * Views that are not card children always clip; card children decide for themselves.
     */
    private boolean clipToOverlap(View child) {
        return !(child instanceof CardChild) || ((CardChild)child).clipToOverlap();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        long drawingTime = getDrawingTime();
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (!clipToOverlap(child)) {
                drawChild(canvas, child, drawingTime);
            }
        }

        if (mClipTop != 0 || mFadeHeight != 0) {
            mClipLayer.save(canvas,
                    0,
                    mClipTop + getScrollY(),
                    getWidth(),
                    getHeight() + getScrollY(),
                    mFadeHeight);
        }

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (clipToOverlap(child)) {
                drawChild(canvas, child, drawingTime);
            }
        }

        if (mClipTop != 0 || mFadeHeight != 0) {
            mClipLayer.restore(canvas);
        }
    }

    float oldY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The scroll handling in the superclass sees every event first, and the scale detector's
        // result is what is returned.
        super.dispatchTouchEvent(event);
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                oldY = event.getY();
                break;
            }
            default:
                break;
        }

        return mScaleDetector.onTouchEvent(event);
    }

    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    ViewPager mViewPager;

    /**
     * Tablet layout is used only when the phone_device resource is false and the screen is not in
     * portrait.
     */
    public boolean isTabletScreen() {
        return !isPhoneScreen() && (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT);
    }

    private boolean isPhoneScreen() {
        return getResources().getBoolean(l_2.phone_device);
    }

    /**
     * Wrapper for view items to support zooming and card animation.
     */
    public interface CardChild {

        boolean update(int currentLevel, int adjacentLevel, float iterp);

        /**
         * Refreshes a card at rest for one level; the flag says whether images may animate in.
         */
        boolean update(int currentLevel, boolean animateImages);

        /**
         * Receives one frame per level in content coordinates, the shared item cache and the
         * view's index.
         */
        void setFrames(Rect[] rects, Object cache, int layoutIndex);

        void setInvalidator(ViewRootInvalidator inv);

        void onAttached();

        void onDetached();

        boolean clipToOverlap();
    }

    /**
     * Alpha, scale and custom Y-translation transform
     */
    interface ScreenTransform {

        /**
         * Each value depends on the child's params, the scroll and the view height, so it can
         * change on every scroll.
         */
        public float getAlpha(LayoutParams clp, int scrollY, int height);

        public float getTranslationY(LayoutParams clp, int scrollY, int height);

        public float getScale(LayoutParams clp, int scrollY, int height);

        public void getBoundingRect(Rect r);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        static final int NONE = -1;
        static final int BACKGROUND = 0;
        static final int ITEM = 1;

        /**
         * Position in content coordinates, the zoom level these params belong to, and the kind of
         * view: NONE, BACKGROUND or ITEM.
         */
        int x, y, level, type;
        /**
         * Largest size of the view in this level and its neighbouring levels, set in addChild and
         * used while blending.
         */
        int animWidth, animHeight;

        ScreenTransform mTransform;

        public LayoutParams(int x, int y, int w, int h, int type, int level) {
            super(w, h);
            this.x = x;
            this.y = y;
            this.level = level;
            this.type = type;
        }

        public boolean isItem() {
            return type == ITEM;
        }

        public boolean isBackground() {
            return type == BACKGROUND;
        }
    }

    static class SavedState extends BaseSavedState {

        int mLevel;
        CardLayout.CategoryPosition mCategoryPosition;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * Fields are read in the same order writeToParcel writes them: the category position, then
         * the level.
         */
        SavedState(Parcel in) {
            super(in);
            mCategoryPosition = in.readParcelable(CardView.class.getClassLoader());
            mLevel = in.readInt();
        }

        SavedState(Parcelable in) {
            super(in);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(mCategoryPosition, 0);
            out.writeInt(mLevel);
        }
    }

    /**
     * Scroller that moves list vertically where position of scrollY always snaps to a valid
     * scroll position.
     */
    static class CardScroller implements AbsScrollView.AbsScroller {

        /**
         * Duration in milliseconds of snaps and springbacks, and the shortest duration a fling
         * snap can get.
         */
        private static final int DEFAULT_DURATION = 250;

        /**
         * Speed (in dp/s) that the snapping scroll will attempt to reach at least.
         */
        private static final int MIN_SNAP_AVERAGE_SPEED_DP = 700;

        private final CardView cardView;
        private final Interpolator mScrollInterpolator;
        private final Interpolator mFlingInterpolator;
        private int mDuration;
        private long mStartTime;
        private int mStartY;
        private int mCurrY;
        private int mDeltaY;
        private int mFinalY;
        private boolean mFinished;
        private Interpolator mInterpolator;
        /**
         * Snap speed in pixels per second: 700dp at the display's density, so 1400 at density 2.
         */
        private final int mMinSnapSpeed;
        private final Scroller mScroller;

        CardScroller(CardView cardView, Context c) {
            this.cardView = cardView;
            mScrollInterpolator = new AccelerateDecelerateInterpolator();
            // An overshoot interpolator with zero tension, used for flings.
            mFlingInterpolator = new OvershootInterpolator(0);
            mFinished = true;
            mMinSnapSpeed = (int) (MIN_SNAP_AVERAGE_SPEED_DP * cardView.getResources().getDisplayMetrics().density + 0.5f);
            mScroller = new Scroller(c);
        }

        /**
         * Animates to the nearest valid scroll position in either direction and returns whether
         * any movement is needed.
         */
        public boolean springBack(int currY, int minY, int maxY) {
            mStartY = currY;
            mDuration = DEFAULT_DURATION;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            mFinalY = cardView.getClosestValidScrollY(currY, CardLayout.Direction.ANY);
            mDeltaY = mFinalY - mStartY;
            mFinished = mDeltaY == 0;
            mInterpolator = mScrollInterpolator;
            return !mFinished;
        }

        /**
         * Jumps to the end of the current animation at once.
         */
        public void abortAnimation() {
            mCurrY = mFinalY;
            mFinished = true;
        }

        /**
         * Aims for the nearest valid position to the target. If that is where the scroll already
         * is, it looks again only in the scroll's direction, so a short move still reaches the
         * next valid position instead of staying put.
         */
        public void startScroll(int startY, int dy) {
            mStartY = startY;
            mDuration = DEFAULT_DURATION;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();

            mFinalY = cardView.getClosestValidScrollY(startY + dy, CardLayout.Direction.ANY);
            if (mFinalY == startY) {
                mFinalY = cardView.getClosestValidScrollY(startY + dy, dy > 0 ? CardLayout.Direction.DOWN
                        : CardLayout.Direction.UP);
            }
            mDeltaY = mFinalY - mStartY;
            mFinished = false;
            mInterpolator = mScrollInterpolator;
        }

        /**
         * The platform Scroller works out how far and how long a plain fling would go, and the
         * card layout turns that into a snap target. The natural duration is scaled by how much of
         * that distance is kept: 1000 ms over 2000 pixels with a target 1000 pixels away gives 500
         * ms. That result is bounded below by 250 ms and above by a duration that keeps at least
         * the minimum snap speed, 714 ms for 1000 pixels at 1400 pixels per second.
         */
        public void fling(int currentY, int velocity, int minY, int maxY, int startY,
                          int overscrollDistance) {
            mScroller.fling(0, currentY, 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            int first_duration = mScroller.getDuration();
            int dy = mScroller.getFinalY() - currentY;
            int finalY = cardView.getClosestFlingDestination(currentY, currentY + dy, overscrollDistance);
            int limit = Math.abs(finalY - currentY);
            float amtOfOvershoot = (((float) limit) / Math.abs(dy));
            int reverse_curve = (int) (first_duration * amtOfOvershoot + 0.5f);

            // Duration that keeps at least the minimum average snap speed
            int durationTarget = Math.max(DEFAULT_DURATION, limit * 1000 / mMinSnapSpeed);
            int duration = AnimUtil.clamp(DEFAULT_DURATION, durationTarget, reverse_curve);

            mStartY = currentY;
            mDuration = duration;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            mFinalY = finalY;
            mDeltaY = mFinalY - mStartY;
            mFinished = false;
            mInterpolator = mFlingInterpolator;
        }

        /**
         * Returns false only when already finished. Otherwise it sets the interpolated position
         * and returns true, even on the frame that reaches the end. Halfway through a 250 ms
         * scroll of 200 pixels, the ease-in-out curve gives 0.5 and the position is start plus
         * 100.
         */
        public boolean computeScrollOffset() {
            if (mFinished) {
                return false;
            }

            long systemClock = AnimationUtils.currentAnimationTimeMillis();
            int timePassed = (int) (systemClock - mStartTime);
            if (timePassed < mDuration) {
                float sc = 1.0f * timePassed / mDuration;
                float interpolatedTimePassed = mInterpolator.getInterpolation(sc);
                mCurrY = (int) (interpolatedTimePassed * mDeltaY + 0.5f) + mStartY;
            } else {
                mCurrY = mFinalY;
                mFinished = true;
            }
            return true;
        }

        public boolean isFinished() {
            return mFinished;
        }

        @Override
        public int getCurrY() {
            return mCurrY;
        }

        @Override
        public float getCurrVelocity() {
            // Always 0.
            return 0;
        }
    }

    /**
     * Clips drawing to the area below the top overlap and fades the top band of it. An offscreen
     * layer collects the children; a gradient drawn in DST_OUT mode removes most of the alpha at
     * the top of the band and none at its bottom.
     */
    static class ClipLayer {

        private final Shader mShader;
        private final Paint mPaint;
        private final Matrix mMatrix;
        private final RectF mFadeRect;
        private int mRestoreCount;

        private static final int STEPS = 20;
        private static final int[] colors = new int[STEPS + 1];
        private static final float[] positions = new float[STEPS + 1];

        private static final boolean DEBUG_CURVE = false;

        static {
            // The gradient is built in 20 equal steps of the fade curve. Each step is black with
            // alpha of 255 times one minus the curve, so at position 0 the content is fully
            // removed. A last stop of zero alpha at 1 leaves everything below the band untouched.
            Interpolator interpolator = new FabulousInterpolator();

            for (int i = 0; i < STEPS; i++) {
                float x = i * 1f / STEPS;
                positions[i] = x;
                colors[i] = ((int)((1f - interpolator.getInterpolation(x)) * 0xff)) << 24;
            }
            colors[STEPS] = 0;
            positions[STEPS] = 1f;
        }

        ClipLayer() {
            // Concavity on the bottom
            mShader = new LinearGradient(0, 0, 0, 1, colors, positions, Shader.TileMode.CLAMP);
            mPaint = new Paint();
            mPaint.setShader(mShader);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            mMatrix = new Matrix();
            mFadeRect = new RectF();
        }

        /**
         * The gradient is scaled to fadeHeight and moved to top, so it covers exactly the fade
         * rect. The layer and clip span the whole area given, and the saved count lets restore pop
         * exactly this layer.
         */
        void save(Canvas canvas, int left, int top, int right, int bottom, int fadeHeight) {
            mFadeRect.set(left, top, right, top + fadeHeight);
            mMatrix.setScale(1f, fadeHeight);
            mMatrix.postTranslate(0, top);
            mShader.setLocalMatrix(mMatrix);
            mRestoreCount = canvas.saveLayer(left, top, right, bottom, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(left, top, right, bottom);
        }

        /**
         * The fade is drawn onto the layer's content before it is merged, so it only affects
         * children drawn since save.
         */
        void restore(Canvas canvas) {
            canvas.drawRect(mFadeRect, mPaint);
            canvas.restoreToCount(mRestoreCount);
        }

        /**
         * Fade curve: decelerates up to a floor, then accelerates/decelerates to full.
         */
        static class FabulousInterpolator implements Interpolator {
            /**
             * Height of the curve at the end of the first part; the second part adds up to 0.85
             * more, so it ends at 1.
             */
            private static final float FLOOR_H = 0.15f;
            private static final float FLOOR_X = 0.2f;
            private static final float SLOPE_X = 0.1f;
            private final Interpolator mSegment1 = new DecelerateInterpolator();
            private final Interpolator mSegment2 = new AccelerateDecelerateInterpolator();

            public FabulousInterpolator() {
            }

            @Override
            public float getInterpolation(float input) {
                float value = FLOOR_H;
                if (input < FLOOR_X) {
                    value = FLOOR_H * mSegment1.getInterpolation(input / FLOOR_X);
                } else if (!(input < SLOPE_X)) {
                    value = FLOOR_H + mSegment2.getInterpolation((input - SLOPE_X) / 0.9f) * 0.85f;
                }
                return value;
            }
        }
    }
}
