/*
 * Gives callers one entry point to the DradaTec API. The constructor builds a single
 * DradaTecExecutor from the server URL, version and port, app type, HTTP client and channelListId
 * updater. Each getter then returns an object obtained from that shared executor. Most getters
 * call api with the interface class they want. The key distribution getter goes through kdsApi
 * instead, and the URL executor getter wraps the same executor in a new object.
 */
package com.draratro.csx.metafrontclient;

import android.content.Context;

import com.draratro.csx.meta.kds.KeyDistribution;
import com.draratro.csx.meta.resource.UserResource;
import com.draratro.csx.meta.resource.tv.AiringResource;
import com.draratro.csx.meta.resource.tv.AreaResource;
import com.draratro.csx.meta.resource.tv.ChannelListResource;
import com.draratro.csx.meta.resource.tv.ContributorResource;
import com.draratro.csx.meta.resource.tv.CountryResource;
import com.draratro.csx.meta.resource.tv.ProviderResource;
import com.draratro.csx.meta.resource.tv.ZipcodeResource;
import com.draratro.csx.meta.resource.video.WorkResource;
import com.draratro.csx.meta.service.Feature;
import com.draratro.csx.meta.service.FeedService;
import com.draratro.csx.meta.service.Migration;
import com.draratro.csx.meta.service.tv.TvAiringService;
import com.draratro.csx.meta.service.tv.TvChannelService;
import com.draratro.csx.meta.service.tv.TvGridService;
import com.draratro.csx.meta.service.tv.TvProgramService;
import com.draratro.csx.meta.service.tv.TvRankingService;
import com.draratro.csx.meta.service.tv.TvSearchService;

/**
 * DradaTecAPIにアクセスするためのIFとなるクラス
 */
public class DradaTecAccessor {

    /** MetaFrontにアクセスするためのクラス */
    private DradaTecExecutor mDradaTecExecutor = null;

    /**
     * コンストラクタ
     * @param context Context
     * @param dradaTecServerUrl MetaFrontのサーバーURL
     * @param dradatecServerVersionAndPortNo MetaFrontのサーバーURLのバージョンとポートNo
     * @param appType アプリ種別
     * @param httpClient HTTPクライアント
     * @param channelListIdUpdater channelListId更新インタフェース
     */
    public DradaTecAccessor(final Context context,
            final String dradaTecServerUrl,
            final String dradatecServerVersionAndPortNo,
            final String appType,
            final DradaTecHttpClient httpClient,
            final ChannelListIdUpdater channelListIdUpdater) {
        // All six arguments are passed through unchanged. The executor built here is shared by
        // every getter, so each proxy and URL executor this accessor returns uses the same server
        // settings, HTTP client and channelListId updater.
        mDradaTecExecutor = new DradaTecExecutor(
        		context, dradaTecServerUrl, dradatecServerVersionAndPortNo, appType, httpClient, channelListIdUpdater);
    }

    /**
     * ロガーの初期化。何も行わない。
     * @param isDemoMode true:デモ
     */
    public static void initLoggers(boolean isDemoMode) {
    	// NOP
    }


    /**
     * AiringResourceクラス取得
     * @return AiringResourceクラス
     */
    public AiringResource getAiringResource() {
        // Each resource or service getter is one call on the shared executor, keyed by the
        // interface's Class object. Whether the result is cached or built anew on each call is up
        // to DradaTecExecutor, so callers should not assume either.
        return mDradaTecExecutor.api(AiringResource.class);
    }

    /**
     * AreaResourceクラス取得
     * @return AreaResourceクラス
     */
    public AreaResource getAreaResource() {
        return mDradaTecExecutor.api(AreaResource.class);
    }

    /**
     * ChannelListResourceクラス取得
     * @return ChannelListResourceクラス
     */
    public ChannelListResource getChannelListResource() {
        return mDradaTecExecutor.api(ChannelListResource.class);
    }

    /**
     * CountryResourceクラス取得
     * @return CountryResourceクラス
     */
    public CountryResource getCountryResource() {
        return mDradaTecExecutor.api(CountryResource.class);
    }

