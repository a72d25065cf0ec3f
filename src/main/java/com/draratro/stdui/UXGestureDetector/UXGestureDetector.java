/*
 * Owns one detector per registered gesture listener and fans every touch event out to them.
 * Registering a listener through a setOn...Listener method creates its detector, and passing null
 * drops it. Several of these setters also retune the shared Threshold through adjustThreshold.
 * onTouchEvent keeps copies of the first and latest extra pointer-down events. isGestureHandled
 * then queries each detector in a fixed order and calls the matching listener with a stored down
 * event, the current event and the detector's measured values.
 */
package com.draratro.stdui.UXGestureDetector;

import android.view.MotionEvent;

public class UXGestureDetector {

	/**
	 * Shared by every detector, which reads its limits through getThreshold().
	 */
	protected Threshold mThreshold = null;
	/**
	 * Direction codes handed to the line-stroke listeners; the invalid code is package-private.
	 */
	static final int STROKE_DIRECTION_INVALID = 0;
	public static final int STROKE_DIRECTION_UP = 1;
	public static final int STROKE_DIRECTION_DOWN = 2;
	public static final int STROKE_DIRECTION_LEFT = 3;
	public static final int STROKE_DIRECTION_RIGHT = 4;
	private OnTapListener mTapListener = null;
	protected TapDetector mTapDetector = null;
	private OnDoubleTapListener mDoubleTapListener = null;
	protected DoubleTapDetector mDoubleTapDetector = null;
	private OnTapAndHoldListener mTapAndHoldListener = null;
	protected TapAndHoldDetector mTapAndHoldDetector = null;
	private OnDragListener mDragListener = null;
	protected DragDetector mDragDetector = null;
	private OnFlickListener mFlickListener = null;
	public FlickDetector mFlickDetector = null;
	private OnLineStrokeListener mLineStrokeListener = null;
	private LineStrokeDetector mLineStrokeDetector = null;
	private OnPinchListener mPinchListener = null;
	private PinchDetector mPinchDetector = null;
	private OnTwoFingerRotateListener mTwoFingerRotateListener = null;
	private TwoFingerRotateDetector mTwoFingerRotateDetector = null;
	private OnTwoFingerTapListener mTwoFingerTapListener = null;
	private TwoFingerTapDetector mTwoFingerTapDetector = null;
	private OnTwoFingerDragListener mTwoFingerDragListener = null;
	private TwoFingerDragDetector mTwoFingerDragDetector = null;
	private OnTwoFingerLineStrokeListener mTwoFingerLineStrokeListener = null;
	private TwoFingerLineStrokeDetector mTwoFingerLineStrokeDetector = null;
	/**
	 * Owned copies made with MotionEvent.obtain, each recycled before it is replaced.
	 * Single-finger listeners receive the primary one and two-finger listeners the secondary one.
	 */
	protected MotionEvent mPrimaryPointerDownMotionEvent = null;
	private MotionEvent mSecondaryPointerDownMotionEvent = null;
	/**
	 * Changed only through setIsGestureListenedSimultaneously, so adjustThreshold reruns on every
	 * change.
	 */
	private boolean mIsGestureListenedSimultaneously = false;
	private boolean mIsLineStrokeHandledOnUpTiming = false;
	protected boolean mIsTapAndHoldEnabled = false;

	/**
	 * Defaults to simultaneous listening.
	 */
	public UXGestureDetector(){
		this(true);
	}

	/**
	 * Threshold must exist before setIsGestureListenedSimultaneously runs, because that setter
	 * calls adjustThreshold, which writes into it.
	 */
	public UXGestureDetector(boolean isGestureListenedSimultaneously ) {
		this.mThreshold = new Threshold();

		this.setIsGestureListenedSimultaneously(isGestureListenedSimultaneously);
		this.setIsTapAndHoldEnabled( true );
	}

	public interface OnPinchListener {
		boolean onPinch(MotionEvent downEvent, MotionEvent currentEvent, float scale );
	}

	public interface OnTwoFingerRotateListener {
		boolean onTwoFingerRotate(MotionEvent downEvent, MotionEvent currentEvent, float angle );
	}

