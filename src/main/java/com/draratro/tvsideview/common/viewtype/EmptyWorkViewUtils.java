/*
 * Work view that supplies no display data: every accessor returns null. Callers using it must
 * handle a null title, subtitle, image URL, logo URL, thumbnail URL, text element and default
 * thumbnail type.
 */
package com.draratro.tvsideview.common.viewtype;

import android.content.Context;

import com.draratro.csx.meta.entity.video.Work;

import view.work.WorkRange;

public class EmptyWorkViewUtils extends WorkViewBase {

    public EmptyWorkViewUtils(Context context, Work work) {
        super(context, work);
    }

    /**
     * Null here rather than a default type, so a caller cannot pick a placeholder thumbnail from
     * it.
     */
    @Override
    public WorkViewUtils.DefaultThumbnailType getDefaultThumbnailType() {
        return null;
    }

    @Override
    public WorkRange getTextElement() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getLogoImageUrl() {
        return null;
    }

    @Override
    public String getThumbnailImageUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
