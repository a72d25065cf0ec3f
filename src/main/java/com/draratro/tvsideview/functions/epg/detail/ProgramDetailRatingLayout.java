/*
 * Renders a rating as a source icon, up to four filled or empty stars for the primary value and a
 * row of up to five subcategory entries, or hides itself when there is no primary value. setRating
 * resets the stars and the subcategory row, then rebuilds both; each entry is a RatingValueView
 * inflated from its own layout and given an equal share of the row width.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.axelspringer.model.RatingInfo;
import com.draratro.tvsideview.common.axelspringer.model.RatingValue;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.axelspringer.AxelspringerResourceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProgramDetailRatingLayout extends RelativeLayout {
    private static final String tag = ProgramDetailRatingLayout.class.getSimpleName();
    private ImageView sourceIcon;
    private LinearLayout subcategoryContainer;
    private ArrayList<ImageView> starViews;
    private static final int MAX_STARS = 5;
    private static final int STAR_FILLED_RES = R.drawable.as_rating_star01;
    private static final int STAR_EMPTY_RES = R.drawable.as_rating_star02;

    public ProgramDetailRatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DevLog.debug(tag, "ProgramDetailRatingLayout");
        inflate(context, com.draratro.tvsideview.phone.R.layout.detail_rating, this);
        this.sourceIcon = (ImageView) findViewById(com.draratro.tvsideview.phone.R.id.detail_rating_source);
        this.subcategoryContainer = (LinearLayout) findViewById(com.draratro.tvsideview.phone.R.id.detail_rating_subcategory_view);
        this.starViews = new ArrayList<>();
        this.starViews.add((ImageView) findViewById(com.draratro.tvsideview.phone.R.id.detail_rating_star1));
        this.starViews.add((ImageView) findViewById(com.draratro.tvsideview.phone.R.id.detail_rating_star2));
        this.starViews.add((ImageView) findViewById(com.draratro.tvsideview.phone.R.id.detail_rating_star3));
        this.starViews.add((ImageView) findViewById(com.draratro.tvsideview.phone.R.id.detail_rating_star4));
        this.starViews.add((ImageView) findViewById(com.draratro.tvsideview.phone.R.id.detail_rating_star5));
    }

    public void setRating(RatingInfo rating) {
        // A rating without a primary value is hidden the same way as a null rating.
        if (rating == null || (rating != null && rating.getPrimaryValue() == null)) {
            setVisibility(8);
            return;
        }
        resetStars();
        this.sourceIcon.setImageResource(AxelspringerResourceHelper.getSourceIconResId());
        int value = rating.getPrimaryValue().getValue();
        int count = this.starViews.size();
        for (int i = 0; i < count; i++) {
            ImageView view = this.starViews.get(i);
            // The fifth star is always hidden, so at most four show. Example: value 3 fills stars
            // 0 to 2 and leaves star 3 empty; a value of 0 or less leaves all four empty, and a
            // value above 4 fills all four.
            if (i > 3) {
                view.setVisibility(8);
            } else if (i <= value - 1) {
                view.setImageResource(STAR_FILLED_RES);
            } else {
                view.setImageResource(STAR_EMPTY_RES);
            }
        }
        List<RatingValue> values = rating.getValues();
        int count2 = values.size();
        for (int i2 = 0; i2 < count2; i2++) {
            // Only the first five values become entries; each has a separator unless it is the
            // last one shown. With three values entries 0 and 1 get separators; with seven,
            // entries 0 to 3 do and entry 4 does not.
            if (i2 < 5) {
                boolean separator = i2 + 1 < count2 && i2 + 1 < 5;
                RatingValue ratingValue = values.get(i2);
                RatingValueView ratingView = new RatingValueView(getContext());
                ratingView.bindValue(AxelspringerResourceHelper.getCategoryNameResId(ratingValue.getCategory()),
                        ratingValue.getValue(), separator);
                ratingView.setLayoutParams(createItemParams(false));
                this.subcategoryContainer.addView(ratingView);
            }
        }
        setVisibility(0);
    }

    private void resetStars() {
        Iterator<ImageView> it = this.starViews.iterator();
        while (it.hasNext()) {
            ImageView view = it.next();
            view.setVisibility(0);
            // Visibility is restored because the previous call hid the fifth star; the loop in
            // setRating hides it again.
            view.setImageDrawable(null);
        }
        // Removing the old entries keeps a repeated setRating call from appending to the previous
        // row.
        this.subcategoryContainer.removeAllViews();
    }

    private LinearLayout.LayoutParams createItemParams(boolean minimalWidth) {
        int width = minimalWidth ? 1 : 0;
        // Width 0 with weight 1 splits the row evenly among entries; a height of -1 (MATCH_PARENT)
        // makes each fill the row height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, -1);
        params.weight = 1.0f;
        return params;
    }

    public class RatingValueView extends LinearLayout {
        public RatingValueView(Context context) {
            super(context);
            inflate(context, com.draratro.tvsideview.phone.R.layout.detail_rating_sub, this);
        }

        public void bindValue(int titleId, int value, boolean withSeparator) {
            // A title id of 0 hides the entry entirely, value included.
            if (titleId == 0) {
                setVisibility(8);
                return;
            }
            TextView title = (TextView) findViewById(com.draratro.tvsideview.phone.R.id.detail_rating_sub_title);
            title.setText(titleId);
            TextView val = (TextView) findViewById(com.draratro.tvsideview.phone.R.id.detail_rating_sub_value);
            val.setText(String.valueOf(value));
            if (!withSeparator) {
                ImageView separator = (ImageView) findViewById(com.draratro.tvsideview.phone.R.id.detail_rating_sub_separator);
                separator.setVisibility(8);
            }
        }
    }
}
