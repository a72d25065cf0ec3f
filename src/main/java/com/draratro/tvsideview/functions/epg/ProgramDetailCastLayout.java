/*
 * Builds one row per cast or staff entry, with a divider between rows. Each row has a name, a role
 * or job line, a thumbnail on the left and an icon on the right. Rows and thumbnails share one
 * click listener and carry their item as a tag. Thumbnails load through the ImageLoader passed to
 * setImageLoader, which must be set before items with image URLs are bound. releaseImages and
 * loadImages walk the rows to clear thumbnails or load them again.
 */
package com.draratro.tvsideview.functions.epg;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.common.content.ContentType2;
import com.draratro.tvsideview.common.credit.StaffItem;
import com.draratro.tvsideview.common.metadata.detail.CastItem;
import com.draratro.tvsideview.common.metadata.detail.ImageInfo;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.imageload.ImageLoader;

import java.util.List;

public class ProgramDetailCastLayout extends LinearLayout {

    private static final String TAG = ProgramDetailCastLayout.class.getSimpleName();

    private ImageLoader imageLoader;

    /**
     * When it is EPG, cast rows leave out the job text.
     */
    ContentType2 contentType;

    public ProgramDetailCastLayout(Context context) {
        super(context);
    }

    public ProgramDetailCastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentType(ContentType2 contentType) {
        this.contentType = contentType;
    }

    /**
     * Clears the old rows first. A literal "null" string counts as absent. Role is shown in
     * preference to job, and for cast the job appears only when contentType is not EPG. Three
     * items give three rows and two dividers, five children in all. If the context is lost midway,
     * the rows built so far remain.
     */
    public void setCastItems(List<CastItem> items) {

        removeAllViews();
        if (getContext() == null || items == null) {
            return;
        }

        int len = items.size();
        int index = 0;

        CastItemViews views;
        for (CastItem item : items) {
            views = createItemView();
            if (views == null) {
                return;
            }
            if (item.name != null && "null".compareTo(item.name) != 0) {
                views.text1.setText(item.name);
            }
            bindCastImage(item, views.imageLeft);
            if (item.role != null && "null".compareTo(item.role) != 0) {
                views.text2.setText(item.role);
            } else if (item.job != null && "null".compareTo(item.job) != 0) {
                if (contentType != ContentType2.EPG) {
                    views.text2.setText(item.job);
                }
            }

            // The tag carries the item for the shared click listener.
            views.view.setTag(item);
            views.view.setOnClickListener(itemClickListener);
            views.view.setOnTouchListener(new CastTouchListener(this, views));
            views.imageRight.setOnClickListener(new CastClickListener(this, item));
            addView(views.view);

            // No divider after the last row.
            if (index != len - 1) {
                addView(createDividerView());
            }
            index++;
        }
    }

