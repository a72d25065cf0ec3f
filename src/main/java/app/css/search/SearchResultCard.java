/*
 * Binds one search result into a card layout that holds two alternative rows; the data comes from
 * a work view built from the item's work. bind first clears and hides both rows. It then shows the
 * multi row when the work has both a text element and a subtitle, or the single row otherwise. It
 * fills the status, detail, thumbnail, logo and headline of whichever row is shown. The status
 * comes from bindStatusLabel, which hands timed elements to bindSchedule, and the detail comes
 * from bindDetail, which runs the subtitle through formatCount.
 */
package app.css.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;

import com.draratro.sel.espresso.util.DateUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.common.viewtype.WorkViewBase;

import view.work.WorkRange;
import view.work.WorkViewFactory;

import java.util.Date;

public class SearchResultCard extends BaseResultItem {
    public static final String TAG = "r";
    public Context context;
    /**
     * Source of the title, subtitle, text element and logo URL used by every bind step.
     */
    public WorkViewBase viewType;

    public SearchResultCard(SearchResultItem item, ItemData itemData, ImageLoader imageLoader, Context context) {
        super(item, itemData, imageLoader);
        this.context = context;
        viewType = WorkViewFactory.createWorkView(context, item.getWork());
    }

    @Override
    public int getViewType() {
        // The layout resource id doubles as the view type.
        return R.layout.search_result_card_layout1;
    }

    @Override
    public void bind(View parent, int position) {
        // If no work view was created for the item, both rows are cleared and hidden.
        if (item == null || viewType == null) {
            clearRows(parent);
            return;
        }

        boolean useMultiDisplay = false;
        boolean hasTextElement = viewType.getTextElement() != null;
        // True when the subtitle is empty; the subtitle is the detail text, so this decides
        // whether a detail can be shown.
        boolean hasNoLabel = TextUtils.isEmpty(viewType.getSubtitle());

        if (hasTextElement && !hasNoLabel) {
            useMultiDisplay = true;
        }

        // Both rows are reset and hidden before one is shown, so a recycled view keeps no text or
        // badges from a previous item.
        clearRows(parent);
        View containerView;
        TextView labelView;
        TextView infoView;

        if (useMultiDisplay) {
            containerView = parent.findViewById(R.id.search_item_container_multi);
            containerView.setVisibility(View.VISIBLE);
            labelView = (TextView) containerView.findViewById(R.id.item_since_second_label);
            infoView = (TextView) containerView.findViewById(R.id.item_since_second_detail_info);
            labelView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
            bindStatusLabel(containerView, labelView);
            bindDetail(infoView);

        } else {
            containerView = parent.findViewById(R.id.search_item_container_single);
            containerView.setVisibility(View.VISIBLE);
            // The single row has just one text line, so it shows the status or, when there is no
            // text element, the detail; with neither it stays blank.
            infoView = (TextView) containerView.findViewById(R.id.item_since_second_label);

            infoView.setVisibility(View.VISIBLE);
            if (hasTextElement) {
                bindStatusLabel(containerView, infoView);
            } else if (!hasNoLabel) {
                bindDetail(infoView);
            }
        }

        // These three steps run on whichever container was chosen, since both rows hold views with
        // the same ids.
        bindThumbnail(containerView, R.id.item_thumbnail, position);
        loadImage(containerView, R.id.item_logo);
        bindDescription(containerView, R.id.item_headline);
    }

