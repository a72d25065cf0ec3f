/*
 * Singleton that turns metadata-service responses into the app's channel and program models.
 * Channel lookups go through ChannelRepository and program lookups through TvProgramApi. Each
 * method that calls the network catches DradaTecException, writes the outcome into the caller's
 * EpgResponse through setSafeResponseCode, and then maps whatever data came back, so a failure
 * yields an empty or null result instead of an exception. Japanese ARIB paths build channels per
 * broadcast type (terrestrial, BS, CS, BS4K). Program paths parse UTC timestamps, fetch grid
 * airings per channel and flatten them through addGridProgram, createEpgProgram and
 * makeEpgProgram.
 */
package com.draratro.txp.data.epg;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.HashMap;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.csx.meta.entity.tv.ProgramImage;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecException;
import com.draratro.tvsideview.common.csx.dradatec2.DradaTecUtils;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.TvProgramApi;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.txp.csx.dradatec.MetaGetAribChannel;
import com.draratro.txp.csx.dradatec.MetaGetAribProgram;
import com.draratro.txp.csx.dradatec.MetaGetChannel;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.NetworkType;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.program.EpgProgram;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import app.dradatec.channel.ChannelRepository;

/**
 *EPGの生データにアクセスし、欲しい情報を取得する。JP向けにも対応
 */
public class EpgNetworkManager {
    private static final String TAG = EpgNetworkManager.class.getSimpleName();
    //メタデータアクセス用の生データ処理
    private static EpgNetworkManager sInstance = new EpgNetworkManager();

