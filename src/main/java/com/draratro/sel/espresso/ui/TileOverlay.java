/*
 * Overlay panel for a tile showing a title, a pie of the time already elapsed between a start and
 * a close time, and a relative time label. The tile_overlay layout is inflated into this view at
 * construction, which gives the title, pie and label fields the setters use, so that layout must
 * contain those ids.
 */
package com.draratro.sel.espresso.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.draratro.sel.espresso.R;
import com.draratro.ui.Pie;
import com.draratro.ui.TextView;
import com.draratro.ui.utils.TimeFormat;

import java.util.Date;

public class TileOverlay extends RelativeLayout {

  private static final String TAG = TileOverlay.class.getSimpleName();

  private Pie mRemaining;
  private TextView mRemainingText;
  private TextView mTitle;

  public TileOverlay(Context context) {
    super(context);
    init(null, 0);
  }

  public TileOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public TileOverlay(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  private void init(AttributeSet attrs, int defStyle) {
    setBackgroundColor(
        getResources().getColor(R.color.wn_overlay_background));
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.tile_overlay, this, true);

    mTitle = (TextView) findViewById(R.id.title);

    mRemaining = (Pie) findViewById(R.id.remaining);
    mRemainingText = (TextView) findViewById(R.id.remaining_text);
  }

  public TileOverlay setTitle(String title) {
    mTitle.setText(title);
    return this;
  }

  /**
   * start and close are epoch milliseconds, since they are compared with Date.getTime(). The sweep
   * is the elapsed fraction: with start 0, close 1000 and now 250, total is 1000, current is 750
   * and the sweep is 0.25. From close onward the pie takes the timed-out colour. Past close the
   * sweep is pinned to 1; with now at 1200 it would otherwise be 1.2.
   */
  public TileOverlay setTimeRemaining(long start, long close) {
    long total = (close - start);
    long current = (close - new Date().getTime());

    mRemaining.setFillColor(getResources().getColor(R.color.wn_pie));
    mRemaining.setStrokeColor(getResources().getColor(R.color.wn_pie));
    mRemaining.setSweepAmount((float) (total - current) / (float) total);

    // The label is relative to the close time whether or not that time has passed.
    String text = TimeFormat.getRelativeElapsedString(getContext().getApplicationContext(), close);

    if (current == 0) {
      mRemaining.setFillColor(getResources().getColor(R.color.wn_pie_timedout));
      mRemaining.setStrokeColor(getResources().getColor(R.color.wn_pie_timedout));
    } else if (current < 0) {
      mRemaining.setFillColor(getResources().getColor(R.color.wn_pie_timedout));
      mRemaining.setStrokeColor(getResources().getColor(R.color.wn_pie_timedout));
      mRemaining.setSweepAmount(1f);
    }
    mRemainingText.setText(text);
    return this;
  }

}
