package com.draratro.csx.meta.service.tv;

import rest.DefaultParameter;
import rest.annotations.Get;
import rest.annotations.Identifier2;
import rest.annotations.Header;
import rest.Range;
import rest.annotations.Consumes;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.csx.meta.service.Service;
import com.draratro.csx.meta.validator.ValidateAsDuration;
import com.draratro.csx.meta.validator.ValidateAsStarttime;

import javax.validation.constraints.NotNull;

/**
 * TVの番組表に関するAPI
 */
@Consumes("/service/tv")
public interface TvAiringService extends Service {

    /**
     * ジャンルより番組を取得
     *
     * @param apiKey                APIキー
     * @param entityId              エンティティID
     * @param channels              取得するチャンネルID群
     * @param channelListIds        取得するチャンネルリストID群
     * @param genre                 取得するジャンルID群
     * @param starttime             取得開始時刻:(yyyy-MM-dd'T'HH:mm:ss'Z')で指定すること
     * @param duration              取得開始時刻からの取得範囲(秒)、指定しない場合は21600(=6時間)
     * @param offset                開始インデックス(0から)
     * @param max                   最大表示件数、指定しない場合は20件
     * @param sort                  ソート順
     * @return 取得した番組の配列
     */
    @Consumes("airing_by_genre.{format}")
    @Get
    public ResultArray<Airing> getAiringByGenre(
        @Identifier2("X-API-Key") @NotNull(message = "X-API-Key is null") String apiKey,
        @Identifier2("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId,
        @Header("channels") String channels,
        @Header("channel_list_ids") String channelListIds,
        @Header("genre") String genre,
        @Header("starttime") @ValidateAsStarttime(multiples = 15 * 60) String starttime,
        @Header("duration") @DefaultParameter("21600") @ValidateAsDuration(multiples = 5*60) String duration,
        @Header("offset") @DefaultParameter("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
        @Header("max") @DefaultParameter("20") LimitType max,
        @Header("sort") String sort);

    /**
     * 対象のContributorに関連する番組を取得
     *
     * @param contributorId         対象のContributorId
     * @param channels              取得するチャンネルID群
     * @param channelListIds        取得するチャンネルリストID群
     * @param starttime             取得開始時刻
     * @param duration              取得開始時刻からの取得範囲(秒)、指定しない場合は21600(=6時間)
     * @param max                   最大表示件数、指定しない場合は20件
     * @param channelSeed           チャンネルシード
     * @return 取得した番組の配列
     */
    @Consumes("airing_related_by_contributor.{format}")
    @Get
    public ResultArray<Airing> getAiringRelatedByContributor(
        @Header("contributor_id") @NotNull(message = "contributorId") String contributorId,
        @Header("channels") String channels,
        @Header("channel_list_ids") String channelListIds,
        @Header("starttime") @ValidateAsStarttime(multiples = 60 * 60) String starttime,
        @Header("duration") @DefaultParameter("21600") @ValidateAsDuration(multiples = 5*60) String duration,
        @Header("max") @DefaultParameter("20") LimitType max,
        @Header("channel_seed") String channelSeed);
}
