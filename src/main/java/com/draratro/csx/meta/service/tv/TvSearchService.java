package com.draratro.csx.meta.service.tv;

import rest.DefaultParameter;
import rest.annotations.Get;
import rest.annotations.Header;
import rest.Range;
import rest.annotations.Consumes;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.SortType;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.csx.meta.service.Service;
import com.draratro.csx.meta.validator.ValidateAsDuration;
import com.draratro.csx.meta.validator.ValidateAsStarttime;

import javax.validation.constraints.Size;

/**
 * メタ情報の検索に関するAPI
 */
@Consumes("/service/tv")
public interface TvSearchService extends Service {

    /**
     * TVを文字列で検索
     *
     * @param text              検索文字列
     * @param channels          取得対象のチャンネルID群
     * @param channelListIds    取得対象のチャンネルリストID群
     * @param starttime         取得開始時刻:(yyyy-MM-dd'T'HH:mm:ss'Z')で指定すること
     * @param duration          取得開始時刻からの取得範囲(秒)、指定しない場合は21600(=6時間)
     * @param offset            取得を開始する番組のオフセット
     * @param max               最大表示件数、省略した場合は10件
     * @param timeRange         検索対象の時間帯
     * @param sort              ソート順
     * @param genre             取得対象のジャンルID
     * @param channelSeed           チャンネルシード
     * @return 取得した番組の配列
     */
    @Consumes("airing_search.{format}")
    @Get
    public ResultArray<Airing> airingSearch(
        @Header("text") @Size(max = 512) String text,
        @Header("channels") String channels,
        @Header("channel_list_ids") String channelListIds,
        @Header("starttime") @ValidateAsStarttime(multiples = 60 * 60) String starttime,
        @Header("duration") @DefaultParameter("21600") @ValidateAsDuration(multiples = 5*60) String duration,
        @Header("offset") @DefaultParameter("0") @Range(min = 0, max = 9900) Integer offset,
        @Header("max") @DefaultParameter("10") LimitType max,
        @Header("time_range") String timeRange,
        @Header("sort") SortType sort,
        @Header("genre") String genre,
        @Header("channel_seed") String channelSeed);
}
