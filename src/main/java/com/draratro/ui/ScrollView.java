package com.draratro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * <p>
 * ScrollView is a view derived from {@link ViewGroup} which contains a single {@link ContentView}
 * that might be larger vertically or/and horizontally than the Scroll View's window size.
 * ScrollView scrolls its content horizontally or vertically by translating the content view
 * when the specified content size is larger than the actual window size of ScrollView.
 * </p>
 * 
 * <ul>
 * <li>Scroll pagination: ScrollView provides paged scrolling with a page height or/and width</li>
 * <li>Flick scrolling: ScrollView handles flicking with the configured velocity</li>
 * <li>Snapping: content dragged beyond its bounds snaps back into place</li>
 * </ul>
 */
public class ScrollView extends ViewGroup {

	public static final String TAG = ScrollView.class.getSimpleName();
	
	@SuppressWarnings("unused")
	private static final int DEFAULT_SCROLL_TOUCH_DURATION = 0;

	public static final Interpolator DEFAULT_INTERPOLATOR = new DecelerateInterpolator();
	
	//region Scroll State 
	
	/** This indicates scroll state is IDLE which means it does not perform any scrolling. */
	public static final int SCROLL_STATE_IDLE = 0;

	/** This indicates scroll state is touching. */
	public static final int SCROLL_STATE_TOUCH_SCROLL = 1;

	/** This indicates scroll state is fling. */
	public static final int SCROLL_STATE_FLING = 2;
	
	/** This indicates scroll state is snapping. */
	public static final int SCROLL_STATE_SNAP = 3;
	
	//endregion

	//region Scrolling Parameters
	
	/** The snap scroll interpolator. */
	private Interpolator mSnapScrollInterpolator = new OvershootInterpolator();
	
	/** The default snap scroll duration in milliseconds. */
	protected static final int SNAP_DURATION = 777;

	/** The snap scroll duration in milliseconds. */
	private int mSnapScrollDuration = 777;
	
	/** The velocity tracker used for tracking velocity by scrolling item. */
	private VelocityTracker mVelocityTracker;

	/** The minimum velocity which is needed before actually start scrolling. */
	private int mMinimumVelocity;

	/** The maximum velocity which can be provided when scrolling. */
	private int mMaximumVelocity;

	/** The listener animating the scroll on X axis. */
	private ScrollXListener mScrollListenerX;

	/** The listener animating the scroll on Y axis. */
	private ScrollYListener mScrollListenerY;
	
	/** The scroller used for managing scroll. */
	private Scroller mScroller;
	
	/** Whether allow horizontal scroll or not so that X-axis of child can be handled or not. */
	private boolean mAllowScrollX = true;
	
	/** Whether allow vertical scroll or not so that Y-axis of child can be handled or not. */
	private boolean mAllowScrollY = true;
	
	boolean mScrolling = false;//scrolling
	
	private boolean mSnapCancel = false;//snap cancel
	
	private boolean mComputeScroll = false;
	
	int mScrollX;//scroll X
	
	int mScrollY;//scroll Y
	
	private boolean mTouching;//touching
	
	//endregion

	//region Scroll View Setting which directs scroll behavior
	/** The scroll state. */
	private int mScrollState = 0;
	
	/** The scroll direction. */
	ScrollDirection mScrollDirection = ScrollDirection.NONE;
	
	/** The scroll overflow which is the maximum overflowed scroll size. */
	private Point mScrollOverflow = new Point();
	
	/** The scroll tolerance which is scroll judgment point size. */
	private Point mScrollTolerance = new Point();
	
	/** The scroll snap ratio. */
	private float mSnapScrollRatioX = 0.5F;
	private float mSnapScrollRatioY = 0.5F;
	
	/** 
	 * The scroll touch duration which is used for judging a touch is a touch or swipe. 
	 * If you would like to enable swipe when your menu item is touched, you can set 
	 * duration number for the scroll touch duration 
	 * */
	private int mScrollTouchDuration = 0;
	//endregion

	//region Custom scroll setting for ScrollView as customized value
	/** The custom scroll page height which can be scrolled for every page height. */
	private int mCustomScrollPageHeight;
	
	/** The custom scroll page width which can be scrolled for every page width. */
	private int mCustomScrollPageWidth;
	//endregion
	
	//region Content View position attributes for ScrollView
	
	/** The latest touch position on X axis. */
	private int mCurrentTouchX;
	
	/** The latest touch position on Y axis. */
	private int mCurrentTouchY;
	
	/** The content padding. */
	private Padding mContentPadding = new Padding();//padding
	
	/** The scroll inset padding. */
	private Padding mInsetPadding = new Padding();
	
	/** The scroll content size. */
	private Size mContentSize = new Size();//region
	
	private int mStartTouchX;
	
	private int mStartTouchY;
	//endregion

	private long mLastMove;
	
	private OnScrollListener mOnScrollListener;
	
	//the single content view which is scrolled by this scroll view
	ContentView mContent;

	public ScrollView(Context padding) {
		super(padding);
		
		this.init(null);
	}

	public ScrollView(Context padding, AttributeSet attrs) {
		super(padding, attrs);
		
		this.init(attrs);
	}

	public ScrollView(Context padding, AttributeSet attrs, int defStyle) {
		super(padding, attrs, defStyle);
		
		this.init(attrs);
	}

	/**
	 * Gets a scroll direction of the {@link ScrollView}
	 * 
	 * @return the scroll direction
	 */
	public ScrollDirection getScrollDirection(){
		return mScrollDirection;
	}
	
	/**
	 * Gets the scroll padding which is adjustment rectangle area of {@link ContentView}.
	 * 
	 * @return the scroll content region {@link Padding}
	 * @see Padding
	 */
	public Padding getContentPadding() {
		// Returns the stored object itself, not a copy.
		return mContentPadding;
	}
	
	/**
	 * Sets the scroll padding which is adjustment rectangle area of {@link ContentView}.
	 * 
	 * @param padding the new scroll content region {@link Padding}
	 * @see Padding
	 */
	public void setContentPadding(Padding padding) {
		// The given object is kept, not copied.
		this.mContentPadding = padding;
		
		requestLayout();
	}

	/**
	 * Gets the scroll content size which is size of {@link ContentView}.
	 * 
	 * @return the scroll content region {@link Size}
	 * @see Size
	 */
	public Size getContentSize() {
		//returns a copy
		return new Size(mContentSize.width, mContentSize.height);
	}

	/**
	 * Sets the scroll content {@link Size} which size is size of {@link ContentView}.
	 * 
	 * @param size the new scroll size
	 * @see Size
	 */
	public void setContentSize(Size size) {
		// Nothing happens when the size is unchanged, so repeated calls do not relayout.
		if (size.width != mContentSize.width || 
				size.height != mContentSize.height) {
			
			this.mContentSize.width = size.width;
			this.mContentSize.height = size.height;
			
			// A running scroll gets the new limit so it stops at the new edge. X takes precedence:
			// the Y limit is updated only when X scrolling is off.
			if (! mScroller.isFinished()) {
				if (this.getAllowScrollX()) {
					this.mScroller.setMaxX(this.getMaxScrollX());
				}
				else {
					this.mScroller.setMaxY(this.getMaxScrollY());
				}
				
			}
			
			requestLayout();
		}
	}