    View createDividerView() {
        LinearLayout divider = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.ui_common_layout_divider, null);
        return divider;
    }

    /**
     * Same as setCastItems, but for staff the job is shown whatever the content type.
     */
    public void setStaffItems(List<StaffItem> items) {
        removeAllViews();
        if (getContext() == null || items == null) {
            return;
        }

        int len = items.size();
        int index = 0;

        CastItemViews views;
        for (StaffItem item : items) {
            views = createItemView();
            if (views == null) {
                return;
            }
            if (item.getName() != null && "null".compareTo(item.getName()) != 0) {
                views.text1.setText(item.getName());
            }
            bindStaffImage(item, views.imageLeft);
            if (item.getRole() != null && "null".compareTo(item.getRole()) != 0) {
                views.text2.setText(item.getRole());
            } else if (item.getJob() != null && "null".compareTo(item.getJob()) != 0) {
                views.text2.setText(item.getJob());
            }
            views.view.setTag(item);
            views.view.setOnClickListener(itemClickListener);
            views.view.setOnTouchListener(new StaffTouchListener(this, views));
            views.imageRight.setOnClickListener(new StaffClickListener(this, item));
            addView(views.view);

            if (index != len - 1) {
                addView(createDividerView());
            }
            index++;
        }
    }

    private void openDetail(String query) {
        Intent intent = new Intent(getContext(), DetailActivity.class);
        // The detail screen receives the query under the "query" extra.
        intent.putExtra("query", query);
        getContext().startActivity(intent);
    }

    private final View.OnClickListener itemClickListener = new CastItemClickListener(this);

    /**
     * Visits every ViewGroup child, rows and dividers alike.
     */
    public void releaseImages() {
        int cnt = getChildCount();

        if (cnt <= 0) {
            return;
        }
        View child;
        ViewGroup group;
        for (int i = 0; i < cnt; i++) {
            child = getChildAt(i);
            if (child instanceof ViewGroup) {
                group = (ViewGroup) child;
                clearImageViews(group);
            }
        }
    }

    /**
     * Stops at the first ImageView it finds, so at most one image per group is cleared.
     */
    private void clearImageViews(ViewGroup parent) {
        int cnt = parent.getChildCount();
        if (cnt <= 0) {
            return;
        }
        View child;
        ImageView image;
        for (int i = 0; i < cnt; i++) {
            child = parent.getChildAt(i);
            if (child instanceof ImageView) {
                image = (ImageView) child;
                image.setImageDrawable(null);
                return;
            }
        }
    }

    public void loadImages() {
        int cnt = getChildCount();

        if (cnt <= 0) {
            return;
        }
        View child;
        ViewGroup group;
        for (int i = 0; i < cnt; i++) {
            child = getChildAt(i);
            if (child instanceof ViewGroup) {
                group = (ViewGroup) child;
                loadItemImages(group);
            }
        }
    }

    /**
     * Reloads each direct ImageView whose tag is a CastItem or StaffItem. bindCastImage and
     * bindStaffImage set that tag on the left thumbnail.
     */
    private void loadItemImages(ViewGroup parent) {
        int cnt = parent.getChildCount();
        if (cnt <= 0) {
            return;
        }
        View child;
        ImageView image;
        for (int i = 0; i < cnt; i++) {
            child = parent.getChildAt(i);
            if (child instanceof ImageView) {
                image = (ImageView) child;
                Object tag = image.getTag();
                if (tag != null) {
                    // CastItem and StaffItem tags both reload.
                    if (tag instanceof CastItem) {
                        CastItem item = (CastItem) tag;
                        loadImage(item.image, image);
                    } else if (tag instanceof StaffItem) {
                        loadImage(((StaffItem) tag).getImage(), image);
                    }
                }
            }
        }
    }

    public void setImageLoader(ImageLoader loader) {
        this.imageLoader = loader;
    }

    /**
     * Drops the loader as well, so setImageLoader must be called again before new items with URLs
     * are bound.
     */
    public void clearItems() {
        removeAllViews();
        imageLoader = null;
    }

    private void bindStaffImage(StaffItem item, ImageView image) {
        image.setVisibility(View.VISIBLE);
        image.setTag(item);
        image.setOnClickListener(itemClickListener);
        loadImage(item.getImage(), image);
    }

    private void bindCastImage(CastItem item, ImageView image) {
        image.setVisibility(View.VISIBLE);
        image.setTag(item);
        image.setOnClickListener(itemClickListener);
        loadImage(item.image, image);
    }

    /**
     * Shows the placeholder first, so a row without a URL keeps it. An empty URL skips loading;
     * any other URL needs imageLoader to be set.
     */
    private void loadImage(ImageInfo info, ImageView image) {
        if (image == null) {
            return;
        }
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(R.drawable.thumb_default_list_cast_2_line);
        if (info != null) {
            String url = getImageUrl(info);
            Logger.debug(TAG, "image url: " + url);
            if ("".compareTo(url) == 0) {
                return;
            }
            imageLoader.load(url, image, false, new CastImageCallback(this, image));

        }
    }

    /**
     * Returns "" for a null info or URL, which loadImage reads as nothing to load.
     */
    private String getImageUrl(ImageInfo info) {
        if (info == null) {
            return "";
        }
        String url = "";
        if (info.getUrl() != null) {
            url = info.getUrl();
        }
        return url;
    }

    private CastItemViews createItemView() {
        CastItemViews views = new CastItemViews();
        // Without a context no row can be inflated; callers stop building when they get null.
        if (getContext() == null) {
            return null;
        }
        views.view = LayoutInflater.from(getContext()).inflate(R.layout.ui_common_list_2_line_c, null, false);
        views.imageLeft = (ImageView) views.view.findViewById(R.id.list_item_image_left);
        views.imageRight = (ImageView) views.view.findViewById(R.id.list_item_image_right);
        views.imageRight.setImageResource(R.drawable.ic_css);
        views.text1 = (TextView) views.view.findViewById(R.id.list_item_text_1);
        views.text2 = (TextView) views.view.findViewById(R.id.list_item_text_2);
        views.view.setBackgroundResource(R.drawable.list_selector);
        return views;
    }

}
