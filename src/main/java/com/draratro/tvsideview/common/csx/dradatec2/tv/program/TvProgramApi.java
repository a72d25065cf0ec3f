/*
 * Wraps the meta-service TV endpoints. Each public get method calls one fetch method and converts
 * its raw result, either through ProgramFeedConverter into a ProgramFeed or through a Meta
 * converter class. Each fetch method checks its inputs, joining list arguments with
 * DradaTecUtils.joinNonEmpty and throwing DradaTecException with InvalidParameter when a required
 * value is empty or null; it then builds one request object and returns what execute() yields. No
 * state is kept between calls: language, country and start times are read fresh on each call.
 */
package com.draratro.tvsideview.common.csx.dradatec2.tv.program;

import android.text.TextUtils;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.HashMap;
import com.draratro.csx.meta.LanguageType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.Rank;
import com.draratro.csx.meta.entity.common.Contributor;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.csx.meta.entity.tv.SiEvent;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;
import com.draratro.txp.csx.dradatec.MetaCastInfo;
import com.draratro.txp.csx.dradatec.MetaGetAribProgram;
import com.draratro.txp.csx.dradatec.MetaGetGridProgram;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;
import com.draratro.txp.csx.dradatec.MetaRecommendation;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.util.CsxDateConverter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import app.meta.api.AiringByGenreApi;
import app.meta.api.AiringDetailApi;
import app.meta.api.AiringViewRankingApi;
import app.meta.api.ContributorAiringsApi;
import app.meta.api.ContributorDetailApi;
import app.meta.api.PopularProgramRankingApi;
import app.meta.api.ProgramListRequest;
import app.meta.api.ProgramRequest;
import app.meta.api.ReservedProgramRankingApi;
import app.meta.api.SiEventListApi;
import app.meta.api.TvGridApi;

public class TvProgramApi {

    /**
     * 691200 is 8 × 86400 seconds, eight days, kept as a String because fetchRelatedPrograms
     * passes it straight to ContributorAiringsApi as the time window.
     */
    public static final String EIGHT_DAYS_SECONDS = "691200";

    public static final String TAG = "a";
    
    /**
     * Airings from the current quarter hour onward, converted into an unranked feed in which every
     * program has rank -1.
     */
    public ProgramFeed fetchAiringFeed(List<String> csvGenreIds, String csvServiceIds, LimitType limit, int offset) throws DradaTecException {
        ResultArray<Airing> airings = fetchAiringResult(csvGenreIds, csvServiceIds, limit, offset);
        return ProgramFeedConverter.toAiringFeed(airings);
    }

    /**
     * The broadcast object id is used as the service id list, so an empty id fails in
     * fetchSiEvents with InvalidParameter.
     */
    public MetaGetAribProgram getAribProgram(String broadCastObjectID) throws DradaTecException {
        Array<SiEvent> orig = fetchSiEvents(broadCastObjectID);
        return MetaGetAribProgram.Converter.from(orig);
    }

    public MetaCastInfo getCastInfo(String personObjectID) throws DradaTecException {
        Contributor orig = fetchContributor(personObjectID);
        return MetaCastInfo.Converter.from(orig);
    }

    /**
     * listSourceObjectID is the service id list and castDate the start time; csvServiceIds is
     * passed on in fetchGridAirings' csvProgramIds position, and isTuneAlternative as isAvailable.
     */
    public MetaGetGridProgram getGridProgram(List<String> listSourceObjectID, Date castDate, String csvServiceIds, Boolean isTuneAlternative) throws DradaTecException {
        HashMap<String,Array<Airing>> orig = fetchGridAirings(listSourceObjectID, castDate, csvServiceIds, isTuneAlternative);
        return MetaGetGridProgram.Converter.from(orig);
    }

    /**
     * Converted with MOST_POPULAR, so each program's popularity equals its rank order, or 0 when
     * the order is missing.
     */
    public ProgramFeed getMostPopularFeed(List<String> csvGenreIds, String csvServiceIds, LimitType limit) throws DradaTecException {
        ResultArray<Rank<Program>> orig = fetchRankedPrograms(csvGenreIds, csvServiceIds, limit);
        return ProgramFeedConverter.toRankedProgramFeed(orig, ProgramFeedConverter.RankingType.MOST_POPULAR);
    }

