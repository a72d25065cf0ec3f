/*
 * Draws advertising teaser layouts behind the items of a grid RecyclerView and moves them at 0.8
 * times the scroll speed. The adapter must implement AdvertisingProvider; setAdapter enforces
 * this, and updateRowPositions uses it to find the items just above and below each ad slot. After
 * each child is added, or after a configuration change forces a relayout, refreshParallaxViews
 * walks the visible items, creates a teaser for each ad slot not yet covered and stores its y in
 * content coordinates. onScrolled accumulates scrollOffset, and onDraw maps each stored y back to
 * the screen, scaled by PARALLAX_RATIO.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.R;
import com.velnenor.cardview.DrawableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ParallaxRecyclerView extends EmptyViewRecyclerView {
    /**
     * Fraction of the scroll distance a teaser moves: at 0.8 a teaser falls 20 px behind the items
     * for every 100 px scrolled.
     */
    public static final float PARALLAX_RATIO = 0.8f;
    /**
     * Adapter positions of items directly above an ad slot; when such an item is visible, a teaser
     * is built for the next position.
     */
    public ArrayList<Integer> bottomRowPositions;
    public ArrayList<Integer> excludedPositions = new ArrayList();
    public int headerHeight = 0;
    public boolean needsRelayout = false;
    /**
     * Teasers created so far, in creation order; refreshParallaxViews compares its size with the
     * adapter's ad count to decide whether more remain to build.
     */
    public ArrayList<ParallaxView> parallaxViews;
    /**
     * Total vertical scroll in pixels since the last resetScroll, summed from onScrolled deltas;
     * adding it to a view's on-screen y gives a content y that stays fixed while scrolling.
     */
    public float scrollOffset = 0f;
    /**
     * Snapshot of parallaxViews sorted by adapter position, which onDraw iterates; only
     * refreshParallaxViews replaces or empties it, so it can still hold teasers after
     * parallaxViews has been cleared.
     */
    public ArrayList<ParallaxView> sortedViews;
    /**
     * Adapter positions directly below an ad slot; when such an item is visible, a teaser is built
     * for the previous position.
     */
    public ArrayList<Integer> topRowPositions;

    /**
     * One teaser: its laid-out view, the adapter position of its ad slot and its y in content
     * coordinates, that is, its on-screen y plus scrollOffset at creation.
     */
    public class ParallaxView {
        public RatioRelativeLayout layout;
        public int position;
        public float positionY;

        public ParallaxView(float positionY, int position, RatioRelativeLayout layout) {
            this.positionY = positionY;
            this.position = position;
            this.layout = layout;
        }
    }

    public ParallaxRecyclerView(Context context) {
        super(context);
        init();
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void excludePosition(int position) {
        this.excludedPositions.add(Integer.valueOf(position));
    }

    public void clearExcluded() {
        this.excludedPositions.clear();
    }

    /**
     * Creates the lists that every other method relies on; each constructor calls it right after
     * super.
     */
    public final void init() {
        this.parallaxViews = new ArrayList();
        this.sortedViews = new ArrayList();
        this.bottomRowPositions = new ArrayList();
        this.topRowPositions = new ArrayList();
        // With change animations off, items updated through notifyItemChanged are rebound in place
        // instead of being cross-faded between two holders.
        if (getItemAnimator() != null && (getItemAnimator() instanceof DefaultItemAnimator)) {
            ((DefaultItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Rebuilds both row lists from the adapter: each ad position p adds p - 1 to
     * bottomRowPositions and p + 1 to topRowPositions. With ads at 0 and 3 among six items, bottom
     * gets [2] (position 0 has no predecessor) and top gets [1, 4].
     */
    public final void updateRowPositions() {
        this.topRowPositions.clear();
        this.bottomRowPositions.clear();
        if (getAdapter() != null) {
            int previous = -1;
            boolean wasParallax = false;
            for (int position = 0; position < getAdapter().getItemCount(); position++) {
                // At this point wasParallax still holds the previous position's result, so this
                // adds the item that follows an ad slot.
                if (wasParallax && !this.topRowPositions.contains(Integer.valueOf(position))) {
                    this.topRowPositions.add(Integer.valueOf(position));
                }
                wasParallax = ((AdvertisingProvider) getAdapter()).hasAdAt(position);
                if (wasParallax && previous != -1 && !this.bottomRowPositions.contains(Integer.valueOf(previous))) {
                    this.bottomRowPositions.add(Integer.valueOf(previous));
                }
                previous = position;
            }
        }
    }

    /**
     * Linear scan, run for each visible candidate in refreshParallaxViews so that one ad slot
     * never gets two teasers.
     */
    public final boolean hasParallaxViewAt(int position) {
        for (ParallaxView parallaxView : this.parallaxViews) {
            if (parallaxView.position == position) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates and lays out a teaser sized to this view, then starts loading the ad image for the
     * position asynchronously; the layout is returned at once and repainted when the image
     * arrives. Returns null, and starts no load, when the adapter has no image source for the
     * position.
     */
    @NonNull
    public final RatioRelativeLayout createParallaxView(int position, final float positionY) {
        // advertising teaser layout
        final RatioRelativeLayout relativeLayout = (RatioRelativeLayout) View.inflate(getContext(), R.layout.parallax_recycler_view_layout1, null);
        // Measured against this view's current size, with the layout's own onMeasure fixing its
        // height from its ratio; it is laid out at the origin because onDraw translates the canvas
        // instead of moving the view.
        relativeLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        relativeLayout.layout(0, 0, relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight());
        final ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.image_view);
        // Placeholder colour that shows until an image arrives, and stays if the load fails
        // because onDrawableFailed does nothing.
        imageView.setBackgroundResource(R.color.parallax_recycler_view_color1);
        DrawableSource drawableSource = ((AdvertisingProvider) getAdapter()).getDrawableSource(position);
        if (drawableSource == null) {
            return null;
        }
        if (drawableSource instanceof UrlDrawableSource) {
            ((UrlDrawableSource) drawableSource).setUseCache(true);
        }
        drawableSource.release();
        drawableSource.load(getContext(), new DrawableSource.OnDrawableListener() {
            @Override
            public void onDrawableLoaded(Drawable drawable, String from, boolean fromCache) {
                if (drawable != null) {
                    // Sources must deliver BitmapDrawables, since any other drawable type fails
                    // this cast.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    float originalHeight = height;
                    float originalWidth = width;
                    // crop images taller than 4:3 to 4:3
                    int croppedHeight = (int) ((originalWidth / 4.0f) * 3.0f);
                    if (croppedHeight > 0 && width > 0 && originalHeight / originalWidth > 0.75f) {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, croppedHeight);
                    }
                    // A freshly downloaded image gets a white background in place of the
                    // placeholder colour, while a cached one keeps the placeholder.
                    if (!fromCache) {
                        imageView.setBackgroundColor(-1);
                    }
                    imageView.setImageBitmap(bitmap);
                    ParallaxRecyclerView parallaxRecyclerView = ParallaxRecyclerView.this;
                    // Repaints the whole view so the teaser shows wherever it sits at the current scroll.
                    int top = (int) (positionY - ParallaxRecyclerView.this.scrollOffset);
                    int width2 = relativeLayout.getWidth();
                    parallaxRecyclerView.invalidate();
                }
            }

            @Override
            public void onDrawableFailed(Exception e, String from) {
            }
        });
        return relativeLayout;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Deferred to a later message on the current thread's looper, so the refresh runs after
        // the pass that added the child has finished and the layout manager can report its visible
        // range.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ParallaxRecyclerView.this.refreshParallaxViews();
            }
        });
    }

    /**
     * Inflates the header layout offscreen only to learn its height; onLayout calls it during a
     * relayout, before any header item may be visible.
     */
    public final void measureHeader() {
        // header layout
        RatioRelativeLayout relativeLayout = (RatioRelativeLayout) View.inflate(getContext(), R.layout.parallax_recycler_view_layout2, null);
        relativeLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        relativeLayout.layout(0, 0, relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight());
        this.headerHeight = relativeLayout.getHeight();
    }

    /**
     * Returns to the content origin, as setAdapter needs, and also drops every teaser.
     */
    public void resetScroll() {
        this.scrollOffset = 0f;
        resetParallax();
    }

    /**
     * Clears the teasers so refreshParallaxViews rebuilds them, and recomputes the row lists from
     * the current adapter; sortedViews is left as it is until that rebuild.
     */
    public void resetParallax() {
        this.parallaxViews.clear();
        updateRowPositions();
    }

    /**
     * Builds the missing teasers for visible items and republishes the sorted draw list. The three
     * branches place a teaser by different anchors: an item that is itself a RatioRelativeLayout
     * is the ad slot; a bottom-row item puts the next slot's teaser at its bottom edge; a top-row
     * item puts the previous slot's teaser one header height plus two border heights above its
     * top.
     */
    public final void refreshParallaxViews() {
        if (getAdapter() != null && this.parallaxViews != null) {
            int adCount = ((AdvertisingProvider) getAdapter()).getCount();
            // Nothing is rebuilt once there are as many teasers as ads; with zero ads the draw
            // list is emptied instead.
            if (this.parallaxViews.size() < adCount && getLayoutManager() != null) {
                // Requires a GridLayoutManager or a subclass, because the visible range is read
                // from it.
                int firstVisible = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                int lastVisible = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                int borderHeight = (int) getResources().getDimension(R.dimen.parallax_recycler_view_dimen2);
                for (int i = firstVisible; i <= lastVisible; i++) {
                    View view = getLayoutManager().findViewByPosition(i);
                    if (view != null) {
                        if (view instanceof RatioRelativeLayout) {
                            // Remembered so that top-row placement can subtract the ad slot's
                            // height.
                            this.headerHeight = view.getHeight();
                            if (!hasParallaxViewAt(i)) {
                                float positionY;
                                RatioRelativeLayout relativeLayout = createParallaxView(i, (view.getY() + this.scrollOffset) - getResources().getDimension(R.dimen.parallax_recycler_view_dimen1));
                                if (relativeLayout != null) {
                                    // The stored y is the slot's own top in content coordinates,
                                    // e.g. an on-screen y of 250 with scrollOffset 1200 gives
                                    // 1450.
                                    positionY = (view.getY() + this.scrollOffset) - 0.0f;
                                    this.parallaxViews.add(new ParallaxView(positionY, i, relativeLayout));
                                }
                            }
                        } else if (this.bottomRowPositions.contains(Integer.valueOf(i))) {
                            if (!hasParallaxViewAt(i + 1)) {
                                // Teaser for position i + 1, anchored at the bottom edge of the
                                // item above that slot.
                                RatioRelativeLayout relativeLayout2 = createParallaxView(i + 1, ((((float) view.getBottom()) + this.scrollOffset) - 0.0f) + 0.0f);
                                if (relativeLayout2 != null) {
                                    this.parallaxViews.add(new ParallaxView((((float) view.getBottom()) + this.scrollOffset) - 0.0f, i + 1, relativeLayout2));
                                }
                            }
                        } else if (this.topRowPositions.contains(Integer.valueOf(i)) && !hasParallaxViewAt(i - 1)) {
                            // Example: top 900, headerHeight 300, scrollOffset 0 and borderHeight
                            // 8 give 900 - 300 - 16 = 584.
                            RatioRelativeLayout relativeLayout3 = createParallaxView(i - 1, (((float) (view.getTop() - this.headerHeight) + this.scrollOffset) - 0.0f) - ((float) (borderHeight * 2)));
                            if (relativeLayout3 != null) {
                                float positionY = (float) (view.getTop() - this.headerHeight) + this.scrollOffset;
                                this.parallaxViews.add(new ParallaxView((positionY - 0.0f) - ((float) (borderHeight * 2)), i - 1, relativeLayout3));
                            }
                        }
                    }
                }
                // Shallow copy, so the list onDraw walks is not affected by later adds to
                // parallaxViews.
                this.sortedViews = (ArrayList) this.parallaxViews.clone();
                Collections.sort(this.sortedViews, new Comparator<ParallaxView>() {
                    @Override
                    public int compare(ParallaxView o1, ParallaxView o2) {
                        // Ascending position, so later slots are drawn over earlier ones where
                        // they overlap.
                        return o1.position - o2.position;
                    }
                });
                invalidate();
            } else if (adCount == 0) {
                this.sortedViews.clear();
                invalidate();
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only vertical movement feeds the parallax.
        this.scrollOffset += dy;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes change with the configuration, so the next layout rebuilds every teaser.
        this.needsRelayout = true;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The rebuild comes after super.onLayout so that the item views already have their new
        // positions.
        super.onLayout(changed, l, t, r, b);
        if (this.needsRelayout) {
            this.parallaxViews.clear();
            measureHeader();
            refreshParallaxViews();
            this.needsRelayout = false;
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A null adapter is accepted, and in either accepted case the scroll offset and teasers
        // start over.
        if (adapter == null || (adapter instanceof AdvertisingProvider)) {
            super.setAdapter(adapter);
            resetScroll();
            return;
        }
        throw new ClassCastException("Wrong class set as Adapter. Implementation of ParallaxAdapterInterface should be used with ParallaxRecyclerView");
    }

    /**
     * The framework calls onDraw before it draws the children, so the teasers sit beneath the item
     * views.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Iterator it = this.sortedViews.iterator();
        while (it.hasNext()) {
            ParallaxView parallaxView = (ParallaxView) it.next();
            canvas.save();
            // Example: positionY 1450 and scrollOffset 1200 translate the canvas by 0.8 x 250 =
            // 200 px.
            canvas.translate(0.0f, PARALLAX_RATIO * (parallaxView.positionY - this.scrollOffset));
            parallaxView.layout.draw(canvas);
            canvas.restore();
        }
    }
}
