/*
 * Builds a fixed-size square text button whose tap runs the callback passed in by the caller.
 */
package jp.obnotia.sscore.adreport.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * The "x" button under the report view that closes it.
 */
final class CloseButton extends TextView {
  public CloseButton(@NonNull Context context, float density, @NonNull Runnable onClose) {
    super(context);
    this.setText("\u00d7");
    this.setTextSize(24);
    this.setTextColor(Color.WHITE);
    this.setGravity(Gravity.CENTER);
    this.setBackgroundColor(Color.GRAY);
    // Width and height are 48 units scaled by density, for example 96 pixels at density 2.0; the
    // int cast drops any fraction.
    this.setWidth((int) (48 * density));
    this.setHeight((int) (48 * density));
    this.setOnClickListener(v -> onClose.run());
  }
}
