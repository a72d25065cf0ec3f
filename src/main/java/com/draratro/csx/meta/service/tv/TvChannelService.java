package com.draratro.csx.meta.service.tv;

import rest.DefaultParameter;
import rest.annotations.Get;
import rest.annotations.Label;
import rest.annotations.Post;
import rest.QueryParameter;
import rest.ResourcePath;

import com.draratro.csx.meta.CountryType;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.csx.meta.service.Service;

import javax.validation.constraints.NotNull;

/**
 * TVのチャンネルに関するサービス
 */
@ResourcePath("/service/tv")
public interface TvChannelService extends Service {

    /**
     * 候補となるチャンネルを取得
     *
     * @param channelUrl チャンネルURL
     * @param max 最大表示件数、省略した場合は20件
     * @return 取得したチャンネルの配列
     */
    @Get
    @ResourcePath("channel_candidate.{format}")
    public ResultArray<Channel> getChannelCandidate(
        @QueryParameter("channel_url") @NotNull String channelUrl,
        @QueryParameter("max") @DefaultParameter("20") LimitType max);

    /**
     * POSTにより、チャンネルURLと国を元にチャンネルを取得
     *
     * @param channelUrlsAndCountry チャンネルURLと国
     * @return 取得したチャンネルの配列
     */
    @Post
    @ResourcePath("channel_matching.{format}")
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
    @ResourcePath("channel_matching.{format}")
    public ResultArray<Channel> getChannelMatching(
        @QueryParameter("channel_urls") @NotNull String channelUrls,
        @QueryParameter("country") CountryType country);

    /**
     * TVのチャンネルを検索
     *
     * @param text 検索文字列
     * @param max 最大表示件数、省略した場合は20件
     * @return 取得したチャンネルの配列
     */
    @Get
    @ResourcePath("channel_search.{format}")
    public ResultArray<Channel> getChannelSearch(
        @QueryParameter("text") @NotNull String text,
        @QueryParameter("max") @DefaultParameter("20") LimitType max);
}
