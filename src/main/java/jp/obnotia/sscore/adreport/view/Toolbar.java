/*
 * Lays out a fixed-height bar with a BackButton pinned to the start edge, vertically centered, and
 * a title text centered in the bar; setTitle changes only the title text.
 */
package jp.obnotia.sscore.adreport.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * The bar at the top of the report content view: a back button at the left and the level's title
 * in the middle.
 */
final class Toolbar extends FrameLayout {
  @NonNull public final BackButton backButton;
  @NonNull public final TextView titleView;

  public Toolbar(@NonNull Context context, float density) {
    super(context);
    // These are LinearLayout params, so the bar is laid out correctly only inside a LinearLayout
    // parent; the height is 48 times density, for example 144 pixels at density 3.0.
    this.setLayoutParams(
        new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));

    this.backButton = new BackButton(context, density);
    this.addView(
        this.backButton,
        new FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

    this.titleView = new TextView(context);
    this.titleView.setTextSize(16);
    this.titleView.setGravity(Gravity.CENTER);
    this.addView(
        this.titleView,
        new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
  }

  public void setTitle(@NonNull String title) {
    this.titleView.setText(title);
  }
}
