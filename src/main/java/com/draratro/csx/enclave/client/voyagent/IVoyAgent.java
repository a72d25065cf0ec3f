package com.draratro.csx.enclave.client.voyagent;

import com.draratro.csx.enclave.client.IClientApi;

/**
 * Voyagent interfaces
 *
 */
public interface IVoyAgent extends IClientApi {


    /**
     * To get User Profile from Voyagent
     *
     * @param userId Application user id
     * @param limit max number of profile get
     * @param out_userProfileArray output user profiles
     * @return error code
     */
    public int getUserProfile(long userId, int limit, UserProfile[] out_userProfileArray);


    /**
     * To reset User Profile
     *
     * @return error code
     */
    public int resetUserProfile();
}