	/**
	 * Gets the scroll inset {@link Padding} which is 
	 * {@link ScrollView}'s adjustment rectangle area.
	 * 
	 * @return the inset padding see {@link Padding}
	 */
	public Padding getInsetPadding() {
		return mInsetPadding;
	}

	/**
	 * Sets the scroll inset padding which indicates position of current scroll 
	 * offset from the base point
	 * 
	 * @param left The left position of the inset
	 * @param top The top position of the inset
	 * @param right The right position of the inset
	 * @param bottom The bottom position of the inset
	 */
	public void setInsetPadding(int left, int top, int right, int bottom) {
		// Layout is requested only when at least one side changes.
		if (mInsetPadding.left != left || 
				mInsetPadding.top != top || 
				mInsetPadding.right != right || 
				mInsetPadding.bottom != bottom) {
			
			mInsetPadding.left = left;
			mInsetPadding.top = top;
			mInsetPadding.right = right;
			mInsetPadding.bottom = bottom;
			
			requestLayout();
		}
	}

	public void setInsetPadding(Padding insetPadding) {
		this.setInsetPadding(insetPadding.left, 
				insetPadding.top, 
				insetPadding.right, 
				insetPadding.bottom);
	}
	
	/**
	 * Sets snap scroll ratio for X axis.
	 * <pre>
	 * Content view->
	 * -----------------------------------
	 *    scroll view
	 *    ------------------
	 *    -
	 *    -                -
	 *    -                -
	 *    ------------------
	 * -----------------------------------
	 * </pre>
	 * @param ratioX The snap scroll ratio
	 */
	public void setSnapScrollRatioX(float ratioX) {
		this.setSnapScrollRatio(ratioX, mSnapScrollRatioY);
	}

	/**
	 * Sets snap scroll ratio for Y axis.
	 * <pre>
	 * Content view->
	 * -----------------------------------
	 *    scroll view
	 *    ------------------
	 *    -
	 *    -                -
	 *    -                -
	 *    ------------------
	 * -----------------------------------
	 * </pre>
	 * @param ratioY The snap scroll ratio
	 */
	public void setSnapScrollRatioY(float ratioY) {
		this.setSnapScrollRatio(mSnapScrollRatioX, ratioY);
	}
	
	/**
	 * Sets snap scroll ratio which determines which side snap 
	 * scroll will actually start.
	 * <pre>
	 * Content view->
	 * -----------------------------------
	 *    scroll view
	 *    ------------------
	 *    -
	 *    -                -
	 *    -                -
	 *    ------------------
	 * -----------------------------------
	 * </pre>
	 * @param ratioX The snap scroll ratio for X
	 * @param ratioY The snap scroll ratio for Y
	 */
	public void setSnapScrollRatio(float ratioX, float ratioY) {
		// The ratio multiplies the view's width or height in needsToSnapX and needsToSnapY. A
		// ratio of 0.5 on a view 400 px wide gives a 200 px limit.
		mSnapScrollRatioX = ratioX;
		mSnapScrollRatioY = ratioY;
	}
	
	/**
	 * Gets scroll overflow which is maximum scroll size for X and Y. 
	 * <pre>
	 * Scroll Object->
	 * -------------------------------------
	 *	  Scroll Viewmax x :        over flow x size
	 *    -------------------------- 
	 *    -                        -
	 *    -                        -
	 *    -                        -  ---> over flow y size
	 *    --------------------------
	 * max y:
	 * -------------------------------------
	 * </pre>
	 * @return the scroll overflow
	 */
	public Point getScrollOverflow() {
		// Returns a copy, so changing it does not affect this view.
		return new Point(mScrollOverflow.x, mScrollOverflow.y);
	}

	/**
	 * Sets scroll overflow which is maximum scroll size for X and Y. 
	 * <pre>
	 * Scroll Object->
	 * -------------------------------------
	 *	  Scroll View max  x :       over flow x size
	 *    -------------------------- 
	 *    -                        -
	 *    -                        -
	 *    -                        -  ---> over flow y size
	 *    --------------------------
	 * max y:
	 * -------------------------------------
	 * </pre>
	 * @param overflow the scroll overflow
	 */
	public void setScrollOverflow(Point overflow) {
		setScrollOverflow(overflow.x, overflow.y);
	}
	
	/**
	 * Sets scroll overflow which is maximum scroll size for X and Y. 
	 * <pre>
	 * Scroll Object->
	 * -------------------------------------
	 *	  Scroll View max  x :       over flow x size
	 *    -------------------------- 
	 *    -                        -
	 *    -                        -
	 *    -                        -  ---> over flow y size
	 *    --------------------------
	 * max y:
	 * -------------------------------------
	 * </pre>
	 * @param overflowX the scroll overflow x
	 * @param overflowY the scroll overflow y
	 */
	public void setScrollOverflow(int overflowX, int overflowY) {
		mScrollOverflow.x = overflowX;
		mScrollOverflow.y = overflowY;
	}

	/**
	 * Gets the scroll tolerance for X axis, the distance a touch has to move 
	 * before it is taken as a scroll.
	 * 
	 * @return the scroll tolerance for X axis
	 */
	public int getScrollToleranceX() {
		return mScrollTolerance.x;
	}

	/**
	 * Sets the scroll tolerance for X axis, the distance a touch has to move 
	 * before it is taken as a scroll.
	 * 
	 * @param duration the scroll tolerance
	 * @return the scroll view
	 */
	public ScrollView setScrollToleranceX(int duration) {
		// The value is compared, in pixels, with the distance from the down point in
		// onInterceptTouchEvent.
		mScrollTolerance.x = duration;

		return this;
	}

	/**
	 * Gets the scroll tolerance for Y axis, the distance a touch has to move 
	 * before it is taken as a scroll.
	 * 
	 * @return the scroll tolerance for Y axis
	 */
	public int getScrollToleranceY() {
		return mScrollTolerance.y;
	}

	/**
	 * Sets the scroll tolerance for Y axis, the distance a touch has to move 
	 * before it is taken as a scroll.
	 * 
	 * @param duration the scroll tolerance
	 * @return the scroll view
	 */
	public ScrollView setScrollToleranceY(int duration) {
		mScrollTolerance.y = duration;

		return this;
	}

	/**
	 * Gets a scroll touch duration.
	 * 
	 * @return the scroll touch duration
	 */
	public int getScrollTouchDuration() {
		return mScrollTouchDuration;
	}

	/**
	 * Sets a scroll touch duration. By default the content is scrollable every time 
	 * user touches and moves. If you set a time other than default, the scroll view 
	 * waits that long after a touch starts moving before it starts scrolling the contents. 
	 * 
	 * @param duration The duration for touching to swipe the content.
	 * @return The scroll view
	 */
	public ScrollView setScrollTouchDuration(int duration) {
		// The value is in milliseconds, measured from the first move of a touch in
		// onInterceptTouchEvent.
		mScrollTouchDuration = duration;
		return this;
	}

