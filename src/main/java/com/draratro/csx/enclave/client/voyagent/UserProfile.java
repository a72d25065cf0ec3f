package com.draratro.csx.enclave.client.voyagent;

/**
 * A user's profile as the VoyAgent service returns it: a score for each channel.
 */
public class UserProfile {

    public int userId;

    public ChannelScore[] channelScore;

    public static class ChannelScore {

        public String channelId;

        public double score;

        public String channelUri;
    }
}
