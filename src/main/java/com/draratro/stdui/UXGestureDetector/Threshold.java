package com.draratro.stdui.UXGestureDetector;

/**
 * This class is a threshold of gestures.<br>
 */
class Threshold {

    /** The maximum distance between ACTION_DOWN and ACTION_UP in Tap. */
    private int mDTap = 0;

    /** The maximum time between ACTION_DOWN and ACTION_UP in Tap. (millisecond)*/
    private int mTTap = 0;

    /** The distance threshold of DoubleTap. */
    private int mDDoubleTap = 0;

    /** The maximum time between two Taps in DoubleTap. (millisecond)*/
    private int mTDoubleTap = 0;

    /** The velocity threshold of Flick. */
    private int mVFlick = 0;

    /** The minimum distance from ACTION_DOWN for a Stroke. */
    private int mDStroke = 0;

    /** The maximum rag of degree (from Horizontal or Vertical) for judging stroke to direction.*/
    private float mRStroke = 0.0f;

    /** The maximum movement of each finger in Two-finger Tap. */
    private int mDTwoFingerTap = 0;

    /** The maximum rag of degree (from 0 or 180) on judging Pinch operation from Two-finger Tap.*/
    private float mRPinch = 0.0f;

    /** The maximum rag of degree on judging Two-finger Rotate operation from Two-finger Tap.*/
    private float mRTwoFingerRotate = 0.0f;

    /** The maximum rag of degree for judgement the drag has direction.*/
    private float mRTwoFingerDrag = 0.0f;

    /**
     * Squared distances let callers compare dx*dx + dy*dy without a square root. Each is kept in
     * step by its setter.
     */
    private int mDTapSquared = 0;

    private int mDDoubleTapSquared = 0;

    private int mDStrokeSquared = 0;

    private int mDTwoFingerTapSquared = 0;

    private int mShowPressTime = 0;

    public Threshold() {
        // A new instance holds the defaults, not zeros.
        setDefaultThreshold();
    }

    public int getDDoubleTap() {
        return mDDoubleTap;
    }

    public int getDDoubleTapSquared() {
        return mDDoubleTapSquared;
    }

    public int getDStroke() {
        return mDStroke;
    }

    public int getDStrokeSquared() {
        return mDStrokeSquared;
    }

    public int getDTap() {
        return mDTap;
    }

    public int getDTapSquared() {
        return mDTapSquared;
    }

    public int getDTwoFingerTap() {
        return mDTwoFingerTap;
    }

    public int getDTwoFingerTapSquared() {
        return mDTwoFingerTapSquared;
    }

    public float getRPinch() {
        return mRPinch;
    }

    public float getRStroke() {
        return mRStroke;
    }

    public float getRTwoFingerDrag() {
        return mRTwoFingerDrag;
    }

    public float getRTwoFingerRotate() {
        return mRTwoFingerRotate;
    }

    public int getShowPressTime() {
        return mShowPressTime;
    }

    public int getTDoubleTap() {
        return mTDoubleTap;
    }

    public int getTTap() {
        return mTTap;
    }

    public int getVFlick() {
        return mVFlick;
    }

    public void setDDoubleTap(int dDoubleTap) {
        this.mDDoubleTap = dDoubleTap;
        // The square must stay in step with the value; for example, 100 gives 10000. Values above
        // 46340 overflow int when squared.
        mDDoubleTapSquared = dDoubleTap * dDoubleTap;
    }

    public void setDStroke(int dStroke) {
        this.mDStroke = dStroke;
        // Kept in step as in setDDoubleTap. The default of 50 gives 2500.
        mDStrokeSquared = dStroke * dStroke;

    }

    public void setDTap(int dTap) {
        this.mDTap = dTap;
        // Kept in step. The default of 30 gives 900.
        mDTapSquared = dTap * dTap;
    }

    public void setDTwoFingerTap(int dTwoFingerTap) {
        this.mDTwoFingerTap = dTwoFingerTap;
        // Kept in step. The default of 40 gives 1600.
        mDTwoFingerTapSquared = dTwoFingerTap * dTwoFingerTap;
    }

    public void setDefaultThreshold() {
        this.mDTap = 30;
        this.mTTap = 700;
        this.mDDoubleTap = 100;
        this.mTDoubleTap = 250;
        this.mVFlick = 450;
        this.mDStroke = 50;
        // Angles are stored in radians. At 45 degrees the four stroke bands cover the full circle.
        this.mRStroke = CalculateUtil.degToRad(45);
        this.mDTwoFingerTap = 40;
        this.mRPinch = CalculateUtil.degToRad(45);
        this.mRTwoFingerRotate = CalculateUtil.degToRad(45);
        this.mRTwoFingerDrag = CalculateUtil.degToRad(30);

        // The fields above are written directly, bypassing the setters, so the squares must be
        // recomputed here, after them.
        mDTapSquared = mDTap * mDTap;
        mDDoubleTapSquared = mDDoubleTap * mDDoubleTap;
        mDStrokeSquared = mDStroke * mDStroke;
        mDTwoFingerTapSquared = mDTwoFingerTap * mDTwoFingerTap;

        this.mShowPressTime = 125;
    }

    public void setRPinch(int rPinch) {
        // Takes degrees and stores radians. The other angle setters do the same.
        this.mRPinch = CalculateUtil.degToRad(rPinch);
    }

    public void setRStroke(int rStroke) {
        this.mRStroke = CalculateUtil.degToRad(rStroke);
    }

    public void setRTwoFingerDrag(int rTwoFingerDrag) {
        this.mRTwoFingerDrag = CalculateUtil.degToRad(rTwoFingerDrag);
    }

    public void setRTwoFingerRotate(int rTwoFingerRotate) {
        this.mRTwoFingerRotate = CalculateUtil.degToRad(rTwoFingerRotate);

    }

    public void setShowPressTime(int showPressTime) {
        this.mShowPressTime = showPressTime;
    }

    public void setTDoubleTap(int tDoubleTap) {
        this.mTDoubleTap = tDoubleTap;
    }

    public void setTTap(int tTap) {
        this.mTTap = tTap;
    }

    public void setVFlick(int vFlick) {
        this.mVFlick = vFlick;
    }
}
