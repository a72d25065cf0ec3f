/*
 * Shows one EPG date at a time with previous and next arrows, and reports day changes to an
 * OnDateChangeListener. buildDateViews makes nine calendars, today plus each of the next eight
 * days from EpgClock, and stacks one TextView per date in a FrameLayout. refreshDayViews then
 * shows only the child at currentIndex and only the arrows that can still move. The whole view
 * takes touches: a tap that starts and ends on the same half moves one day forward (right half) or
 * back (left half). Each move steps currentIndex and epgDateIndex together and hands the listener
 * the millis of the EPG date; nothing moves until a listener is set.
 */
package com.draratro.tvsideview.functions.epg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.common.epg.time.EpgClock;
import com.draratro.tvsideview.common.util.DateFormatFactory;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EpgDateContainer extends LinearLayout {

    private static final int INVALID_INDEX = -1;
    /**
     * Shared by every day cell. Each cell fills the frame and is centred, so the cells overlap and
     * visibility alone decides which date is seen.
     */
    private static final FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER);

    private FrameLayout dayFrame;

    private ImageView prevDayButton;

    private ImageView nextDayButton;

    private List<Calendar> dates;

    /**
     * 今日を起点として表示している日付のうち、アンカーとしている日付のインデックスを保持する。
     */
    private int currentIndex;

    /**
     * 番組表を表示している日付のインデックスを保持する。
     */
    private int epgDateIndex;
    /**
     * X of the last ACTION_DOWN. It is compared with the ACTION_UP position, so a tap counts only
     * when both fall on the same half.
     */
    private float touchDownX = 0;

    private float fontSize;

    private int textColor;

    private OnDateChangeListener listener;

    public EpgDateContainer(Context context) {
        this(context, null);
    }

    public EpgDateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setListener(OnDateChangeListener obj) {
        this.listener = obj;
    }

    /**
     * Return the index of anchor date.
     * @return index value of the date
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getEpgDateIndex() {
        return epgDateIndex;
    }

    /**
     * Negative values are ignored. refreshDayViews looks up the child at this index, so the index
     * must stay within the nine built cells, 0 to 8.
     */
    public void setCurrentIndex(int idx) {
        if (idx >= 0) {
            currentIndex = idx;
            refreshDayViews();
        }
    }

    /**
     * Unlike setCurrentIndex, this only records the index and redraws nothing. Negative values are
     * ignored.
     */
    public void setEpgDateIndex(int idx) {
        log("updateCurrentEpgDateIndex(idx = " + idx + " )");

        if (idx >= 0) {
            epgDateIndex = idx;
        }
    }

    /**
     * Return the date as Millis, showing as anchor on calendar
     * @return millis
     */
    public long getCurrentMillis() {
        // Returns -1 when the index lies outside the built dates.
        return currentIndex >= 0 && currentIndex < dates.size() ? dates.get(currentIndex)
                .getTimeInMillis() : -1;
    }

    public long getEpgDateMillis() {
        return epgDateIndex >= 0 && epgDateIndex < dates.size() ? dates.get(epgDateIndex)
                .getTimeInMillis() : -1;
    }

    public void buildDateViews() {
        dates = new ArrayList<Calendar>();

        // Builds nine entries, i = 0 to 8. A fresh calendar on each pass keeps the added days from
        // piling up, so entry i is today plus i days.
        for (int i = 0; i <= 8; i++) {
            Calendar calendar = EpgClock.getCalendar();
            calendar.add(Calendar.DATE, i);

            dates.add(calendar);
        }

        // Rebuilding discards the old cells, and both indexes go back to today below.
        dayFrame = (FrameLayout) findViewById(R.id.epg_day_frame);
        dayFrame.removeAllViews();

        for (Calendar date : dates) {
            DateFormatFactory dff = new DateFormatFactory(getContext(), date.getTime());
            String txt = dff.formatDate();

            TextView tv = new TextView(getContext());
            tv.setLayoutParams(cellParams);
            tv.setGravity(Gravity.CENTER);
            tv.setText(txt);
            // Every cell starts hidden, and only the cell at the anchor index is made visible.
            tv.setVisibility(View.INVISIBLE);

            tv.setTextColor(textColor);
            tv.setTextSize(fontSize);

            dayFrame.addView(tv);
        }

        currentIndex = 0;
        epgDateIndex = 0;
        dayFrame.getChildAt(currentIndex).setVisibility(VISIBLE);

        refreshDayViews();
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);

        View.inflate(context, R.layout.epg_date_container, this);

        prevDayButton = (ImageView) findViewById(R.id.epg_prev_day);
        nextDayButton = (ImageView) findViewById(R.id.epg_next_day);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float f = metrics.scaledDensity;

        // getDimension returns pixels and setTextSize(float) reads sp, so dividing by
        // scaledDensity converts the value. For example, 42 px at scaledDensity 3.0 gives 14 sp.
        fontSize = getResources().getDimension(R.dimen.ui_common_font_size_m) / f;
        textColor = getResources().getColor(R.color.ui_common_color_c4);

        // Font size and colour must be set before this call, because buildDateViews applies them
        // to each new cell.
        buildDateViews();
    }

    private void refreshDayViews() {
        for (int i = 0; i <= 8; i++) {
            dayFrame.getChildAt(i).setVisibility(INVISIBLE);
        }
        dayFrame.getChildAt(currentIndex).setVisibility(VISIBLE);
        dayFrame.invalidate();

        // 日付が今日であるときprevボタンを非表示にする。最後の日付を表示しているときはnextボタンを非表示にする
        if (currentIndex == 0) {
            prevDayButton.setVisibility(INVISIBLE);
        } else {
            prevDayButton.setVisibility(VISIBLE);
        }

        // Next is hidden from index 7 on, the last index that selectNextDay can reach.
        if (currentIndex >= 7) {
            nextDayButton.setVisibility(INVISIBLE);
        } else {
            nextDayButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns true for every event, so the view keeps the gesture and receives ACTION_UP.
     * getWidth() / 2 is integer division: at width 301 the split is at 150, so a touch at x =
     * 150.5 counts as the right half. A press exactly on the split highlights prev. A release on
     * the split, or on the other half from the press, changes no day but still resets both arrow
     * images.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                if (touchDownX > this.getWidth() / 2) {
                    nextDayButton.setImageResource(R.drawable.ic_programguide_next_day_pressed);
                } else {
                    prevDayButton.setImageResource(R.drawable.ic_programguide_prev_day_pressed);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (event.getX() > this.getWidth() / 2 && touchDownX > this.getWidth() / 2) {
                    selectNextDay();
                } else if (event.getX() < this.getWidth() / 2 && touchDownX < this.getWidth() / 2) {
                    selectPreviousDay();
                }
                nextDayButton.setImageResource(R.drawable.ic_programguide_next_day);
                prevDayButton.setImageResource(R.drawable.ic_programguide_prev_day);
                break;
            case MotionEvent.ACTION_CANCEL:
                nextDayButton.setImageResource(R.drawable.ic_programguide_next_day);
                prevDayButton.setImageResource(R.drawable.ic_programguide_prev_day);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Does nothing without a listener or when already at index 7. Both indexes step by one, each
     * capped at 7, and the listener receives the EPG date's millis rather than the anchor's. For
     * example, with both indexes at 2 it moves both to 3 and reports today plus three days.
     */
    private void selectNextDay() {
        log("notifyNextClicked()");

        if (listener != null && currentIndex < 7) {

            if (7 > currentIndex)
                setCurrentIndex(currentIndex + 1);

            if (7 > epgDateIndex)
                setEpgDateIndex(epgDateIndex + 1);

            refreshDayViews();

            long millis = getEpgDateMillis();
            listener.onDateChanged(millis);
        }
    }

    /**
     * Mirrors selectNextDay. It is ignored without a listener or at index 0, epgDateIndex stops at
     * 0 on its own, and the listener again receives getEpgDateMillis.
     */
    private void selectPreviousDay() {
        if (listener != null && currentIndex != 0) {

            if (currentIndex > 0)
                setCurrentIndex(currentIndex - 1);

            if (epgDateIndex > 0)
                setEpgDateIndex(epgDateIndex - 1);

            refreshDayViews();

            long millis = getEpgDateMillis();
            listener.onDateChanged(millis);
        }
    }

    // Logging is disabled.
    private static void log(String msg) {
    }
}
