package com.draratro.csx.meta.service.tv;

import rest.DefaultParameter;
import rest.annotations.Get;
import rest.annotations.Header;
import rest.annotations.Consumes;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.HashMap;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.csx.meta.service.Service;
import com.draratro.csx.meta.validator.ValidateAsDuration;
import com.draratro.csx.meta.validator.ValidateAsStarttime;

import javax.validation.constraints.NotNull;

/**
 * TVの番組表に関するAPI
 */
@Consumes("/service/tv")
public interface TvGridService extends Service {

    /**
     * 指定されたチャンネルIDの総合番組表を取得
     *
     * @param channels              取得するチャンネルID群
     * @param channelListIds        取得するチャンネルリストID群
     * @param starttime             取得開始時刻:(yyyy-MM-dd'T'HH:mm:ss'Z')で指定すること
     * @param duration              取得開始時刻からの取得範囲(秒)、指定しない場合は21600(=6時間)
     * @param description           番組説明が欲しい場合はtrue,不要な場合はfalse(指定しない場合、false)
     * @return 取得した番組の配列
     */
    @Consumes("grid.{format}")
    @Get
    public HashMap<String, Array<Airing>> getGrid(
        @Header("channels") String channels,
        @Header("channel_list_ids") String channelListIds,
        @Header("starttime") @ValidateAsStarttime(multiples = 5 * 60) @NotNull(message = "starttime") String starttime,
        @Header("duration") @DefaultParameter("21600") @ValidateAsDuration(multiples = 5*60) String duration,
        @Header("description") @DefaultParameter("false") Boolean description);
}
