/*
 * Shows a row of tabs for a ViewPager, one per page, each with the page title as text and an icon
 * loaded from a URL. The pager's adapter must also implement ItemSource: getPageTitle(i) gives the
 * tab text and getItemLabel(i) gives the icon URL. The URL is stored as the tab's tag. Each icon
 * is loaded through an ImageLoader callback that scales the bitmap, caches it, places it before
 * the text in the locale's reading direction and sets an accessibility description.
 * notifyDataSetChanged either clears all tabs, builds them all, or updates them in place, then
 * keeps the selected index in range. setViewPager must run before any of this, since mViewPager is
 * read throughout.
 */
package com.draratro.tvsideview.ui.viewpagerindicator;

import app.image.ImageLoader;
import app.image.PicassoCacheHolder;
import ui.adapter.ItemSource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draratro.tvsideview.R;
import com.viewpagerindicator.IcsLinearLayout;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Locale;

public class ThumbnailTabPageIndicator extends TabPageIndicator {

    /**
     * Tab view that reports the page index it was built for, through the overridden getIndex.
     */
    public class IconTab extends TabView {
        public int index;

        public IconTab(Context context) {
            super(context);
        }

        @Override
        public int getIndex() {
            return index;
        }

        private IconTab setIndex(int index) {
            this.index = index;
            return this;
        }
    }

    /**
     * Names matched against the last path segment of an icon URL by getIconDescription.
     */
    public static final String ICON_TV_PROGRAM = "ic_crossservicesearch_tvprogram";
    public static final String ICON_REC_TITLE = "ic_crossservicesearch_rectitle";
    public static final String ICON_YOUTUBE = "ic_crossservicesearch_youtube";

    /**
     * The indicator's first child, which holds the tab views; fixed in the constructor.
     */
    public final IcsLinearLayout tabLayout;
    public final ImageLoader mCache;
    /**
     * Mirrors the last value passed to setCurrentItem and is clamped to the page count in
     * notifyDataSetChanged.
     */
    public int mSelectedTabIndex;
    /**
     * Null until setViewPager; addAllTabs, updateTabs and notifyDataSetChanged read its adapter.
     */
    public ViewPager mViewPager;

    public ThumbnailTabPageIndicator(Context context) {
        this(context, null);
    }

