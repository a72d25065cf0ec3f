/*
 * Builds a UserProfile from JSON. The string method parses the text into a JSONObject and hands it
 * to the object method. That method copies "user_id" and turns each numbered entry of the
 * "channel_score" object into one ChannelScore element.
 */
package com.draratro.csx.enclave.client.voyagent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to support operations of UserProfile
 *
 */
public class UserProfileUtil {

    public static UserProfile createFromJsonObject(JSONObject jsonObject) throws JSONException {
        UserProfile userProfile = new UserProfile();

        // getInt throws JSONException when "user_id" is absent or not numeric, so no partly filled
        // profile is returned.
        userProfile.userId = jsonObject.getInt("user_id");
        JSONObject jsonChannelScore = jsonObject.getJSONObject("channel_score");
        // The array size is the key count, but entries are then looked up by the keys "0" to
        // count-1. For example, 3 keys are read as "0", "1", "2", and any other key name makes
        // getJSONObject throw JSONException.
        userProfile.channelScore = new UserProfile.ChannelScore[jsonChannelScore.length()];

        for (int idx = 0; idx < userProfile.channelScore.length; idx++) {

            UserProfile.ChannelScore channelScore = new UserProfile.ChannelScore();
            userProfile.channelScore[idx] = channelScore;

            JSONObject jsonScore = jsonChannelScore.getJSONObject("" + idx);
            channelScore.channelId = jsonScore.getString("channel_id");
            channelScore.score = jsonScore.getDouble("score");
            channelScore.channelUri = jsonScore.getString("channel_uri");

        }
        return userProfile;
    }

    public static UserProfile createFromJsonString(String jsonString)
            throws JSONException {
        return createFromJsonObject(new JSONObject(jsonString));
    }

}
