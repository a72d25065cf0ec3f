/*
 * Supplies trend items for the video-unlimited category from a curated XML resource packaged with
 * the app. getData parses R.raw.curated_videounlimited with CuratedContentParser and stores the
 * items as temporary trends keyed by this handler's id; publishTrendsTable, which is also all
 * startTrendingAnalysis does, pushes them live through ProcessorDbHelper with the resolver set by
 * setContentResolver. A single instance is created and registered with ContentFactory at class
 * load.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.ContentResolver;
import android.content.Context;

import com.draratro.sel.espresso.R;
import com.draratro.sel.espresso.io.Processor.tempTrendsItem;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.util.CuratedContentParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class VideoUnlimitedContent extends Content {

    private static final String TAG = VideoUnlimitedContent.class.getSimpleName();

    private static VideoUnlimitedContent sINSTANCE = new VideoUnlimitedContent();
    private ContentResolver mResolver;

    static {
        ContentFactory.getInstance().registerContent("dux.VideoUnlimitedContent", sINSTANCE);
    }

    VideoUnlimitedContent() {}

    public static VideoUnlimitedContent getInstance() {
        return sINSTANCE;
    }

    @Override
    public Content createContent() {
        return VideoUnlimitedContent.getInstance();
    }

    @Override
    public String getContentHandlerId() {
        return "dux.VideoUnlimitedContent";
    }

    @Override
    public void setContentResolver(ContentResolver resolver) {
        mResolver = resolver;
    }

    @Override
    public boolean isContentDataOld(Context context) {
        boolean dataOld;

        dataOld = false;

        return dataOld;
    }

    @Override
    public int getData(Context context) {
        int ret = 0;
        List<tempTrendsItem> tempList = new ArrayList<>();

        // fetch the curated data
        CuratedContentParser parser = new CuratedContentParser();
        parser.setContext(context);

        // XML or I/O failures are swallowed and leave tempList empty, so the method returns 0 with
        // nothing saved and no download timestamp.
        try {
            tempList = parser.parse(R.raw.curated_videounlimited, getContentHandlerId());
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }

        if (tempList.size() > 0) {
            ret = ProcessorDbHelper.getInstance().saveTempTrendsItems(
                    tempList, getContentHandlerId(), context);

            if (ret == 0) {
                setLastDownloadedTime(System.currentTimeMillis());
            }
        }

        return ret;
    }

    @Override
    public int publishTrendsTable(Context context) {
        int ret;

        // Sets the resolver on the singleton helper right before publishing, because other content
        // handlers also reset it.
        ProcessorDbHelper.getInstance().setContentResolver(mResolver);

        ret = ProcessorDbHelper.getInstance().publishTrendsTable(getContentHandlerId(), context);
        if (ret == 0) {
            setLastPublishedTime(System.currentTimeMillis());
            updateContentDataValidity(true);
        }

        return ret;
    }

    @Override
    public int startTrendingAnalysis(Context context) {
        int ret;

        ret = publishTrendsTable(context);
        return ret;
    }
}
