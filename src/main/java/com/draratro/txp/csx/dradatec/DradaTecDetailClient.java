/*
 * Fetches one program's detail from the program API on a new background thread and reports it
 * through a listener. The request type picks the lookup: types 1 and 2 use the query alone, type 3
 * uses the query plus channel list IDs, and type 4 uses the query, srvTime and a time window first
 * aligned to 300-second boundaries. Arguments are checked synchronously, so bad input throws
 * IllegalArgumentException on the caller's thread before any thread starts, while results and
 * failures arrive later on the worker thread.
 */
package com.draratro.txp.csx.dradatec;

import android.text.TextUtils;

import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.TvProgramApi;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DradaTecDetailClient {

    public static final String TAG = "DradaTecDetailClient";

    /**
     * Both callbacks run on the worker thread started by getProgramDetail, not on the caller's
     * thread, so anything tied to the caller's thread has to be handed back.
     */
    public interface ProgramDetailListener {
        public void onResult(MetaProgramInfo metaProgram);
        public void onFailure(Response.ResultCode result);
    }

    /**
     * Grid in seconds for type 4: the start time is floored and the duration rounded up to
     * multiples of this.
     */
    private static final int DRADATEC_TIME_MULTIPLE = 300;

    /**
     * メタフロントだけの問い合わせ
     */
    public static final int PROGRAM_DETAIL_REQUEST_ONLY_DETAIL = 1;
    /**
     * 番組詳細＋放送時間の問い合わせ
     */
    public static final int PROGRAM_DETAIL_REQUEST_DETAIL_AND_AIRING = 2;
    /**
     * Type 3 also needs a non-empty channel list; type 4 also needs srvTime, a start time and a
     * duration.
     */
    public static final int PROGRAM_DETAIL_REQUEST_DETAIL_BY_URL = 3;
    public static final int PROGRAM_DETAIL_REQUEST_DETAIL_BY_PROGRAMID = 4;


    public static void getProgramDetail(
            final int type,
            final String query,
            String channelListId,
            String serviceId,
            Date startTime,
            String duration,
            final ProgramDetailListener listener)
            throws IllegalArgumentException {
        // Wraps the single channel ID in a one-element list and passes serviceId in the srvTime
        // position; a null ID still gives a list of size one, so the empty-list check does not
        // reject it.
        getProgramDetail(type, query, Arrays.asList(channelListId), serviceId, startTime, duration, listener);
    }

    public static void getProgramDetail(
            final int type,
            final String query,
            final List<String> channelListId,
            final String srvTime,
            final Date fromTime,
            final String duration,
            final ProgramDetailListener listener)
            throws IllegalArgumentException {

        if (!checkArguments(type, query, channelListId, srvTime, fromTime, duration, listener)) {
            throw new IllegalArgumentException();
        }

        // Each call starts its own thread; the checks above have already passed, so the thread
        // only has to deal with API errors.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final TvProgramApi api = new TvProgramApi();
                MetaProgramInfo program = null;
                Response response = new Response();
                switch (type) {
                    case PROGRAM_DETAIL_REQUEST_ONLY_DETAIL:
                    case PROGRAM_DETAIL_REQUEST_DETAIL_AND_AIRING:
                        try {
                            program = api.getProgramInfo(query);
                        } catch (DradaTecException e) {
                            // A DradaTecException leaves program null and records its code, which
                            // sends the listener to onFailure below.
                            response.setErrorCode(e.getErrorCode());
                        }
                        break;
                    case PROGRAM_DETAIL_REQUEST_DETAIL_BY_URL:
                        try {
                            program = api.getProgramInfoById(query, channelListId);
                        } catch (DradaTecException e) {
                            response.setErrorCode(e.getErrorCode());
                        }
                        break;
                    case PROGRAM_DETAIL_REQUEST_DETAIL_BY_PROGRAMID:
                        try {
                            // Sends single-element lists and keeps only the first program
                            // returned, after aligning the start time and duration to the
                            // 300-second grid.
                            program = api.getProgramInfoList(Arrays.asList(query),
                                    Arrays.asList(srvTime), getCorrectedStartTime(fromTime),
                                    getCorrectedDuration(duration)).get(0);
                        } catch (DradaTecException e) {
                            response.setErrorCode(e.getErrorCode());
                        }
                        break;
                    default:
                        try {
                            program = api.getProgramInfo(query);
                        } catch (DradaTecException e) {
                            response.setErrorCode(e.getErrorCode());
                        }
                        break;
                }
                // The listener gets exactly one call. It is onResult while the code is still OK,
                // otherwise onFailure with the code a DradaTecException set.
                if (response.getErrorCode() == Response.ResultCode.OK) {
                    listener.onResult(program);
                } else {
                    listener.onFailure(response.getErrorCode());
                }
            }
        }).start();
    }

    private static boolean checkArguments(
            final int type,
            final String query,
            final List<String> channelListId,
            final String srvTime,
            final Date fromTime,
            final String duration,
            final ProgramDetailListener listener) {
        // 引数チェック
        if (!(type == PROGRAM_DETAIL_REQUEST_DETAIL_AND_AIRING
                || type == PROGRAM_DETAIL_REQUEST_ONLY_DETAIL
                || type == PROGRAM_DETAIL_REQUEST_DETAIL_BY_PROGRAMID
                || type == PROGRAM_DETAIL_REQUEST_DETAIL_BY_URL)) {
            return false;
        }

        // Every type requires a query.
        if (TextUtils.isEmpty(query)) {
            return false;
        }

        // A missing or empty channel list rejects only type 3.
        if (channelListId == null || channelListId.isEmpty()) {
            if (type == PROGRAM_DETAIL_REQUEST_DETAIL_BY_URL) {
                return false;
            }
        }

        // Missing any one of these three rejects only type 4; the other types ignore them.
        if (TextUtils.isEmpty(srvTime) || fromTime == null || TextUtils.isEmpty(duration)) {
            if (type == PROGRAM_DETAIL_REQUEST_DETAIL_BY_PROGRAMID) {
                return false;
            }
        }

        if (listener == null) {
            return false;
        }
        return true;
    }

    /**
     * Rounds a seconds string up to the next multiple of 300: 1000 leaves remainder 100, so it
     * becomes (3 + 1) * 300 = 1200, while 600 comes back as is. Text that does not parse counts as
     * 0, which is a multiple, so the original string is returned unchanged.
     */
    private static String getCorrectedDuration(String duration) {
        int dur;
        try {
            dur = Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            dur = 0;
        }
        if (dur % DRADATEC_TIME_MULTIPLE != 0) {
            dur = (dur / DRADATEC_TIME_MULTIPLE + 1) * DRADATEC_TIME_MULTIPLE;
            return String.valueOf(dur);
        }
        return duration;
    }

    /**
     * Floors to a 300,000 ms boundary, so 10:07:30 becomes 10:05:00. It changes the Date passed in
     * and returns that same object, so the caller's fromTime is altered too.
     */
    private static Date getCorrectedStartTime(Date startDate) {
        long startTime = startDate.getTime();
        final long unit = DRADATEC_TIME_MULTIPLE * 1000;
        startTime = (startTime / unit) * unit;
        startDate.setTime(startTime);
        return startDate;
    }
}
