/*
 * Fetches details for one contributor from the CSX service and writes them into the Contributor
 * passed in, which execute() then returns. query() builds the epg/contributor URL from the
 * client's key, user id, client id, language and country plus the contributor id. execute() takes
 * the reply text from executeRequest() and parses it. Besides name, dates, birthplace and
 * biography, the reply can carry image links and a programs array. The programs go with the
 * channel list and date range to Recommendations, which builds a ProgramFeed.
 */
package com.draratro.epg.csx.io;

import android.util.Log;
import android.util.Pair;

import com.draratro.epg.Epg$Contributors$Get;
import com.draratro.epg.EpgException;
import com.draratro.epg.csx.Csx;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Contributor;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.ProgramFeed;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Contributors$Get extends Request implements Epg$Contributors$Get {

    private Contributor mContributor;
    /**
     * Package-private. Non-null, it turns on the channels parameter in query(), and the list
     * itself is handed to Recommendations.
     */
    List<Channel> mChannels;
    private Pair<Date, Date> mDateRange;

    
    public Contributors$Get (Csx csx, Contributor contributor, List<Channel> channels, Pair<Date, Date> dateRange) {
        super (csx);
        mContributor = contributor;
        mChannels = channels;
        mDateRange = dateRange;
    }

    @Override
    public Contributor execute() throws EpgException {
        String reply = executeRequest();
        if (Csx.debug()) {
            Log.e(Contributors.TAG, "reply:" + reply);
        }
        return parseReply(reply);

    }

    Contributor parseReply(String reply) throws EpgException {
        
        JSONObject jsonReply;
        try {
            jsonReply = new JSONObject (reply);
            String name = Util.getString(jsonReply, KEY_NAME);
            String birthDate = Util.getString(jsonReply, KEY_BIRTH_DATE);
            String deathDate = Util.getString(jsonReply, KEY_DEATH_DATE);
            String birthPlace = Util.getString(jsonReply, KEY_BIRTH_PLACE);
            String bio = Util.getString(jsonReply, KEY_BIO);
            // A missing name keeps the existing one, but the four fields below are passed on even
            // when null.
            if (name != null) {
                mContributor.name(name);
            }
            mContributor.birthDate(birthDate)
                        .deathDate(deathDate)
                        .birthPlace(birthPlace)
                        .bio(bio);
            JSONObject jsonImages = Util.getJSONObject(jsonReply, KEY_IMAGE_URLS);
            if (jsonImages != null) {
                String smallLink, mediumLink, largeLink;
                // Each size index (0 small, 1 medium, 2 large) is filled only when hasImage
                // returns false for it, so a link is added only to a slot that has none.
                if (!mContributor.hasImage(0)) {
                    smallLink = Util.getString(jsonImages, KEY_SMALL);
                    if (smallLink != null) {
                        Image image = new Image(smallLink).type("TVPROGRAM_IMAGE")
                                                          .size(0);
                        mContributor.images().add (image);
                    }
                }
                if (!mContributor.hasImage(1)) {
                    mediumLink = Util.getString(jsonImages, KEY_MEDIUM);
                    if (mediumLink != null) {
                        Image image = new Image(mediumLink).type("TVPROGRAM_IMAGE")
                                .size(1);
                        mContributor.images().add (image);
                    }
                }
                if (!mContributor.hasImage(2)) {
                    largeLink = Util.getString(jsonImages, KEY_LARGE);
                    if (largeLink != null) {
                        Image image = new Image(largeLink).type("TVPROGRAM_IMAGE")
                                .size(2);
                        mContributor.images().add (image);
                    }
                }
            }
            JSONArray jsonPrograms = Util.getJSONArray(jsonReply, KEY_PROGRAMS);
            if (jsonPrograms != null) {
                // Built only when the reply has a programs array; otherwise the contributor's
                // recommendations are not touched.
                ProgramFeed programFeed = new Recommendations(jsonPrograms, mChannels, mDateRange).getRecommendations();
                mContributor.recommendations(programFeed);
            }
        } catch (JSONException e) {
            if (Csx.debug()) {
                e.printStackTrace();
            }
            // Unlike the other requests, this EpgException takes the raw reply text as its message
            // instead of wrapping the JSONException.
            throw new EpgException (reply);
        }
        return mContributor;
    }

    @Override
    protected String query() {
        String queryTerm = csx().uri() + "epg/contributor?ak=" + csx().key()
                + "&userid=" + csx().userId() 
                + "&clientid=" + csx().clientId()
                + "&language=" + csx().language()
                + "&country=" + csx().country()
                + "&id=" + mContributor.id();

        if (mChannels != null) {
            // The channels are sent as the client's channel hash id, not as a list of ids, e.g.
            // ...&id=C9&channels=HASH.
            queryTerm += "&channels=" + csx().getChannelHashId();
        }

        if (Csx.debug()) {
            // As in the other requests, the key is masked as ak=*** before logging.
            Log.e(Contributors.TAG, "query:" + queryTerm.replace("ak=" + csx().key(), "ak=***"));
        }
        return queryTerm;
    }

    private static final String KEY_NAME = "name";

    private static final String KEY_BIRTH_DATE = "birthdate";

    private static final String KEY_DEATH_DATE = "deathdate";

    private static final String KEY_BIRTH_PLACE = "birthplace";

    private static final String KEY_BIO = "biography";

    private static final String KEY_IMAGE_URLS = "image_urls";

    private static final String KEY_SMALL = "small";

    private static final String KEY_MEDIUM = "medium";

    private static final String KEY_LARGE = "large";

    private static final String KEY_PROGRAMS = "programs";

    private String getChannelsIDs(List<Channel> channels) {
        String channelIDs = "";
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                channelIDs += channels.get(i).id();
                if (i < channels.size() - 1) {
                    channelIDs += ",";
                }
            }
        }

        return channelIDs;
    }

}
