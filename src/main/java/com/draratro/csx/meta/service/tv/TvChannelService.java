package com.draratro.csx.meta.service.tv;

import rest.DefaultParameter;
import rest.annotations.Get;
import rest.annotations.Label;
import rest.annotations.Post;
import rest.annotations.Header;
import rest.annotations.Consumes;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.csx.meta.service.Service;

import javax.validation.constraints.NotNull;

/**
 * TVのチャンネルに関するサービス
 */
@Consumes("/service/tv")
public interface TvChannelService extends Service {

    /**
     * 候補となるチャンネルを取得
     *
     * @param channelUrl チャンネルURL
     * @param max 最大表示件数、省略した場合は20件
     * @return 取得したチャンネルの配列
     */
    @Get
    @Consumes("channel_candidate.{format}")
    public ResultArray<Channel> getChannelCandidate(
        @Header("channel_url") @NotNull String channelUrl,
        @Header("max") @DefaultParameter("20") LimitType max);

    /**
     * POSTにより、チャンネルURLと国を元にチャンネルを取得
     *
     * @param channelUrlsAndCountry チャンネルURLと国
     * @return 取得したチャンネルの配列
     */
    @Post
    @Consumes("channel_matching.{format}")
    public ResultArray<Channel> getChannelMatching(
        @Label @NotNull(message = "channelUrlsAndCountry") String channelUrlsAndCountry);

    /**
     * チャンネルURLを元にチャンネルを取得
     *
     * @param channelUrls チャンネルURL列
     * @param country チャンネルURLが属する国
     * @return 取得したチャンネルの配列
     */
    @Get
    @Consumes("channel_matching.{format}")
    public ResultArray<Channel> getChannelMatching(
        @Header("channel_urls") @NotNull String channelUrls,
        @Header("country") CountryType country);

    /**
     * TVのチャンネルを検索
     *
     * @param text 検索文字列
     * @param max 最大表示件数、省略した場合は20件
     * @return 取得したチャンネルの配列
     */
    @Get
    @Consumes("channel_search.{format}")
    public ResultArray<Channel> getChannelSearch(
        @Header("text") @NotNull String text,
        @Header("max") @DefaultParameter("20") LimitType max);
}
