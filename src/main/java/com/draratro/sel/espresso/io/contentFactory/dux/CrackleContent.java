/*
 * Singleton content handler that registers itself with ContentFactory when the class loads, turns
 * a featured-movies video list from Service into temporary trend rows, and opens a chosen program
 * in an external app. getData first sets the service geo code to the configured country if
 * CrackleCommon supports it, otherwise to the default country, then converts the messages with a
 * limit of 50 and saves them under the handler id. publishTrendsTable publishes those rows through
 * ProcessorDbHelper with the resolver set through setContentResolver, and startTrendingAnalysis
 * returns its result.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import com.draratro.sel.espresso.io.service.MessageTools;
import com.draratro.sel.espresso.io.Processor;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.Processor.tempTrendsItem;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.MessageTools.Conv2TempTrend;
import com.draratro.sel.espresso.io.service.Service;
import com.draratro.sel.espresso.io.service.crackle.CrackleCommon;
import com.draratro.log.SLog;

import java.util.ArrayList;
import java.util.List;

public class CrackleContent extends Content {
    private static final String TAG = CrackleContent.class.getSimpleName();

    private ContentResolver mResolver;

    CrackleContent() {
    }

    private static CrackleContent sINSTANCE = new CrackleContent();

    public static CrackleContent getInstance() {
        return sINSTANCE;
    }

    static {
        // Runs after sINSTANCE is initialized above, as static initializers run in textual order.
        ContentFactory.getInstance().registerContent("dux.CrackleContent", sINSTANCE);
    }

    @Override
    public Content createContent() {
        return sINSTANCE;
    }

    @Override
    public String getContentHandlerId() {
        return "dux.CrackleContent";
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
        if (!CrackleCommon.isGeoCodeSupported(countryCode)) {
            CrackleCommon.setGeoCode(AppConfig.TVS_DEFAULT_COUNTRY);
        } else {
            CrackleCommon.setGeoCode(countryCode);
        }

        List<Processor.tempTrendsItem> trendsItems = new ArrayList<Processor.tempTrendsItem>();
        List<Message> messages = Service.getInstance().getCrackleVideos(
                "featured", "movies");

        MessageTools.Conv2TempTrend crackleTrendItems = new MessageTools.Conv2TempTrend(
                getContentHandlerId(),
                "crackle", "crackle");
        crackleTrendItems.limit(50);

        crackleTrendItems.add(messages, trendsItems, null);

        int result = 0;
        // An empty conversion saves nothing and returns 0 without touching the download time.
        if (trendsItems.size() > 0) {
            result = ProcessorDbHelper.getInstance().saveTempTrendsItems(trendsItems,
                    getContentHandlerId(), context);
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
        return publishTrendsTable(context);
       }

    @Override
    public int tune(Context context, Program program) {
        // A null context only logs a warning; the method returns 0 either way, including when no
        // app handles the URI.
        if (context == null) {
            SLog.w(TAG, "tune : context is null");
        }
        else {
            String guideId = program.id();

            Intent launchMarketIntent = new Intent(Intent.ACTION_VIEW);
            // Ids longer than five characters open a Media URI and shorter ones a Channel URI; for
            // example "123456" has length 6 and goes to Media, while "12345" goes to Channel.
            if (guideId.length() > 5) {
                launchMarketIntent.setData(Uri.parse("crackle://Media/" + guideId));
            }
            else {
                launchMarketIntent.setData(Uri.parse("crackle://Channel/" + guideId));
            }
            try {
                context.startActivity(launchMarketIntent);
            }
            catch (ActivityNotFoundException anfe) {
                // Without a matching activity, a short toast is shown and the exception goes no
                // further.
                Toast.makeText(context, "No App to handle Crackle URL", Toast.LENGTH_SHORT).show();
            }
        }
        return 0;
    }
}
