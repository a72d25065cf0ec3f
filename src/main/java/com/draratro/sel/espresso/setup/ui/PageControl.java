/*
 * Row of page indicator images, one per page, with the current page drawn using its own image. The
 * indicator images and the gap between them come from styled attributes read once at construction.
 * numberOfPages and currentPage store their value and rebuild every child image through layout,
 * which reads those fields. A page set beyond the count is therefore kept and highlighted once
 * enough pages exist.
 */
package com.draratro.sel.espresso.setup.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draratro.sel.espresso.R;
import com.draratro.ui.ImageView;

public class PageControl extends LinearLayout {
    public static final int NO_PAGE = -1;

    /**
     * Stays -1 when the style supplies no indicator image.
     */
    private int mCurrentIndicatorResourceId = -1;
    private int mIndicatorResourceId        = -1;
    private int mIndicatorPadding;
    
    /**
     * -1 means no indicator is highlighted; currentPage(int) ignores negative values, so that
     * method cannot set it back to -1.
     */
    private int mCurrentPage = -1;
    private int mNumberOfPages;

    public PageControl(Context context) {
        super(context);
        init(null, 0);
    }

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        setOrientation(HORIZONTAL);
        stylize(attrs, defStyle);

    }

    public int currentPage() {
        return mCurrentPage;
    }

    public PageControl currentPage(int page) {
        if (page >= 0 && page != mCurrentPage) {
            mCurrentPage = page;
            // A page at or past the count is stored without a rebuild: with 3 pages,
            // currentPage(4) shows nothing new until numberOfPages(5) rebuilds with page 4
            // highlighted.
            if(mCurrentPage < mNumberOfPages) {
                layout();
            }
        }             

        return this;
    }

    public int numberOfPages() {
        return mNumberOfPages;
    }

    public PageControl numberOfPages(int numOfPages) {

        // Rebuilds only on a change; a count of 0 or less leaves the row empty.
        if (numOfPages != mNumberOfPages) {
            mNumberOfPages = numOfPages;
            layout();
        }

        return this;
    }

    private void layout() {

        // Every indicator is recreated from scratch rather than updated in place.
        removeAllViews();

        for (int i = 0; i < mNumberOfPages; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            ImageView img = new ImageView(getContext());
            img.setLayoutParams(lp);

            // The gap goes on the right of all but the last image: with 3 pages, images 0 and 1
            // get it and image 2 does not.
            if (i < mNumberOfPages - 1) {
                img.setPadding(0, 0, mIndicatorPadding, 0);
            }

            if (i == mCurrentPage) {
                img.setImageResource(mCurrentIndicatorResourceId);
            }
            else {
                img.setImageResource(mIndicatorResourceId);
            }

            addView(img);
        }

        invalidate();
        requestLayout();
    }

    private void stylize(AttributeSet attrs, int defStyle) {
        // An explicit defStyle wins; otherwise the theme's pageControlStyle attribute is used,
        // falling back to the PageControl style.
        TypedArray a 
            = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PageControl,
                    defStyle != 0 ? defStyle : R.attr.pageControlStyle, R.style.PageControl);

        if (a != null) {
            for (int i = 0, c = a.getIndexCount(); i < c; i++) {
                int attrIdx = a.getIndex(i);
                // The cases are positions in R.styleable.PageControl: 0 is the current indicator,
                // 1 is the other indicators, 2 is the padding.
                switch (attrIdx) {
                case 0:
                    mCurrentIndicatorResourceId = a.getResourceId(attrIdx, 0);
                    break;
                case 1:
                    mIndicatorResourceId = a.getResourceId(attrIdx, 0);
                    break;
                case 2:
                    mIndicatorPadding = a.getDimensionPixelSize(attrIdx, 0);
                    break;
                }
            }

            a.recycle();
        }
    }
}
