/*
 * Builds trend items from a remote program guide's most-viewed list, limited to the channels the
 * user has selected, and stages them for publishing. getData calls getMostViewedContent, which
 * calls getMostViewedPrograms; that method authenticates on first use to create mEpg, reads the
 * selected channels through mResolver, and requests programs for a stored or default time window.
 * Each returned program is mapped to a tempTrendsItem, and the list is saved by ProcessorDbHelper
 * under this handler's id; publishTrendsTable later publishes it under the same id.
 * setContentResolver must be called before getData or publishing, because the channel query and
 * the publish step both use mResolver.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.draratro.epg.Epg;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Auth;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.common.Types;
import com.draratro.sel.espresso.io.Processor.tempTrendsItem;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import com.draratro.txp.csx.CsxConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

public class MostViewedContent extends Content {

    private static final String TAG = MostViewedContent.class.getSimpleName();

    public final static String SERVICE_TV = "tv";
    /**
     * Created when the class loads and handed out by getInstance and createContent, so every
     * caller shares mResolver, mEpg and the channel map.
     */
    private static MostViewedContent sINSTANCE = new MostViewedContent();
    private ContentResolver mResolver;
    /**
     * Maps each provider row _id to its channel id; getUserSelectedChannels adds or overwrites
     * entries on each call and never removes any.
     */
    private HashMap<String, String> mChannelHashMap = new HashMap<>();
    /**
     * Stays null until authenticate succeeds; once set it is reused, so later fetches skip
     * authentication.
     */
    private Epg mEpg;

    static {
        // The registration key matches getContentHandlerId, so the factory entry and the stored
        // trends rows use the same id.
        ContentFactory.getInstance().registerContent("dux.MostViewedContent", sINSTANCE);
    }

    MostViewedContent() {}

    public static MostViewedContent getInstance() {
        return sINSTANCE;
    }

    @Override
    public Content createContent() {
        return MostViewedContent.getInstance();
    }

    @Override
    public String getContentHandlerId() {
        return "dux.MostViewedContent";
    }

    @Override
    public void setContentResolver(ContentResolver resolver) {
        mResolver = resolver;
    }

    @Override
    public boolean isContentDataOld(Context context) {
        boolean dataOld;

        dataOld = false;

        return dataOld;
    }

    @Override
    public int getData(Context context) {
        int ret = 0;
        List<tempTrendsItem> filterList = new ArrayList<>();

        // collect the most viewed programs
        List<tempTrendsItem> tvTrendsList = getMostViewedContent();
        if ((tvTrendsList != null) && (tvTrendsList.size() > 0)) {
            filterList.addAll(tvTrendsList);
            // The fetched list is emptied once copied, so filterList holds the only references to
            // the items.
            tvTrendsList.clear();
        }

        if (filterList.size() > 0) {
            ret = ProcessorDbHelper.getInstance().saveTempTrendsItems(
                    filterList, getContentHandlerId(), context);
            if (ret == 0) {
                setLastDownloadedTime(System.currentTimeMillis());
            }
        }

        return ret;
    }

    @Override
    public int publishTrendsTable(Context context) {
        int ret;

        ProcessorDbHelper.getInstance().setContentResolver(mResolver);

        ret = ProcessorDbHelper.getInstance().publishTrendsTable(getContentHandlerId(), context);
        if (ret == 0) {
            setLastPublishedTime(System.currentTimeMillis());
            updateContentDataValidity(true);
        }

        return ret;
    }

    @Override
    public int startTrendingAnalysis(Context context) {
        int ret;

        ret = publishTrendsTable(context);
        return ret;
    }

    /***
     * Get the most viewed programs on the user's selected channels.
     *
     * @return A list of trends items built from the most viewed programs
     */
    public List<tempTrendsItem> getMostViewedContent() {
        ProgramFeed programList = getMostViewedPrograms();
        List<tempTrendsItem> trendingList = new ArrayList<tempTrendsItem>();

        for (Program program : programList.programs()) {
            tempTrendsItem trendsItem = new tempTrendsItem();
            trendsItem.trends_asset_id = program.id();
            trendsItem.trends_content_handler = getContentHandlerId();
            trendsItem.trends_asset_title = program.title();
            trendsItem.trends_description = program.description();
            // The rank is stored as text, for example rank 3 becomes "3".
            trendsItem.trends_asset_ranking = String.valueOf(program.ranking().rank());
            trendsItem.trends_channel_unique_id = program.channel().id();
            // Only the first airing is used; a program with no airings keeps its start, end and
            // duration unset.
            Airing airing = program.airings().isEmpty() ? null : program.airings().get(0);
            if (airing != null) {
                trendsItem.trends_starttime = airing.startTime();
                trendsItem.trends_endtime = airing.endTime();
                // Duration is end minus start in the airing's own time units, for example start
                // 1000 and end 4600 give "3600".
                trendsItem.trends_duration = String.valueOf(airing.endTime() - airing.startTime());
            }

            // Every image of size 5 is visited and each overwrites the URI, so when two match, the
            // later one in the list wins.
            if (program.hasImage(5)) {
                int imgSize = program.images().size();
                for (int i = 0; i < imgSize; i++) {
                    Image img = program.images().get(i);
                    if (img.size() == 5) {
                        trendsItem.trends_preferred_img_uri = img.uri();
                    }
                }
            }

            trendingList.add(trendsItem);
        }
        return trendingList;
    }

    /**
     * When no user id is stored, a separate client is built only to fetch credentials, and the
     * returned user id is saved. A non-empty id then leads to a new mEpg set up with the same
     * country and language; if the credentials call returns null, userId stays null and mEpg stays
     * unset.
     */
    private void authenticate() throws EpgException, IOException {

        Auth authResponse = null;
        String userId = AppConfig.sSharedPreferences.getString("userId", null);
        if (userId == null) {
            // The country comes from preferences, falling back to the app default, and the
            // language from the device locale; mEpg is set up the same way below.
            Epg epg = Csx.build(CsxConfig.getGracenoteClientId(), CsxConfig.getGracenoteClientTag());
            // set country
            ((Csx)epg).country(AppConfig.getSharedPreference().getString("epg_country",
                    AppConfig.TVS_DEFAULT_COUNTRY));
            // set language
            ((Csx)epg).language(Locale.getDefault().getLanguage());

            // login
            try {
                authResponse = epg.credentials().get().execute();
                if (authResponse != null) {
                    // store user id in shared prefs
                    AppConfig.sSharedPreferences.edit()
                            .putString("userId", authResponse.user().id()).commit();
                    userId = authResponse.user().id();
                }
            } catch (final EpgException ee) {
                throw ee;

            } catch (final IOException e) {
                throw e;
            }
        }

        // A null or empty id leaves mEpg null, which makes getMostViewedPrograms throw
        // EpgException.
        if (!TextUtils.isEmpty(userId)) {
            // create a new instance of the Csx
            mEpg = Csx.build(CsxConfig.getGracenoteClientId(), CsxConfig.getGracenoteClientTag());

            // set country
            ((Csx)mEpg).country(AppConfig.getSharedPreference().getString("epg_country",
                    AppConfig.TVS_DEFAULT_COUNTRY));
            // set language
            ((Csx)mEpg).language(Locale.getDefault().getLanguage());
        }

    }

    /**
     * SneakyThrows lets the checked EpgException and IOException escape without a throws clause,
     * so they pass up through getMostViewedContent and getData to the caller.
     */
    @SneakyThrows
    private ProgramFeed getMostViewedPrograms() {
        if (mEpg == null) {
            authenticate();
        }
        if (mEpg == null) {
            throw new EpgException();
        }

        // This empty feed is returned unchanged when the channel lookup fails or its status is not
        // 0.
        ProgramFeed programFeed = new ProgramFeed();

        //get the user channels
        Pair<Types.Response, List<Channel>> userChannels = getUserSelectedChannels();

        // Only a result with both parts present and a status of 0 is used for the request.
        if ((userChannels != null) && (userChannels.first != null)
                && (userChannels.second != null)&& (userChannels.first.status == 0)) {

            long startDateInMillis = 0;
            long endDateInMillis = 0;
            if(AppConfig.sSharedPreferences != null){
                startDateInMillis = AppConfig.sSharedPreferences.getLong("startDate", 0);
                endDateInMillis = AppConfig.sSharedPreferences.getLong("endDate", 0);
            }
            // With no stored start, the window runs from now to one hour later (60*60*1000 =
            // 3,600,000 ms).
            if(startDateInMillis == 0){
                startDateInMillis = System.currentTimeMillis();
                endDateInMillis = System.currentTimeMillis() + 60*60*1000;
            }
            // A stored start with no stored end fails this test, so null is passed instead of a
            // date pair.
            Pair<Date, Date> dates = startDateInMillis > 0 && endDateInMillis > 0 ?
                    new Pair<>(new Date(startDateInMillis), new Date(endDateInMillis)) : null;

            //fetch the programs
            programFeed = mEpg.mostViewed().list(SERVICE_TV, userChannels.second, dates, 50)
                    .execute();
        }
        return programFeed;
    }

    /**
     * Queries provider rows where tvchannel_selected is "1" and returns a response paired with the
     * channel list. A null cursor and a cursor with no rows each give a different response and a
     * null list; only the branch that reads rows builds channels and fills mChannelHashMap.
     */
    private Pair<Types.Response, List<Channel>> getUserSelectedChannels() {
        Pair<Types.Response, List<Channel>> channelPair;
        List<Channel> channelList = null;

        Cursor cursor = mResolver.query(
                EspressoProviderContract.TvChannels.CONTENT_URI, //Uri
                new String[]{
                        "_id", //projection
                        "tvchannel_id",
                        "tvchannel_name",
                        "tvchannel_number",
                        "tvchannel_shortname"
                },
                "tvchannel_selected = ?", //selection
                new String[]{"1"}, //selectionArgs
                null);

        if (cursor == null) {
            channelPair = new Pair<Types.Response, List<Channel>>(new Types.Response(7, 3, 1) {
            }, channelList);
        } else if (cursor.getCount() == 0) {
            cursor.close();
            channelPair = new Pair<Types.Response, List<Channel>>(new Types.Response(7, 11, 1) {
            }, channelList);
        } else {
            // If moveToFirst fails, the list stays null, and the caller's null check on the second
            // value rejects the result.
            if (cursor.moveToFirst()) {
                channelList = new ArrayList<>();

                do {
                    String espressoId = cursor.getString(cursor
                            .getColumnIndexOrThrow("_id"));
                    String channelId = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("tvchannel_id"));
                    String channelName = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("tvchannel_name"));
                    String channelShortName = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("tvchannel_shortname"));
                    String channelNum = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("tvchannel_number"));

                    // Channels are built with null as the fourth argument and the short name as
                    // display name.
                    Channel channel = new Channel(channelId, channelName, channelNum, null)
                            .displayName(channelShortName);
                    channelList.add(channel);

                    // update the channel hashmap - <espresso_id, channel_id>
                    mChannelHashMap.put(espressoId, channel.id());
                } while (cursor.moveToNext());
            }
            // Both branches that receive a cursor close it; the null branch has nothing to close.
            cursor.close();
            channelPair = new Pair<Types.Response, List<Channel>>(new Types.Response(7, 0, 0){ }, channelList);
        }

        return channelPair;
    }

}
