package com.draratro.txp.data.like;

/**
 * LikeEpgManager handles all operations on LIKE API.
 */
public interface LikeEpgManager {

    public void cancelAll();

    public void setLoggedInState(boolean state);

    /**
     * Results come back through the listener, not as a return value.
     */
    public void updateNumLikesOfProgramsPerChannel(String channelId, String regionId, String[] programIds, LikeListener listener);
}
