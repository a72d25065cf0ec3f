/*
 * A feed row that remembers its list position and, whenever its bounds change, builds a new
 * Decoration from its size and its realone child's width. SocialFeedList reads it through
 * getDecoration when drawing. Until the first changed layout the decoration is null, and the list
 * skips the row.
 */
package com.draratro.tvsideview.functions.sns.feeds;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draratro.tvsideview.functions.sns.decoration.Decoration;
import com.draratro.tvsideview.functions.sns.decoration.DecorationFactory;
import com.draratro.tvsideview.phone.R;

public class SocialFeedListItem extends LinearLayout
{
    private Decoration decoration;
    private int position;

    public SocialFeedListItem(Context context)
    {
        super(context);
        reset();
    }

    public SocialFeedListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        reset();
    }

    private void reset()
    {
        position = 0;
        decoration = null;
    }

    /**
     * Read only on the next changed layout, so setting a new position on a row whose size stays
     * the same does not rebuild the decoration.
     */
    public void setPosition(int position)
    {
        this.position = position;
    }

    public Decoration getDecoration()
    {
        return decoration;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        if (changed)
        {
            // Takes the child's width from this pass, which super.onLayout has just set.
            int realOneWidth = findViewById(R.id.social_feed_list_item_realone).getWidth();

            int width = r - l;
            int height = b - t;

            decoration = DecorationFactory.create(width, realOneWidth, height, position);
        }
    }
}
