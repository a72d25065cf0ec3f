/*
 * Searches recordings by keyword for the search framework and opens the chosen result's detail
 * screen. search checks the query, normalises the keyword with SearchKeyUtil, and hands the
 * database lookup to a SearchRunnable on a new thread. That runnable posts results back through a
 * Handler created here on the caller's thread. startDetail takes the tag of a chosen result, which
 * SearchRunnable sets to the RecContentInfo, and turns it into a detail-screen intent.
 */
package app.search3;

import app.recording.core.RecordingFacade;
import app.search.AbstractSearchService;
import app.search.SearchQuery;
import app.search.SearchService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.util.DayPartCalendar;
import com.draratro.tvsideview.common.util.SearchKeyUtil;

import detail.DetailActionLogger;

import java.util.Calendar;

/**
 * Searches recorded content by keyword and opens its detail screen.
 */

public class RecordingSearchProvider extends AbstractSearchService {
    public static final String TAG = "b";
    /**
     * Raw keyword of the latest search call, overwritten on each call. The database gets the
     * normalised form instead.
     */
    public String keyword;

    public static String getTag() {
        return TAG;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void release() {

    }

    @Override
    public void startDetail(Context context, Object tag) {
        // A null tag means there is no recording to show, so nothing is started.
        if (tag == null) {
            return;
        }
        // The tag must be a RecContentInfo, as SearchRunnable sets it. Any other type throws
        // ClassCastException.
        RecContentInfo rdsa = (RecContentInfo) tag;

        Bundle bundle = new Bundle();
        // Content of type move opens fragment 3 as a transfer entry. Everything else opens
        // fragment 0 as a recording entry and also carries ARG_UUID.
        if (rdsa.getContentType() == RecContentInfo.ContentType.move) {
            bundle.putInt("REC_FRAGMENT_ID", 3);
            bundle.putInt("ARG_INFO_ID", rdsa.getContentNumber());
            bundle.putString("detail_title", rdsa.getSourceUrl());
            bundle.putSerializable("service", DetailConfig.Service.EPG);
            bundle.putSerializable("info_type", DetailConfig.InfoType.TRANSFER);
        } else {
            bundle.putInt("REC_FRAGMENT_ID", 0);
            bundle.putInt("ARG_INFO_ID", rdsa.getContentNumber());
            bundle.putString("ARG_UUID", rdsa.getTitle());
            bundle.putString("detail_title", rdsa.getSourceUrl());
            bundle.putSerializable("service", DetailConfig.Service.EPG);
            bundle.putSerializable("info_type", DetailConfig.InfoType.RECORDING);
        }
        Intent intent = new Intent();
        intent.setAction("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL");
        intent.setType("detail/content");
        // Setting the package keeps this implicit detail intent inside this application.
        intent.setPackage(context.getPackageName());
        intent.putExtra("fragment_bundle", bundle);
        context.startActivity(intent);
        // Logged right after the activity start is requested, under the recording service and
        // execute type.
        DetailActionLogger.logDetailAction(context, null, DetailConfig.Service.RECORDING, null, ExecuteType.recording);

    }

    @Override
    public void search(Context context, String requestId, DayPartCalendar dpc, SearchQuery query, SearchService.SearchCallback callback) {
        // The application context must be a TvSideViewApplication, or this cast throws before the
        // query is checked.
        final RecordingFacade recordingFacade = ((TvSideViewApplication) context.getApplicationContext()).getFeatureManager();
        // 1. クエリから検索条件を取得
        if (query == null) {
            // A null query and an empty keyword both report ApplicationException with no results,
            // synchronously on the calling thread.
            callback.onNotify(SearchResultCode.ApplicationException, null, requestId);
            return;
        }

        keyword = query.getKeyword();
        int limit = query.getLimit();
        Calendar start = query.getStartTime();
        Calendar end = query.getEndTime();

        // キーワードが空白の場合は検索しない
        if (TextUtils.isEmpty(keyword)) {
            callback.onNotify(SearchResultCode.ApplicationException, null, requestId);
            return;
        }

        // The lookup uses the normalised key, while the keyword field keeps the raw text.
        String searchKeyword = SearchKeyUtil.toSearchKey(keyword);

        // Created on the calling thread, so results arrive on that thread's Looper. The caller
        // therefore needs a Looper, as the main thread has.
        final Handler handler = new Handler();
        SearchRunnable searchRunnable = new SearchRunnable(
                this,
                recordingFacade,
                searchKeyword,
                limit,
                start,
                end,
                context,
                handler,
                callback,
                requestId
        );

        // Each search gets its own thread, so overlapping searches run at once and each notifies
        // under its own requestId.
        new Thread(searchRunnable).start();
    }
}