	public interface OnTwoFingerTapListener {
		boolean onTwoFingerTap(MotionEvent event );
	}

	public interface OnTwoFingerDragListener {
		boolean onTwoFingerDrag(MotionEvent downEvent, MotionEvent currentEvent,
				float distanceX1, float distanceY1,
				float distanceX2, float distanceY2);
	}

	public interface OnTwoFingerLineStrokeListener {
		boolean onTwoFingerLineStroke(MotionEvent downEvent, MotionEvent currentEvent, int direction);
	}

	public interface OnLineStrokeListener {
		boolean onLineStroke(MotionEvent downEvent, MotionEvent currentEvent, int direction);
	}

	public interface OnFlickListener {
		boolean onFlick(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY);
	}

	public interface OnDragListener {
		boolean onDrag(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY);
	}

	public interface OnTapListener {
		boolean onTap(MotionEvent event);
	}

	public interface OnTapAndHoldListener {
		boolean onTapAndHold(MotionEvent event);
	}

	public interface OnDoubleTapListener {
		boolean onDoubleTap(MotionEvent event);
	}

	/**
	 * Passes the stored primary down event rather than a current one; it is null before the first
	 * ACTION_DOWN.
	 */
	public void dispatchTap() {
		if(this.mTapListener != null) {
			this.mTapListener.onTap(this.mPrimaryPointerDownMotionEvent);
		}
	}

	/**
	 * The listener fires only while tap-and-hold is enabled, which the constructor turns on.
	 */
	public void dispatchTapAndHold() {
		if (this.mTapAndHoldListener != null && this.mIsTapAndHoldEnabled) {
			this.mTapAndHoldListener.onTapAndHold(this.mPrimaryPointerDownMotionEvent);
		}
	}

	public int getDDoubleTap() {
		return this.mThreshold.getDDoubleTap();
	}

	public int getDStroke() {
		return this.mThreshold.getDStroke();
	}

	public int getDTap() {
		return this.mThreshold.getDTap();
	}

	public int getDTwoFingerTap() {
		return this.mThreshold.getDTwoFingerTap();
	}

	/**
	 * The angle getters convert the stored value with radToDeg and round it to an int, while the
	 * matching setters pass their int straight to Threshold.
	 */
	public int getRPinch() {
		return Math.round(CalculateUtil.radToDeg(this.mThreshold.getRPinch()));
	}

	public int getRStroke() {
		return Math.round(CalculateUtil.radToDeg(this.mThreshold.getRStroke()));
	}

	public int getRTwoFingerDrag() {
		return Math.round(CalculateUtil.radToDeg(this.mThreshold.getRTwoFingerDrag()));
	}

	public int getRTwoFingerRotate() {
		return Math.round(CalculateUtil.radToDeg(this.mThreshold.getRTwoFingerRotate()));
	}

	public int getTDoubleTap() {
		return this.mThreshold.getTDoubleTap();
	}

	public int getTTap() {
		return this.mThreshold.getTTap();
	}

	public Threshold getThreshold() {
		return this.mThreshold;
	}

	public int getVFlick() {
		return this.mThreshold.getVFlick();
	}

	/**
	 * The detector check agrees with the listener check, because the setter keeps the two in step.
	 */
	public boolean isDoubleTapImplemented() {
		return this.mDoubleTapListener != null && this.mDoubleTapDetector != null;
	}