	/**
	 * Gets a scroll type for the scroll view.
	 * 
	 * @return the scroll type for its scrolling
	 * @see Scroller.ScrollType
	 */
	public Scroller.ScrollType getScrollType() {
		return mScroller.getScrollType();
	}

	/**
	 * Sets a scroll type for the scroll view.
	 * 
	 * @param type the scroll type for its scrolling
	 * @see Scroller.ScrollType
	 */
	public void setScrollType(Scroller.ScrollType type) {
		mScroller.setScrollType(type);
	}

	/**
	 * Gets a maximum scroll offset for X axis
	 * 
	 * @return the maximum scroll X
	 */
	public int getMaxScrollX() {
		// The maximum adds the insets and the overflow to the part of the content that does not
		// fit. Content 1000, width 400, insets 10 and 10, overflow 30 and no translation give 650.
		// The result is zero or negative when the content fits.
		return mContentSize.width - getWidth() + (int)ViewHelper.getTranslationX(this) + 
				mInsetPadding.left + mInsetPadding.right + mScrollOverflow.x;
	}
	
	/**
	 * Gets a maximum scroll offset for Y axis
	 * 
	 * @return the maximum scroll Y
	 */
	public int getMaxScrollY() {
		return mContentSize.height - getHeight() + (int)ViewHelper.getTranslationY(this) + 
				mInsetPadding.top + mInsetPadding.bottom + mScrollOverflow.y;
	}
	
	/**
	 * Sets a scroll listener to this scroll view
	 * 
	 * @param listener {@link OnScrollListener}
	 * @see OnScrollListener
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/**
	 * Checks whether the its scroll view is scrolling or not.
	 * 
	 * @return true:	 scrolling, false: not scrolling
	 */
	public boolean isScrolling() {
		// Any state other than idle counts, including snapping.
		return 	(mScrollState != SCROLL_STATE_IDLE);
	}

	/**
	 * Checks whether the its scroll view is touching or not.
	 * 
	 * @return true:	 touching, false: not touching
	 */
	public boolean isTouching() {
		return mTouching;
	}
	
	/**
	 * Gets a scroll state of this scroll view.
	 * 
	 * @return the scroll state
	 * @see ScrollView#SCROLL_STATE_FLING
	 * @see ScrollView#SCROLL_STATE_IDLE
	 * @see ScrollView#SCROLL_STATE_TOUCH_SCROLL
	 * @see ScrollView#SCROLL_STATE_SNAP
	 */
	public int getScrollState() {
		return mScrollState;
	}

	/**
	 * Gets a content view of this scroll view.
	 * 
	 * @return the content view of this scroll view
	 */
	public ContentView getContentView() {
		return mContent;
	}

	protected OnScrollListener getOnScrollListener() {
		return mOnScrollListener;
	}
	/**
	 * Gets a scroll offset of X axis.
	 * 
	 * @return the scroll offset of X axis
	 */
	public int getScrollOffsetX() {
		return mScrollX;
	}
	
	/**
	 * Gets a scroll offset of Y axis.
	 * 
	 * @return the scroll offset of Y axis
	 */
	public int getScrollOffsetY() {
		return mScrollY;
	}

	/**
	 * Gets the scroll page height used for paged scrolling.
	 * 
	 * @return the scroll page height
	 */
	public int getScrollPageHeight() {
		return mScroller.getPageHeight();
	}

	/**
	 * Sets the scroll page height used for paged scrolling. You may customize a height 
	 * of the page if you scroll with a custom page height. 
	 * 
	 * @param pageSize the page height
	 */
	public void setScrollPageHeight(int pageSize) {
		// Kept so that onLayout does not replace it with the view height; 0 restores that default.
		mCustomScrollPageHeight = pageSize;
		mScroller.setPageHeight(pageSize);
	}
	
	/**
	 * Gets the scroll page width used for paged scrolling.
	 * 
	 * @return the scroll page width
	 */
	public int getScrollPageWidth() {
		return mScroller.getPageWidth();
	}

	/**
	 * Sets the scroll page width used for paged scrolling. You may customize a width 
	 * of the page if you scroll with a custom width. 
	 * 
	 * @param pageSize the page width
	 */
	public void setScrollPageWidth(int pageSize) {
		mCustomScrollPageWidth = pageSize;
		mScroller.setPageWidth(pageSize);
	}
	
	/**
	 * Gets a snap scroll duration. It may be duration for X or Y, depending on which direction is actually snapped
	 * 
	 * @return the snap scroll duration
	 */
	public int getSnapScrollDuration() {
		return mSnapScrollDuration;
	}

	/**
	 * Sets a snap scroll duration. It should be applied for scrolling both X and Y. Set the value for snapping if you 
	 * would like to change duration when your item view is passed the point defined. 
	 * 
	 * @param duration the snap scroll duration
	 */
	public void setSnapScrollDuration(int duration) {
		mSnapScrollDuration = duration;
	}

	/**
	 * Gets a snap scroll {@link Interpolator}. It should be applied for scrolling both X and Y. 
	 * 
	 * @return the snap scroll interpolator
	 */
	public Interpolator getSnapScrollInterpolotor() {
		return mSnapScrollInterpolator;
	}

	/**
	 * Sets a snap scroll  {@link Interpolator}. It should be applied for scrolling both X and Y. 
	 * Set the value for snapping if you would like to apply no/small bouncing effect or animation 
	 * while snapping when your item view is passed the point.
	 * 
	 * @param interpolator the snap scroll interpolator
	 */
	public void setSnapScrollInterpolator(Interpolator interpolator) {
		mSnapScrollInterpolator = interpolator;
	}

	/**
	 * Gets a flag whether you allow horizontal scroll to the view or not.
	 * If your list view is scrolled horizontally, you may have to set false to 
	 * allowScrollY in order to avoid list being scrolled vertically at a tap. 
	 * 
	 * @return true to allow horizonal scroll, otherwise false to disable horizontal scroll.
	 */
	public boolean getAllowScrollX() {
		return mAllowScrollX;
	}
	
	/**
	 * Sets a flag whether you allow horizontal scroll to the view or not.
	 * If your list view is scrolled horizontally, you may have to set false to 
	 * allowScrollY in order to avoid list being scrolled vertically at a tap. 
	 * 
	 * @param allowScroll true to allow horizontal scroll, otherwise false to disable horizontal scroll.
	 */
	public void setAllowScrollX(boolean allowScroll) {
		mAllowScrollX = allowScroll;
	}
	
	/**
	 * Gets a flag whether you allow vertical scroll to the view or not.
	 * If your list view is scrolled vertically, you may have to set false to 
	 * allowScrollX in order to avoid list being scrolled horizontally at a tap. 
	 * 
	 * @return true to allow vertical scroll, otherwise false to disable vertical scroll.
	 */
	public boolean getAllowScrollY() {
		return mAllowScrollY;
	}
	
	/**
	 * Sets a flag whether you allow vertical scroll to the view or not.
	 * If your list view is scrolled vertically, you may have to set false to 
	 * allowScrollX in order to avoid list being scrolled horizontally at a tap. 
	 * 
	 * @param allowScroll true to allow vertical scroll, otherwise false to disable vertical scroll.
	 */
	public void setAllowScrollY(boolean allowScroll) {
		mAllowScrollY = allowScroll;
	}
	
