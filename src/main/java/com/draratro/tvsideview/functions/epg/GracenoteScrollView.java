/*
 * Places a logo layout either at the end of this scroll view's single content child or over its
 * parent group, and chooses again on every layout pass. The logo goes into the content child when
 * content height plus logo height fills or exceeds the view's height, and into the parent
 * otherwise. logoShown and logoMode record where the logo went last. Each add sets logoAdded, and
 * the next onDraw uses that flag to ask both groups for one more layout.
 */
package com.draratro.tvsideview.functions.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.draratro.tvsideview.phone.R;

public class GracenoteScrollView extends ScrollView {
    /**
     * MODE_PARENT means the logo was added to the parent group; MODE_CONTENT means it was appended
     * to the content child.
     */
    private static final int MODE_PARENT = 0;
    private static final int MODE_CONTENT = 1;
    /**
     * Per instance, so each view tracks where its own logo is placed.
     */
    private int logoMode = MODE_PARENT;

    public GracenoteScrollView(Context context) {
        super(context);
    }

    public GracenoteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GracenoteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the logo drawable's intrinsic height, the logo layout's top and bottom padding, and the
     * content child's height. For example, 40 + 10 + 600 + 10 = 660 against a view height of 660
     * counts as overflowing. Expects a child at index 0.
     */
    private boolean isContentOverflowing() {
        final Drawable d = getResources().getDrawable(R.drawable.ic_splash_gracenote);
        int h1 = d.getIntrinsicHeight();
        int h2 = createLogoView().getPaddingTop();
        int h3 = createLogoView().getPaddingBottom();
        int contentHeight = h2 + getChildAt(0).getHeight() + h3 + h1;
        return heightExceeds(contentHeight, getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // overflow content -> place on content
        if (isContentOverflowing()) {
            // First layout with overflow: the logo goes straight into the content child.
            if (!logoShown) {
                addLogoToContent();
            } else if (logoShown && logoMode == MODE_PARENT) {
                View logoView = getParentGroup().findViewById(R.id.gracenote_logo_layout);
                new Handler().post(new LogoAddRunnable(this, logoView));
                addLogoToContent();
            }
        } else {
            // First layout without overflow: the logo goes into the parent group.
            if (!logoShown) {
                addLogoToParent();
            } else if (logoShown && logoMode == MODE_CONTENT) {
                View logoView = findViewById(R.id.gracenote_logo_layout);
                new Handler().post(new LogoRunnable(this, logoView));
                addLogoToParent();
            }
        }
    }

    /**
     * The cast assumes the parent is a ViewGroup.
     */
    final ViewGroup getParentGroup() {
        return (ViewGroup) this.getParent();
    }

    private ViewGroup getContentGroup() {
        return (ViewGroup) this.getChildAt(0);
    }

    /**
     * Inflates a new logo instance on each call, with no root.
     */
    private View createLogoView() {
        View v = LayoutInflater.from(this.getContext())
                .inflate(R.layout.gracenote_logo_layout, null, false);
        return v;
    }

    private void addLogoToParent() {
        logoMode = MODE_PARENT;
        View logoView = createLogoView();
        // MATCH_PARENT params let the logo span the parent frame.
        getParentGroup().addView(logoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        logoShown = true;
        logoAdded = true;
    }

    private void addLogoToContent() {
        logoMode = MODE_CONTENT;
        View logoView = createLogoView();
        getContentGroup().addView(logoView);
        logoShown = true;
        logoAdded = true;
    }

    private boolean heightExceeds(int contentHeight, int viewHeight) {
        // Uses >=, so equal heights count as overflowing.
        return contentHeight >= viewHeight;
    }

    private boolean logoShown;
    boolean logoAdded;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Requests layout once after an add; clearing the flag keeps each later draw from
        // requesting it again.
        if (logoAdded) {
            getContentGroup().requestLayout();
            getParentGroup().requestLayout();
            logoAdded = false;
        }
    }
}
