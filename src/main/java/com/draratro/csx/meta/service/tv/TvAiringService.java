package com.draratro.csx.meta.service.tv;

import rest.DefaultParameter;
import rest.annotations.Get;
import rest.HeaderParameter;
import rest.QueryParameter;
import rest.Range;
import rest.ResourcePath;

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
@ResourcePath("/service/tv")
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
    @ResourcePath("airing_by_genre.{format}")
    @Get
    public ResultArray<Airing> getAiringByGenre(
        @HeaderParameter("X-API-Key") @NotNull(message = "X-API-Key is null") String apiKey,
        @HeaderParameter("X-ENTITY-ID") @NotNull(message = "X-ENTITY-ID is null") String entityId,
        @QueryParameter("channels") String channels,
        @QueryParameter("channel_list_ids") String channelListIds,
        @QueryParameter("genre") String genre,
        @QueryParameter("starttime") @ValidateAsStarttime(multiples = 15 * 60) String starttime,
        @QueryParameter("duration") @DefaultParameter("21600") @ValidateAsDuration(multiples = 5*60) String duration,
        @QueryParameter("offset") @DefaultParameter("0") @Range(min = 0, max = Integer.MAX_VALUE) Integer offset,
        @QueryParameter("max") @DefaultParameter("20") LimitType max,
        @QueryParameter("sort") String sort);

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
    @ResourcePath("airing_related_by_contributor.{format}")
    @Get
    public ResultArray<Airing> getAiringRelatedByContributor(
        @QueryParameter("contributor_id") @NotNull(message = "contributorId") String contributorId,
        @QueryParameter("channels") String channels,
        @QueryParameter("channel_list_ids") String channelListIds,
        @QueryParameter("starttime") @ValidateAsStarttime(multiples = 60 * 60) String starttime,
        @QueryParameter("duration") @DefaultParameter("21600") @ValidateAsDuration(multiples = 5*60) String duration,
        @QueryParameter("max") @DefaultParameter("20") LimitType max,
        @QueryParameter("channel_seed") String channelSeed);
}