    /**
     * Truncates in place to the previous five-minute mark and zeroes the seconds, e.g. 10:37:42
     * becomes 10:35:00 and 10:35:10 becomes 10:35:00; milliseconds are left as they are.
     */
    private void roundMultipleFiveMinute(Calendar calendar) {
        int reduceMinute = calendar.get(Calendar.MINUTE) % 5;
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.MINUTE, -reduceMinute);
    }

    public static EpgNetworkManager getInstance() {
        return sInstance;
    }

    private EpgNetworkManager() {
    }

    /**
     * チャンネルURLからチャンネル情報を取得する
     *
     * @param context     コンテキスト
     * @param channels    情報を取得したいチャンネルリスト
     * @param countryCode 国コード
     * @param response    取得成功可否
     * @return チャンネル一覧。パラメータが不正な場合はnull
     */
    public List<EpgChannel> downloadChannelsByChannelUrl(Context context, List<EpgChannel> channels, String countryCode, EpgResponse response) {

        // Fails fast for a null or empty list; the later indexing of channels.get(0) depends on at
        // least one entry.
        if (channels == null || channels.size() <= 0) {
            EpgResponse.setSafeResponseCode(response, EpgResponse.EpgResponseCode.InvalidParameter);
            return null;
        }

        // Keyed by the service-name-decorated URI, which is also what the server echoes back in
        // channel.input; if two channels produce the same query, the later one replaces the
        // earlier in this map while both copies stay in uriList.
        Map<String, EpgChannel> epgChannelsByUri = new java.util.HashMap<String, EpgChannel>();
        List<String> uriList = new ArrayList<String>();
        List<EpgChannel> epgChannels = new ArrayList<EpgChannel>();
        // Records whether the caller already supplied a BS4K channel, which decides later whether
        // the BS4K list is fetched and appended.
        boolean bs4k = false;

        for (EpgChannel channel : channels) {
            // Channels without a URI are skipped entirely and never appear in the result.
            if (TextUtils.isEmpty(channel.getUri())) {
                continue;
            }

            if(bs4k == false && isBS4KChannel(channel)) {
                bs4k = true;
            }

            // URLにサービス名を付加する
            String query = DradaTecUtils.appendServiceName(channel.getUri(), channel.getDisplayName());
            epgChannelsByUri.put(query, channel);
            uriList.add(query);
        }

        // All channels lacked a URI, so there is nothing to request.
        if (uriList.size() <= 0) {
            EpgResponse.setSafeResponseCode(response, EpgResponse.EpgResponseCode.InvalidParameter);
            return null;
        }

        // Requests are sent in batches of at most 50 URIs, e.g. 120 URIs become the ranges 0-50,
        // 50-100 and 100-120.
        final int splitSize = 50;

        final int uriSize = uriList.size();
        int iTop = 0;
        int iBottom = 0;
        List<String> targetUriList = new ArrayList<String>();
        ChannelRepository chRepo = new ChannelRepository();

        while (iTop < uriSize) {
            iBottom = iTop + splitSize;
            if (iBottom > uriSize) {
                iBottom = uriSize;
            }
            // The same list is reused for every batch, so it must be cleared before filling the
            // next window.
            targetUriList.clear();
            for (int idx = iTop; idx < iBottom; idx++) {
                targetUriList.add(uriList.get(idx));
            }

            // Only the first URI of the batch decides the signal prefix, so every URI in the batch
            // is looked up as the same kind of channel.
            String signal = targetUriList.get(0);
            signal = signal.substring(0, signal.indexOf("?"));

            String igCond = targetUriList.toString();
            MetaGetChannel metaChannel = null;
            Response responseStatus = new Response();
            try {
                // ISDB signals are looked up with the country code; all others use the plain ID
                // lookup.
                if (ChannelTypeMapper.isIsdbUri(signal) || ChannelTypeMapper.isIsdbGt(signal)) {
                    metaChannel = chRepo.getChannelsByIdsInCountry(targetUriList, countryCode);

                } else {
                    metaChannel = chRepo.getChannelsByIds(targetUriList);
                }
                // The response is overwritten on every batch, so after the loop it holds the
                // outcome of the last batch only.
                setSafeResponseCode(response, Response.ResultCode.OK);
            } catch (DradaTecException e) {
                responseStatus.setErrorCode(e.getErrorCode());
                setSafeResponseCode(response, responseStatus);
            }
            // Stays null when the request failed or returned no channels; getChannel then finds
            // nothing and createEpgChannel falls back on the signal type.
            List<MetaGetChannel.channel> metaChannelList = null;
            if (metaChannel != null && metaChannel.channels != null && metaChannel.channels.size() > 0) {
                metaChannelList = metaChannel.channels;
            }
            // Results are emitted in request order, not server order, by matching each requested
            // URI back to its server record.
            for (String uri : targetUriList) {
                MetaGetChannel.channel metaCh = getChannel(uri, metaChannelList);
                EpgChannel epgChannel = createEpgChannel(epgChannelsByUri.get(uri), metaCh, signal);
                if (epgChannel != null) {
                    epgChannels.add(epgChannel);
                }
            }
            iTop = iBottom;
        }

        // Japanese lists that did not already include a BS4K channel get the server's BS4K channel
        // list appended; that request also overwrites the response code.
        if( bs4k == false && isJPChannel(channels.get(0)) ){
            List<EpgChannel> epgBS4k = getChannelListForJpAribBS4K(response);
            epgChannels.addAll(epgBS4k);
        }

        return epgChannels;
    }

    /**
     * Linear search for the first server record whose input equals the URI exactly; returns null
     * when either argument is null or nothing matches.
     */
    private MetaGetChannel.channel getChannel(String uri, List<MetaGetChannel.channel> metaChannels) {
        MetaGetChannel.channel metaChannelTmp = null;
        if (uri != null && metaChannels != null) {
            for (MetaGetChannel.channel metaCh : metaChannels) {
                if (metaCh.input != null && uri.compareTo(metaCh.input) == 0) {
                    metaChannelTmp = metaCh;
                    break;
                }
            }
        }
        return metaChannelTmp;
    }

    /**
     * A channel counts as Japanese when the part of its URI before any query is an ISDB URI; a
     * missing URI gives false.
     */
    private boolean isJPChannel(EpgChannel channel) {
        String source = getSource(channel);

        if (TextUtils.isEmpty(source)) {
            return false;
        }

        return ChannelTypeMapper.isIsdbUri(source);
    }

    private boolean isBS4KChannel(EpgChannel channel) {
        String source = getSource(channel);

        if (TextUtils.isEmpty(source)) {
            return false;
        }

        // Exact match on the source prefix, so a URI with extra path segments or different case is
        // not treated as BS4K.
        return source.equals("tv:isdbbs4k8k");
    }

    /**
     * Returns the URI up to but not including the first "?", the whole URI when there is no query,
     * or null when there is no URI.
     */
    private String getSource(EpgChannel channel) {
        String signal = channel.getUri();

        if (signal == null) {
            return null;
        }

        int index = signal.indexOf("?");
        if (index < 0) {
            // クエリがない場合はURI全体をソースとする
            return signal;
        }

        return signal.substring(0, index);
    }

    /**
     * Builds the result channel from the server record when present; without one, only DVB or
     * ISDB-GT signals still get a bare channel, and any other signal returns null so the caller
     * drops it.
     */
    private EpgChannel createEpgChannel(EpgChannel channel, MetaGetChannel.channel metaCh, String signal) {
        EpgChannel epgChannel = null;

        if (metaCh != null) {
            epgChannel = new EpgChannel(
                    metaCh.id, metaCh.gnid, metaCh.altnames_n8, metaCh.altnames_full);
            epgChannel.setImageUrls(metaCh.logourls);
            epgChannel.setSearchName(metaCh.altnames_full);
            epgChannel.setBroadcastLangsCodes(metaCh.broadcast_languages_codes);
        } else {
            if (ChannelTypeMapper.isDvbUri(signal)
                    || ChannelTypeMapper.isIsdbGt(signal)) {
                epgChannel = new EpgChannel(null, null, null, null);
            }
        }

        if (epgChannel != null) {
            // The caller's display name wins; the server's short name is used only when the caller
            // had none and a server record exists.
            String channelName = channel.getDisplayName();
            if (TextUtils.isEmpty(channelName) && metaCh != null) {
                channelName = metaCh.altnames_n8;
            }

            // Local fields (signal, favorite, URI, number, languages) are copied over the server
            // values, so user settings survive the refresh.
            epgChannel.setSignal(channel.getSignal());
            epgChannel.setFavorite(channel.getFavorite());
            epgChannel.getFavorite();
            epgChannel.setUri(channel.getUri());
            epgChannel.setChannelNum(channel.getChannelNum());
            epgChannel.setDisplayName(channelName);
            // Replaces the broadcast languages set from the server record above with the caller's
            // value.
            epgChannel.setBroadcastLangsCodes(channel.getBroadcastLangsCodes());

            // Only ISDB channels get a name and an ARIB triplet copied from the caller's channel.
            if (ChannelTypeMapper.isIsdbUri(signal)) {
                epgChannel.setName(channelName);
                epgChannel.setTripletStr(
                        channel.getOriginalNetworkId(),
                        channel.getTransportStreamId(),
                        channel.getServiceId());
            }

            epgChannel.setBroadcastingType(channel.getBroadcastingType());
            epgChannel.setDirectRemoteNum(channel.getDirectRemoteNum());
        }

        return epgChannel;
    }

    private List<EpgChannel> getChannelListForJpAribBS4K(EpgResponse response) {
        Set<NetworkType> supportNetworkSet = new HashSet<NetworkType>();
        supportNetworkSet.add(NetworkType.BS4K);

        return getChannelListForJpAribEach("" /*DummyPostalCode*/, supportNetworkSet, response);
    }

    /**
     * Issues one server request per selected broadcast type and concatenates the results in the
     * order terrestrial, BS, CS, BS4K. NetworkType.All selects all four. Each request overwrites
     * the response, so it ends up holding the outcome of the last request made, and a null set
     * gives an empty list.
     */
    private List<EpgChannel> getChannelListForJpAribEach(String postalCode, Set<NetworkType> supportNetworkSet, EpgResponse response) {

        List<EpgChannel> allChannelList = new ArrayList<EpgChannel>();

        if (supportNetworkSet != null) {
            //Setの中にテレビ放送が含まれているか調べて、ある場合だけメタアクセスする

            // 地上デジタル放送
            if (supportNetworkSet.contains(NetworkType.Digital) || supportNetworkSet.contains(NetworkType.All)) {
                // Terrestrial is the only type whose provider ID comes from the argument; the
                // satellite types use fixed provider IDs.
                List<EpgChannel> tmpChannelList = getChannelListAribByServiceProvider("terrestrial", postalCode, response);
                allChannelList.addAll(tmpChannelList);
            }

            // 衛星放送（ＢＳ）
            if (supportNetworkSet.contains(NetworkType.BS) || supportNetworkSet.contains(NetworkType.All)) {
                List<EpgChannel> tmpChannelList = getChannelListAribByServiceProvider("bs", "d0484ea1-16a4-3497-9bec-761b01f2ce4f", response);
                allChannelList.addAll(tmpChannelList);
            }

            // 衛星放送（ＣＳ）
            if (supportNetworkSet.contains(NetworkType.CS) || supportNetworkSet.contains(NetworkType.All)) {
                List<EpgChannel> tmpChannelList = getChannelListAribByServiceProvider("cs", "a97e366b-b1ad-30d2-9eb2-76cb028ae122", response);
                allChannelList.addAll(tmpChannelList);
            }

            // 衛星放送（ＢＳ４Ｋ）
            if (supportNetworkSet.contains(NetworkType.BS4K) || supportNetworkSet.contains(NetworkType.All)) {
                List<EpgChannel> tmpChannelList = getChannelListAribByServiceProvider("bs4k", "084c88b7-92cc-322b-88a8-af27c83e0ed5", response);
                allChannelList.addAll(tmpChannelList);
            }
        }

        return allChannelList;
    }


    /**
     * 指定チャンネルの指定時刻(5分単位に切り捨て)の番組を取得する。
     *
     * @param channelUrls チャンネルURLのリスト
     * @param timestamp   取得する時刻
     * @param response    プログラム取得成功可否
     * @return 番組情報のリスト。パラメータ不正または時刻の解析失敗時はnull
     */
    public List<EpgProgram> downloadCurrentProgramList(List<String> channelUrls, String timestamp, EpgResponse response) {
        // Null or empty input returns null; an unparsable timestamp also returns null but leaves
        // the response untouched.
        if (channelUrls == null || channelUrls.size() < 1) {
            EpgResponse.setSafeResponseCode(response, EpgResponse.EpgResponseCode.InvalidParameter);
            return null;
        }

        // The timestamp must be UTC in the form yyyy-MM-ddTHH:mm:ssZ, e.g. 2020-01-01T10:37:42Z,
        // which is rounded to 10:35:00 below.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = df.parse(timestamp);
        } catch (ParseException e) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DLは現在の番組
        roundMultipleFiveMinute(calendar);

        //グリッドプログラムのフォーマッタを指定し、パースする
        List<EpgProgram> epgProgramList = new ArrayList<EpgProgram>();
        // Starts empty so that a failed fetch still reaches addGridProgram with a non-null map,
        // which returns early on an empty map.
        HashMap<String, Array<Airing>> metaEpgProgramMap = new HashMap<String, Array<Airing>>();
        Response responseStatus = new Response();
        try {
            metaEpgProgramMap = new TvProgramApi().fetchGridAirings(channelUrls, calendar.getTime(), "600", Boolean.FALSE);
            responseStatus.setErrorCode(Response.ResultCode.OK);
        } catch (DradaTecException e) {
            responseStatus.setErrorCode(e.getErrorCode());
        }

        if (metaEpgProgramMap != null) {
            // No signal map is passed, so every program gets a null signal and no detail
            // description.
            addGridProgram(metaEpgProgramMap, epgProgramList, null, false);
        }

        // Set after mapping, so the response reports the fetch outcome even when the result list
        // is empty.
        setSafeResponseCode(response, responseStatus);

        return epgProgramList;
    }

    /**
     * 指定チャンネルのEPG取得を行う関数。
     *
     * @param channelUrl リクエストしたいEPG情報のチャンネルリスト
     * @param meta       各チャンネルに対応するシグナル
     * @param startTime  取得すべきEPG時間の開始時間ISO8601形式
     * @param duration   取得すべきEPG時間の期間
     * @param isDetail   詳細なプログラム情報を取得する場合
     * @param response    プログラム取得成功可否
     * @return 番組情報のリスト。パラメータ不正または時刻の解析失敗時はnull
     */
    public List<EpgProgram> downloadPrograms(String[] channelUrl, String[] meta, String startTime, String duration, boolean isDetail, EpgResponse response) {
        // Returns null without touching the response when there are no URLs.
        if (channelUrl == null) {
            return null;
        }

        //重複するチャンネルURLがあるかもしれないので対応する
        Map<String, List<String>> signalMap = new java.util.HashMap<String, List<String>>();

        // Pairs each URL with the meta entry at the same index; URLs with no matching or null meta
        // entry are left out of the map but are still requested from the server below.
        for (int i = 0; i < channelUrl.length; i++) {
            String channelUrlElem = channelUrl[i];
            String metaElem = null;
            if (meta != null && i < meta.length) {
                metaElem = meta[i];
            }

            if (channelUrlElem != null && metaElem != null) {
                List<String> itemList;
                // A URL that appears twice collects both signals, so each of its airings is later
                // turned into one program per signal.
                if (signalMap.containsKey(channelUrlElem)) {
                    itemList = signalMap.get(channelUrlElem);
                } else {
                    itemList = new ArrayList<String>();
                }

                itemList.add(metaElem);
                signalMap.put(channelUrlElem, itemList);
            }
        }

        //グリッドプログラムのフォーマッタを指定し、パースする
        List<EpgProgram> epgProgramList = new ArrayList<EpgProgram>();
        HashMap<String, Array<Airing>> metaEpgProgramMap = null;
        Response responseStatus = new Response();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            // An unparsable start time returns null and leaves the response unset.
            date = df.parse(startTime);
        } catch (ParseException e) {
            return null;
        }

        try {
            // The whole array is sent, duplicates and all; the server result is keyed by URL, so
            // duplicates collapse there and are expanded again through the signal map.
            metaEpgProgramMap = new TvProgramApi().fetchGridAiringsByFlag(Arrays.asList(channelUrl), date, duration, isDetail);
            responseStatus.setErrorCode(Response.ResultCode.OK);
        } catch (DradaTecException e) {
            responseStatus.setErrorCode(e.getErrorCode());
        }

        if (metaEpgProgramMap != null) {
            // isDetail is passed as the flag that selects the detail description over the summary
            // in makeEpgProgram.
            addGridProgram(metaEpgProgramMap, epgProgramList, signalMap, isDetail);
        }

        setSafeResponseCode(response, responseStatus);

        return epgProgramList;
    }

    /**
     * Fetches the ARIB program list for one channel and maps it to AribProgram items with UTC
     * start and end strings, a duration in seconds, a service ID parsed from ebDesc and a
     * broadcast category chosen from broadcastType. Returns null when the fetch failed.
     */
    public List<AribProgram> getAribProgram(String broadcastType,
                                              String ebDesc,
                                              String aribChannelId, EpgResponse response) {

        MetaGetAribProgram ch = null;
        Response responseStatus = new Response();

        try {
            ch = new TvProgramApi().getAribProgram(aribChannelId);
        } catch (DradaTecException e) {
            responseStatus.setErrorCode(e.getErrorCode());
        }
        // On failure the response gets the exception's error code; on success it gets the freshly
        // created Response with no code set here.
        setSafeResponseCode(response, responseStatus);

        if (ch == null) {
            return null;
        }


        List<AribProgram> allRepertoryItem = new ArrayList<AribProgram>();

        // メタデータ取得
        {
            Locale locale = Locale.getDefault();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", locale);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            for (MetaGetAribProgram.AribProgram aribData : ch.programs) {
                AribProgram RepertoryItem = new AribProgram();
                RepertoryItem.mEventId = aribData.eventId;

                if (!TextUtils.isEmpty(aribData.title)) {
                    RepertoryItem.mTitle = aribData.title;
                } else {
                    // A blank title becomes a single space instead of an empty string.
                    RepertoryItem.mTitle = " ";
                }

                // Times are stored as UTC strings and parsed back below to compute the duration.
                RepertoryItem.mStartTime = dateFormat.format(aribData.startTimeDate);
                RepertoryItem.mEndTime = dateFormat.format(aribData.endTimeDate);
                allRepertoryItem.add(RepertoryItem);
            }

            //放送タイプは引数で指定されたものを使う
            int ServiceBroadcastingCategory = 0;
            // Unknown broadcast types fall back to the terrestrial category, the same as
            // "terrestrial" itself.
            if (broadcastType.equals("terrestrial")) {
                //地デジタイプ
                ServiceBroadcastingCategory = 2;
            } else if (broadcastType.equals("bs")) {
                //BSデジタルタイプ
                ServiceBroadcastingCategory = 3;
            } else if (broadcastType.equals("cs")) {
                //CSデジタルタイプ
                ServiceBroadcastingCategory = 4;
            } else if (broadcastType.equals("bs4k")) {
                //BS4Kタイプ
                ServiceBroadcastingCategory = 23;
            } else {
                //地デジタイプ
                ServiceBroadcastingCategory = 2;
            }

            // One try wraps the whole loop, so a parse failure leaves that item and all later ones
            // with default duration, service ID and category.
            try {
                for (AribProgram item : allRepertoryItem) {
                    Date startDate = dateFormat.parse(item.mStartTime);
                    // Difference in milliseconds, then divided down to whole seconds, e.g.
                    // 20:00:00 to 20:54:00 gives 3240000 ms and 3240 seconds.
                    long endDateCalc = dateFormat.parse(item.mEndTime).getTime() - startDate.getTime();
                    endDateCalc = endDateCalc / 1000;
                    item.mDuration = endDateCalc;
                    // ebDesc is parsed once per item and must be a decimal integer.
                    item.mServiceId = Integer.parseInt(ebDesc);
                    item.mBroadcastingCategory = ServiceBroadcastingCategory;
                }
            } catch (ParseException e) {
                // ISO8601の日時フォーマット違反
            }
        }

        return allRepertoryItem;
    }

    /**
     * Defaults to clearing the old server file when the ID changes.
     */
    public String getChannelHash(List<EpgChannel> epgChannelList, String preChannelHash, EpgResponse response) {
        return getChannelHash(epgChannelList, preChannelHash, response, true);
    }

    /**
     * サーバに保存されている自分のチャンネルリストのファイルIDを取得します。
     *
     * @param epgChannelList チャンネル一覧
     * @param preChannelHash 以前のファイルID
     * @param response       レスポンス
     * @param clear          trueの場合、以前のファイルIDと異なれば以前のファイルを削除します
     * @return ファイルID
     */
    public String getChannelHash(List<EpgChannel> epgChannelList, String preChannelHash, EpgResponse response, boolean clear) {
        // Stays null when the list is empty or the request fails.
        String channelFileId = null;

        if (epgChannelList != null && epgChannelList.size() > 0) {
            List<String> urls = new ArrayList<String>();
            for (EpgChannel channel : epgChannelList) {
                // Only favorite channels with a non-null channel ID contribute to the stored list.
                if (channel == null || channel.getChannelId() == null || !channel.getFavorite()) {
                    continue;
                }
                String url = channel.getChannelId();
                urls.add(url);
            }
            // No favorites means no request and no change to the response.
            if (urls.size() == 0) {
                return null;
            }
            ChannelRepository chRepo = new ChannelRepository();
            Response responseStatus = new Response();
            try {
                channelFileId = chRepo.getChannelId(urls);
                responseStatus.setErrorCode(Response.ResultCode.OK);
                // The old file is deleted only when both IDs are non-empty and differ; whether the
                // deletion succeeded is ignored.
                if (clear && !TextUtils.isEmpty(preChannelHash) && !TextUtils.isEmpty(channelFileId)) {
                    if (!preChannelHash.equals(channelFileId)) {
                        // 古いファイルを削除する
                        clearChannelHash(preChannelHash);
                    }
                }
            } catch (DradaTecException e) {
                responseStatus.setErrorCode(e.getErrorCode());
            }

            setSafeResponseCode(response, responseStatus);
        }

        return channelFileId;
    }

    /**
     * サーバに保存されている自分のチャンネルリストのファイルIDを削除
     *
     * @param id ファイルID
     * @return true=成功 false=失敗
     */
    private boolean clearChannelHash(String id) {
        // Reports success as true and swallows any DradaTecException as false.
        ChannelRepository chRepo = new ChannelRepository();
        try {
            chRepo.clearChannelList(id);
            return true;
        } catch (DradaTecException e) {
        }

        return false;
    }


    /**
     * Both overloads do nothing for a null response, so every caller may pass null when it does
     * not need the outcome.
     */
    private static void setSafeResponseCode(EpgResponse response, Response responseErrorCode) {

        if (response == null) {
            return;
        }

        response.setResponseCode(responseErrorCode);
    }

    private static void setSafeResponseCode(EpgResponse response, Response.ResultCode responseErrorCode) {

        if (response == null) {
            return;
        }

        response.setResponseCode(responseErrorCode);
    }

    /**
     * 指定されたproviderIdからリモコンキーIDを含めたarib混合チャンネル一覧を取得
     *
     * @param response レスポンス
     * @return EpgChanneList
     */
    public List<EpgChannel> getChannelListForJpArib(Context context, String providerId, EpgResponse response) {
        // Requests all four ARIB broadcast types; providerId is used only for the terrestrial
        // request, and context is not read.
        Set<NetworkType> supportNetworkSet = new HashSet<NetworkType>();
        supportNetworkSet.add(NetworkType.Digital);
        supportNetworkSet.add(NetworkType.BS);
        supportNetworkSet.add(NetworkType.CS);
        supportNetworkSet.add(NetworkType.BS4K);

        return getChannelListForJpAribEach(providerId, supportNetworkSet, response);
    }

    /**
     * 指定されたproviderIdから地上デジタルのarib チャンネル一覧を取得
     *
     * @param response レスポンス
     * @return EpgChanneList
     */
    public List<EpgChannel> getChannelListForJpAribTerr(String providerId, EpgResponse response) {
        // Only the terrestrial request is made, using providerId as its provider ID.
        Set<NetworkType> supportNetworkSet = new HashSet<NetworkType>();
        supportNetworkSet.add(NetworkType.Digital);

        return getChannelListForJpAribEach(providerId, supportNetworkSet, response);
    }

    /**
     * 指定されたproviderIdからチャンネル詳細リストを取得
     *
     * @param providerId サービスプロバイダID
     * @param response  レスポンス
     * @return チャンネル詳細リスト
     */
    public List<EpgChannel> getChannelListByServiceProvider(String providerId, EpgResponse response) {
        MetaGetChannel ch = null;
        List<EpgChannel> channels = new ArrayList<EpgChannel>();
        Response responseStatus = new Response();
        try {
            ch = new ChannelRepository().getChannel(providerId);
            responseStatus.setErrorCode(Response.ResultCode.OK);
        } catch (DradaTecException e) {
            responseStatus.setErrorCode(e.getErrorCode());
        }

        setSafeResponseCode(response, responseStatus);

        // Channels are sorted by number in place before conversion, so the result follows the
        // numeric channel order.
        if (ch != null && ch.channels != null) {
            Collections.sort(ch.channels, new MetaGetChannelNumComparator());
            addEpgChannel(ch, channels);
        }
        return channels;
    }

    /**
     * Orders server channels by chnum read as a number, so "4.1" sorts before "12" even though it
     * would come after as a string. A null number becomes Double.MAX_VALUE and sorts last, while
     * an empty or unparsable one becomes 0 and sorts first.
     */
    public class MetaGetChannelNumComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            MetaGetChannel.channel lLeft = (MetaGetChannel.channel) lhs;
            MetaGetChannel.channel lRight = (MetaGetChannel.channel) rhs;

            String tmpLeftChNum = lLeft.chnum;
            String tmpRightChNum = lRight.chnum;
            double leftChNum = (tmpLeftChNum != null) ? parseDouble(tmpLeftChNum) : Double.MAX_VALUE;
            double rightChNum = (tmpRightChNum != null) ? parseDouble(tmpRightChNum) : Double.MAX_VALUE;

            if (leftChNum > rightChNum) {
                return 1;
            }

            if (leftChNum < rightChNum) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Returns 0 for empty text or text Double.parseDouble rejects, never throwing.
     */
    private double parseDouble(String str) {

        if (TextUtils.isEmpty(str)) {
            return 0;
        }

        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void addEpgChannel(MetaGetChannel channels, List<EpgChannel> chList) {

        if (channels.channels != null) {
            for (MetaGetChannel.channel channel : channels.channels) {
                EpgChannel epgChannel = new EpgChannel(
                        channel.id, channel.gnid, channel.altnames_n8, channel.altnames_full);
                epgChannel.setSearchName(channel.altnames_full);
                epgChannel.setImageUrls(channel.logourls);
                String tmpChNum = channel.chnum;
                // A channel number of "0" is stored as null, i.e. as having no number.
                tmpChNum = "0".equals(tmpChNum) ? null : tmpChNum;
                epgChannel.setChannelNum(tmpChNum);
                boolean fflag = false; // お気に入り
                epgChannel.setFavorite(fflag);
                epgChannel.setBroadcastLangsCodes(channel.broadcast_languages_codes);
                chList.add(epgChannel);
            }
        }
    }

    //JPチャンネル一覧（ARIB)用メタ取得
    public List<EpgChannel> getChannelListAribByServiceProvider(String broadcastType, String providerId, EpgResponse response) {

        List<EpgChannel> channels = new ArrayList<EpgChannel>();

        MetaGetAribChannel ch = null;
        Response responseStatus = new Response();
        try {
            ch = new ChannelRepository().getAribChannel(providerId);
            responseStatus.setErrorCode(Response.ResultCode.OK);
        } catch (DradaTecException e) {
            responseStatus.setErrorCode(e.getErrorCode());
        }

        setSafeResponseCode(response, responseStatus);

        if (ch != null) {
            addEpgChannelArib(ch, channels, broadcastType);
        }

        return channels;
    }

    //JP用
    private void addEpgChannelArib(MetaGetAribChannel channels, List<EpgChannel> chList, String broadcastType) {

        if (channels.channels != null) {
            //メタからチャンネルリストを取得
            for (MetaGetAribChannel.AribChannel channel : channels.channels) {
                // Each ARIB channel is read from its first ARIB entry only; any further entries
                // are ignored.
                EpgChannel epgChannel = new EpgChannel(
                        channel.id, channel.gnid, channel.arib.get(0).aribName, channel.arib.get(0).aribName);
                epgChannel.setSearchName(channel.arib.get(0).aribName);

                epgChannel.setImageUrls(channel.logourls);

                epgChannel.setChannelNum(channel.arib.get(0).aribChNum); //チャンネル番号

                boolean fflag = false; // お気に入りフラグ
                epgChannel.setFavorite(fflag);

                //ARIBチャンネル、リモコンID
                int aribRemoteControlKeyId = channel.arib.get(0).aribRemoteControlKeyId;

                // Values of zero or below are stored as 0.
                if (aribRemoteControlKeyId <= 0) {
                    epgChannel.setDirectRemoteNum(0);
                } else {
                    // リモコンIDが取得できるときのみ設定する
                    epgChannel.setDirectRemoteNum(aribRemoteControlKeyId);
                }

                //ARIBトリプレット(ONID, TSID, SID)
                epgChannel.setTripletStr(channel.arib.get(0).aribOriginalNetworkId, channel.arib.get(0).aribTransportStreamId, channel.arib.get(0).aribServiceId);
                // The signal is an ISDB URI built from the same triplet, which lets these channels
                // be matched by ISDB URI elsewhere.
                epgChannel.setSignal(ChannelTypeMapper.buildIsdbUri(channel.arib.get(0).aribOriginalNetworkId, channel.arib.get(0).aribTransportStreamId, channel.arib.get(0).aribServiceId));

                //放送タイプは引数で指定されたものを使う

                if (broadcastType.equals("terrestrial")) {
                    //地デジタイプ
                    epgChannel.setBroadcastingType("TERR");

                } else if (broadcastType.equals("bs")) {
                    //BSデジタルタイプ
                    epgChannel.setBroadcastingType("BS");
                } else if (broadcastType.equals("cs")) {
                    //CSデジタルタイプ
                    epgChannel.setBroadcastingType("CS");
                } else if (broadcastType.equals("bs4k")) {
                    //BS4Kタイプ
                    epgChannel.setBroadcastingType("BS4K");
                }

                chList.add(epgChannel);
            }
        }
    }

    /**
     * 取得した番組情報からEpgProgramを生成してリストに追加する
     *
     * @param programs               チャンネルごとの番組情報
     * @param epgProgramList         生成したEpgProgramの追加先
     * @param signalMap              チャンネルごとのシグナル一覧。nullの場合はシグナルを設定しない
     * @param isFilteredThumbnailUrl trueの場合は詳細説明、falseの場合は概要を説明として使う
     */
    private void addGridProgram(HashMap<String, Array<Airing>> programs, List<EpgProgram> epgProgramList, Map<String, List<String>> signalMap, boolean isFilteredThumbnailUrl) {
        // An empty map produces no programs.
        if (programs.entrySet().size() == 0) {
            return;
        }

        //日時フォーマッタ
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        //チャンネル一覧->番組一覧という順番でパースしていく。
        for (Map.Entry<String, Array<Airing>> entry : programs.entrySet()) {
            String channelId = entry.getKey();


            if (entry.getValue() != null) {

                // Without a signal map, or when a channel has no signals, each airing yields one
                // program with a null signal; otherwise it yields one program per signal, so
                // duplicated requests give duplicated programs.
                if (signalMap == null) {
                    createEpgProgram(entry.getValue(), epgProgramList, channelId, null, df, isFilteredThumbnailUrl);
                } else {
                    List<String> signals = signalMap.get(channelId);
                    if (signals == null || signals.size() < 1) {
                        createEpgProgram(entry.getValue(), epgProgramList, channelId, null, df, isFilteredThumbnailUrl);
                    } else {
                        for (String signal : signals) {
                            createEpgProgram(entry.getValue(), epgProgramList, channelId, signal, df, isFilteredThumbnailUrl);
                        }
                    }
                }
            }
        }
    }

    private void createEpgProgram(
            Array<Airing> programList,
            List<EpgProgram> epgProgramList,
            String channelId,
            String signal,
            SimpleDateFormat df,
            boolean isFilteredThumbnail) {
        Map ratings;
        // Iterates the airing list's items; each program's ratings map is passed through
        // unchanged.
        for (Airing program : programList.items) {
            ratings = program.ratings;
            EpgProgram epgProgram = makeEpgProgram(
                    channelId,
                    signal,
                    program,
                    isFilteredThumbnail,
                    ratings);

            if (epgProgram != null) {
                epgProgramList.add(epgProgram);
            }

        }
    }

    private EpgProgram makeEpgProgram(
            String channelId,
            String signal,
            Airing airing,
            boolean isFilteredThumbnail,
            Map ratings) {

        // Builds a fresh channel holding only the ID and signal for each program, not the full
        // channel data.
        EpgChannel epgChannel = new EpgChannel(channelId);
        epgChannel.setSignal(signal);

        String desc = null;
        // The flag picks the detail description (null when there is no detail) over the summary.
        if (isFilteredThumbnail) {
            if (airing.program.detail != null) {
                desc = airing.program.detail.description;
            }
        } else {
            desc = airing.program.summary;
        }

        final Date start = airing.start;
        // A missing start time becomes 0 milliseconds.
        long time = start != null ? start.getTime() : 0l;

        // Only the first genre is kept; no genres gives an empty ID.
        String genreId = "";
        if (airing.program.genres != null && airing.program.genres.size() > 0) {
            genreId = airing.program.genres.get(0).genreId;
        }

        EpgProgram epgProgram = new EpgProgram(
                airing.id,
                airing.program.id,
                epgChannel,
                airing.program.name,                //String title
                airing.program.subtitle,
                desc,
                time,                             //long startDate
                airing.getDuration(),
                genreId,
                -1,
                airing.program.rank.toString(),
                getProgramThumbnailUrl(airing.program.images),
                ratings);

        return epgProgram;
    }

    // SMALL、MEDIUM、LARGEの順で見つかった画像のURLを返す
    private String getProgramThumbnailUrl(List<ProgramImage> images) {

        if (images == null) {
            return null;
        }

        // Keyed by size, so when several images share a size the last one in the list is the one
        // considered.
        Map<Object, ProgramImage> imageMap = new java.util.HashMap<Object, ProgramImage>();
        for (ProgramImage image : images) {
            imageMap.put(image.size, image);
        }
        if (imageMap.containsKey(ImageSizeType.SMALL)) {
            return imageMap.get(ImageSizeType.SMALL).url;
        }
        if (imageMap.containsKey(ImageSizeType.MEDIUM)) {
            return imageMap.get(ImageSizeType.MEDIUM).url;
        }
        if (imageMap.containsKey(ImageSizeType.LARGE)) {
            return imageMap.get(ImageSizeType.LARGE).url;
        }

        return null;
    }
}