    /**
     * Unlike the other ranked feeds, this builds one Program per ranked airing, with channel and
     * times filled in.
     */
    public ProgramFeed getMostViewingFeed(List<String> csvGenreIds, LimitType limit) throws DradaTecException {
        ResultArray<Rank<Airing>> orig = fetchMostViewingAirings(csvGenreIds, limit);
        return ProgramFeedConverter.toRankedAiringFeed(orig);
    }

    public MetaProgramInfo getProgramInfo(String programId) throws DradaTecException {
        Airing orig = fetchAiring(programId);
        return MetaProgramInfo.Converter.from(orig);
    }

    /**
     * Both the airing id and the joined contributor names are required, and the converter receives
     * null as its second argument.
     */
    public MetaProgramInfo getProgramInfoById(String airingId, List<String> contributorNames) throws DradaTecException {
        Program orig = fetchProgram(airingId, contributorNames);
        return MetaProgramInfo.Converter.from(orig, null);
    }

    /**
     * serviceIds goes into fetchBroadcastPrograms' program id position and scheduledDuration into
     * its isSsPresentation position, so genres, serviceIds and castDate must all be present.
     */
    public List<MetaProgramInfo> getProgramInfoList(List<String> genres, List<String> serviceIds, Date castDate, String scheduledDuration) throws DradaTecException {
        ResultArray<Program> orig = fetchBroadcastPrograms(genres, serviceIds, castDate, scheduledDuration);
        return MetaProgramInfo.Converter.from(orig);
    }

    /**
     * csvContributorNames is passed where fetchRankedRecordPrograms expects genre ids, so it is
     * the list that gets joined and must not be empty.
     */
    public ProgramFeed getMostRecordReservedFeed(List<String> csvContributorNames, String csvServiceIds, LimitType limit) throws DradaTecException {
        ResultArray<Rank<Program>> orig = fetchRankedRecordPrograms(csvContributorNames, csvServiceIds, limit);
        return ProgramFeedConverter.toRankedProgramFeed(orig, ProgramFeedConverter.RankingType.MOST_RECORD_RESERVED);
    }

    /**
     * excludeSeriesIds goes into the contributor-name position and recent into isSsPresentation,
     * so an empty exclude list makes the call fail with InvalidParameter.
     */
    public List<MetaRecommendation> getRecommendations(String airingId, List<String> excludeSeriesIds, LimitType limit, String recent) throws DradaTecException {
        ResultArray<Airing> orig = fetchRelatedPrograms(airingId, excludeSeriesIds, limit, recent);
        return MetaRecommendation.Converter.from(orig);
    }

