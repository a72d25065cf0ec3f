/*
 * Decides after each layout which of two text lines may wrap: the program name if it is wider than
 * this view, otherwise the subtitle. onFinishInflate binds both text views once, and onLayout
 * calls adjustLineLayout after the parent pass so the check uses the final width.
 */
package com.draratro.tvsideview.functions.sns.feeds;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;

public class FeedsProgramSectionView extends LinearLayout
{
    private TextView programName;
    private TextView subtitle;

    public FeedsProgramSectionView(Context context)
    {
        super(context);
    }

    public FeedsProgramSectionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // adjustLineLayout dereferences both views without a null check, so the inflated layout
        // must contain both ids.
        programName = (TextView) findViewById(R.id.social_feed_list_item_program_name);
        subtitle = (TextView) findViewById(R.id.social_feed_list_item_program_subtitile);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        adjustLineLayout();
    }

    void adjustLineLayout()
    {
        int width = getWidth();

        if (width <= 0)
        {
            // not laid out yet
            return;
        }

        CharSequence text = programName.getText();

        if (text == null || text.length() <= 0)
        {
            return;
        }

        // Compares the name measured as one unbroken line with this view's own width. For example,
        // a 300-pixel view and a 320-pixel name take the else branch: the name wraps to two lines
        // and the subtitle is held to one.
        float requiredWidth = programName.getPaint().measureText(text.toString());

        // the program name gets two lines only when it does not fit on one
        if (width > requiredWidth)
        {
            programName.setSingleLine(true);
            subtitle.setSingleLine(false);
            subtitle.setMaxLines(2);
        }
        else
        {
            subtitle.setSingleLine(true);
            programName.setSingleLine(false);
            programName.setMaxLines(2);
        }
    }
}
