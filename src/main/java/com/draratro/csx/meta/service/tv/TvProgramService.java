package com.draratro.csx.meta.service.tv;

import rest.DefaultParameter;
import rest.annotations.Get;
import rest.annotations.Header;
import rest.annotations.Consumes;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.csx.meta.service.Service;
import com.draratro.csx.meta.validator.ValidateAsDuration;
import com.draratro.csx.meta.validator.ValidateAsStarttime;

import javax.validation.constraints.NotNull;

/**
 * TVの番組に関するAPI
 */
@Consumes("/service/tv")
public interface TvProgramService extends Service {

    /**
     * TV 番組詳細情報を取得
     *
     * @param channels       取得対象のチャンネルID群
     * @param channelListIds 取得対象のチャンネルリストID群
     * @param programIds         番組ID群
     * @param starttime          取得開始時刻:(yyyy-MM-dd'T'HH:mm:ss'Z')で指定すること
     * @param duration           取得開始時刻からの取得範囲(秒)、指定しない場合は21600(=6時間)
     * @return 取得した番組情報の配列
     */
    @Consumes("program_detail.{format}")
    @Get
    public ResultArray<Program> getProgramDetail(
        @Header("program_ids") @NotNull String programIds,
        @Header("channels") String channels,
        @Header("channel_list_ids") String channelListIds,
        @Header("starttime") @ValidateAsStarttime(multiples = 5 * 60) String starttime,
        @Header("duration") @ValidateAsDuration(multiples = 5*60) @DefaultParameter("21600") String duration);

    /**
     * 番組ページのURLより番組の詳細情報を取得
     *
     * @param portalUrl       取得対象のポータルURL
     * @param channels        取得対象のチャンネルID群
     * @param channelListIds  取得対象のチャンネルリストID群
     * @return 取得した番組
     */
    @Consumes("program_by_portalurl.{format}")
    @Get
    public Program getProgramByPortalUrl(
        @Header("portal_url") @NotNull String portalUrl,
        @Header("channels") String channels,
        @Header("channel_list_ids") String channelListIds);

}
