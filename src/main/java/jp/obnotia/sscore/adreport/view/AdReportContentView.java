/*
 * Builds one screen of a drill-down list of report contents: a toolbar, a centred title, and a
 * scrolling column of TableCell rows, one row per content. The constructor builds the view tree
 * once and then calls updateContents. Later levels reuse the same toolbar, title view and cell
 * container, and bindContents swaps their text and rows. Each updateContents call first registers
 * a back event that re-binds that level's arguments and then binds them, so the constructor's call
 * registers the root level too.
 */
package jp.obnotia.sscore.adreport.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import jp.obnotia.sscore.adreport.SSCoreAdReportContent;
import jp.obnotia.sscore.adreport.SSCoreAdReportContentTitle;

final class AdReportContentView extends LinearLayout {
  public interface Listener {
    void onSelectedAdReportContent(@NonNull SSCoreAdReportContent content);
  }

  /**
   * Receives row clicks from every level, because bindContents hands this same listener to each
   * new TableCell.
   */
  @NonNull public final Listener listener;
  @NonNull public final Toolbar toolbar;
  @NonNull public final TextView titleView;
  @NonNull public final LinearLayout cellContainer;

  public AdReportContentView(
      @NonNull Context context,
      @NonNull SSCoreAdReportContentTitle toolbarTitle,
      @NonNull SSCoreAdReportContentTitle title,
      @NonNull List<SSCoreAdReportContent> contents,
      float density,
      @NonNull Listener listener) {
    super(context);
    this.listener = listener;
    this.setOrientation(VERTICAL);

    // Configure this view
    LinearLayout.LayoutParams parentLayoutParams =
        new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // Leaves a 32 dp gap above the panel; at density 2.0 that is 64 px, and the int cast drops any
    // fraction.
    parentLayoutParams.setMargins(
        0,
        (int)(32 * density),
        0,
        0);
    this.setLayoutParams(parentLayoutParams);
    this.setBackgroundColor(Color.WHITE);

    // Add toolbar
    this.toolbar = new Toolbar(context, density);
    this.addView(this.toolbar);

    // Add title
    this.titleView = new TextView(context);
    this.titleView.setTextSize(16);
    this.titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    LinearLayout.LayoutParams titleLayoutParams =
        new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // The title keeps 8 dp at each side, 16 dp above and 64 dp below, which separates it from the
    // list.
    titleLayoutParams.setMargins(
        (int)(8 * density),
        (int)(16 * density),
        (int)(8 * density),
        (int)(64 * density));
    this.titleView.setLayoutParams(titleLayoutParams);
    this.addView(this.titleView);

    // Add ScrollView and TableCell's parent
    ScrollView scrollView = new ScrollView(context);
    this.addView(scrollView);
    // Height 0 with weight 1 gives the scroll view whatever height the toolbar and title leave, so
    // only the rows scroll.
    scrollView.setLayoutParams(
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

    // Add TableCell's parent
    this.cellContainer = new LinearLayout(context);
    this.cellContainer.setOrientation(VERTICAL);
    this.cellContainer.setLayoutParams(
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    scrollView.addView(this.cellContainer);

    // Update view
    this.updateContents(toolbarTitle, title, contents, density);
  }

  // --- Public Methods ---
  public void updateContents(
      @NonNull SSCoreAdReportContentTitle toolbarTitle,
      @NonNull SSCoreAdReportContentTitle title,
      @NonNull List<SSCoreAdReportContent> contents,
      float density) {
    // Going back restores the contents shown at this level
    this.toolbar.backButton.addBackEvent(
        () -> this.bindContents(toolbarTitle, title, contents, density));

    // Binding after registration means the back event holds exactly these arguments, density
    // included.
    this.bindContents(toolbarTitle, title, contents, density);
  }

  /**
   * Replaces the shown level in place. Both titles take their localized strings, and the old rows
   * are removed before the new ones are added, so no row from the previous level remains. An empty
   * contents list leaves the container empty.
   */
  public final void bindContents(
      @NonNull SSCoreAdReportContentTitle toolbarTitle,
      @NonNull SSCoreAdReportContentTitle title,
      @NonNull List<SSCoreAdReportContent> contents,
      float density) {
    this.toolbar.setTitle(toolbarTitle.getLocalizedString());
    this.titleView.setText(title.getLocalizedString());
    this.cellContainer.removeAllViews();

    for (SSCoreAdReportContent content : contents) {
      // Each cell keeps its own content and reports it back through this view's listener when
      // clicked.
      TableCell tableCell =
          new TableCell(
              this.getContext(),
              content,
              density,
              this.listener::onSelectedAdReportContent);
      this.cellContainer.addView(tableCell);
    }
  }
}
