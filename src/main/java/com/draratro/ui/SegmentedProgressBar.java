/*
 * Shows progress split into segments, using two StaticListView rows from an inflated layout: one
 * row of segment views sized by each segment's percentage, and one row of percentage labels given
 * matching layout weights. Percentages come from setProgress or, at inflation, from a styled
 * attribute holding one number or an array resource. Segment drawables come from a second
 * attribute. The bar keeps parallel lists of percentages and Segment objects. Each change rebuilds
 * both lists and pushes them into a ProgressAdapter and a SegmentAdapter, reusing any adapters
 * already attached.
 */
package com.draratro.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SegmentedProgressBar extends RelativeLayout {
    /**
     * Kept index-for-index with mSegments; both setProgress methods write the two lists together,
     * so they stay the same size and order.
     */
    private final List<Float> mPercentages = new ArrayList<Float>();
    /**
     * Drawable ids read from the segment attribute; setProgress gives the n-th accepted percentage
     * the n-th id, and the stock segment drawable once these run out.
     */
    private final List<Integer> mSegmentDrawables = new ArrayList<Integer>();
    /**
     * Shared by reference with any SegmentAdapter given this list, whose setSegments rounds each
     * Segment's progress in place.
     */
    private final List<Segment> mSegments = new ArrayList<Segment>();

    private StaticListView mPercentageList;
    private StaticListView mSegmentList;

    public SegmentedProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Loads the bar's current percentages into the caller's adapter before attaching it; later
     * changes reuse it through setAdapters.
     */
    public void setProgressAdapter(ProgressAdapter adapter) {
        adapter.setProgress(this.mPercentages);

        mPercentageList.setAdapter(adapter);
    }

    /** Changes the progress for an individual segment. */
    public void setProgress(int index, float progress) {
        // An index outside the current segments is ignored and adds no segment.
        if (index < 0 || this.mSegments.size() <= index) {
            return;
        }

        this.mPercentages.set(index, progress);
        this.mSegments.get(index).progress = progress;
        setAdapters();
    }

    /**
     * setSegments rounds the progress of the bar's own Segment objects, so 33.4 becomes 33.0 there
     * while mPercentages keeps 33.4.
     */
    public void setSegmentAdapter(SegmentAdapter adapter) {
        adapter.setSegments(this.mSegments);

        mSegmentList.setAdapter(adapter);
    }

    /** Changes the number and progress of segments. */
    public void setProgress(List<Float> percentages) {
        this.mPercentages.clear();
        this.mSegments.clear();

        int index = 0;
        for (float percentage : percentages) {
            // Values outside 0 to 100 are dropped without using up a drawable, so with percentages
            // [-5, 40] and drawables [a, b] the 40 segment gets a.
            if (percentage < 0 || percentage > 100) {
                continue;
            }

            int drawableId = R.drawable.ux_segmented_progress_bar_segment;

            // index only advances while drawables remain; past the end, every later segment keeps
            // the stock drawable.
            if (index < this.mSegmentDrawables.size()) {
                drawableId = this.mSegmentDrawables.get(index);
                ++index;
            }

            this.mPercentages.add(percentage);
            this.mSegments.add(new Segment(percentage, drawableId));
        }

        setAdapters();
    }

    /**
     * Reuses whichever adapters are already attached, so adapters set by the caller keep being
     * used, and creates defaults only where none is attached.
     */
    private void setAdapters() {
        SegmentAdapter segments = (SegmentAdapter)mSegmentList.getAdapter();
        ProgressAdapter percentages = (ProgressAdapter)mPercentageList.getAdapter();
        if (segments == null) {
            segments = new SegmentAdapter(this.mSegments);
        } else {
            segments.setSegments(this.mSegments);
        }

        if (percentages == null) {
            percentages = new ProgressAdapter(this.mPercentages);
        } else {
            percentages.setProgress(this.mPercentages);
        }

        setAdapters(percentages, segments);
    }

    private void setAdapters(ProgressAdapter percentages, SegmentAdapter segments) {
        // With no segments, adapters are re-attached only if some were attached before, so the
        // views are rebound to the cleared lists.
        if (this.mSegments.size() > 0 || mSegmentList.getAdapter() != null
                || mPercentageList.getAdapter() != null) {
            mPercentageList.setAdapter(percentages);
            mSegmentList.setAdapter(segments);
        }
    }

    /**
     * Inflation and both lookups must come before stylize, since progress from attributes reaches
     * setAdapters, which reads both lists.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.ux_segmented_progress_bar, this, true);

        mPercentageList = (StaticListView)findViewById(R.id.ux_segmented_progress_bar_percentages);
        mSegmentList = (StaticListView)findViewById(R.id.ux_segmented_progress_bar_segments);

        stylize(attrs, defStyle);
    }

    private void stylize(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
            attrs, R.styleable.SegmentedProgressBar, defStyle, 0);

        // Runs first because setProgress reads mSegmentDrawables while building segments.
        parseSegmentDrawables(a);

        // Attribute index 1 holds the progress: a single number or a reference to an array.
        if (a.hasValue(1)) {
            TypedValue value = a.peekValue(1);
            // A plain decimal integer becomes a single segment; any other type is read as a
            // reference to an array of values.
            if (value.type == TypedValue.TYPE_INT_DEC) {
                List<Float> progress = new ArrayList<Float>();
                progress.add(a.getFloat(1, -1));
                setProgress(progress);
            } else {
                int progressId =
                    a.getResourceId(1, 0);

                // A zero resource id leaves the bar with no segments.
                if (progressId > 0) {
                    setProgress(parseProgress(progressId));
                }
            }

        }

        a.recycle();
    }

    private void parseSegmentDrawables(TypedArray a) {
        // Attribute index 2 holds the segment drawable: a single drawable or a reference to an array.
        Drawable singleDrawable = null;
        try {
            // When the value is not a drawable, the caught NotFoundException leaves singleDrawable
            // null and control goes to the array branch.
            singleDrawable =
                a.getDrawable(2);
        } catch (Resources.NotFoundException ignored) {
            // Was not a drawable.
        }

        int drawablesId = a.getResourceId(
            2,
            R.drawable.ux_segmented_progress_bar_segment);

        // A single drawable fills only the first slot, so just the first accepted segment uses it
        // and the rest use the stock drawable.
        if (singleDrawable != null) {
            this.mSegmentDrawables.add(drawablesId);
        } else if (drawablesId != R.drawable.ux_segmented_progress_bar_segment) {
            TypedArray drawables = getResources().obtainTypedArray(drawablesId);
            for (int i = 0, n = drawables.length(); i < n; ++i) {
                int drawable = drawables.getResourceId(i, 0);
                if (drawable != 0) {
                    this.mSegmentDrawables.add(drawable);
                }
            }
            drawables.recycle();
        }
    }

    private List<Float> parseProgress(int progressId) {
        TypedArray progress = getResources().obtainTypedArray(progressId);
        List<Float> result = new ArrayList<Float>();

        for (int i = 0, n = progress.length(); i < n; ++i) {
            // Undefined entries read as 0.
            result.add(progress.getFloat(i, 0));
        }

        progress.recycle();

        return result;
    }

    /**
     * This adapter will display the percentage of progress and scale percentages less than
     * {@link ProgressAdapter#MIN_WEIGHT} to fit the segmented bar.
     */
    public static class ProgressAdapter extends AbstractAdapter {
        /** 12% */
        private static final int MIN_WEIGHT = 12;
        /**
         * The adapter's own copy of the percentages; mWeights holds one layout weight per entry in
         * the same order.
         */
        private final List<Float> mPercentages = new ArrayList<Float>();

        private final List<Float> mWeights = new ArrayList<Float>();

        public ProgressAdapter() { }
        public ProgressAdapter(List<Float> percentages) {
            setProgress(percentages);
        }

        /**
         * Raises each percentage below MIN_WEIGHT to a weight of 0.12 and takes the extra evenly
         * from the rest. For [5, 45, 50] the shortfall is 7, so 0.07 split over two takes 0.035
         * off each, giving weights 0.12, 0.415 and 0.465, which sum to 1.
         */
        public void setProgress(List<Float> percentages) {
            this.mPercentages.clear();
            this.mPercentages.addAll(percentages);
            this.mWeights.clear();

            int weightOverMin = 0;
            int numWeightedOverMin = 0;
            for (float percent : percentages) {
                if (percent < MIN_WEIGHT) {
                    // Compound assignment to an int narrows the running sum: starting from 0, a
                    // value of 4.5 adds 7, not 7.5.
                    weightOverMin += (MIN_WEIGHT - percent);
                    this.mWeights.add((float)MIN_WEIGHT / 100);
                } else {
                    ++numWeightedOverMin;
                    this.mWeights.add(percent / 100);
                }
            }

            // Skipped when nothing is below the minimum or nothing is at or above it, so a bar of
            // only small values keeps 0.12 for each.
            if (weightOverMin > 0 && numWeightedOverMin > 0) {
                float difference = (float)weightOverMin / 100 / numWeightedOverMin;
                for (int i = 0, n = this.mPercentages.size(); i < n; ++i) {
                    if (this.mPercentages.get(i) >= MIN_WEIGHT) {
                        this.mWeights.set(i, this.mWeights.get(i) - difference);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return this.mPercentages.size();
        }

        @Override
        public Float getItem(int position) {
            return this.mPercentages.get(position);
        }

        @Override
        protected void fillView(int position, ViewHolder holder) {
            Float percent = getItem(position);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.view.getLayoutParams();
            params.weight = this.mWeights.get(position);

            // Labels whose weight ends at or under 0.12 are left-aligned, except the last one.
            if (params.weight <= MIN_WEIGHT / 100f && position < getCount() - 1) {
                ((TextView)holder.view).setGravity(Gravity.LEFT);
            }

            holder.view.invalidate();
            ((TextView)holder.view).setText(percent + "%");
        }

        @Override
        protected ViewHolder newViewHolder(int inflatedId) {
            // inflatedId is not consulted; each holder uses the percentage label layout.
            return new Holder();
        }

        public static class Holder extends ViewHolder {
            public Holder() {
                super(R.layout.ux_segmented_progress_bar_percentage);
            }
        }
    }

    /**
     * Defines an individual segment with its required drawable and progress of the segment.
     */
    public static class Segment {
        /**
         * Percent of the available width, used as a fraction of 100 by SegmentAdapter.fillView.
         */
        public float progress = 0;
        public int drawableId = R.drawable.ux_segmented_progress_bar_segment;

        public Segment(float progress, int drawableId) {
           this.progress = progress;
           this.drawableId = drawableId;
        }
    }

    public static class SegmentAdapter extends AbstractAdapter {
        private final List<Segment> mSegments = new ArrayList<Segment>();

        public SegmentAdapter() { }
        public SegmentAdapter(List<Segment> segments) {
            setSegments(segments);
        }

        /**
         * Copies references, so the rounding below also changes the caller's Segment objects.
         */
        public void setSegments(List<Segment> segments) {
            this.mSegments.clear();
            this.mSegments.addAll(segments);

            for (Segment segment : segments) {
                segment.progress = Math.round(segment.progress);
            }
        }

        @Override
        public int getCount() {
            return this.mSegments.size();
        }

        @Override
        public Segment getItem(int position) {
            return this.mSegments.get(position);
        }

        @Override
        protected void fillView(int position, final ViewHolder holder) {
            final int count = getCount();

            final Segment item = getItem(position);
            final LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams)holder.view.getLayoutParams();

            // Saved before it is zeroed, so the width calculation below uses the margin from the
            // layout params.
            final int rightMargin = layoutParams.rightMargin;
            // Only the last segment keeps its right margin.
            if (count > 1 && position < count - 1) {
                layoutParams.rightMargin = 0;
            }

            // Each segment after the first moves one pixel left, overlapping its neighbor; the
            // width formula subtracts these pixels.
            if (position > 0) {
                layoutParams.leftMargin -= 1;
            }

            // Posted so the width is read after the holder's root has been laid out.
            holder.root.post(new Runnable() {
                @Override
                public void run() {
                    // Removes count + 1 margins and one pixel per overlap: a root of 400 with
                    // margin 4 and three segments leaves 400 - 16 - 2 = 382, so a 50% segment gets
                    // 191.
                    final int segmentSpace = holder.root.getWidth() - (rightMargin * (SegmentAdapter.this.getCount() + 1)) - (SegmentAdapter.this.getCount() - 1);
                    layoutParams.width = Math.round(segmentSpace * (item.progress / 100));

                    holder.view.setBackgroundResource(item.drawableId);
                    holder.view.invalidate();
                    holder.view.requestLayout();
                }
            });
        }

        @Override
        protected ViewHolder newViewHolder(int inflatedId) {
            // inflatedId is not consulted; each holder uses the segment layout.
            return new Holder();
        }

        public static class Holder extends ViewHolder {
            public Holder() {
                super(R.layout.ux_segmented_progress_bar_segment);
            }

            /**
             * Lets a subclass inflate its segment view from another layout.
             */
            public Holder(int layoutId) {
                super(layoutId);
            }
        }
    }
}
