/*
 * A pager tab strip built around three title views. It records the first three TextView children
 * as they are added, styles the middle one as selected and the outer two as unselected, keeps the
 * side titles fully opaque and draws nothing of its own. When tab switching is disabled, it takes
 * touch events away from its children and does not consume them.
 */
package com.draratro.tvsideview.functions.detail.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;

import com.draratro.tvsideview.R;

public class DetailsPagerTabStrip extends PagerTabStrip {
    public TextView firstTabView;
    public boolean tabSwitchEnabled;
    public TextView secondTabView;
    public TextView thirdTabView;

    public DetailsPagerTabStrip(Context context) {
        this(context, null);
    }

    /**
     * The fields are already filled when this body runs, because the superclass constructor passes
     * its title TextViews through the addView override below. The fields have no initializers, so
     * Java does not reset them after super returns. Adding an initializer such as "= null" would
     * wipe them and break the styling calls that follow.
     */
    public DetailsPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.tabSwitchEnabled = true;
        this.firstTabView.setTextAppearance(getContext(), R.style.detailTabStyleUnSelect);
        this.thirdTabView.setTextAppearance(getContext(), R.style.detailTabStyleUnSelect);
        this.secondTabView.setTextAppearance(getContext(), R.style.detailTabStyleSelected);
    }

    @Override
    public void setTextColor(int color) {
        if (this.firstTabView != null) {
            this.firstTabView.setTextColor(color);
        }
        if (this.thirdTabView != null) {
            this.thirdTabView.setTextColor(color);
        }
    }

    @Override
    public void setNonPrimaryAlpha(float alpha) {
        // The requested alpha is ignored, and 1.0f is always passed so the side titles stay fully
        // opaque.
        super.setNonPrimaryAlpha(1.0f);
    }

    public void setTabSwitchEnabled(boolean enabled) {
        this.tabSwitchEnabled = enabled;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps touch events from the children and sends them to onTouchEvent,
        // which then declines them.
        if (!this.tabSwitchEnabled) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void addView(View view) {
        // Views are recorded in the order they are added. A fourth or later TextView is added
        // normally but not recorded.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (this.firstTabView == null) {
                this.firstTabView = tv;
            } else if (this.secondTabView == null) {
                this.secondTabView = tv;
            } else if (this.thirdTabView == null) {
                this.thirdTabView = tv;
            }
        }
        super.addView(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.tabSwitchEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
