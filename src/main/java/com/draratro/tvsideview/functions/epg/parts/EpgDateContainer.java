/*
 * Date picker strip for the program guide: it holds nine consecutive local dates starting today,
 * each drawn as a centered TextView stacked in one FrameLayout, and shows only the selected one.
 * Construction inflates the layout, reads the text size and color, then builds the dates. A tap on
 * the right or left half steps the selection forward or back, updates the arrows and tells the
 * registered DateChangeListener. currentIndex is the shared state: selection paths write it
 * through setCurrentDateIndex, and refreshViews derives all visibility from it.
 */
package com.draratro.tvsideview.functions.epg.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.txp.data.epg.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EpgDateContainer extends LinearLayout {

    /**
     * Dates for today plus 0 through plus 8; child i of dateLayout shows dates.get(i), so the list
     * and the children keep the same order and count.
     */
    public List<Calendar> dates;

    /**
     * Position of the shown date, used both in dates and among dateLayout's children.
     */
    public int currentIndex;

    public FrameLayout dateLayout;

    public ImageView nextArrow;

    public ImageView prevArrow;

    /**
     * X of the last ACTION_DOWN, compared on ACTION_UP so only a press and a release on the same
     * half count.
     */
    public float touchStartX = 0;

    public DateChangeListener listener;

    public static final FrameLayout.LayoutParams FULL_CENTER_PARAMS =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

    /**
     * Returned by selectDate when no entry matches.
     */
    public static final int NO_POSITION = -1;

    /**
     * Size in sp, derived in initView and copied to each date view.
     */
    public float textSize;

    public int textColor;

    public EpgDateContainer(Context context) {
        this(context, null);
    }

    public EpgDateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    /**
     * Rebuilds the nine date views and selects today. It needs textSize, textColor and the
     * inflated layout, which is why initView calls it last.
     */
    public void populateDates() {
        dates = new ArrayList<>();

        // i runs from 0 to 8 inclusive, giving nine days; a fresh calendar for each day keeps the
        // entries independent of one another.
        for (int i = 0; i <= 8; i++) {
            Calendar cal = CalendarUtil.getCurrentDisplayLocalCalendar();
            cal.add(Calendar.DATE, i);
            dates.add(cal);
        }

        // show date to each child view
        dateLayout = (FrameLayout) findViewById(R.id.guide_date);
        dateLayout.removeAllViews();

        for (Calendar cal : dates) {
            DateTimeHelper helper = new DateTimeHelper(getContext(), cal.getTime());
            String dateStr = helper.getDisplayText();

            TextView primeDateIcon = new TextView(getContext());
            primeDateIcon.setLayoutParams(FULL_CENTER_PARAMS);
            primeDateIcon.setGravity(Gravity.CENTER);
            primeDateIcon.setText(dateStr);
            // Every view starts hidden; refreshViews reveals only the selected one.
            primeDateIcon.setVisibility(View.INVISIBLE);
            primeDateIcon.setTextColor(textColor);
            primeDateIcon.setTextSize(textSize);

            dateLayout.addView(primeDateIcon);
        }

        // Selects today's entry by day of year, which is normally index 0.
        Calendar cal = CalendarUtil.getCurrentDisplayLocalCalendar();
        selectDate(cal);
        dateLayout.getChildAt(currentIndex).setVisibility(View.VISIBLE);
        refreshViews();
    }

    public final void initView(Context context) {
        setOrientation(HORIZONTAL);

        View.inflate(context, R.layout.epg_guide_date_container, this);

        prevArrow = (ImageView) findViewById(R.id.arrow_left);
        nextArrow = (ImageView) findViewById(R.id.arrow_right);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // Dividing the pixel dimension by scaledDensity yields sp, the unit
        // TextView.setTextSize(float) expects; for example, 42 px at a scaledDensity of 3.0 gives
        // 14 sp.
        float scale = metrics.scaledDensity;
        textSize = getResources().getDimension(R.dimen.epg_date_text_size) / scale;
        textColor = getResources().getColor(R.color.AP_Gray_color_New, null);

        // Must run after textSize and textColor are set, since the date views copy them.
        populateDates();
    }

    /**
     * Advances one day and notifies the listener with true. It does nothing without a listener or
     * once currentIndex reaches 7, so stepping forward stops at index 7.
     */
    public final void selectNextDate() {
        // skip without a listener or on the last selectable date
        if (listener == null || currentIndex >= 7) {
            return;
        }

        if (7 > currentIndex) {
            setCurrentDateIndex(currentIndex + 1);
        }

        refreshViews();
        listener.onDateChanged(true);
    }

    /**
     * Steps back one day and notifies the listener with false; it does nothing without a listener
     * or at index 0.
     */
    public final void selectPreviousDate() {
        // skip without a listener or on the first date
        if (listener == null || currentIndex == 0) {
            return;
        }

        if (currentIndex > 0) {
            setCurrentDateIndex(currentIndex - 1);
        }

        refreshViews();
        listener.onDateChanged(false);
    }

    /**
     * Scans from the end for an entry with the same DAY_OF_YEAR, ignoring the year, and selects
     * it; nine consecutive days never repeat a day of year, even across 31 December. Returns that
     * index, or NO_POSITION with currentIndex left unchanged.
     */
    public int selectDate(Calendar date) {
        int selectDate = date.get(Calendar.DAY_OF_YEAR);
        int index = NO_POSITION;

        for (int i = dates.size() - 1; i >= 0; --i) {
            if (selectDate == dates.get(i).get(Calendar.DAY_OF_YEAR)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            setCurrentDateIndex(index);
        }

        return index;
    }

    /**
     * index must be a child position of dateLayout, 0 to 8, because refreshViews dereferences that
     * child; negative values are ignored.
     */
    public void setCurrentDateIndex(int index) {

        if (index < 0) {
            return;
        }

        currentIndex = index;

        refreshViews();
    }

    /**
     * Hides children 0 to 8 and shows the current one. The previous arrow is hidden at index 0 and
     * the next arrow from index 7 on, matching the bounds in the two select methods.
     */
    public final void refreshViews() {
        // hide all views
        for (int i = 0; i <= 8; i++) {
            dateLayout.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        // show current view
        dateLayout.getChildAt(currentIndex).setVisibility(View.VISIBLE);
        dateLayout.invalidate();

        if (currentIndex == 0) {
            prevArrow.setVisibility(View.INVISIBLE);
        } else {
            prevArrow.setVisibility(View.VISIBLE);
        }

        if (currentIndex >= 7) {
            nextArrow.setVisibility(View.INVISIBLE);
        } else {
            nextArrow.setVisibility(View.VISIBLE);
        }

    }

    public int getCurrentDateIndex() {
        return currentIndex;
    }

    /**
     * Down on a half highlights that half's arrow. Up steps the date only when down and up fall on
     * the same side of the integer midpoint: with width 300 the midpoint is 150, so down at 200
     * and up at 180 selects next, while down at 200 and up at 100 does nothing. Returning true
     * consumes every event so the up event reaches this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getX();
                if (touchStartX > this.getWidth() / 2) {
                    nextArrow.setImageResource(R.drawable.arrow_guide_over);
                } else {
                    prevArrow.setImageResource(R.drawable.arrow_return_over);
                }
                break;

            case MotionEvent.ACTION_UP:
                float moveX = ev.getX();
                if (moveX > this.getWidth() / 2 && touchStartX > this.getWidth() / 2) {
                    selectNextDate();
                } else if (moveX < this.getWidth() / 2 && touchStartX < this.getWidth() / 2) {
                    selectPreviousDate();
                }
                // Both arrows go back to their normal images after every release, whether or not
                // the date changed.
                nextArrow.setImageResource(R.drawable.arrow_guide);
                prevArrow.setImageResource(R.drawable.arrow_return);

                break;

            case MotionEvent.ACTION_CANCEL:
                nextArrow.setImageResource(R.drawable.arrow_guide);
                prevArrow.setImageResource(R.drawable.arrow_return);
                break;
        }

        return true;
    }

    public void setDateChangeListener(DateChangeListener l) {
        listener = l;
    }

    /**
     * Called only for user-driven steps; selectDate and setCurrentDateIndex do not call it.
     */
    public interface DateChangeListener {
        /**
         * invoke if date is changed
         *
         * @param isNext true if touch on next area
         */
        public void onDateChanged(boolean isNext);

    }
}