	/**
	 * Each registered detector is checked in the fixed order below, so one event can trigger
	 * several listeners. ret is overwritten by every listener that fires, so the caller sees only
	 * the last result. Example: if drag and pinch both fire, the drag listener's return value is
	 * discarded.
	 */
	public boolean isGestureHandled(MotionEvent event) {
		boolean ret = false;

		// Checking the listener first is enough, because each setter creates the detector exactly
		// when its listener is non-null.
		if(this.mTapListener != null && this.mTapDetector.isHandled(event)) {
			ret = this.mTapListener.onTap(event);
		}

		if(this.mDoubleTapListener != null && this.mDoubleTapDetector.isHandled(event)) {
			ret = this.mDoubleTapListener.onDoubleTap(event);
		}

		// tap-and-hold is dispatched by the detector itself through dispatchTapAndHold()
		if(this.mTapAndHoldListener != null) {
			// The return value is ignored, so tap-and-hold never changes ret.
			this.mTapAndHoldDetector.isHandled(event);
		}

		if(this.mDragListener != null && this.mDragDetector.isHandled(event)) {
			// Only pointer 0's movement is passed, measured by the detector and widened from int
			// to the listener's float parameters.
			int x = this.mDragDetector.getDeltaX(0);
			int y = this.mDragDetector.getDeltaY(0);
			ret = this.mDragListener.onDrag(this.mPrimaryPointerDownMotionEvent, event, x, y);
		}

		if(this.mFlickListener != null && this.mFlickDetector.isHandled(event)) {
			int x = this.mFlickDetector.getVelocityX(0);
			int y = this.mFlickDetector.getVelocityY(0);
			ret = this.mFlickListener.onFlick(this.mPrimaryPointerDownMotionEvent, event, x, y);
		}

		if(this.mLineStrokeListener != null && this.mLineStrokeDetector.isHandled(event)){
			int d = this.mLineStrokeDetector.getStrokeDirection();
			ret = this.mLineStrokeListener.onLineStroke(this.mPrimaryPointerDownMotionEvent, event, d);
		}


		// From here on, two-finger listeners get the secondary pointer-down event as their
		// reference instead of the primary one.
		if(this.mPinchListener != null && this.mPinchDetector.isHandled(event)) {
			float scale = this.mPinchDetector.getScale();
			ret = this.mPinchListener.onPinch(this.mSecondaryPointerDownMotionEvent, event, scale);
		}

		if(this.mTwoFingerRotateListener != null && this.mTwoFingerRotateDetector.isHandled(event)) {
			// The value is the detector's per-move step converted with radToDeg, so the listener
			// receives the change since the previous move, not a running total.
			float angle = this.mTwoFingerRotateDetector.getAngle();
			ret = this.mTwoFingerRotateListener.onTwoFingerRotate(this.mSecondaryPointerDownMotionEvent, event, angle);
		}

		if(this.mTwoFingerTapListener != null && this.mTwoFingerTapDetector.isHandled(event) ) {
			// The two-finger tap listener receives the secondary down event, not the current
			// event.
			ret = this.mTwoFingerTapListener.onTwoFingerTap(this.mSecondaryPointerDownMotionEvent);
		}

		if( this.mTwoFingerDragListener != null && this.mTwoFingerDragDetector.isHandled( event ) ) {
			int x1 = this.mTwoFingerDragDetector.getDeltaX(0);
			int y1 = this.mTwoFingerDragDetector.getDeltaY(0);
			int x2 = this.mTwoFingerDragDetector.getDeltaX(1);
			int y2 = this.mTwoFingerDragDetector.getDeltaY(1);
			ret = this.mTwoFingerDragListener.onTwoFingerDrag(this.mSecondaryPointerDownMotionEvent, event, x1, y1, x2, y2);
		}

		if( this.mTwoFingerLineStrokeListener != null && this.mTwoFingerLineStrokeDetector.isHandled( event ) ) {
			int d = this.mTwoFingerLineStrokeDetector.getStrokeDirection();
			ret = this.mTwoFingerLineStrokeListener.onTwoFingerLineStroke(this.mSecondaryPointerDownMotionEvent, event, d);
		}
		return ret;
	}

	public boolean isGestureListenedSimultaneously() {
		return this.mIsGestureListenedSimultaneously;
	}

	public boolean isLineStrokeHandledOnUpTiming() {
		return mIsLineStrokeHandledOnUpTiming;
	}