    public ThumbnailTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabLayout = (IcsLinearLayout)getChildAt(0);
        mCache = PicassoCacheHolder.getInstance(context);
    }

    public final void addTabForPage(final int index, final PagerAdapter pagerAdapter, final ItemSource itemSource) {
        CharSequence title = pagerAdapter.getPageTitle(index);
        String iconUrl = itemSource.getItemLabel(index);

        // A null page title becomes an empty string, so every tab has text.
        addTab(index, title == null ? "" : title, iconUrl);
    }

    public final void addTab(final int index, CharSequence text, final String iconUrl) {
        final IconTab tabView = new IconTab(getContext()).setIndex(index);

        tabView.setFocusable(true);
        tabView.setText(text);
        tabView.setOnClickListener(mTabClickListener);
        // The tag lets updateTabs tell whether this tab still belongs to the page at its position.
        tabView.setTag(iconUrl);

        if (!TextUtils.isEmpty(iconUrl)) {
            // The tab is added to the layout at the end of this method whatever the callback
            // timing; the callback only changes the icon and description of the tab it captured.
            mCache.loadWithCallback(iconUrl, null, new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    if (bitmap == null) {
                        tabView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logo_notv, 0, 0, 0);
                    } else {
                        int width = getResources().getDimensionPixelSize(R.dimen.iconImageFullWidth);
                        int height = getResources().getDimensionPixelSize(R.dimen.iconImageHeight);

                        // Width and height scale separately, so aspect ratio is not kept: a
                        // 200x100 bitmap with a 100x50 target gives 0.5 and 0.5, while a 100x100
                        // one gives 1.0 and 0.5.
                        float scaleWidth = ((float)width) / bitmap.getWidth();
                        float scaleHeight = ((float)height) / bitmap.getHeight();

                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        
                        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        new PicassoCacheHolder(getContext()).cacheBitmap(iconUrl, bm);

                        // Left drawable for left-to-right locales, right drawable otherwise, so
                        // the icon always comes before the text.
                        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
                            tabView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bm), null, null, null);
                        } else {
                            tabView.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(getResources(), bm), null);
                        }
                        tabView.setContentDescription(describeIcon(ThumbnailTabPageIndicator.this, Uri.parse(iconUrl).getLastPathSegment()));
                    }
                }
            });
        } else {
            tabView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logo_notv, 0, 0, 0);
        }
        // Zero width with weight 1 makes all tabs share the row's width equally.
        tabLayout.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public final void removeAllTabs() {
        tabLayout.removeAllViews();
    }

    /**
     * The cast throws ClassCastException if the adapter does not implement ItemSource. The tab
     * count comes from ItemSource.getCount.
     */
    public final void addAllTabs() {
        int i = 0;
        final PagerAdapter pagerAdapter = mViewPager.getAdapter();
        final ItemSource itemSource = (ItemSource)pagerAdapter;
        final int count = itemSource.getCount();

        for (; i < count; i++) {
            addTabForPage(i, pagerAdapter, itemSource);
        }
    }

    /**
     * Returns null for any name other than the three constants.
     */
    public final String getIconDescription(String iconName) {
        String.format("getImageContentDescription : LastPathSegment[%s]", iconName);
        switch (iconName) {
            case ThumbnailTabPageIndicator.ICON_TV_PROGRAM:
                return getResources().getString(R.string.IDMR_TEXT_EPG_GLOBAL_MENU_TITLE);
            case ThumbnailTabPageIndicator.ICON_REC_TITLE:
                return getResources().getString(R.string.IDMR_TEXT_EPG_RECORDINGS);
            case ThumbnailTabPageIndicator.ICON_YOUTUBE:
                return getResources().getString(R.string.IDMR_TEXT_EPG_VIDEO_ITEM_TITLE);
        }

        return null;
    }

    /**
     * Keeps tabs in order while the tab at i exists and its tag equals page i's URL, only
     * refreshing the title. At the first mismatch, missing tab or null URL, it drops tab i and all
     * later tabs and rebuilds them. Example: tags A,B,C and new URLs A,X,C,D keep A, then remove B
     * and C and add X, C and D.
     */
    public final void updateTabs() {
        int i = 0;
        final PagerAdapter pagerAdapter = mViewPager.getAdapter();
        final ItemSource itemSource = (ItemSource)pagerAdapter;
        final int count = itemSource.getCount();

        for (; i < count; i++) {
            String iconUrl = itemSource.getItemLabel(i);
            IconTab tabView = (IconTab)tabLayout.getChildAt(i);

            if (iconUrl != null && tabView != null && iconUrl.equals(tabView.getTag())) {
                CharSequence title = pagerAdapter.getPageTitle(i);
                title = title == null ? "" : title;
                tabView.setText(title);
            } else {
                // the remaining tabs no longer match their pages, so they are rebuilt below
                tabLayout.removeViews(i, tabLayout.getChildCount() - i);
                break;
            }
        }
        // Covers a loop that ends with no mismatch but with extra tabs: 5 tabs and 3 matching
        // pages leave i at 3, so 2 tabs are removed.
        if (tabLayout.getChildCount() > i) {
            tabLayout.removeViews(i, tabLayout.getChildCount() - i);
        }
        for (; i < count; i++) {
            addTabForPage(i, pagerAdapter, itemSource);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        final int tabCount = tabLayout.getChildCount();
        final int newTabCount = mViewPager.getAdapter().getCount();

        if (newTabCount == 0) {
            removeAllTabs();
        } else if (tabCount == 0) {
            addAllTabs();
        } else {
            updateTabs();
        }
        // Clamps to the last page: a selection of 4 with 3 pages becomes 2, and with 0 pages it
        // becomes 0.
        if (mSelectedTabIndex >= newTabCount) {
            mSelectedTabIndex = Math.max(newTabCount - 1, 0);
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) throws IllegalStateException {
        // The index is recorded only after super succeeds, so if super throws, the previous index
        // stays.
        super.setCurrentItem(item);
        mSelectedTabIndex = item;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Assigned before super so that anything super triggers, such as notifyDataSetChanged,
        // already finds the pager set.
        mViewPager = view;
        super.setViewPager(view);
    }

    /**
     * Looks up the description for a URL's last path segment through the given indicator.
     */
    public static String describeIcon(ThumbnailTabPageIndicator thumbnailTabPageIndicator, String iconUrl) {
        return thumbnailTabPageIndicator.getIconDescription(iconUrl);
    }

}
