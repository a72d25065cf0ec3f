/*
 * A gallery cell view that inflates its own layout, shows a bitmap with an optional play icon, and
 * keeps the link URL of the shown item. The video flag has to be set through setType before bind,
 * because bind reads it to decide on the play icon. setDefaultTrailerImage is the placeholder
 * path: it shows a fixed drawable, sets the icon visibility itself and clears the link.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draratro.tvsideview.phone.R;

public class ProgramDetailGalleryItem extends RelativeLayout {

    public ImageView playIcon;
    public ImageView image;
    public String linkUrl;
    public boolean video;

    public ProgramDetailGalleryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.detail_gallery_item, this);
        image = (ImageView) findViewById(R.id.detail_gallery_item_image);
        playIcon = (ImageView) findViewById(R.id.detail_gallery_item_play);
    }

    /**
     * A null picture leaves whatever image is already shown. The link URL is stored in every case,
     * null included.
     */
    public void bind(Bitmap picture, String linkUrl) {
        if (picture != null && image != null) {
            image.setImageBitmap(picture);
        }
        // This only ever shows the icon. Once it is visible, a later bind with video false does
        // not hide it.
        if (video) {
            playIcon.setVisibility(View.VISIBLE);
        }
        this.linkUrl = linkUrl;
    }

    public ImageView getImage() {
        return image;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setDefaultTrailerImage(boolean isDisplayPlayIcon) {
        image.setImageResource(R.drawable.thumb_default_list_video_2_line);
        if (isDisplayPlayIcon) {
            this.playIcon.setVisibility(View.VISIBLE);
        } else {
            this.playIcon.setVisibility(View.GONE);
        }
        // The link is cleared to an empty string rather than null, so getLinkUrl returns "" after
        // a placeholder is set.
        this.linkUrl = "";
    }

    public void setType(boolean video) {
        this.video = video;
    }

    public boolean isVideo() {
        return this.video;
    }
}
