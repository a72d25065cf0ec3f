/*
 * One clickable row for a single report content. The row shows the localized title and, when the
 * content has a non-empty sub list, a grey ">" marker, followed by a thin separator line. A click
 * anywhere on the row hands the content to the Listener.
 */
package jp.obnotia.sscore.adreport.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import jp.obnotia.sscore.adreport.SSCoreAdReportContent;
import jp.obnotia.sscore.type.Optional;

final class TableCell extends LinearLayout implements View.OnClickListener {
  public interface Listener {
    void onClick(@NonNull SSCoreAdReportContent content);
  }

  @NonNull public final Listener listener;
  @NonNull public final SSCoreAdReportContent content;

  public TableCell(
      @NonNull Context context,
      @NonNull SSCoreAdReportContent content,
      float density,
      @NonNull Listener listener) {
    super(context);
    this.listener = listener;
    this.content = content;

    this.setLayoutParams(
        new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    this.setOrientation(VERTICAL);
    // Pads 16 dp at the sides and 8 dp at top and bottom; at density 3.0 that is 48 px and 24 px.
    this.setPadding(
        (int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
    this.setOnClickListener(this);

    // Add title and right angle bracket(">")
    LinearLayout parentLayout = new LinearLayout(context);
    parentLayout.setLayoutParams(
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    parentLayout.setOrientation(HORIZONTAL);
    this.addView(parentLayout);

    TextView titleView = new TextView(this.getContext());
    titleView.setTextSize(16);
    titleView.setText(this.content.title.getLocalizedString());
    // Zero width with weight 1 makes the title fill the row and pushes the marker to the right
    // edge.
    titleView.setLayoutParams(
        new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    parentLayout.addView(titleView);

    // The marker appears under the same rule that SSCoreAdReportView uses to drill down on click.
    if (this.hasSubContents()) {
      titleView = new TextView(this.getContext());
      titleView.setTextSize(16);
      titleView.setText(">");
      titleView.setTextColor(Color.LTGRAY);
      titleView.setLayoutParams(
          new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      parentLayout.addView(titleView);
    }

    // Add line
    View lineView = new View(this.getContext());
    lineView.setBackgroundColor(Color.argb(50, 0, 0, 0));
    LinearLayout.LayoutParams separatedParams =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
    separatedParams.setMargins(0, (int) (8 * density), 0, (int) (8 * density));
    lineView.setLayoutParams(separatedParams);
    this.addView(lineView);
  }

  // --- Public Methods ---
  public final boolean hasSubContents() {
    // Absent sub contents surface as NotPresentException from unwrap and give false. A list that
    // is present but empty also gives false.
    try {
      List<SSCoreAdReportContent> subContents = (List<SSCoreAdReportContent>) this.content.contents.unwrap();
      return !subContents.isEmpty();
    } catch (Optional.NotPresentException e) {
      return false;
    }
  }

  // --- OnClickListener Methods ---
  @Override
  public void onClick(View v) {
    // Passes the content that was given at construction; the row holds no other selection state.
    this.listener.onClick(this.content);
  }
}
