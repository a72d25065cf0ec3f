package com.draratro.csx.meta.service.tv;

import rest.DefaultParameter;
import rest.annotations.Get;
import rest.annotations.Identifier2;
import rest.annotations.Header;
import rest.Range;
import rest.annotations.Consumes;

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
@Consumes("/service/tv")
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
    @Consumes("airing_view_ranking.{format}")
    @Get
    public ResultArray<Rank<Airing>> getAiringViewRanking(
        @Identifier2("X-API-Key") @NotNull(message = "X-API-Key is null") String apiKey,
        @Identifier2("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId,
        @Header("channels") String channels,
        @Header("channel_list_ids") String channelListIds,
        @Header("max") @DefaultParameter("10") LimitType max,
        @Header("country") @NotNull CountryType country);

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
    @Consumes("program_popular_ranking.{format}")
    @Get
    public ResultArray<Rank<Program>> getProgramPopularRanking(
        @Identifier2("X-API-Key") @NotNull(message = "X-API-Key is null") String apiKey,
        @Identifier2("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId,
        @Header("channels") String channels,
        @Header("channel_list_ids") String channelListIds,
        @Header("genre") String genre,
        @Header("starttime") @ValidateAsStarttime(multiples = 5 * 60) String starttime,
        @Header("duration") @DefaultParameter("604800") @ValidateAsDuration(multiples = 5*60) String duration,
        @Header("offset") @DefaultParameter("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
        @Header("max") @DefaultParameter("10") LimitType max);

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
    @Consumes("program_record_reserved_ranking.{format}")
    @Get
    public ResultArray<Rank<Program>> getProgramRecordReservedRanking(
        @Identifier2("X-API-Key") @NotNull(message = "X-API-Key is null") String apiKey,
        @Identifier2("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId,
        @Header("channels") String channels,
        @Header("channel_list_ids") String channelListIds,
        @Header("genre") String genre,
        @Header("offset") @DefaultParameter("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
        @Header("max") @DefaultParameter("10") LimitType max,
        @Header("with_repeated_recording") @DefaultParameter("false")  Boolean withRepeatedRecording);

}