    /**
     * マイグレーションクラス取得
     * @return マイグレーションクラス
     */
    public Migration getMigration() {
        return mDradaTecExecutor.api(Migration.class);
    }

    /**
     * フィーチャークラス取得
     * @return フィーチャークラス
     */
    public Feature getFeature() {
        return mDradaTecExecutor.api(Feature.class);
    }

    /**
     * FeedServiceクラス取得
     * @return FeedServiceクラス
     */
    public FeedService getFeedService() {
        return mDradaTecExecutor.api(FeedService.class);
    }

    /**
     * KeyDistributionクラス取得
     * @return KeyDistributionクラス
     */
    public KeyDistribution getKeyDistribution() {
        // Unlike the other getters, this one uses kdsApi, the executor's separate entry for the
        // key distribution interface, rather than api.
        return mDradaTecExecutor.kdsApi(KeyDistribution.class);
    }

    /**
     * DradaTecUrlExecutorクラス取得
     * @return DradaTecUrlExecutorクラス
     */
    public DradaTecUrlExecutor getDradaTecUrlExecutor() {
        // A new DradaTecUrlExecutor is made on every call, but each one wraps the same executor,
        // so they all share its settings and HTTP client.
        return new DradaTecUrlExecutor(mDradaTecExecutor);
    }

    /**
     * ProviderResourceクラス取得
     * @return ProviderResourceクラス
     */
    public ProviderResource getProviderResource() {
        return mDradaTecExecutor.api(ProviderResource.class);
    }

    /**
     * TvAiringServiceクラス取得
     * @return TvAiringService
     */
    public TvAiringService getTvAiringService() {
        return mDradaTecExecutor.api(TvAiringService.class);
    }

    /**
     * TvChannelServiceクラス取得
     * @return TvChannelService
     */
    public TvChannelService getTvChannelService() {
        return mDradaTecExecutor.api(TvChannelService.class);
    }

    /**
     * TV番組Contributorクラス取得
     * @return TV番組Contributorクラス
     */
    public ContributorResource getTvContributorResource() {
        // This returns the tv package's ContributorResource, the one imported at the top; the
        // video variant has its own getter further down.
        return mDradaTecExecutor.api(ContributorResource.class);
    }

    /**
     * グリッドサービスクラス取得
     * @return グリッドサービスクラス
     */
    public TvGridService getTvGridService() {
        return mDradaTecExecutor.api(TvGridService.class);
    }

    /**
     * TvProgramServiceクラス取得
     * @return TvProgramService
     */
    public TvProgramService getTvProgramService() {
        return mDradaTecExecutor.api(TvProgramService.class);
    }

    /**
     * ランキングサービスクラス取得
     * @return TV番組ランキングサービスクラス
     */
    public TvRankingService getTvRankingService() {
        return mDradaTecExecutor.api(TvRankingService.class);
    }

    /**
     * TV番組検索サービスクラス取得
     * @return TV番組検索サービスクラス
     */
    public TvSearchService getTvSearchService() {
        return mDradaTecExecutor.api(TvSearchService.class);
    }

    /**
     * ユーザーリソース取得
     * @return UserResourceクラス
     */
    public UserResource getUserResource() {
        return mDradaTecExecutor.api(UserResource.class);
    }

    /**
     * 動画Contributorクラス取得
     * @return 動画Contributorクラス
     */
    public com.draratro.csx.meta.resource.video.ContributorResource getVideoContributorResource() {
        // The fully qualified name is needed because the simple name ContributorResource already
        // refers to the imported tv type, so the video type could not be named here without it.
        return mDradaTecExecutor.api(com.draratro.csx.meta.resource.video.ContributorResource.class);
    }

    /**
     * WorkResourceクラス取得
     * @return WorkResourceクラス
     */
    public WorkResource getWorkResource() {
        return mDradaTecExecutor.api(WorkResource.class);
    }

    /**
     * ZipcodeResourceクラス取得
     * @return ZipcodeResourceクラス
     */
    public ZipcodeResource getZipcodeResource() {
        return mDradaTecExecutor.api(ZipcodeResource.class);
    }
}
