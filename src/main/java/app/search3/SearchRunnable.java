/*
 * Runs the recording lookup off the calling thread and turns each RecContentInfo into a
 * SearchResultItem. It holds the search parameters given by RecordingSearchProvider and queries
 * RecordingFacade for matches in the time range. It then posts a ResultPostRunnable through the
 * caller's Handler, so the callback runs on that thread.
 */
package app.search3;

import app.recording.core.RecordingFacade;
import app.search.SearchService;

import android.content.Context;
import android.os.Handler;

import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.search.CssActionType;
import com.draratro.tvsideview.common.search.CssServiceType;
import com.draratro.tvsideview.common.search.SearchResultItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchRunnable implements Runnable {

    private final RecordingFacade recordingFacade;
    final String searchKeyword;
    private final int limit;
    private final Calendar start;
    private final Calendar end;
    private final Context context;
    private final Handler handler;
    /**
     * Package-private, like requestId, because ResultPostRunnable reads both when it delivers
     * results.
     */
    final SearchService.SearchCallback callback;
    final String requestId;
    private final RecordingSearchProvider provider;

    public SearchRunnable(
            RecordingSearchProvider provider,
            RecordingFacade recordingFacade,
            String searchKeyword,
            int limit,
            Calendar start,
            Calendar end,
            Context context,
            Handler handler,
            SearchService.SearchCallback callback,
            String requestId
    ) {
        this.provider = provider;
        this.recordingFacade = recordingFacade;
        this.searchKeyword = searchKeyword;
        this.limit = limit;
        this.start = start;
        this.end = end;
        this.context = context;
        this.handler = handler;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // 2. 結果を DB にクエリ（ワーカースレッドで実行）
        ArrayList<RecContentInfo> results = recordingFacade.getRecordsInRange(searchKeyword, limit, start, end);
        RecordingSearchProvider.getTag();
        results.size();
        // 3. 結果をコールバックに返す（必ず onNotify はメインスレッドで実行）
        final List<SearchResultItem> list = new ArrayList<SearchResultItem>();
        // Every item carries the total match count and keeps its RecContentInfo as the tag, which
        // startDetail later casts back.
        for (RecContentInfo rdsa : results) {
            SearchResultItem.Builder builder = new SearchResultItem.Builder(
                    CssServiceType.REC_TITLE,
                    rdsa.getSourceUrl(),
                    results.size(),
                    CssActionType.REC_TITLE,
                    rdsa
            );
            builder.setUrl(rdsa.getTitle());
            String title = rdsa.getDisplayTitle();
            int durationSec = rdsa.getDurationSec();
            String channelName = rdsa.getChannelName();
            // The description is null when the context is null or the first argument does not
            // parse as yyyy-MM-dd'T'HH:mm:ss. Otherwise the duration is shown as hours and
            // minutes, so 5400 seconds gives (01H30M).
            String desc = RecordingTimeFormatter.formatRecordingLabel(context, title, durationSec, channelName);
            builder.setDescription(desc);
            builder.setContentType(SearchResultItem.ContentType.Video);
            list.add(builder.build());
        }
        // Posting instead of calling the callback directly moves delivery onto the Handler's
        // thread. An empty list is still posted with status OK.
        handler.post(new ResultPostRunnable(this, list));
    }
}
