/*
 * Builds a horizontal, clickable bar that shows one now-watching entry with fixed content: a
 * thumbnail, a scrolling title, date and channel text, and a favorite count. Every constructor
 * funnels into initViews, which inflates the bar's layout into the bar itself and then fills in
 * the child views. The view ids looked up there must therefore exist in that layout.
 */
package com.draratro.tvsideview.functions.epg.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.functions.sns.widget.FavoriteButton;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.MarqueeTextView;

public class DemoNowWatchingBar extends LinearLayout {

    private ImageView thumbnail;

    private MarqueeTextView title;

    private TextView date;

    private TextView channel;

    private FavoriteButton favoriteButton;

    public DemoNowWatchingBar(final Context context) {
        super(context);
        initViews(context);
    }

    public DemoNowWatchingBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DemoNowWatchingBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Runs once from each constructor, after super. The background and the inflation come before
     * any child lookup. inflate attaches the layout to this bar, which is why findViewById can
     * then find the children.
     */
    private void initViews(final Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.now_playing_bar_selector);

        inflate(context, R.layout.nowwatching_bar_layout, this);

        thumbnail = (ImageView) findViewById(R.id.now_watching_image);
        thumbnail.setImageResource(R.drawable.demo_thumb_prgm_medium_03);
        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbnail.setVisibility(View.VISIBLE);

        title = (MarqueeTextView) findViewById(R.id.now_watching_title);
        title.setText("The Future Season");

        date = (TextView) findViewById(R.id.now_watching_date);
        date.setText("Sun 28 May 20:00-22:00");

        channel = (TextView) findViewById(R.id.now_watching_ch);
        channel.setText("ch-Sat4");

        // The favorite button only displays a count of 125 here. It is disabled and not clickable,
        // so it cannot be toggled from this bar.
        favoriteButton = (FavoriteButton) findViewById(R.id.now_watching_favorite_button);
        favoriteButton.setEnabled(false);
        favoriteButton.setClickable(false);
        favoriteButton.setNumFavorites(125L);

        // The click listener is given both the bar and the context.
        setOnClickListener(new NowWatchingClickListener(this, context));
    }
}
