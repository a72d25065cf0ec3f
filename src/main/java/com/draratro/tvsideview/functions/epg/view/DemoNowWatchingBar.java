/*
 * Shows a fixed sample program in the same now-watching layout that NowWatchingBar uses. Each
 * constructor runs initView, which inflates the layout, fills the thumbnail, title, airing text
 * and channel with hard-coded values, shows the track-id button and leaves the favorite button
 * inert. A tap anywhere on the bar goes to DemoNowWatchingBarClickListener.
 */
package com.draratro.tvsideview.functions.epg.view;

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

    private MarqueeTextView title;
    private TextView date;
    private TextView channel;
    private ImageView thumbnail;
    private FavoriteButton favoriteButton;
    private ImageView trackIdButton;

    public DemoNowWatchingBar(Context context) {
        super(context);
        initView(context);
    }

    public DemoNowWatchingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DemoNowWatchingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.now_playing_bar_selector);
        View.inflate(context, R.layout.nowwatching_bar_layout, this);

        thumbnail = (ImageView) findViewById(R.id.now_watching_image);
        thumbnail.setImageResource(R.drawable.demo_thumb_prgm_medium_03);
        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbnail.setVisibility(VISIBLE);
        title = (MarqueeTextView) findViewById(R.id.now_watching_title);
        title.setText("The Future Season");
        date = (TextView) findViewById(R.id.now_watching_date);
        date.setText("Sun 28 May 20:00-22:00");
        channel = (TextView) findViewById(R.id.now_watching_ch);
        channel.setText("ch-Sat4");
        // Always shown here, while NowWatchingBar shows it only for devices that report track-ID
        // support.
        trackIdButton = (ImageView) findViewById(R.id.trackid_button);
        trackIdButton.setVisibility(View.VISIBLE);

        favoriteButton = (FavoriteButton) findViewById(R.id.now_watching_favorite_button);
        // Disabled, not clickable and dimmed with icon alpha 125, so the button is visible but
        // cannot act.
        favoriteButton.setEnabled(false);
        favoriteButton.setClickable(false);
        favoriteButton.setIconAlpha(125);

        // The listener receives both this bar and the context.
        this.setOnClickListener(new DemoNowWatchingBarClickListener(this, context));
    }

}
