package com.draratro.ui;

import android.content.Context;
import android.util.FloatMath;
import android.util.Pair;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

/**
 * This class encapsulates fling scrolling on the horizontal and vertical axes,
 * optionally snapping to pages.
 */
public class Scroller {
	public static final String TAG = Scroller.class.getSimpleName();
	
    private Context mContext;

    private ScrollType mScrollType = ScrollType.NORMAL;

    private float mDeceleration;
    /**
     * first holds the horizontal axis and second the vertical.
     */
    private final Pair<Fling, Fling> mFling = new Pair<Fling, Fling>(new Fling(), new Fling());
    private long mStartTime;

    public int getCurrentX(){
        return mFling.first.currentPosition;
    }

    public int getCurrentY(){
        return mFling.second.currentPosition;
    }

    public float getDeceleration() {
        return mDeceleration;
    }

    public int getDurationX(){
        return mFling.first.duration;
    }

    public int getDurationY(){
        return mFling.second.duration;
    }

    public int getOvershootX(){
        return mFling.first.overshoot;
    }

    public int getOvershootY(){
        return mFling.second.overshoot;
    }

    public ScrollType getScrollType(){
        return mScrollType;
    }

    public int getPageWidth() {
        return mFling.first.page;
    }

    public int getPageHeight() {
        return mFling.second.page;
    }

    public float getFinalX(){
        return mFling.first.finalPosition;
    }

    public float getFinalY(){
        return mFling.second.finalPosition;
    }

    public void setOvershootX(int overshoot){
        mFling.first.overshoot = overshoot;
    }

    public void setOvershootY(int overshoot){
        mFling.second.overshoot = overshoot;
    }

    public void setScrollType(ScrollType type) {
        mScrollType = type;
    }

    public void setPageWidth(int page){
        mFling.first.page = page;
    }

    public void setPageHeight(int page){
        mFling.second.page = page;
    }

    /**
     * maxPosition stores max plus the axis's current overshoot, so set the overshoot first. A
     * pending final position beyond the new bound is pulled back to it.
     */
    public void setMaxX(int maxX){
        if (maxX + mFling.first.overshoot == mFling.first.maxPosition){
            return;
        }

        mFling.first.maxPosition = maxX + mFling.first.overshoot;
        mFling.first.finalPosition = Math.min(mFling.first.finalPosition, mFling.first.maxPosition);
    }

    public void setMaxY(int maxY){
        if (maxY + mFling.second.overshoot == mFling.second.maxPosition){
            return;
        }

        mFling.second.maxPosition = maxY + mFling.second.overshoot;
        mFling.second.finalPosition = Math.min(mFling.second.finalPosition, mFling.second.maxPosition);
    }

    /**
     * Create a Scroller for the given context.
     */
    public Scroller(final Context context) {
        // At density 2 with the platform's default friction of 0.015, the deceleration is 2 × 160
        // × 386.0878 × 0.015 ≈ 1853.2 px/s².
        mContext = context;
        // gravity in inches per second squared, scaled to pixels
        mDeceleration = mContext.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * ViewConfiguration.getScrollFriction();
    }

    /**
     * Returns whether the scroller has finished scrolling.
     *
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public boolean isFinished() {
        // A new Scroller reports false until a fling or abortAnimation(), since both Fling objects
        // start unfinished.
        return mFling.first.finished && mFling.second.finished;
    }

    /**
     * Stops the animation on both axes.
     */
    public void abortAnimation() {
        mFling.first.finished = true;
        mFling.second.finished = true;
    }

    /**
     * Always returns false; use {@link #computeScrollOffsetX()} and
     * {@link #computeScrollOffsetY()} instead.
     *
     * @return false
     */
    public boolean computeScrollOffset() {
        return false;
    }

    public boolean computeScrollOffsetX() {
        return computeScrollOffset(mFling.first);
    }

    public boolean computeScrollOffsetY() {
        return computeScrollOffset(mFling.second);
    }

    /**
     * Both axes share mStartTime, so starting a fling on one axis restarts the clock for the
     * other. It returns true on the frame that finishes the fling so the caller still applies the
     * last position.
     */
    protected boolean computeScrollOffset(final Fling fling){
        // nothing to compute once the fling is finished
        if (fling.finished) {
            return false;
        }

        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);

