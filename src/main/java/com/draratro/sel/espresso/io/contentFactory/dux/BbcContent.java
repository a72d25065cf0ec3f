/*
 * Singleton content handler that registers itself with ContentFactory under its handler id when
 * the class loads. getData loads trend items from a bundled raw XML resource through
 * CuratedContentParser and stores them as temporary trend rows under that id, recording the
 * download time on success. publishTrendsTable then asks ProcessorDbHelper to publish those rows,
 * using the resolver passed in earlier through setContentResolver, and marks the data valid.
 * startTrendingAnalysis only runs the publish step and returns 0 whatever that step returns.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import com.draratro.sel.espresso.io.Processor;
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

public class BbcContent extends Content {
    private static final String TAG = BbcContent.class.getSimpleName();

    private ContentResolver mResolver;

    BbcContent() {
    }

    private static BbcContent sINSTANCE = new BbcContent();

    public static BbcContent getInstance() {
        return sINSTANCE;
    }

    static {
        // Static initializers run in textual order, so sINSTANCE above is already built when it is
        // registered; moving the field below this block would register null.
        ContentFactory.getInstance().registerContent("dux.BbcContent", sINSTANCE);
    }

    @Override
    public Content createContent() {
        return sINSTANCE;
    }

    @Override
    public String getContentHandlerId() {
        return "dux.BbcContent";
    }

    @Override
    public void setContentResolver(ContentResolver resolver) {
        mResolver = resolver;
    }

    @Override
    public boolean isContentDataOld(Context context) {
        return false;
    }

    @Override
    public int getData(Context context) {
        String countryCode = getCountryCode();
        if (!countryCode.equals("gb")) {
        }

        List<Processor.tempTrendsItem> items = new ArrayList<Processor.tempTrendsItem>();
        CuratedContentParser parser = new CuratedContentParser();
        parser.setContext(context);
        try {
            // On XmlPullParserException or IOException, items keeps the empty list, so nothing is
            // saved and 0 is returned, the same as a successful parse that yields no items.
            items = parser.parse(R.raw.curated_bbc, getContentHandlerId());
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }

        int result = 0;
        if (items.size() > 0) {
            result = ProcessorDbHelper.getInstance().saveTempTrendsItems(items, getContentHandlerId(), context);
            // Only a 0 from saveTempTrendsItems stamps the download time; any other code is passed
            // back to the caller unchanged.
            if (result == 0) {
                setLastDownloadedTime(System.currentTimeMillis());
            }
        }
        return result;
    }

    @Override
    public int publishTrendsTable(Context context) {
        ProcessorDbHelper.getInstance().setContentResolver(mResolver);
        int result = ProcessorDbHelper.getInstance().publishTrendsTable(getContentHandlerId(), context);
        if (result == 0) {
            setLastPublishedTime(System.currentTimeMillis());
            updateContentDataValidity(true);
        }
        return result;
    }

    @Override
    public int startTrendingAnalysis(Context context) {
        publishTrendsTable(context);
        return 0;
    }
}
