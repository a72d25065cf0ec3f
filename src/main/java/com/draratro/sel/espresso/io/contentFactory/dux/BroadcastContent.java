/*
 * Singleton content handler that fetches program listings for the user's selected TV channels from
 * an EPG service and writes one provider row per airing. getData authenticates lazily through
 * authenticate, which obtains a user id once, stores it in shared preferences and builds the mEpg
 * client with the configured country and the device language. It then reads the selected channels
 * into the instance field channels and maps each channel row's _id to its channel id for later
 * lookup. Publishing, refreshing and deleting trend rows go to ProcessorDbHelper and Processor
 * under this handler's id, and startTrendingAnalysis does its work on a background thread. Checked
 * exceptions are rethrown unchecked through sneakyThrow.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Pair;

import com.draratro.epg.Epg;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Auth;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Genre;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.SnsProcessor;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.ContentFactory;
import com.draratro.sel.espresso.service.TVSEspressoService;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract.TvChannels;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract.TvPrograms;
import com.draratro.txp.csx.CsxConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BroadcastContent extends Content {
    private static final String TAG = BroadcastContent.class.getSimpleName();

    private static BroadcastContent sINSTANCE = new BroadcastContent();
    public static BroadcastContent getInstance() {
        return sINSTANCE;
    }
    /**
     * Shared empty, unmodifiable default list; channels points here until a query finds selected
     * rows, and findChannel then finds nothing.
     */
    private static final List<Channel> sChannels = Collections.unmodifiableList(new ArrayList<Channel>());
    /**
     * Channels from the last getData call, searched by findChannel while program rows are built.
     */
    List<Channel> channels = sChannels;
    /**
     * Null until authenticate runs with a non-empty user id.
     */
    private Epg mEpg;

    static {
        // Registered after sINSTANCE is initialized above, because static initializers run in
        // textual order.
        ContentFactory.getInstance().registerContent("dux.BroadcastContent", getInstance());
    }

    BroadcastContent() {
    }

    @Override
    public BroadcastContent createContent() {
        return getInstance();
    }

    @Override
    public String getContentHandlerId() {
        return "dux.BroadcastContent";
    }

    @Override
    public boolean isContentDataOld(Context context) {
        return false;
    }


    @Override
    public int getData(Context context) {
        try {
            // The second null check turns an authentication that produced no client, such as an
            // empty stored user id, into an EpgException.
            if (mEpg == null) {
                authenticate();
            }

            if (mEpg == null) {
                throw new EpgException();
            }

            channels = sChannels;
            Map<String, String> selectedChannelsMap = new HashMap<>();

            Cursor cursor = getContentResolver().query(EspressoProviderContract.TvChannels.CONTENT_URI,
                    new String[] {"_id", "tvchannel_id",
                            "tvchannel_name", "tvchannel_number",
                            "tvchannel_shortname" }, "tvchannel_selected = ?", new String[] { "1" }, null);

            // With no selected channel, channels stays the empty default and the map stays empty,
            // so the listing request is made with an empty channel list.
            if (cursor.moveToFirst()) {
                channels = new ArrayList<Channel>();
                do {
                    String selectedChannelsMapKey = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    String channelId = cursor.getString(cursor.getColumnIndexOrThrow("tvchannel_id"));
                    String channelName = cursor.getString(cursor.getColumnIndexOrThrow("tvchannel_name"));
                    String channelShortName = cursor.getString(cursor.getColumnIndexOrThrow("tvchannel_shortname"));
                    String channelNumber = cursor.getString(cursor.getColumnIndexOrThrow("tvchannel_number"));

                    Channel item = new Channel(channelId, channelName, channelNumber, null).displayName(channelShortName);
                    channels.add(item);
                    // The provider row id is the key and the channel id the value, so the row id
                    // is later found by a reverse scan in getKeyByValue.
                    selectedChannelsMap.put(selectedChannelsMapKey, item.id());
                } while (cursor.moveToNext());
            }
            cursor.close();


            // Before fetching, last-modified is set to 1 and the cache end to 0. If the fetch below
            // throws, these values remain and the stored programs are kept.
            SharedPreferences.Editor editor = AppConfig.sSharedPreferences.edit();
            editor.putLong(AppConfig.SHARED_PREFERENCE_EPG_LAST_MODIFIED, 1);
            editor.commit();
            editor.putLong(AppConfig.SHARED_PREFERENCE_EPG_CACHE_ENDTIME, 0L);
            editor.commit();

            // Use the time range stored in SharedPreferences, or the next hour from now.
            long startDate = 0, endDate = 0;
            if (AppConfig.sSharedPreferences != null) {
                startDate = AppConfig.sSharedPreferences.getLong("startDate", 0);
                endDate = AppConfig.sSharedPreferences.getLong("endDate", 0);
            }

            // Example: with no stored startDate and the current time T, the range becomes T to T +
            // 3,600,000 ms, one hour; a stored startDate with endDate 0 leaves timeRange null.
            if (startDate == 0) {
                startDate = System.currentTimeMillis();
                endDate = System.currentTimeMillis() + 3600000;
            }
            Pair<Date, Date> timeRange = null;
            if (startDate > 0 && endDate > 0) {
                timeRange = new Pair<Date, Date>(new Date(startDate), new Date(endDate));
            }
            ProgramFeed programFeed = mEpg.programs().list(channels, timeRange, null).execute();
            // Every stored program is deleted once the fetch has answered.
            getContentResolver().delete(EspressoProviderContract.TvPrograms.CONTENT_URI, null, null);

            List<ContentValues> values = new ArrayList<ContentValues>();

            // Stays 1 when the feed is null: the programs are already deleted, nothing is
            // inserted, and the preference values written before the fetch stay.
            int result = 1;

            if (programFeed != null) {
                for (int i = 0, n = programFeed.programs().size(); i < n; i++) {
                    Program program = programFeed.programs().get(i);

                    List<Airing> programAirings = program.airings();

                    // Each airing becomes its own row, with the program's fields put again for
                    // each, so a program with three airings yields three rows that differ in
                    // channel and times.
                    for (Airing a : programAirings) {
                        ContentValues programValues = new ContentValues();

                        if (program.images().size() > 0) {
                            // When several images share a kind, each later one overwrites the same
                            // key, so the last category image and the last other image are kept.
                            for (int imageIterator = 0, imageNumber = program.images().size(); imageIterator < imageNumber; imageIterator++) {
                                Image image = program.images().get(imageIterator);

                                if (image.type().equals("IPGCATEGORY_IMAGE")) {
                                    programValues.put("program_categoryimageurl", image.uri());
                                } else {
                                    programValues.put("program_imageurl", image.uri());
                                }
                            }
                        }
                        // Channel columns are set only when the airing's channel id matches a
                        // selected channel ignoring case; key comes from an exact match in the
                        // map, so it is null when only the case differs.
                        if(a.channel() != null) {
                            String key = getKeyByValue(selectedChannelsMap, a.channel().id());
                            Channel channel = findChannel(a.channel().id());
                            if(channel != null) {
                                programValues.put("program_channel_number", channel.number());
                                programValues.put("program_channel_id", a.channel().id());
                                programValues.put("program_channel_unique_id", key);
                            }
                        }
                        programValues.put("program_episodenum", program.episode());
                        programValues.put("program_seasonnum", program.season());
                        programValues.put("program_titlesub", program.subtitle());
                        programValues.put("program_synopsis", program.description());
                        programValues.put("program_listing", program.listing());
                        programValues.put("program_id", program.id());
                        // Popularity is stored in its string form.
                        programValues.put("program_rank", String.valueOf(program.popularity()));
                        programValues.put("program_title", program.title());

                        // Take the first hierarchical genre.
                        if (program.genres().size() > 0) {
                            // Only the first child of the first genre fills the second level;
                            // deeper levels are not stored.
                            Genre genre = program.genres().get(0);
                            if (genre != null) {
                                programValues.put("program_categoryL1", genre.name());
                                if (genre.children() != null && genre.children().size() > 0) {
                                    genre = genre.children().get(0);
                                    programValues.put("program_categoryL2", genre.name());
                                }
                            }
                        }

                        if (program.ratings().size() > 0) {
                            programValues.put("program_ratingcode", program.ratings().get(0).code());
                            programValues.put("program_ratingsystem", program.ratings().get(0).system());
                        }

                        if (program.viewingTypes().size() > 0) {

                            programValues.put("program_viewing_type", program.viewingTypes().get(0).value());
                        }

                        if (program.captions().size() > 0) {
                            programValues.put("program_caption_type", program.captions().get(0).value());
                        }

                        programValues.put("program_starttime", a.startTime());
                        programValues.put("program_endtime", a.endTime());
                        values.add(programValues);
                    }
                }

                // All rows go in one bulkInsert call; a feed with no airings inserts nothing but
                // still counts as success.
                getContentResolver().bulkInsert(EspressoProviderContract.TvPrograms.CONTENT_URI, values.toArray(new ContentValues[0]));

                // Last-modified and cache end are updated only after the insert; the cache end is
                // the endDate used to build the range, which is 0 when timeRange was null.
                editor.putLong(AppConfig.SHARED_PREFERENCE_EPG_LAST_MODIFIED,
                        System.currentTimeMillis());
                editor.commit();
                editor.putLong(AppConfig.SHARED_PREFERENCE_EPG_CACHE_ENDTIME,
                        endDate);
                editor.commit();
                setLastDownloadedTime(System.currentTimeMillis());
                result = 0;
            }

            return result;
        }
        catch (Throwable e) {
            // Any failure leaves through sneakyThrow unchanged, so callers get the original
            // exception rather than a result code.
            throw sneakyThrow(e);
        }
    }

    @Override
    public int publishTrendsTable(Context context) {
        // The resolver comes from the base class's getContentResolver, not from a field.
        ProcessorDbHelper.getInstance().setContentResolver(getContentResolver());
        int result = ProcessorDbHelper.getInstance().publishTrendsTable(getContentHandlerId(), context);
        if (result == 0) {
            setLastPublishedTime(System.currentTimeMillis());
            updateContentDataValidity(true);
        }
        return result;
    }

    @Override
    public int refreshTrendsTable() {
        ProcessorDbHelper.getInstance().setContentResolver(getContentResolver());
        return ProcessorDbHelper.getInstance().refreshTrendsTable(getContentHandlerId());
    }

    @Override
    public int startTrendingAnalysis(final Context context) {
        new Thread() {
            @Override
            public void run() {
                // Background priority, one step less favorable.
                android.os.Process.setThreadPriority(11);

                // Stamped at the start of the thread, before the trends table is rebuilt.
                AppConfig.sSharedPreferences.edit().putLong(
                        AppConfig.SHARED_PREFERENCE_TEMP_TRENDS_LAST_MODIFIED,
                        System.currentTimeMillis()).apply();

                String countryCode = AppConfig.getSharedPreference().getString("epg_country", AppConfig.TVS_DEFAULT_COUNTRY);
                // The social-popularity fetch runs only for country code "us", and before
                // updateTempTrendsTable.
                if (countryCode.equals("us")) {
                    SnsProcessor.getInstance().getSnsGetGluePopular();
                }
                Processor.getInstance().updateTempTrendsTable(getContentHandlerId());

                if ("us".equals(countryCode)) {
                    // Nothing for the moment
                }

                Intent serviceIntent = new Intent(context, TVSEspressoService.class);
                serviceIntent.putExtra("RefreshAlarm", 12);
                serviceIntent.putExtra("RefreshReason", 3);
                context.startService(serviceIntent);
            }
        }.start();
        // Returns at once, before the thread's preference write, table update or service start has
        // run.
        return 0;

    }

    @Override
    public void deleteOldData() {
        Processor.getInstance().deleteTempTrendsItems(getContentHandlerId());
    }


    /**
     * A stored user id is reused; only when none is stored does a client without a user id fetch
     * credentials and persist auth.user().id(). An empty stored id leaves mEpg as it was, which is
     * null on a first call.
     */
    public void authenticate() {
        try {
            String userId = AppConfig.sSharedPreferences.getString("userId", null);

            Auth auth = null;
            if (userId == null) {
                Epg epg = Csx.build(CsxConfig.getGracenoteClientId(), CsxConfig.getGracenoteClientTag());
                ((Csx)epg).country(AppConfig.getSharedPreference().getString("epg_country", AppConfig.TVS_DEFAULT_COUNTRY));
                ((Csx)epg).language(Locale.getDefault().getLanguage());

                try {
                    auth = epg.credentials().get().execute();
                    if (auth != null) {
                        AppConfig.sSharedPreferences.edit().putString("userId", auth.user().id()).commit();
                        userId = auth.user().id();
                    }
                }
                catch (EpgException e) {
                    throw e;
                }
                catch (IOException e) {
                    throw e;
                }
            }

            if (userId != null && userId.length() > 0) {
                mEpg = Csx.build(CsxConfig.getGracenoteClientId(), CsxConfig.getGracenoteClientTag(), userId);
                ((Csx)mEpg).country(AppConfig.getSharedPreference().getString("epg_country", AppConfig.TVS_DEFAULT_COUNTRY));
                ((Csx)mEpg).language(Locale.getDefault().getLanguage());
            }
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Uses the same lazy authentication as getData and returns the result of a fresh request for
     * the given program; failures from authenticate surface unchecked.
     */
    public Program getTvProgramInfo(Program program) throws EpgException {

        if (mEpg == null) {
            authenticate();
        }

        if (mEpg == null) {
            throw new EpgException();
        }

        return mEpg.programs().get(program, null, null).execute();
    }

    /**
     * Linear scan returning the first key whose value equals the argument, or null when none does;
     * value must be non-null since equals is called on it.
     */
    private static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Compares ignoring case over the channels from the last getData; returns null when none match
     * or the list is the empty default.
     */
    private Channel findChannel(String channelId) {
        for(Channel c : channels) {
            if(c.id().equalsIgnoreCase(channelId)) {
                return c;
            }
        }
        return null;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown unchanged, and T is
        // inferred as unchecked at call sites; the RuntimeException return type only lets callers
        // write throw.
        throw (T) thrown;
    }
}
