/*
 * A pull-to-refresh list of feed rows. On phones it shifts and narrows its refresh header to match
 * the row margins. On every draw it paints each row's Decoration. Drawing walks only the current
 * children, takes from each SocialFeedListItem the decoration that row built during its own
 * layout, and calls invalidate for another frame until every decoration reports finished.
 */
package com.draratro.tvsideview.functions.sns.feeds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.sns.decoration.Decoration;
import com.draratro.tvsideview.phone.R;
import com.woozzu.android.widget.RefreshableListView;

public class SocialFeedList extends RefreshableListView
{
    public SocialFeedList(Context context)
    {
        super(context);
    }

    @SuppressLint("NewApi")
	public SocialFeedList(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The cast requires the application object to be a TvSideView; on tablets the header keeps
        // its default placement.
        TvSideView tvSideView = (TvSideView)context.getApplicationContext();

        if (!tvSideView.isTablet())
        {
            LinearLayout view = (LinearLayout) findViewById(R.id.refreshable_list_header);

            if (view != null)
            {
                // setX needs API 11, which the NewApi suppression covers. The width is written
                // into the header's existing layout params and applies on its next layout.
                view.setX(context.getResources().getDimension(R.dimen.social_feed_list_item_apparent_margin_left));
                view.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.social_feed_list_item_apparent_width);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Starts true so that a frame with no decorated rows ends the redraw loop; any unfinished
        // decoration clears it through the &=.
        boolean inited = true;

        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);

            if (!(child instanceof SocialFeedListItem))
            {
                continue;
            }

            SocialFeedListItem item = (SocialFeedListItem) child;

            Decoration decoration = item.getDecoration();

            if (decoration == null)
            {
                continue;
            }

            // The row's top and height, both relative to this list, place the decoration on that
            // row's band of the canvas.
            decoration.draw(canvas, child.getTop(), child.getHeight());

            inited &= decoration.isFinished();
        }

        // keep redrawing until every decoration is finished
        if (!inited)
        {
            invalidate();
        }
    }
}