	public boolean isTapAndHoldEnabled() {
		return this.mIsTapAndHoldEnabled;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index bits, so ACTION_POINTER_DOWN matches whichever
		// pointer went down.
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The framework reuses MotionEvent objects after dispatch, so a copy is kept. The
			// previous copy is recycled first to return it to the pool.
			if( this.mPrimaryPointerDownMotionEvent != null ) {
				this.mPrimaryPointerDownMotionEvent.recycle();
			}

			this.mPrimaryPointerDownMotionEvent = MotionEvent.obtain(event);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Each extra pointer down replaces the stored secondary event, so with three fingers
			// it holds the latest one.
			if( mSecondaryPointerDownMotionEvent != null ) {
				mSecondaryPointerDownMotionEvent.recycle();
			}

			mSecondaryPointerDownMotionEvent = MotionEvent.obtain(event);
			break;

		}
		// Dispatch runs for every action, including moves and ups that store nothing.
		return this.isGestureHandled(event);
	}

	public void setDDoubleTap(int d) {
		this.mThreshold.setDDoubleTap(d);
	}

	public void setDStroke(int d) {
		this.mThreshold.setDStroke(d);
	}

	public void setDTap(int d) {
		this.mThreshold.setDTap(d);
	}

	public void setDTwoFingerTap(int d) {
		this.mThreshold.setDTwoFingerTap(d);
	}

	/**
	 * Rerunning adjustThreshold here can overwrite values set earlier through setDTwoFingerTap,
	 * setRPinch and the other angle setters.
	 */
	public void setIsGestureListenedSimultaneously(boolean isGestureListenedSimultaneously ) {
		this.mIsGestureListenedSimultaneously = isGestureListenedSimultaneously;
		this.adjustThreshold();
	}

	public void setIsLineStrokeHandledOnUpTiming ( boolean isHandledOnUpTiming ) {
		this.mIsLineStrokeHandledOnUpTiming = isHandledOnUpTiming;
	}

	/**
	 * Only gates dispatchTapAndHold; the tap-and-hold detector still receives every event.
	 */
	public void setIsTapAndHoldEnabled( boolean isHandled ) {
		this.mIsTapAndHoldEnabled = isHandled;
	}

	public void setOnDoubleTapListener(OnDoubleTapListener listener) {
		this.mDoubleTapListener = listener;
		if(this.mDoubleTapListener != null) {
			this.mDoubleTapDetector = new DoubleTapDetector(this);
		} else {
			this.mDoubleTapDetector = null;
		}
	}

	public void setOnDragListener( OnDragListener listener ) {
		this.mDragListener = listener;
		if(this.mDragListener != null) {
			this.mDragDetector = new DragDetector(this);
		} else {
			this.mDragDetector = null;
		}
	}

	public void setOnFlickListener(OnFlickListener listener) {
		this.mFlickListener = listener;
		if(this.mFlickListener != null) {
			this.mFlickDetector = new FlickDetector(this);
			// Registering a flick listener switches line strokes to up timing. Clearing it with
			// null leaves that setting on.
			this.setIsLineStrokeHandledOnUpTiming( true );
		} else {
			this.mFlickDetector = null;
		}
	}

	public void setOnLineStrokeListener(OnLineStrokeListener listener){
		this.mLineStrokeListener = listener;
		if(this.mLineStrokeListener != null){
			this.mLineStrokeDetector = new LineStrokeDetector(this);
		} else {
			this.mLineStrokeDetector = null;
		}
	}

	public void setOnPinchListener(OnPinchListener listener) {
		this.mPinchListener = listener;
		if(this.mPinchListener != null) {
			this.mPinchDetector = new PinchDetector(this);
			// The pinch, two-finger drag, rotate and two-finger tap setters retune thresholds only
			// when a listener is set; their null branches leave the last adjustment in place.
			this.adjustThreshold();
		} else {
			this.mPinchDetector = null;
		}
	}

	public void setOnTapAndHoldListener(OnTapAndHoldListener listener) {
		this.mTapAndHoldListener = listener;
		if(this.mTapAndHoldListener != null) {
			this.mTapAndHoldDetector = new TapAndHoldDetector(this);
		} else {
			this.mTapAndHoldDetector = null;
		}
	}

	public void setOnTapListener(OnTapListener listener) {
		this.mTapListener = listener;
		if(this.mTapListener != null) {
			this.mTapDetector = new TapDetector(this);
		} else {
			this.mTapDetector = null;
		}
	}

	public void setOnTwoFingerDragListener( OnTwoFingerDragListener listener ) {
		this.mTwoFingerDragListener = listener;
		if(this.mTwoFingerDragListener != null) {
			this.mTwoFingerDragDetector = new TwoFingerDragDetector(this);
			this.adjustThreshold ();
		} else { 
			this.mTwoFingerDragDetector = null;
		}
	}

	public void setOnTwoFingerLineStrokeListener(OnTwoFingerLineStrokeListener listener){
		this.mTwoFingerLineStrokeListener = listener;
		if(this.mTwoFingerLineStrokeListener != null){
			this.mTwoFingerLineStrokeDetector = new TwoFingerLineStrokeDetector(this);
			// As with flick, registering this listener turns on up timing for line strokes, and
			// removing it does not turn it off.
			this.setIsLineStrokeHandledOnUpTiming( true );
		} else {
			this.mTwoFingerLineStrokeDetector = null;
		}
	}

	public void setOnTwoFingerRotateListener(OnTwoFingerRotateListener listener) {
		this.mTwoFingerRotateListener = listener;
		if(this.mTwoFingerRotateListener != null) {
			this.mTwoFingerRotateDetector = new TwoFingerRotateDetector(this);
			this.adjustThreshold ();
		} else { 
			this.mTwoFingerRotateDetector = null;
		}
	}

	public void setOnTwoFingerTapListener(OnTwoFingerTapListener listener) {
		this.mTwoFingerTapListener = listener;
		if(this.mTwoFingerTapListener != null){
			this.mTwoFingerTapDetector = new TwoFingerTapDetector(this);
			this.adjustThreshold ();
		} else {
			this.mTwoFingerTapDetector = null;
		}
	}

	public void setRPinch(int r) {
		this.mThreshold.setRPinch(r);
	}

	public void setRStroke(int r) {
		this.mThreshold.setRStroke(r);
	}

	public void setRTwoFingerDrag(int r) {
		this.mThreshold.setRTwoFingerDrag(r);
	}

	public void setRTwoFingerRotate(int r) {
		this.mThreshold.setRTwoFingerRotate(r);
	}

	public void setTDoubleTap(int t) {
		this.mThreshold.setTDoubleTap(t);
	}

	public void setTTap(int t) {
		this.mThreshold.setTTap(t);
	}

	public void setVFlick(int v) {
		this.mThreshold.setVFlick(v);
	}

	/**
	 * In simultaneous mode only the two-finger-tap distance changes: it is 1 without a two-finger
	 * tap listener, so almost any movement ends the tap phase, and 40 with one. Otherwise the
	 * distance is always 40 and the angle limits are split among the competing two-finger
	 * listeners.
	 */
	private void adjustThreshold () {

		if ( this.mIsGestureListenedSimultaneously ){
			if( this.mTwoFingerTapListener == null ) {
				this.mThreshold.setDTwoFingerTap( 1 );
			} else {
				this.mThreshold.setDTwoFingerTap( 40 );
			}
		} else {
			this.mThreshold.setDTwoFingerTap( 40 );
			// Without a two-finger drag listener the drag angle is 0.
			if( this.mTwoFingerDragListener == null ) {
				this.mThreshold.setRTwoFingerDrag(0);
			} else {
				this.mThreshold.setRTwoFingerDrag(30);
			}

			// Pinch and rotate share a quarter turn: the only one registered gets 90 and the other
			// 0, and both registered get 45 each. With neither registered, both values are left
			// unchanged.
			if( this.mPinchListener != null && this.mTwoFingerRotateListener == null ){

				this.mThreshold.setRPinch(90);
				this.mThreshold.setRTwoFingerRotate(0);

			}else if( this.mPinchListener == null && this.mTwoFingerRotateListener != null ){

				this.mThreshold.setRPinch(0);
				this.mThreshold.setRTwoFingerRotate(90);

			}else if( this.mPinchListener != null && this.mTwoFingerRotateListener != null ){

				this.mThreshold.setRPinch(45);
				this.mThreshold.setRTwoFingerRotate(45);

			}
		}
	}
}