    @Override
    public void bindDescription(View parent, int resourceId) {
        TextView label = (TextView) parent.findViewById(resourceId);
        String text = viewType.getTitle();
        label.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    public final void clearSingleRow(View parent) {
        View container = parent.findViewById(R.id.search_item_container_single);
        TextView description = (TextView) container.findViewById(R.id.item_headline);
        TextView badge = (TextView) container.findViewById(R.id.item_end_label);
        TextView countdown = (TextView) container.findViewById(R.id.item_countdown_end_label);
        TextView info = (TextView) container.findViewById(R.id.item_since_second_label);
        description.setText(null);
        badge.setText(null);
        countdown.setText(null);
        info.setText(null);
        badge.setVisibility(View.GONE);
        countdown.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
    }

    public final void clearMultiRow(View parent) {
        View container = parent.findViewById(R.id.search_item_container_multi);
        TextView description = (TextView) container.findViewById(R.id.item_headline);
        TextView badge = (TextView) container.findViewById(R.id.item_end_label);
        TextView countdown = (TextView) container.findViewById(R.id.item_countdown_end_label);
        TextView info = (TextView) container.findViewById(R.id.item_since_second_label);
        // Only the multi row has the detail line, so only this method clears it.
        TextView detail = (TextView) container.findViewById(R.id.item_since_second_detail_info);
        description.setText(null);
        badge.setText(null);
        countdown.setText(null);
        info.setText(null);
        detail.setText(null);
        badge.setVisibility(View.GONE);
        countdown.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
    }

    public final void clearRows(View parent) {
        clearSingleRow(parent);
        clearMultiRow(parent);
    }

    public final String formatCount(String count) {
        int num = 0;
        try {
            // Commas are stripped before parsing, so "1,234" parses to 1234 while the original
            // "1,234" goes into the string; count must be non-null, and unparsable text leaves num
            // at 0.
            num = Integer.parseInt(count.replaceAll(",", ""));
        } catch (NumberFormatException e) {
        }
        // A count of 1 uses the singular string and any other non-zero count uses the plural; 0 or
        // unparsable text is returned unchanged.
        if (num != 0) {
            if (num == 1) {
                count = context.getResources().getString(R.string.IDMR_TEXT_PUBLISHED_VIDEO, count);
            } else {
                count = context.getResources().getString(R.string.IDMR_TEXT_PUBLISHED_VIDEOS, count);
            }
        }
        return count;
    }

    public final void loadImage(View parent, int resourceId) {
        ImageView image = (ImageView) parent.findViewById(resourceId);
        image.setTag(0);
        imageLoader.loadWithCallback(viewType.getLogoImageUrl(), image, new ThumbnailCallback(image, 0));
    }

    public final void bindStatusLabel(View container, TextView viewType) {
        if (viewType == null) {
            return;
        }
        // The TextView parameter shadows the field of the same name, so the field is reached
        // through this.viewType.
        WorkRange textElement = this.viewType.getTextElement();
        // An element whose start or end is other than -1 is treated as a schedule, and
        // bindSchedule looks its labels up in the container by id rather than using the given
        // view; otherwise a non-empty name is shown.
        if (textElement.getStart() != -1 || textElement.getEnd() != -1) {
            bindSchedule(container, textElement);
        } else if (!TextUtils.isEmpty(textElement.getName())) {
            viewType.setText(textElement.getName());
        }
    }

    public final void bindDetail(TextView viewType) {
        if (viewType == null) {
            return;
        }

        String count = this.viewType.getSubtitle();
        // An empty subtitle leaves the text as clearRows left it.
        if (!TextUtils.isEmpty(count)) {
            viewType.setText(formatCount(count));
        }
    }

    public final void bindSchedule(View container, WorkRange range) {
        TextView endLabel = (TextView) container.findViewById(R.id.item_end_label);
        TextView countdownEndLabel = (TextView) container.findViewById(R.id.item_countdown_end_label);
        TextView sinceSecondLabel = (TextView) container.findViewById(R.id.item_since_second_label);

        // Start and end are used as millisecond timestamps for Date.
        Date startDate = new Date(range.getStart());
        Date endDate = new Date(range.getEnd());

        // Checks run in order. A running program shows the end badge and its duration. An ended
        // one shows a past duration. One about to start shows a countdown to its start plus its
        // duration, and anything later shows its date and duration. Current time is tested before
        // past time, so a running program is never shown as ended.
        if (DateUtils.isCurrentTime(context, startDate, endDate)) {
            endLabel.setVisibility(View.VISIBLE);
            countdownEndLabel.setVisibility(View.GONE);
            sinceSecondLabel.setText(DateUtils.getDurationDisplay(context, startDate, endDate));
        } else if (DateUtils.isPastTime(endDate)) {
            endLabel.setVisibility(View.GONE);
            countdownEndLabel.setVisibility(View.GONE);
            sinceSecondLabel.setText(DateUtils.getPastDurationDisplay(context, startDate, endDate));
        } else if (DateUtils.isAboutToStart(context, startDate)) {
            endLabel.setVisibility(View.GONE);
            countdownEndLabel.setVisibility(View.VISIBLE);
            countdownEndLabel.setText(DateUtils.getInStartTime(context, startDate));
            sinceSecondLabel.setText(DateUtils.getDurationDisplay(context, startDate, endDate));
        } else {
            endLabel.setVisibility(View.GONE);
            countdownEndLabel.setVisibility(View.GONE);
            sinceSecondLabel.setText(DateUtils.getDateAndDurationDisplay(context, startDate, endDate));
        }
    }
}
