package com.draratro.csx.meta.service.tv;

import rest.DefaultParameter;
import rest.annotations.Get;
import rest.HeaderParameter;
import rest.QueryParameter;
import rest.Range;
import rest.ResourcePath;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.Rank;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.csx.meta.service.Service;
import com.draratro.csx.meta.validator.ValidateAsDuration;
import com.draratro.csx.meta.validator.ValidateAsStarttime;

import javax.validation.constraints.NotNull;

/**
 * 番組の視聴状況に関するAPI
 */
@ResourcePath("/service/tv")
public interface TvRankingService extends Service {

    /**
     * 番組視聴状況ランキングを取得
     *
     * @param apiKey          APIキー
     * @param entityId        エンティティID
     * @param channels          取得するチャンネルID列
     * @param channelListIds    取得するチャンネルリスト列
     * @param max               最大表示件数
     * @param country           ランキングの対象国
     * @return 取得した番組の配列
     */
    @ResourcePath("airing_view_ranking.{format}")
    @Get
    public ResultArray<Rank<Airing>> getAiringViewRanking(
        @HeaderParameter("X-API-Key") @NotNull(message = "X-API-Key is null") String apiKey,
        @HeaderParameter("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId,
        @QueryParameter("channels") String channels,
        @QueryParameter("channel_list_ids") String channelListIds,
        @QueryParameter("max") @DefaultParameter("10") LimitType max,
        @QueryParameter("country") @NotNull CountryType country);

    /**
     * 番組人気ランキングを取得
     *
     * @param apiKey             APIキー
     * @param entityId           エンティティID
     * @param channels           取得対象のチャンネルID群
     * @param channelListIds     取得対象のチャンネルリストID群
     * @param genre              取得対象のジャンルID
     * @param starttime          取得開始時間
     * @param duration           取得対象とする期間
     * @param offset             取得を開始する番組のオフセット
     * @param max                最大表示件数
     * @return 取得した番組人気情報の配列
     */
    @ResourcePath("program_popular_ranking.{format}")
    @Get
    public ResultArray<Rank<Program>> getProgramPopularRanking(
        @HeaderParameter("X-API-Key") @NotNull(message = "X-API-Key is null") String apiKey,
        @HeaderParameter("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId,
        @QueryParameter("channels") String channels,
        @QueryParameter("channel_list_ids") String channelListIds,
        @QueryParameter("genre") String genre,
        @QueryParameter("starttime") @ValidateAsStarttime(multiples = 5 * 60) String starttime,
        @QueryParameter("duration") @DefaultParameter("604800") @ValidateAsDuration(multiples = 5*60) String duration,
        @QueryParameter("offset") @DefaultParameter("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
        @QueryParameter("max") @DefaultParameter("10") LimitType max);

    /**
     * 番組予約人気ランキングを取得
     *
     * @param apiKey             APIキー
     * @param entityId           エンティティID
     * @param channels           取得対象のチャンネルID群
     * @param channelListIds     取得対象のチャンネルリストID群
     * @param genre              取得するジャンルID群
     * @param offset             取得を開始する番組のオフセット
     * @param max                最大表示件数
     * @param withRepeatedRecording     リピート録画を含むかどうか
     * @return 取得した番組人気情報の配列
     */
    @ResourcePath("program_record_reserved_ranking.{format}")
    @Get
    public ResultArray<Rank<Program>> getProgramRecordReservedRanking(
        @HeaderParameter("X-API-Key") @NotNull(message = "X-API-Key is null") String apiKey,
        @HeaderParameter("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId,
        @QueryParameter("channels") String channels,
        @QueryParameter("channel_list_ids") String channelListIds,
        @QueryParameter("genre") String genre,
        @QueryParameter("offset") @DefaultParameter("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
        @QueryParameter("max") @DefaultParameter("10") LimitType max,
        @QueryParameter("with_repeated_recording") @DefaultParameter("false")  Boolean withRepeatedRecording);

}