    public ResultArray<Airing> fetchAiringResult(List<String> csvGenreIds, String csvServiceIds, LimitType limit, int offset) throws DradaTecException {
        Objects.toString(csvGenreIds);
        String genreIdCsv = DradaTecUtils.joinNonEmpty(csvGenreIds);
        if (TextUtils.isEmpty(genreIdCsv)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        // round the current time down to the last quarter hour
        Calendar cal = Calendar.getInstance();
        // Integer division truncates, so 10:37:42 gives 37 / 15 = 2, then 2 × 15 = 30, and the
        // time becomes 10:30:00; milliseconds are not reset, and the default time zone of
        // Calendar.getInstance applies.
        int minute = cal.get(Calendar.MINUTE) / 15 * 15;
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        Date startDate = cal.getTime();

        String startTimeStr = CsxDateConverter.toStringTime(startDate);

        // offset is sent as a String, and the 0 and "gracenote_rank" arguments are the same on
        // every call.
        AiringByGenreApi request = new AiringByGenreApi(
                null,
                genreIdCsv,
                csvServiceIds,
                startTimeStr,
                String.valueOf(offset),
                0,
                limit,
                "gracenote_rank");

        return request.execute();
    }

    public Array<SiEvent> fetchSiEvents(String csvServiceIds) throws DradaTecException {
        // A null or empty service id string is refused with InvalidParameter.
        if (TextUtils.isEmpty(csvServiceIds)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        SiEventListApi request = new SiEventListApi(csvServiceIds);
        return request.execute();
    }

    public Contributor fetchContributor(String contributorId) throws DradaTecException {
        if (TextUtils.isEmpty(contributorId)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        LanguageType lang = DradaTecUtils.currentLanguage();
        // Country comes from detectCountry here, while the season feed in DradaTecFeedClient uses
        // defaultCountry.
        CountryType country = DradaTecUtils.detectCountry();

        ContributorDetailApi req = new ContributorDetailApi(contributorId, lang, country);
        return req.execute();
    }

    public HashMap<String,Array<Airing>> fetchGridAirings(List<String> csvServiceIds, Date startTime, String csvProgramIds, Boolean isAvailable) throws DradaTecException {
        Objects.toString(csvServiceIds);
        String serviceIdCsv = DradaTecUtils.joinNonEmpty(csvServiceIds);
        // Both the joined service ids and a start time are required; the time is sent as given,
        // with no quarter-hour rounding.
        if (TextUtils.isEmpty(serviceIdCsv) || startTime == null) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        String startTimeStr = CsxDateConverter.toStringTime(startTime);

        // The joined service ids go into TvGridApi's second argument, and isAvailable may be null.
        TvGridApi request = new TvGridApi(null, serviceIdCsv, startTimeStr, csvProgramIds, isAvailable);
        return request.execute();
    }

    /**
     * Same as fetchGridAirings except that the joined ids go into TvGridApi's first argument and
     * the flag is a primitive boolean, so null cannot be passed.
     */
    public HashMap<String,Array<Airing>> fetchGridAiringsByFlag(List<String> csvServiceIds, Date startTime, String csvProgramIds, boolean isAvailable) throws DradaTecException {
        Objects.toString(csvServiceIds);
        String serviceIdCsv = DradaTecUtils.joinNonEmpty(csvServiceIds);
        if (TextUtils.isEmpty(serviceIdCsv) || startTime == null) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        String startTimeStr = CsxDateConverter.toStringTime(startTime);

        TvGridApi request = new TvGridApi(serviceIdCsv, null, startTimeStr, csvProgramIds, isAvailable);
        return request.execute();
    }

    public ResultArray<Rank<Program>> fetchRankedPrograms(List<String> csvGenreIds, String csvServiceIds, LimitType limit) throws DradaTecException {
        Objects.toString(csvGenreIds);
        String genreIdCsv = DradaTecUtils.joinNonEmpty(csvGenreIds);
        if (TextUtils.isEmpty(genreIdCsv)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        // Only the genre list is required; csvServiceIds may be null and is passed as is,
        // alongside fixed null, null and 0 arguments.
        PopularProgramRankingApi request = new PopularProgramRankingApi(
                null,
                genreIdCsv,
                csvServiceIds,
                null,
                null,
                0,
                limit);

        return request.execute();
    }

    public ResultArray<Rank<Airing>> fetchMostViewingAirings(List<String> csvGenreIds, LimitType limit) throws DradaTecException {
        Objects.toString(csvGenreIds);
        String genreIdCsv = DradaTecUtils.joinNonEmpty(csvGenreIds);
        if (TextUtils.isEmpty(genreIdCsv)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        CountryType country = DradaTecUtils.detectCountry();

        // Takes no service ids; only the genres, the limit and the detected country reach the
        // request.
        AiringViewRankingApi request = new AiringViewRankingApi(null, genreIdCsv, limit, country);

        return request.execute();
    }

    public Airing fetchAiring(String airingId) throws DradaTecException {
        // A null or empty airing id is refused with InvalidParameter.
        if (TextUtils.isEmpty(airingId)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        AiringDetailApi request = new AiringDetailApi(airingId);

        return request.execute();
    }

    public Program fetchProgram(String airingId, List<String> csvContributorNames) throws DradaTecException {
        Objects.toString(csvContributorNames);
        String contributorNameCsv = DradaTecUtils.joinNonEmpty(csvContributorNames);
        // Both the airing id and at least one contributor name are required; the airing id goes
        // first and the second slot is null.
        if (TextUtils.isEmpty(airingId) || TextUtils.isEmpty(contributorNameCsv)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        ProgramRequest request = new ProgramRequest(airingId, null, contributorNameCsv);

        return request.execute();
    }

    public ResultArray<Program> fetchScheduledPrograms(List<String> csvGenreIds, List<String> csvServiceIds, Date startTime, String isSsPresentation) throws DradaTecException {
        Objects.toString(csvGenreIds);
        Objects.toString(csvServiceIds);
        String genreIdCsv = DradaTecUtils.joinNonEmpty(csvGenreIds);
        String serviceIdCsv = DradaTecUtils.joinNonEmpty(csvServiceIds);
        // Genres, service ids and start time are all required; the joined service ids go into
        // ProgramListRequest's third slot and its second is null.
        if (TextUtils.isEmpty(genreIdCsv) || TextUtils.isEmpty(serviceIdCsv) || startTime == null) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        String startTimeStr = CsxDateConverter.toStringTime(startTime);

        ProgramListRequest request = new ProgramListRequest(genreIdCsv, null, serviceIdCsv, startTimeStr, isSsPresentation);
        return request.execute();
    }

    public ResultArray<Program> fetchBroadcastPrograms(List<String> csvGenreIds, List<String> csvProgramIds, Date startTime, String isSsPresentation) throws DradaTecException {
        Objects.toString(csvGenreIds);
        Objects.toString(csvProgramIds);
        String genreIdCsv = DradaTecUtils.joinNonEmpty(csvGenreIds);
        String programIdCsv = DradaTecUtils.joinNonEmpty(csvProgramIds);
        // Mirrors fetchScheduledPrograms, but the joined ids go into ProgramListRequest's second
        // slot and the third is null.
        if (TextUtils.isEmpty(genreIdCsv) || TextUtils.isEmpty(programIdCsv) || startTime == null) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        String startTimeStr = CsxDateConverter.toStringTime(startTime);

        ProgramListRequest request = new ProgramListRequest(genreIdCsv, programIdCsv, null, startTimeStr, isSsPresentation);
        return request.execute();
    }

    public ResultArray<Rank<Program>> fetchRankedRecordPrograms(List<String> csvGenreIds, String csvServiceIds, LimitType limit) throws DradaTecException {
        Objects.toString(csvGenreIds);
        String genreIdCsv = DradaTecUtils.joinNonEmpty(csvGenreIds);
        if (TextUtils.isEmpty(genreIdCsv)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        Boolean isExcludeRecommendation = null;
        // The flag is set to false only when csvServiceIds is null; an empty string is not null,
        // so for "" the flag stays null.
        if (csvServiceIds == null) {
            isExcludeRecommendation = Boolean.valueOf(false);
        }

        ReservedProgramRankingApi request = new ReservedProgramRankingApi(
                null,
                genreIdCsv,
                csvServiceIds,
                0,
                limit,
                isExcludeRecommendation);

        return request.execute();
    }

    public ResultArray<Airing> fetchRelatedPrograms(String airingId, List<String> csvContributorNames, LimitType limit, String isSsPresentation) throws DradaTecException {
        Objects.toString(csvContributorNames);
        Objects.toString(limit);
        String contributorNameCsv = DradaTecUtils.joinNonEmpty(csvContributorNames);
        // Both the airing id and the joined contributor names are required, or InvalidParameter is
        // thrown.
        if (TextUtils.isEmpty(airingId) || TextUtils.isEmpty(contributorNameCsv)) {
            throw new DradaTecException(Response.ResultCode.InvalidParameter);
        }

        // The search window runs from the day start given by DradaTecUtils for EIGHT_DAYS_SECONDS,
        // and the airing id goes first with a null second slot.
        String startTimeStr = DradaTecUtils.getDayStartTimeString();

        ContributorAiringsApi request = new ContributorAiringsApi(
                airingId,
                null,
                contributorNameCsv,
                startTimeStr,
                EIGHT_DAYS_SECONDS,
                limit,
                isSsPresentation);

        return request.execute();
    }
}