	/**
	 * Gets a scroller which is currently set to your view.
	 * 
	 * @return the scroller for scroll view
	 */
	public Scroller getScroller() {
		return mScroller;
	}

	/**
	 * Gets the maximum velocity for X axis.      
	 * 
	 * @return the maximum velocity of X axis
	 */
	public int getMaximumVelocityX() {
		return mMaximumVelocity;
	}

	/**
	 * Sets the the maximum velocity for X axis.      
	 * 
	 * @param velocity The maximum velocity {@link ScrollView}.
	 * @return The scroll view
	 */
	public ScrollView setMaximumVelocityX(int velocity) {

		// X and Y share one maximum velocity, so setting either axis changes both.
		mMaximumVelocity = velocity;

		return this;
	}

	/**
	 * Gets the maximum velocity for Y axis.      
	 * 
	 * @return the maximum velocity of Y axis
	 */
	public int getMaximumVelocityY() {
		return mMaximumVelocity;
	}

	/**
	 * Sets the the maximum velocity for Y axis.      
	 * 
	 * @param velocity The maximum velocity of {@link ScrollView}.
	 * @return The scroll view
	 */
	public ScrollView setMaximumVelocityY(int velocity) {

		mMaximumVelocity = velocity;

		return this;
	}

	/**
	 * Gets the minimum velocity which indicates the velocity when scrollview user fling 
	 * or swipe to scroll. Basically the minimum is critical for judging user wants to 
	 * actually scroll the view more than larger value, which make it a fling behavior to 
	 * throw the view.      
	 * 
	 * @return the minimum velocity for X axis
	 */
	public int getMinimumVelocityX() {
		return mMinimumVelocity;
	}

	/**
	 * Sets the minimum velocity which indicates the velocity when scrollview user fling 
	 * or swipe to scroll. Basically the minimum is critical for judging user wants to 
	 * actually scroll the view more than larger value, which make it a fling behavior to 
	 * throw the view.      
	 * 
	 * @param velocity The minimum velocity to the scrollview.
	 * @return The scroll view
	 */
	public ScrollView setMinimumVelocityX(int velocity) {

		// X and Y share one minimum velocity, so setting either axis changes both.
		mMinimumVelocity = velocity;

		return this;
	}

	/**
	 * Gets the minimum velocity which indicates the velocity when scrollview user fling 
	 * or swipe to scroll. Basically the minimum is critical for judging user wants to 
	 * actually scroll the view more than larger value, which make it a fling behavior to 
	 * throw the view.      
	 * 
	 * @return the minimum velocity for Y axis
	 */
	public int getMinimumVelocityY() {
		return mMinimumVelocity;
	}

	/**
	 * Sets the minimum velocity which indicates the velocity when scrollview user fling 
	 * or swipe to scroll. Basically the minimum is critical for judging user wants to 
	 * actually scroll the view more than larger value, which make it a fling behavior to 
	 * throw the view.      
	 * 
	 * @param velocity The minimum velocity to the scrollview.
	 * @return The scroll view
	 */
	public ScrollView setMinimumVelocityY(int velocity) {

		mMinimumVelocity = velocity;

		return this;
	}
	
	/**
	 * Internal function which sets whether the view is scrolling.
	 * 
	 * @param scrolling true while scrolling
	 */
	protected void setScrolling(boolean scrolling) {
		mScrolling = scrolling;
		
		if (mScrolling) {
		}
	}

	/**
	 * Internal function to set new state
	 * 
	 * @param newState new scroll state (SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING, SCROLL_STATE_SNAP)
	 */
	protected void setScrollState(int newState) {
		// Listeners hear only real changes; going idle also clears the direction.
		if(mScrollState != newState) {
			mScrollState = newState;

			switch(mScrollState) {
			case SCROLL_STATE_IDLE:
				
				mScrollDirection = ScrollDirection.NONE;
				
				break;
			}

			
			if(mOnScrollListener != null)
				mOnScrollListener.onScrollStateChanged(this, mScrollState);
		}
	}

	/**
	 * Force stopping all scroll bar behavior for the scroll view.
	 */
	public void stopScroll() {
		// Scroller and listener animations stop before the state goes idle, so listeners see IDLE
		// only after motion has stopped.
		mScroller.abortAnimation();
		
		mScrollListenerX.cancel();
		mScrollListenerY.cancel();
		
		mScrollDirection = ScrollDirection.NONE;
		
		setScrollState(SCROLL_STATE_IDLE);		
	}
	
