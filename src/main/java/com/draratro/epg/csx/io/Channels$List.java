/*
 * Fetches a list of TV channels from the CSX service and turns the JSON reply into a ChannelFeed.
 * A Channels factory picks the request type: 0 asks for the channels of one service provider, and
 * any other value asks for the major channels of the configured country. query() builds the URL,
 * and execute() takes the reply text from executeRequest(), logs it under debug and hands it to
 * parseReply. parseReply builds one Channel per entry with its logo and tuning signal, and
 * rethrows any JSON error as EpgException.
 */
package com.draratro.epg.csx.io;

import android.util.Log;

import com.draratro.epg.Epg$Channels$List;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.ChannelFeed;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Provider;
import com.draratro.epg.model.Signal;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Channels$List extends Request implements Epg$Channels$List {

    private Provider mProvider;

    /**
     * Compared only against 0 in query(); a 0 requires mProvider to be non-null because its id
     * goes into the URL.
     */
    private int mRequestType;

    Channels$List(Csx csx, Provider provider, int requestType) {
        super(csx);

        mProvider = provider;
        mRequestType = requestType;
    }

    @Override
    public ChannelFeed execute() throws EpgException {
        String reply = executeRequest();
        if (Csx.debug()) {
            Log.e(Channels.TAG, "reply:" + reply);
        }
        return parseReply(reply);
    }

    /**
     * Entries without an id are dropped, so the feed can hold fewer channels than the reply array.
     * A reply with no channels array yields an empty feed, not an error.
     */
    private ChannelFeed parseReply(String reply) throws EpgException {

        ChannelFeed feed = new ChannelFeed();
        try {
            JSONObject jsonReply = new JSONObject(reply);
            JSONArray array = Util.getJSONArray(jsonReply, KEY_CHANNELS);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String id = Util.getString(jsonObject, KEY_ID);
                    if (id != null) {

                        String shortName = Util.getString(jsonObject, KEY_SHORT_NAME);
                        String longName = Util.getString(jsonObject, KEY_LONG_NAME);
                        String chnum = Util.getString(jsonObject, KEY_CHNUM);
                        // For major-channel requests mProvider is null, so every channel built
                        // from that reply carries a null provider.
                        Channel channel = new Channel(id, longName, chnum, mProvider).displayName(shortName);
                        JSONObject jsonImages = Util.getJSONObject(jsonObject, KEY_LOGOURLS);
                        String smallLink = Util.getString(jsonImages, KEY_SMALL);
                        if (smallLink != null) {
                            // Only the small logo is taken, stored as size 0, the same slot
                            // Contributors$Get uses for its small image.
                            Image image = new Image(smallLink).type("TVPROGRAM_IMAGE").size(0);
                            channel.images().add(image);
                        }
                        Signal signal = getChannelSignal(jsonObject);
                        channel.signal(signal);
                        feed.channels().add(channel);
                    }
                }
            }
        } catch (JSONException e) {
            if (Csx.debug()) {
                e.printStackTrace();
            }
            throw new EpgException(e);
        }

        return feed;
    }

    @Override
    protected String query() {
        String query;
        if (mRequestType == 0) {
            // Example: a provider with id P1 gives uri + channel/byserviceprovider?ak=KEY&id=P1.
            // The other branch ends in &country= followed by the configured country.
            query = csx().uri() + "channel/byserviceprovider?ak=" + csx().key()
                    + "&id=" + mProvider.id();
        } else {
            query = csx().uri() + "channel/major?ak=" + csx().key()
                    + "&country=" + csx().country();
        }
        if (Csx.debug()) {
            // The API key is replaced before logging, so the debug log shows ak=*** instead of the
            // key.
            Log.e(Channels.TAG, "query:" + query.replace("ak=" + csx().key(), "ak=***"));
        }
        return query;
    }

    private static final String KEY_ID = "id";

    private static final String KEY_SHORT_NAME = "altnames_n8";

    private static final String KEY_LONG_NAME = "altnames_full";

    private static final String KEY_CHANNELS = "channels";

    private static final String KEY_LOGOURLS = "logourls";

    private static final String KEY_CHNUM = "chnum";

    private static final String KEY_SMALL = "small";

    private static final String KEY_INPUT = "input";

    private static final String KEY_SIGNALS = "signals";

    private static final String KEY_ISDBSIGNAL = "isdbsignals";

    private static final String KEY_TUNE_SIGNAL = "signal";

    private static final String KEY_ONE_TOUCH_KEY = "onetouch_key";

    private static final String KEY_BROADCASTING_TYPE = "broadcasting_type";

    private Signal getChannelSignal(JSONObject jsonChannel) throws EpgException {
        Signal signal = new Signal();
        try {
            int i;
            String input = Util.getString(jsonChannel, KEY_INPUT);
            signal.input(input);

            JSONArray signals = Util.getJSONArray(jsonChannel, KEY_SIGNALS);
            // optString turns each entry into text, so every signal is kept as a string whatever
            // its JSON type.
            for (i = 0; signals != null && i < signals.length(); i++) {
                signal.addSignalInfo(signals.optString(i));
            }

            JSONArray isdbSignals = Util.getJSONArray(jsonChannel, KEY_ISDBSIGNAL);
            for (i = 0; isdbSignals != null && i < isdbSignals.length(); i++) {
                // Each isdbsignals entry must be an object. Anything else throws JSONException,
                // and the resulting EpgException aborts the parse of the whole reply.
                JSONObject isdb = isdbSignals.getJSONObject(i);
                signal.addIsdbSignal(new Signal.IsdbSignal(Util.getString(isdb, KEY_TUNE_SIGNAL),
                        Util.getString(isdb, KEY_ONE_TOUCH_KEY),
                        Util.getString(isdb, KEY_BROADCASTING_TYPE)));
            }
        } catch (JSONException e) {
            if (Csx.debug()) {
                e.printStackTrace();
            }
            throw new EpgException(e);
        }
        return signal;
    }

}
