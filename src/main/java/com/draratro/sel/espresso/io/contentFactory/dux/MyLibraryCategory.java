/*
 * Declares the "mylibrary" category under the MYLIBRARY provider and marks it as not EPG related.
 * It fetches no data of its own.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import android.content.Context;

import com.draratro.sel.espresso.common.FeatureConfiguration.Service.Provider;
import com.draratro.sel.espresso.io.Processor.tempTrendsItem;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.tvsideview.common.webapi.meta.client.PlaylistClient;

import java.util.List;

/**
 * myLibrary Category Object
 */
public class MyLibraryCategory extends SubContent {

    private static final String TAG = MyLibraryCategory.class.getSimpleName();
    PlaylistClient mClient;

    public MyLibraryCategory(final Content content) {
        super(content);
        mClient = new PlaylistClient();
    }

    @Override
    public String getCategoryId() {
        return "mylibrary";
    }

    @Override
    public FeatureConfiguration.Service.Provider getFeatureConfigID() {
        return FeatureConfiguration.Service.Provider.MYLIBRARY;
    }

    /**
     * Returns null for every startNum and maxItem rather than an empty list, so code that collects
     * category results has to treat null as no items.
     */
    @Override
    public List<Processor.tempTrendsItem> downloadData(final Context context, final int startNum, final int maxItem) {
        return null;
    }

    @Override
    public boolean isEpgRelated() {
        return false;
    }
}