	//android native function.
	/**
	 * ScrollView overrode {@link #computeScroll()} as {@link ViewGroup} method
	 * to scroll content of the scroll view composites. 
	 */
	@Override
	public void computeScroll() {

		// A nested call made while a pass is running returns at once. This keeps snap() and the
		// listener callbacks in this pass from starting a second pass over the same scroller
		// state. The flag is cleared only at the end of the pass.
		if (mComputeScroll) {
			return;
		}

		mComputeScroll = true;
		//scrolling needs invalidation for actually draw the canvas. 
		boolean needsInvalidate = false;

		//if scrolling X is allowed
		if (mAllowScrollX && mScroller.computeScrollOffsetX()) {

			//get latest scroll X
			final int scrollX = mScroller.getCurrentX();
			
			// Crossing the snap limit during a fling hands over to snap(). mSnapCancel then keeps
			// touch moves from driving the content until the touch ends.
			if (needsToSnapX()) {
				mSnapCancel = true;
				mScroller.abortAnimation();
				snap();//force stop scroller and snapping
			}
			else {
				//scroll to new offset for X
				ViewHelper.setTranslationX(mContent, -scrollX);//scroll
				
				//do scroll view while scrolling
				onScrollX(scrollX);
			}

			needsInvalidate = true;
		}

		//if scrolling Y is allowed
		if (mAllowScrollY && mScroller.computeScrollOffsetY()) {

			//get latest scroll Y
			final int scrollY = mScroller.getCurrentY();

			if (needsToSnapY()) {
				mSnapCancel = true;
				mScroller.abortAnimation();
				snap();//force stop scroller and snapping
			}
			else {
				//scroll to new offset for Y
				ViewHelper.setTranslationY(mContent, -scrollY);
				
				//do scroll view while scrolling
				onScrollY(scrollY);
			}

			needsInvalidate = true;
		}

		//if this needs invalidate, invalidate view.
		if (needsInvalidate) {
			
			//force invalidate view
			this.postInvalidate();
		}

		//if scroller is finished and its scroll state fling (*the 
		// other state is SCROLL_STATE_TOUCH_SCROLL and SCROLL_STATE_IDLE).
		if (mScroller.isFinished() && mScrollState == SCROLL_STATE_FLING) {
			
			//snap back if the position is out of range
			snap();
			
			//set a scroll state which scrolling has been ended
			this.setScrollState(SCROLL_STATE_IDLE);
		}

		mComputeScroll = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean didIntercept = false;

		if (getAllowScrollX() || getAllowScrollY()) {
			final int action = ev.getAction();
			// Once any scroll state is active, every move is taken from the child, so the gesture
			// stays with this view.
			if ((action == MotionEvent.ACTION_MOVE) && isScrolling()) {
				//which will start dragging
				didIntercept = true;
			}

			else {
				switch (action) {

				case MotionEvent.ACTION_MOVE: {

					if (!mSnapCancel) {
						// The first move only records its time, since mLastMove is 0 until then.
						// Scrolling can therefore begin no earlier than the second move, and only
						// mScrollTouchDuration ms or more after the first one. With a duration of
						// 0, the second move qualifies.
						if (mLastMove > 0 && AnimationUtils.currentAnimationTimeMillis() - mLastMove > mScrollTouchDuration) {
							// Tolerances are pixel distances from the down point. A diagonal move
							// that passes both tolerances starts neither axis.
							final boolean xMoved = (Math.abs(ev.getX() - mStartTouchX) > mScrollTolerance.x);
							final boolean yMoved = (Math.abs(ev.getY() - mStartTouchY) > mScrollTolerance.y);

							if (mAllowScrollX && xMoved && !yMoved) {
								this.setScrollState(SCROLL_STATE_TOUCH_SCROLL);

								//remember position. this functionality 
								//is here because scroller can be finished by up ACTION_UP.
								mCurrentTouchX = mStartTouchX = (int)ev.getX();//position X

								if (needsToSnapX()) {
									mSnapCancel = true;
									snap();
								}
							}

							if (mAllowScrollY && yMoved && !xMoved) {
								this.setScrollState(SCROLL_STATE_TOUCH_SCROLL);

								//remember position. this functionality 
								//is here because scroller can be finished by up ACTION_UP.
								mCurrentTouchY = mStartTouchY = (int)ev.getY();//position Y

								if (needsToSnapY()) {
									mSnapCancel = true;
									snap();
								}
							}
						}

						if (mLastMove == 0) {
							mLastMove = AnimationUtils.currentAnimationTimeMillis();
						}
					}

					break;
				}

				case MotionEvent.ACTION_DOWN: {

					//reset last time
					mLastMove = 0;

					//remember position. 
					mStartTouchX = (int)ev.getX();//position X
					mStartTouchY = (int)ev.getY();//position Y

					// A new touch cancels any snap or scroll-to animation run by the listeners;
					// the scroller itself is not stopped here.
					mScrollListenerX.cancel();
					mScrollListenerY.cancel();

					// A down that arrives while the scroller is still running sets FLING.
					// isScrolling() is then true, so the down itself is intercepted and not passed
					// to the child.
					this.setScrollState(mScroller.isFinished() ? SCROLL_STATE_IDLE : SCROLL_STATE_FLING);

					break;
				}

				case MotionEvent.ACTION_UP: {
					// Lifting the finger ends the snap block, so the next gesture can move the
					// content.
					mSnapCancel = false;

					//reset last time
					mLastMove = 0;

					this.setScrollState(mScroller.isFinished() ? SCROLL_STATE_IDLE : SCROLL_STATE_FLING);

					// Releasing at rest pulls back content that was left outside its range.
					if (getScrollState() == SCROLL_STATE_IDLE) {
						snap();
					}
					
					break;
				}

				default:
					break;
				}

				//if scrolling has been started, ScrollView does not share
				//event with its child view. Otherwise it dispatch event to 
				//child.
				didIntercept = isScrolling();

			}

		}

		return didIntercept;
	}

	/**
	 * listen to touching screen.
	 * 
	 * @param ev event
	 * @return depends on child control result
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean didTouch = false;
		// With an empty content view, events are not consumed; returning false leaves them to the
		// parent.
		if (this.getContentView().getChildCount() == 0) {
			didTouch = false;
		}

		else {
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			didTouch = true;

			switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN: {

				//onTouchBegin
				onTouchBegin(ev);
				break;
			}
			
			case MotionEvent.ACTION_MOVE: {

				//onTouchMove
				onTouchMove(ev);
				break;
			}

			case MotionEvent.ACTION_UP: {

				//onTouchEnd
				didTouch = onTouchEnd(ev);
				break;
			}
			}
		}
		return didTouch;
	}
	
	final void onScrollX(final int l) {
		// Listeners are told only about changes; an unchanged offset sends nothing.
		if (l != mScrollX) {
			
			//keep latest scroll X
			mScrollX = l;
			
			doScrollX(mScrollX);
		}
	}
	
	final void onScrollY(final int t) {
		
		if (t != mScrollY) {
			//keep latest scroll Y
			mScrollY = t;
			
			doScrollY(mScrollY);
		}
	}

	protected void doScrollX(final int l) {
		if (mOnScrollListener != null)
			mOnScrollListener.onScroll(this);
	}

	protected void doScrollY(final int t) {
		if (mOnScrollListener != null)
			mOnScrollListener.onScroll(this);
	}

	/**
	 * Sets a scroll event which force start scrolling the scroll view for X axis.
	 * 
	 * @param xOffset offset for X
	 * @param duration duration of the scrolling
	 * @param interpolator {@link Interpolator} for animation of the scrolling
	 */
	public void scrollToXOffset(float xOffset, int duration, Interpolator interpolator) {
		doScrollToXOffset(xOffset, duration, interpolator);
	}

	/**
	 * Forces offset to set the content for X and start scrolling for X.
	 * 
	 * @param xOffset offset for X
	 * @param duration duration of the scrolling
	 * @see ScrollView#scrollToXOffset(float, int, Interpolator)
	 */
	public void scrollToXOffset(float xOffset, int duration) {
		doScrollToXOffset(xOffset, duration, DEFAULT_INTERPOLATOR);
	}
	
	/**
	 * Sets a scroll event which force start scrolling the scroll view for Y axis.
	 * 
	 * @param yOffset offset for Y
	 * @param duration duration of the scrolling
	 * @param interpolator {@link Interpolator} for animation of the scrolling
	 */
	public void scrollToYOffset(float yOffset, int duration, Interpolator interpolator) {
		doScrollToYOffset(yOffset, duration, interpolator);
	}

	/**
	 * Forces offset to set the content for Y and start scrolling for Y.
	 * 
	 * @param yOffset offset for Y
	 * @param duration duration of the scrolling
	 * @see ScrollView#doScrollToYOffset(float, int, Interpolator)
	 */
	public void scrollToYOffset(float yOffset, int duration) {
		doScrollToYOffset(yOffset, duration, DEFAULT_INTERPOLATOR);
	}
	
	protected void doScrollToXOffset(float xOffset, int duration, Interpolator interpolator) {
	    // An offset of 0 does nothing, not even stopping a running scroll.
	    if (xOffset != 0) {
			//stop first to set values for scroller
	    	stopScroll();
	    	
	    	this.awakenScrollBars();
	    	
	    	//reverse position
	    	xOffset = ViewHelper.getTranslationX(mContent) + xOffset;//reverse 
	    	
	    	//adjust as scroll range because +
	    	if (xOffset > 0) xOffset = 0;
	    	
	    	//adjust as scroll range
	    	if (xOffset < -this.getMaxScrollX()) xOffset = -this.getMaxScrollX();
	    	
			// The target is in translation space, where offsets are negative. With translation
			// -100 and xOffset -50 the target is -150, then it is clamped to -getMaxScrollX()..0.
			mScrollListenerX.scrollTo(xOffset, interpolator, duration);
	    }
	}

