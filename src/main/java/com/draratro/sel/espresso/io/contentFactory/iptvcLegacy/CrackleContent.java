/*
 * Connects Crackle as a content source: the singleton registers itself with ContentFactory when
 * the class loads, opens Crackle URLs for a program, and fills the trends tables. getData pulls up
 * to 50 featured movies from Service, shuffles them and stores them as temporary trend rows under
 * this handler's id. publishTrendsTable then pushes those rows through ProcessorDbHelper, using
 * the resolver given by setContentResolver. Download and publish timestamps are recorded only when
 * the helper returns 0, and startTrendingAnalysis just publishes.
 */
package com.draratro.sel.espresso.io.contentFactory.iptvcLegacy;

import com.draratro.sel.espresso.io.Processor;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.io.Processor.tempTrendsItem;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.io.service.CrackleQueue;
import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.QueueHandler;
import com.draratro.sel.espresso.io.service.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrackleContent extends Content {
    private static final String TAG = CrackleContent.class.getSimpleName();

    /* create sINSTANCE */
    private static CrackleContent sINSTANCE = new CrackleContent();
    static {
        // The key equals the value getContentHandlerId returns, so factory lookups and the ids
        // written to trend rows agree; registration runs once, when the class is first
        // initialised.
        ContentFactory.getInstance().registerContent("dux.CrackleContent", sINSTANCE);
    }

    CrackleContent() {
    }

    public static CrackleContent getInstance() {
        return sINSTANCE;
    }



    /**
     * Null until setContentResolver is called; publishTrendsTable hands it to the shared
     * ProcessorDbHelper on every publish.
     */
    private ContentResolver mResolver;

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
    public int tune(Context context, Program program) {
        if (context != null) {
            String id = program.id();

            String url;
            Intent intent= new Intent(Intent.ACTION_VIEW);
            if (id.length() > 5) {
                // media item
                url = "crackle://Media/" + id;
            }
            else {
                // channel
                url = "crackle://Channel/" + id;
            }

            intent.setData(Uri.parse(url));

            // When no installed app handles the crackle scheme, a short toast is shown instead of
            // letting the exception escape; the method returns 0 either way, and does nothing when
            // context is null.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No App to handle Crackle URL", Toast.LENGTH_SHORT).show();
            }
        }
        return 0;
    }

    @Override
    public boolean supportQueue(Program program) {
        return true;
    }

    @Override
    public QueueHandler getQueueDelegate(Program program) {
        return CrackleQueue.getInstance();
    }

    @Override
    public boolean isContentDataOld(Context ctx) {
        // Always false, so this source never reports its own data as stale.
        boolean needToDownload = false;
        return needToDownload;
    }

    @Override
    public int getData(Context context) {
        int res = 0;

        List<Processor.tempTrendsItem> itemsToAppend = new ArrayList<Processor.tempTrendsItem>();
        Service crackleService = Service.getInstance();
        // A null list leaves itemsToAppend empty, which skips saving and leaves the download time
        // unchanged while res stays 0.
        List<Message> data = crackleService.getCrackleVideos("featured", "movies");
        if (data != null) {
            int count = 0;
            for (Message msg : data) {
                Processor.tempTrendsItem it = new Processor.tempTrendsItem();
                it.trends_asset_title = msg.getTitle();
                it.trends_asset_uri = msg.getLink();
                it.trends_content_handler = getContentHandlerId();
                it.trends_asset_provider = getContentHandlerId();
                it.trends_description = msg.getDescription();
                it.trends_release_date = msg.getDate();
                it.trends_preferred_img_uri = msg.getThumbnail();
                // Every Crackle item gets the same fixed ranking string.
                it.trends_asset_ranking = "0.3";
                it.trends_asset_id = msg.getId();
                itemsToAppend.add(it);
                count++;
                /* take at most 50 items */
                if (count >= 50) {
                    break;
                }
            }
        }

        if (itemsToAppend.size() > 0) {
            // Order is randomised before saving, so which featured items come first differs
            // between downloads.
            Collections.shuffle(itemsToAppend);
            res = ProcessorDbHelper.getInstance().saveTempTrendsItems(itemsToAppend, getContentHandlerId(), context);

            if (res == 0) {
                long now = System.currentTimeMillis();
                setLastDownloadedTime(now);
            }
        }

        return res;
    }

    @Override
    public int publishTrendsTable(Context context) {
        ProcessorDbHelper dbHelper = ProcessorDbHelper.getInstance();
        // YoutubeContent also sets its resolver on this same singleton, so the resolver is set
        // again right before each publish.
        dbHelper.setContentResolver(mResolver);
        int res = dbHelper.publishTrendsTable(getContentHandlerId(), context);
        if (res == 0) {
            long now = System.currentTimeMillis();
            setLastPublishedTime(now);
            // Validity and the publish time change only after a successful publish; a nonzero
            // result leaves both untouched.
            updateContentDataValidity(true);
        }
        return res;
    }

    @Override
    public int startTrendingAnalysis(Context context) {
        /* just publishes the trends table */
        return publishTrendsTable(context);
    }
}