        if (timePassed < fling.duration) {
            float sc = (float) timePassed / 1000.0f;
            // Position under constant deceleration, v·t − d·t²/2, with the direction taken from
            // coefficient.
            final float distance = fling.velocity * sc - (mDeceleration * sc * sc) / 2.0f;
            fling.currentPosition = fling.startPosition + Math.round(distance * fling.coefficient);

            // Make sure we don't pass the overshoot bounds
            fling.currentPosition = Math.min(fling.currentPosition, fling.maxPosition);
            fling.currentPosition = Math.max(fling.currentPosition, fling.minPosition);

            // fling is finished when arriving at final position
            if (fling.currentPosition == fling.finalPosition || (fling.coefficient > 0 && fling.currentPosition > fling.finalPosition)){
                fling.finished = true;
            }
        } else {
            fling.currentPosition = fling.finalPosition;
            fling.finished = true;
        }

        return true;
    }

    /**
     * Start scrolling by fling with initial velocity, in horizontal direction.
     * 
     * @param startX Starting point of the scroll
     * @param velocityX initial velocity of the fling (X). The sign indicates
     *            the direction of the fling.
     * @param minX minimum position
     * @param maxX maximum position
     */
    public void flingX(int startX, int velocityX, int minX, int maxX){
        fling(startX, velocityX, minX, maxX, getPageWidth(), mFling.first);
    }

    /**
     * Start scrolling by fling with initial velocity, in vertical direction.
     * 
     * @param startY Starting point of the scroll
     * @param velocityY initial velocity of the fling (Y). The sign indicates
     *            the direction of the fling.
     * @param minY minimum position
     * @param maxY maximum position
     */
    public void flingY(int startY, int velocityY, int minY, int maxY){
        fling(startY, velocityY, minY, maxY, getPageHeight(), mFling.second);
    }

    private void fling(int start, int velocity, int min, int max, int page, final Fling fling){
        // Bounds are widened by the axis overshoot on both sides: with the default 100 and max
        // 1000, the fling may travel to 1100.
        final int overshoot = max + fling.overshoot;
        final int undershoot = min - fling.overshoot;
        float v = Math.abs(velocity);
        // Velocity 2000 px/s at 1853.2 px/s² gives about 1079 ms and 1079 px.
        int duration = (int) (1000 * v / mDeceleration);
        int distance = (int) (v * v / (2 * mDeceleration));
        // coefficient is +1 or -1. A zero velocity gives NaN here, distance 0, a final position
        // equal to start and a fling that is finished at once.
        float coefficient = (float)velocity / v;
        int finalPosition = start + Math.round(distance * coefficient);

        finalPosition = Math.max(Math.min(finalPosition, overshoot), undershoot);

        // fit to page
        if (mScrollType == ScrollType.PAGED && page > 0 && finalPosition != overshoot && finalPosition != undershoot){
            final int wrap = distance % page;
            int offset = start % page;
            if (coefficient < 0f){
                offset = page - offset;
            }
            // The travel snaps to a whole page: remainders under a quarter page round down, others
            // round up. With page 500 and distance 1079, the remainder 79 gives 1000.
            distance += wrap < page / 4 ? -wrap : (page - wrap);

            if (distance > 0){
                // The start's offset into its page is subtracted so the fling ends on a page edge.
                // Start 120 forward gives distance 880 and final position 1000; backward the
                // offset is 380, giving -500.
                distance -= offset;
                // Velocity is recomputed from the snapped distance so the curve in
                // computeScrollOffset(Fling) ends at the new final position.
                float speed = FloatMath.sqrt(distance * 2 * mDeceleration);
                duration = (int) (1000 * speed / mDeceleration);
                finalPosition = start + Math.round(distance * coefficient);
                finalPosition = Math.max(Math.min(finalPosition, overshoot), undershoot);
                v = speed;
            }
        }

        // init the scroller
        fling.startPosition = start;
        fling.minPosition = undershoot;
        fling.maxPosition = overshoot;
        fling.velocity = v;
        fling.duration = duration;
        fling.finalPosition = finalPosition;
        fling.coefficient = coefficient;
        fling.finished = distance == 0;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
    }

    static class Fling{
    	float velocity;
    	int startPosition;
    	int currentPosition;
    	int finalPosition;
    	int minPosition;
    	int maxPosition;
    	int duration;
    	float coefficient;
    	/**
    	 * Default overshoot in pixels past min and max; set it before flinging or setting a
    	 * maximum.
    	 */
    	int overshoot=100;
    	boolean finished;
    	int page;
    }

    public enum ScrollType {
        NORMAL, PAGED
    }
}