	protected void doScrollToYOffset(float yOffset, int duration, Interpolator interpolator) {
	    // Here the current position is taken as -mScrollY rather than read from the content's
	    // translation; the same clamp, to -getMaxScrollY()..0, follows.
	    if (yOffset != 0) {
			//stop first to set values for scroller
	    	stopScroll();
	    	
	    	this.awakenScrollBars();
	    	
	    	//reverse position
	    	yOffset = -mScrollY + yOffset;

	    	//adjust as scroll range because +
	    	if (yOffset > 0) yOffset = 0;
	    	
	    	//adjust as scroll range
	    	if (yOffset < -this.getMaxScrollY()) yOffset = -this.getMaxScrollY();
	    	
			mScrollListenerY.scrollTo(yOffset, interpolator, duration);
	    }
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return this.getWidth() - mInsetPadding.left - (int)ViewHelper.getTranslationX(this);
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return this.getHeight() - mInsetPadding.top - (int)ViewHelper.getTranslationY(this);
	}
	
	@Override
	protected int computeHorizontalScrollOffset() {
		// The scroll bar offset includes the left inset, matching the insets added to the
		// content's laid-out width.
		return mScrollX + mInsetPadding.left;
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return mScrollY + mInsetPadding.top;
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return mContent != null ? mContent.getWidth() : 0;
	}

