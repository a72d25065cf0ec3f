package com.draratro.csx.enclave.client.voyagent;

import com.draratro.csx.enclave.client.IClientApiNg;

/**
 * Voyagent interfaces
 *
 */
public interface IVoyAgentNg extends IClientApiNg {

    /**
     * To get User Profile from Voyagent
     *
     * @param userId user id
     * @param limit max number of profile get
     * @param out_user_profile_array output user profiles
     * @return error code
     */
    public int getUserProfile(long userId, int limit, UserProfile[] out_user_profile_array);

    /**
     * To reset User Profile
     *
     * @return error code
     */
    public int resetUserProfile();

    /**
     * To add user's log info
     * @param log_type category or type of the user log info
     * @param log_uri identification of the user log info
     * @param log_value_list contains the log values
     * @return error code
     */
    public  int addUserLog(String log_type, String log_uri, String[] log_value_list);
}
