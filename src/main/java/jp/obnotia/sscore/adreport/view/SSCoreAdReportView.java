/*
 * Full-size overlay that holds an AdReportContentView, starting at the root contents, and a close
 * button at the bottom. Its content listener decides on each click. A content with a non-empty sub
 * list is shown as the next level in the same content view. Anything else goes to this view's
 * Listener as a final selection. The Listener hears onOpenedAdReportView when construction ends
 * and onClosedAdReportView whenever closeAdReportView runs.
 */
package jp.obnotia.sscore.adreport.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.List;

import jp.obnotia.sscore.adreport.SSCoreAdReportContent;
import jp.obnotia.sscore.adreport.SSCoreAdReportContentTitle;
import jp.obnotia.sscore.type.Optional;

/** SSCoreAdReport Content Tree view */
public class SSCoreAdReportView extends FrameLayout {
  /** A class that can be implemented to get report view events. */
  public interface Listener {
    /** Called when report view is opened. */
    void onOpenedAdReportView();

    /** Called when report view is closed. */
    void onClosedAdReportView();

    /**
     * Called when user selects a content.
     *
     * @param content Content that is selected
     */
    void onSelectedAdReportContent(@NonNull SSCoreAdReportContent content);
  }

  /** A class for static string. */
  public static class Strings {
    /**
     * Root toolbar title; deeper levels replace it with the selected content's title.
     */
    @NonNull
    public static final SSCoreAdReportContentTitle reportTitle =
        new SSCoreAdReportContentTitle(
            Optional.of("\u4e0d\u9069\u5207\u306a\u5e83\u544a\u3092\u5831\u544a"), Optional.of("Report inappropriate ad"));

    /**
     * Message under the toolbar at every level, root and drill-down alike.
     */
    @NonNull
    public static final SSCoreAdReportContentTitle reportMessage =
        new SSCoreAdReportContentTitle(
            Optional.of("\u3053\u306e\u5e83\u544a\u304c\u4e0d\u9069\u5207\u3067\u3042\u308b\u7406\u7531\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002"),
            Optional.of("Please select why this ad is inappropriate."));
  }

  @NonNull public final Listener listener;
  /**
   * Not final, but assigned once below. The content listener reads it only when a row is clicked,
   * and that happens after the assignment.
   */
  @NonNull public AdReportContentView contentView;

  public SSCoreAdReportView(
      @NonNull Context context,
      @NonNull List<SSCoreAdReportContent> rootContents,
      @NonNull Listener listener,
      float density) {
    super(context);
    this.listener = listener;
    this.setLayoutParams(
        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // An alpha of 200 out of 255 makes the white backdrop mostly opaque.
    this.setBackgroundColor(Color.argb(200, 255, 255, 255));
    // Returning true consumes every touch on the overlay, so the touch is not passed on to views
    // behind it.
    this.setOnTouchListener((v, event) -> true);

    AdReportContentView.Listener contentViewListener =
        content -> {
          if (content.contents.isPresent()) {
            List<SSCoreAdReportContent> contents = (List<SSCoreAdReportContent>) content.contents.forced();
            // A list that is present but empty counts as no list, so that content is reported as a
            // leaf.
            if (!contents.isEmpty()) {
              this.contentView.updateContents(
                  content.title, Strings.reportMessage, contents, density);
              return;
            }
          }
          listener.onSelectedAdReportContent(content); // Content without sub contents
        };
    this.contentView =
        new AdReportContentView(
            context, Strings.reportTitle, Strings.reportMessage, rootContents, density, contentViewListener);
    this.addView(this.contentView);

    CloseButton closeButton =
        new CloseButton(context, density, this::closeAdReportView);
    FrameLayout.LayoutParams closeButtonLayout =
        new FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    // Lifts the close button 16 dp off the bottom edge.
    closeButtonLayout.setMargins(0, 0, 0, (int) (16 * density));
    this.addView(closeButton, closeButtonLayout);

    listener.onOpenedAdReportView();
  }

  // --- Public Methods ---
  public void closeAdReportView() {
    // Only notifies the listener; this view does not remove itself.
    this.listener.onClosedAdReportView();
  }
}