	@Override
	protected int computeVerticalScrollRange() {
		return mContent != null ? mContent.getHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// When X scrolling is on, a positive content height replaces the height. Otherwise a
		// positive content width replaces the width.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		//set size of the scroll view
		if (getAllowScrollX()) {
			//ScrollView is horizontally scrollable
			this.setMeasuredDimension(widthMeasureSpec, getContentSize().height > 0 ?
				getContentSize().height : heightMeasureSpec);
		}
		else {
			//ScrollView is vertically scrollable
			this.setMeasuredDimension(getContentSize().width > 0 ?
				getContentSize().width : widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onLayout(boolean changed,
			int l, int t, int r, int b) {
		
		//clear scroll position if child is zero. 
		if (mContent.getChildCount() == 0) {
			// With no children the offsets reset to 0 on every layout pass.
			mScrollX = 0;
			mScrollY = 0;
		}
		
		//no need if layout has not been changed.
		if (changed) {
			//layout content view size at the higest position
			//X -> 0, Y ->0.
			mContent.layout(
					0, 
					0, 
					getContentSize().width + getInsetPadding().left + getInsetPadding().right, 
					getContentSize().height + getInsetPadding().top + getInsetPadding().bottom);

			// The content is laid out at 0,0 with its size plus the insets, and scrolling moves it
			// only by translation. A page height of 0 means this view's height and is renewed on
			// each changed layout; a custom height overrides it.
			mScroller.setPageHeight((mCustomScrollPageHeight == 0) ? getHeight() : mCustomScrollPageHeight);
		}
	}

	//initilize configuration of ScrollView.
	private void init(AttributeSet attrs) {
		
		//set new values for ScrollView by attribute set
		if (attrs != null) {
			TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.ScrollView);
			//set inset padding at once
			
			Padding insertPadding = new Padding((int)a.getDimension(2, 0));//uniform padding first, then each side

			// A nonzero uniform inset (index 2) wins. The per-side values are read only when it
			// leaves the top at 0.
			if (insertPadding.top == 0) {
				insertPadding.top = (int)a.getDimension(6, 0);
				insertPadding.right = (int)a.getDimension(5, 0);
				insertPadding.bottom = (int)a.getDimension(3, 0);
				insertPadding.left = (int)a.getDimension(4, 0);
			}
			setInsetPadding(insertPadding);
			
			//set allow scroll
			int scrollType = a.getInt(1, ScrollType.NONE.ordinal());
			// The attribute holds a ScrollType ordinal, so reordering the ScrollType constants
			// changes what existing layout values mean.
			if (scrollType != ScrollType.NONE.ordinal()) {
				if (scrollType == ScrollType.HORIZONTAL.ordinal()) {
					this.setAllowScrollX(true);
					this.setAllowScrollY(false);
				}

				else if (scrollType == ScrollType.VERTICAL.ordinal()) {
					this.setAllowScrollX(false);
					this.setAllowScrollY(true);
				}
			}
			else {
				//fall back to the orientation attribute
				final int orientation = a.getInt(0, Integer.MIN_VALUE);
				// The orientation attribute is consulted only when no scroll type is given, and
				// only non-negative values reach the switch.
				if (orientation >= 0) {

					switch (orientation) {
					case LinearLayout.HORIZONTAL:
						this.setAllowScrollX(true);
						this.setAllowScrollY(false);
						break;
					case LinearLayout.VERTICAL:
						this.setAllowScrollX(false);
						this.setAllowScrollY(true);
						break;
					}
				}
			}
			
			a.recycle();
		}
		
		//make default content view for scroll view.
		mContent = new ContentView(this, getContext());
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mContent.setLayoutParams(layoutParams);
		
		addView(mContent);
		
		//initialize scroller
		mScroller = new Scroller(getContext());
		// mCustomScrollPageWidth is always 0 during construction. The page width therefore starts
		// as the display width in pixels until setScrollPageWidth is called.
		mScroller.setPageWidth((mCustomScrollPageWidth == 0) ? getContext().getResources().getDisplayMetrics().widthPixels : mCustomScrollPageWidth);//set default page width - screen width

		mScrollListenerX = new ScrollXListener(this);
		mScrollListenerY = new ScrollYListener(this);
		
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();//set default minimum velocity.

		//set the minimum tolerance as twice the "touch slop"
		mScrollTolerance.x = mScrollTolerance.y = configuration.getScaledTouchSlop() * 2;
		
		//transparent background
		this.setBackgroundColor(Color.TRANSPARENT);
	}
	
	//region Touch events
	//on touch begin.
	protected void onTouchBegin(MotionEvent ev) {
		awakenScrollBars();
		
		mCurrentTouchX = mStartTouchX = (int)ev.getX();
		mCurrentTouchY = mStartTouchY = (int)ev.getY();//remember position
		
		if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
		else mVelocityTracker.clear();
		mVelocityTracker.addMovement(ev);

		mTouching = true;
	}

	//on touch end.
	protected boolean onTouchEnd(MotionEvent ev) {

		boolean didTouch = false;

		mVelocityTracker.addMovement(ev);
		// Velocity is in pixels per second (unit of 1000 ms) and is capped at mMaximumVelocity in
		// either direction.
		mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
		
		final int xvelocity = (int)mVelocityTracker.getXVelocity();
		final int yvelocity = (int)mVelocityTracker.getYVelocity();

		//scroll by velocity of flicking
		if ((Math.abs(xvelocity) > mMinimumVelocity) && 
				(mScrollX > 0 && mScrollX < this.getMaxScrollX())) {
			
			// The velocity is halved and then negated, because a finger moving right lowers the
			// offset. An xvelocity of 3000 becomes a fling of -1500 from mScrollX, bounded to
			// 0..getMaxScrollX().
			final int scrollVelocityX = xvelocity / 2;
			
			mScrollDirection = scrollVelocityX > 0 ? ScrollDirection.RIGHT : ScrollDirection.LEFT;
			
			mScroller.flingX(mScrollX, -scrollVelocityX, 0, this.getMaxScrollX());
			
			// A fling that is already finished counts as a plain release: paged scrolling snaps to
			// a page, and any other type goes idle.
			if (!mScroller.isFinished()) {
				this.awakenScrollBars(mScroller.getDurationX());
				this.setScrollState(SCROLL_STATE_FLING);

				// Invalidating drives computeScroll, which advances the fling frame by frame.
				this.invalidate();
				
				didTouch = true;
			}
			//if scroller has been finished, start SNAP mode.
			else {
				if (mScroller.getScrollType() == Scroller.ScrollType.PAGED) {
					mScrollListenerX.snap(mScrollX, 
							mScroller.getPageWidth(), 
							this.getMaxScrollX(), 
							mSnapScrollInterpolator, 
							mSnapScrollDuration);
					
					didTouch = true;
				}
				else {
					this.setScrollState(SCROLL_STATE_IDLE);
					
					didTouch = true;
				}
			}
		}
		else if ((Math.abs(yvelocity) > mMinimumVelocity) && 
				(mScrollY > 0 && mScrollY < this.getMaxScrollY())) {
			
			final int scrollVelocityY = yvelocity / 2;

			mScrollDirection = (scrollVelocityY > 0 ? ScrollDirection.DOWN : ScrollDirection.UP);
			
			mScroller.flingY(mScrollY, -scrollVelocityY, 0, this.getMaxScrollY());
			
			if (!mScroller.isFinished()) {
				this.awakenScrollBars(mScroller.getDurationY());
				this.setScrollState(SCROLL_STATE_FLING);
				
				this.invalidate();
				
				didTouch = true;
			}
			//if scroller has been finished, start SNAP mode.
			else {
				if (mScroller.getScrollType() == Scroller.ScrollType.PAGED) {
					mScrollListenerY.snap(mScrollY, 
							mScroller.getPageHeight(), 
							this.getMaxScrollY(), 
							mSnapScrollInterpolator, 
							mSnapScrollDuration);
					
					didTouch = true;
				}
				else {
					this.setScrollState(SCROLL_STATE_IDLE);
					
					didTouch = true;
				}
			}
			
		}

		else {
			//if scroller has been finished but position is not correct, start SNAP mode.
			snap();
		}

		// The tracker lives for one gesture; onTouchEvent obtains a new one whenever the field is
		// null.
		mVelocityTracker.recycle();
		mVelocityTracker = null;

		mTouching = false;//finish touching
		// Clearing mSnapCancel here lets the next gesture move the content again after a snap.
		mSnapCancel = false;
		
		return didTouch;
	}
	
	//snap view
	protected void snap() {
		
		// A snap that is already running is never restarted. The upper bound snaps only when
		// getMaxScrollX() is positive, so content that fits inside the view is only pulled back
		// from negative offsets to 0.
		if (mScrollState != SCROLL_STATE_SNAP) {
			//if scroller X state is finished but position is not correct, start SNAP mode.
			if (mAllowScrollX) {
				if (mScrollX > this.getMaxScrollX() && getMaxScrollX() > 0) {
					// Snap targets are in translation space: -getMaxScrollX() shows the far edge
					// and 0 shows the near one.
					mScrollListenerX.scrollTo(-this.getMaxScrollX(), new OvershootInterpolator(), 
							SNAP_DURATION);
					
					this.setScrollState(SCROLL_STATE_SNAP);//start - snap
				}
				else if (mScrollX < 0) {
					mScrollListenerX.scrollTo(0, new OvershootInterpolator(), 
							SNAP_DURATION);
					
					this.setScrollState(SCROLL_STATE_SNAP);//start - snap
				}
				
				else {
					//finish
					this.setScrollState(SCROLL_STATE_IDLE);
				}
			}
			
			// With both axes allowed, each axis sets the state in turn, but the Y branch does not
			// return the state to idle while a snap started by the X branch is running.
			if (mAllowScrollY) {
				//if scroller Y state is finished but position is not correct, start SNAP mode.
				if (mScrollY > this.getMaxScrollY() && getMaxScrollY() > 0) {
					mScrollListenerY.scrollTo(-this.getMaxScrollY(), new OvershootInterpolator(), 
							SNAP_DURATION);
					
					this.setScrollState(SCROLL_STATE_SNAP);//start - snap
				}
				else if (mScrollY < 0) {
					mScrollListenerY.scrollTo(0, new OvershootInterpolator(), 
							SNAP_DURATION);
					
					this.setScrollState(SCROLL_STATE_SNAP);//start - snap
				}
				
				else {
					//finish
					if (mScrollState != SCROLL_STATE_SNAP) this.setScrollState(SCROLL_STATE_IDLE);
				}
			}
		}
	}

	//on touch move
	protected void onTouchMove(MotionEvent ev) {
		
		//do not move when snapped canceled.
		if (!mSnapCancel) {
			
			this.awakenScrollBars();
	
			//assume it is finished  in order to check whether it is snapping or not
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			
			mScrollListenerX.cancel();
			mScrollListenerY.cancel();
			
			//move.
			if (mAllowScrollX) {
	
				// The content moves with the finger, so the offset grows as the finger moves left.
				// With mScrollX 100 and the finger going from x 300 to 280, the offset becomes 100
				// - (280 - 300) = 120, and the content is translated to -120.
				final int offsetX = mScrollX - ((int)ev.getX() - mCurrentTouchX);
				
				//scroll direction
				if (mCurrentTouchX > ev.getX()) {
					mScrollDirection = ScrollDirection.LEFT;
				}
				
				else {
					mScrollDirection = ScrollDirection.RIGHT;
				}
				
				// The touch point is updated before the snap check, so the next move measures its
				// delta from here even when this one ends in a snap.
				mCurrentTouchX = (int)ev.getX();
				
				// needsToSnapX reads the translation left by the previous move, before this offset
				// is applied. On a snap the method returns, so the Y axis and the velocity tracker
				// skip this event. mSnapCancel then blocks every later move until the touch ends.
				if (needsToSnapX()) {
					mSnapCancel = true;
					snap();
					return;
				}
				else {
					ViewHelper.setTranslationX(mContent, -offsetX);
					
					this.onScrollX(offsetX);
				}
			}
			
			if (mAllowScrollY) {
				// Same rule as for X: with mScrollY 40 and the finger going from y 500 to 530, the
				// offset becomes 40 - 30 = 10.
				final int offsetY = mScrollY - ((int)ev.getY() - mCurrentTouchY);
				
				//scroll direction
				if (mCurrentTouchY > ev.getY()) {
					mScrollDirection = ScrollDirection.UP;
				}
				
				else {
					mScrollDirection = ScrollDirection.DOWN;
				}
				
				mCurrentTouchY = (int)ev.getY();
	
				if (needsToSnapY()) {
					mSnapCancel = true;
					snap();
					return;
				}

				else {
	
					ViewHelper.setTranslationY(mContent, -offsetY);
					
					this.onScrollY(offsetY);
				}
			}
			
			
			
			//it scrolling has been performed, it should jump to the position.
			this.setScrollState(SCROLL_STATE_TOUCH_SCROLL);
	
			// Only moves that went through every allowed axis reach the tracker; a move that ended
			// in a snap is not recorded.
			mVelocityTracker.addMovement(ev);
		}
	}
	
	//check whether it needs to snap
	protected boolean needsToSnapX() {
		boolean needsToSnapX = false;
		// Never reports a snap while one is running, so the checks in the move and compute paths
		// do not restart it.
		if (mScrollState != SCROLL_STATE_SNAP) {
			final float translationX = ViewHelper.getTranslationX(mContent);
			
			final float width = (float)this.getWidth() * mSnapScrollRatioX;
			// scrollX is where the content's right edge sits, measured from this view's left edge.
			// A snap is needed when that edge comes within width times ratio, or when the
			// content's left edge has moved right by more than that. Width 400, ratio 0.5 and
			// content 1000 give a limit of 200, so translation -850 (edge at 150) or +250 both
			// snap.
			final float scrollX = (float)this.getContentSize().width + translationX;

			//snap condition 
			if (scrollX < width || 
					translationX > width) {
				
				needsToSnapX = true;
			}
		}
		
		return needsToSnapX;
	}
	
	//check whether it needs to snap
	protected boolean needsToSnapY() {
		boolean needsToSnapY = false;
		if (mScrollState != SCROLL_STATE_SNAP) {
			final float translationY = ViewHelper.getTranslationY(mContent);
			
			final float height = (float)this.getHeight() * mSnapScrollRatioY;
			// Same rule as for X, with the height and the Y ratio. Height 800, ratio 0.5 and
			// content 600 give a limit of 400, so translation -250 (edge at 350) snaps.
			final float scrollY = (float)this.getContentSize().height + translationY;

			//snap condition 
			if (scrollY < height || 
					translationY > height) {
				
				needsToSnapY = true;
			}
		}
		
		return needsToSnapY;
	}

	//snap to the position.
	protected void snapToOffset(int offset) {

		if (mAllowScrollX) {
			// The offset goes into the argument that onTouchEnd fills with the page size. X wins
			// when both axes are allowed.
			mScrollListenerX.snap(mScrollX, 
					offset, 
					this.getMaxScrollX(),
					mSnapScrollInterpolator, 
					mSnapScrollDuration);
		}
		else {
			mScrollListenerY.snap(mScrollY, 
					offset, 
					this.getMaxScrollY(), 
					mSnapScrollInterpolator, 
					mSnapScrollDuration);
		}
		
	}
	
	/**
	 * Sets scroll X
	 * 
	 * @param scrollX offset for X
	 */
	protected void setScrollOffsetX(int scrollX) {
		mScrollX = scrollX;

		// Sets the offset and the translation together without notifying the scroll listener.
		ViewHelper.setTranslationX(this.getContentView(), -mScrollX);

	}
	
	/**
	 * Sets scroll Y.
	 * 
	 * @param scrollY offset for Y
	 */
	protected void setScrollOffsetY(int scrollY) {
		mScrollY = scrollY;

		ViewHelper.setTranslationY(this.getContentView(), -mScrollY);
	}
	
	//endregion

	//region Nested types

	/** The direction of the current scroll; NONE while idle. */
	public enum ScrollDirection {
		NONE, LEFT, RIGHT, UP, DOWN
	}

	/** The scroll axes a layout allows; the scrollType attribute holds its ordinal. */
	public enum ScrollType {
		NONE, HORIZONTAL, VERTICAL
	}

	/** A width and height in pixels. */
	public static class Size {
		public int width;
		public int height;

		public Size() {
		}

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/** Callbacks of a scroll view's scrolling. */
	public interface OnScrollListener {

		/** Called each time the scroll offset changes. */
		void onScroll(ScrollView scrollView);

		/** Called when the scroll state changes (SCROLL_STATE_IDLE, _TOUCH_SCROLL, _FLING, _SNAP). */
		void onScrollStateChanged(ScrollView scrollView, int scrollState);
	}

	/**
	 * The single child of a scroll view, which holds the scrolled views. It takes the size it is
	 * measured with; its owner places the children and moves it by translation.
	 */
	public static class ContentView extends ViewGroup {
		final ScrollView mScrollView;

		public ContentView(ScrollView scrollView, Context context) {
			super(context);
			mScrollView = scrollView;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// children are placed by the owning scroll view
		}
	}

	/**
	 * Animates the content's translation on one axis to a target (in translation space, so 0 to
	 * -max), reporting each step as a scroll, and sets the idle state at its end.
	 */
	abstract static class ScrollAxisListener implements ValueAnimator.AnimatorUpdateListener {
		final ScrollView mView;
		private ValueAnimator mAnimator;

		ScrollAxisListener(ScrollView view) {
			mView = view;
		}

		abstract float translation();

		abstract void onScrollTo(int offset);

		/** Animates the translation from where it is to the target. */
		void scrollTo(float target, Interpolator interpolator, int duration) {
			cancel();
			mAnimator = ValueAnimator.ofFloat(translation(), target);
			mAnimator.setInterpolator(interpolator);
			mAnimator.setDuration(duration);
			mAnimator.addUpdateListener(this);
			mAnimator.addListener(new AnimatorListenerAdapter() {
				private boolean mCancelled;

				@Override
				public void onAnimationCancel(Animator animation) {
					mCancelled = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (!mCancelled) {
						mView.setScrollState(SCROLL_STATE_IDLE);
					}
				}
			});
			mView.setScrollState(SCROLL_STATE_SNAP);
			mAnimator.start();
		}

		/**
		 * Snaps from the scroll offset to the nearest multiple of the page size, within 0 to max.
		 */
		void snap(int scroll, int pageSize, int max, Interpolator interpolator, int duration) {
			int target = scroll;
			if (pageSize > 0) {
				target = Math.round((float) scroll / pageSize) * pageSize;
			}
			target = Math.max(0, Math.min(target, max));
			scrollTo(-target, interpolator, duration);
		}

		void cancel() {
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			onScrollTo(-Math.round((Float) animation.getAnimatedValue()));
		}
	}

	/** Scroll animation on the X axis. */
	static class ScrollXListener extends ScrollAxisListener {
		ScrollXListener(ScrollView view) {
			super(view);
		}

		@Override
		float translation() {
			return ViewHelper.getTranslationX(mView.mContent);
		}

		@Override
		void onScrollTo(int offset) {
			ViewHelper.setTranslationX(mView.mContent, -offset);
			mView.onScrollX(offset);
		}
	}

	/** Scroll animation on the Y axis. */
	static class ScrollYListener extends ScrollAxisListener {
		ScrollYListener(ScrollView view) {
			super(view);
		}

		@Override
		float translation() {
			return ViewHelper.getTranslationY(mView.mContent);
		}

		@Override
		void onScrollTo(int offset) {
			ViewHelper.setTranslationY(mView.mContent, -offset);
			mView.onScrollY(offset);
		}
	}

	//endregion
}
