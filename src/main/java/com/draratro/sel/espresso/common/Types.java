/*
 * Integer codes and Bundle key names shared between the service and its consumers, plus plain
 * request and response holders built on them. Each Request subclass fixes its type to one REQ_
 * constant in its constructor and takes only the caller's requestId and payload, so a holder's
 * type cannot be picked per instance; the two Response subclasses likewise fix requestType and add
 * the caller's status. ContentTask reads msg.what as the request type and the id from the message
 * Bundle under KEY_REQUEST_ID, and reports download outcomes back as STATUS_ codes. Most holder
 * fields are final; those of GetContentsRequest and GetTvProgramRefreshListRequest can be
 * reassigned.
 */
package com.draratro.sel.espresso.common;

import android.os.Bundle;

import com.draratro.sel.espresso.DownloadListener;

/**
 * This class contains common data-types and constants used by interfaces between the
 * TVSEspressoService and its consumers
 */

public final class Types {

    /**
     * Request type codes are not contiguous (2, 3, 5, 8 and 9 have no constant) and not all
     * distinct, so consumers must match exact values rather than index tables by them.
     */
    public static final int REQ_USER_LOGIN = 0;
    public static final int REQ_USER_LOGOUT = 1;
    public static final int REQ_GET_TV_PROGRAM_LIST = 4;
    public static final int REQ_GET_ASSETS = 6;
    public static final int REQ_GET_TOP_PICKS = 7;
    public static final int REQ_SNS_GET_LIKES = 10;
    public static final int REQ_SNS_POST_STATUS_UPDATE = 11;
    public static final int REQ_STOP_SERVICE = 12;
    /**
     * Set the Content Provider for the queries
     */
    public static final int REQ_SET_CONTENT_TYPE = 13;
    /**
     * Initiate the loading request containing feedName for querying
     */
    public static final int REQ_GET_CONTENTS = 14;
    public static final int REQ_SET_CURR_PLAYED = 20;
    public static final int REQ_SET_AS_FAVORITE = 21;
    public static final int REQ_REMOVE_AS_FAVORITE = 22;
    public static final int REQ_SEND_STB_KEY = 23;

    public static final int REQ_START_TRENDING = 31;
    public static final int REQ_PUBLISH_TRENDING = 32;

    public static final int REQ_REFRESH_NEEDED = 33;
    public static final int REQ_REFRESH_STARTED = 30;
    public static final int REQ_REFRESH_DONE = 34;
    public static final int REQ_REFRESH_TRENDS = 35;
    /**
     * Same value as REQ_REFRESH_NEEDED (33), so the two names denote one request type, and a
     * switch cannot hold separate case labels for both without a duplicate-label compile error.
     */
    public static final int REQ_REFRESH_TV_PROGRAM_LIST = 33;

    // Bundle keys for requests and responses
    public static final String KEY_REQUEST_FEED = "requestFeed";
    /**
     * ContentTask reads this key with getInt, so the id must be stored as an int; Bundle.getInt
     * yields 0 when the key is absent.
     */
    public static final String KEY_REQUEST_ID = "requestId";
    public static final String KEY_REQUEST_TYPE = "requestType";
    public static final String KEY_RESPONSE_CODE = "responseCode";
    public static final String KEY_RESPONSE_ERROR_MESSAGE = "responseErrorMessage";

    /**
     * These share the values 0 and 1 with STATUS_OK and STATUS_ERROR, so which set a status
     * belongs to depends on the message it arrives in.
     */
    public static final int RSP_STATUS_UPDATE = 0;
    public static final int RSP_STATUS_ERROR = 1;

    // Misc. status codes
    public static final int STATUS_OK = 0;
    /**
     * ContentTask reports a failed download with this code and a completed one with STATUS_OK.
     */
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_INVALID_PARAMETER = 2;
    public static final int STATUS_SYSTEM_ERROR = 3;
    public static final int STATUS_RESOURCE_BUSY = 4;
    public static final int STATUS_CONNECT_ERROR = 5;
    public static final int STATUS_CONTENT_NOT_FOUND = 6;
    public static final int STATUS_SERVICE_ERROR = 7;
    public static final int STATUS_NO_PROGRAMS_ERROR = 8;
    public static final int STATUS_CHECKIN_POST_ERROR = 9;
    public static final int STATUS_CHECKIN_POST_SUCCESS = 10;
    public static final int STATUS_NO_CHANNELS_ERROR = 11;
    public static final int STATUS_DB_ERROR = 12;
    /**
     * ContentTask sends this for each partial-download callback, ahead of the final STATUS_OK or
     * STATUS_ERROR for the same task.
     */
    public static final int STATUS_INCREMENTAL_DOWNLOAD_OK = 13;
    //Internal Status Code
    public static final int STATUS_RELOAD_STARTED = 14;

    /**
     * Asset codes run 0 to 5, declared here in descending order.
     */
    public static final int ASSET_BOOK = 4;
    public static final int ASSET_GAME = 5;
    public static final int ASSET_MOVIE = 3;
    public static final int ASSET_MUSIC = 2;
    public static final int ASSET_PHOTO = 1;
    public static final int ASSET_TVSHOW = 0;

    //Content and social network services
    public static final int SVC_AXELSPRINGER = 10;
    public static final int SVC_FACEBOOK = 0;
    public static final int SVC_GETGLUE = 2;
    public static final int SVC_GOOGLE_PLUS = 3;
    public static final int SVC_NETFLIX = 8;
    public static final int SVC_SEN_MUSIC = 6;
    public static final int SVC_SEN_VIDEO = 5;
    public static final int SVC_TWITTER = 1;
    public static final int SVC_WIKIPEDIA = 4;
    public static final int SVC_YOUTUBE = 9;

    //User check-in post type
    public static final int POST_PROGRAM = 0;
    public static final int POST_CONTRIBUTER = 1;

    //Time Intervals
    public static final int TIME_INTERVAL_ONE_MIN = 1000 * 60 * 1;
    public static final int TIME_INTERVAL_FIVE_MINS = 1000 * 60 * 5;
    public static final int TIME_INTERVAL_HALF_HOUR = 1000 * 60 * 30;

    //Request Refresh Reasons
    public static final int REASON_WIFI_RECONNECT = 1;
    public static final int REASON_UI_REQUEST = 2;
    public static final int REASON_BACKGROUND_TIMER = 3;
    public static final int REASON_BACKGROUND_DISABLED = 4;
    public static final int REASON_TRENDING_DONE = 5;

    /**
     * Base struct for all requests
     */
    public static abstract class Request {
        /**
         * Set once by the subclass constructor from a REQ_ constant; it tells a consumer which
         * subclass to cast to.
         */
        public final int type;

        public final int requestId;

        public Request(int type, int requestId) {
            this.type = type;
            this.requestId = requestId;
        }

        /**
         * A request built this way has type 0, which equals REQ_USER_LOGIN, and requestId 0, so by
         * type it cannot be told apart from a login request.
         */
        public Request() {
            this.type = 0;
            this.requestId = 0;
        }
    }

    /**
     * Struct representing a user login request
     */
    public static class UserLoginRequest extends Request {

        public final String userId;

        public UserLoginRequest(int requestId, String userId) {

            super(REQ_USER_LOGIN, requestId);
            this.userId = userId;
        }
    }

    /**
     * Struct representing a user logout request
     */
    public static class UserLogoutRequest extends Request {

        public final String userId;

        public UserLogoutRequest(int requestId, String userId) {

            super(REQ_USER_LOGOUT, requestId);
            this.userId = userId;
        }
    }

    /**
     * Struct representing a tv program list request
     */
    public static class GetTvProgramListRequest extends Request {

        public final int zipCode;

        public GetTvProgramListRequest(int requestId, int zipCode) {
            super(REQ_GET_TV_PROGRAM_LIST, requestId);
            this.zipCode = zipCode;
        }
    }

    /**
     * Struct representing a set content type request
     */
    public static class SetContentTypeRequest extends Request {

        public final String contentType;

        public SetContentTypeRequest(int requestId, String contentType) {
            super(REQ_SET_CONTENT_TYPE, requestId);
            this.contentType = contentType;
        }
    }

    /**
     * Struct representing a tv program list refresh request
     */
    public static class GetTvProgramRefreshListRequest extends Request {

        /**
         * Not final, unlike most holder fields, so the reason can be changed after the request is
         * built.
         */
        public int refreshReason;

        public GetTvProgramRefreshListRequest(int requestId, int refreshReason) {
            super(REQ_REFRESH_TV_PROGRAM_LIST, requestId);
            this.refreshReason = refreshReason;
        }
    }
    /**
     * Struct representing a get contents request
     */
    public static class GetContentsRequest extends Request {

        /**
         * These fields are not final and the selections array is kept by reference, so later
         * changes by the caller to that array are seen through this request.
         */
        public String[] selections;
        public String sortOption;
        public String feedName;
        public boolean forceRefresh;
        public DownloadListener downloadListener;

        public GetContentsRequest(int requestId, String feedName, String[] selections, String sortOption, boolean forceRefresh, DownloadListener downloadListener) {
            super(REQ_GET_CONTENTS, requestId);
            this.feedName = feedName;
            this.selections = selections;
            this.sortOption = sortOption;
            this.forceRefresh = forceRefresh;
            this.downloadListener = downloadListener;
        }
    }

    /**
     * Struct representing a get assets request
     */
    public static class GetAssetsRequest extends Request {

        public final String profileId;

        public final String serviceId;

        /**
         * final fixes only the reference; the Bundle's contents stay mutable by whoever holds it.
         */
        public final Bundle params;

        public GetAssetsRequest(int requestId, String profileId, String serviceId,
                                Bundle params) {
            super(REQ_GET_ASSETS, requestId);
            this.profileId = profileId;
            this.serviceId = serviceId;
            this.params = params;
        }
    }

    /**
     * Struct representing a request to get SNS likes for a user.
     */
    public static class GetSnsUserLikes extends Request {

        public final String serviceId;

        public GetSnsUserLikes(int requestId) {
            super(REQ_SNS_GET_LIKES, requestId);
            // The service id is fixed to "facebook" whatever the caller wants; there is no
            // constructor taking another one.
            this.serviceId = "facebook";
        }
    }

    /**
     * Struct representing a request to post an SNS status update.
     */
    public static class PostSnsStatusUpdate extends Request {

        public final String snsProviders;

        public final String jnId;

        public final String message;

        public final String program_name;
        
        public final String contributor_name;

        public final String image_url;

        /**
         * A plain int with no check; POST_PROGRAM (0) and POST_CONTRIBUTER (1) are the declared
         * post types.
         */
        public final int post_type;

        /**
         * Parameter order differs from field order, with message and snsProviders last; since six
         * of the seven are Strings, swapped arguments still compile.
         */
        public PostSnsStatusUpdate(int requestId, String jnId, String program_name, String contributor_name,
                                   String image_url, int post_type, String message, String snsProviders) {
            super(REQ_SNS_POST_STATUS_UPDATE, requestId);
            this.jnId = jnId;
            this.message = message;
            this.snsProviders = snsProviders;
            this.program_name = program_name;
            this.contributor_name = contributor_name;
            this.image_url = image_url;
            this.post_type = post_type;
        }
    }


    //No Arguments
    public static class SetCurrentPlayed extends Request {

        /**
         * Carries nothing beyond its id; whatever it refers to must be known to the service by
         * other means.
         */
        public SetCurrentPlayed(int requestId) {
            super(REQ_SET_CURR_PLAYED, requestId);
        }
    }

    //No Arguments
    public static class SendSTBKey extends Request {

        public SendSTBKey(int requestId) {
            super(REQ_SEND_STB_KEY, requestId);
        }
    }

    //No Arguments
    public static class SetProgramAsFavorite extends Request {

        public SetProgramAsFavorite(int requestId) {
            super(REQ_SET_AS_FAVORITE, requestId);
        }
    }

    //No Arguments
    public static class RemoveProgramAsFavorite extends Request {

        public RemoveProgramAsFavorite(int requestId) {
            super(REQ_REMOVE_AS_FAVORITE, requestId);
        }
    }

    //No Arguments
    public static class StartTrending extends Request {

        public StartTrending(int requestId) {
            super(REQ_START_TRENDING, requestId);
        }
    }

    //No Arguments
    public static class PublishTrending extends Request {

        public PublishTrending(int requestId) {
            super(REQ_PUBLISH_TRENDING, requestId);
        }
    }

    //No Arguments
    public static class RefreshTrending extends Request {

        public RefreshTrending(int requestId) {
            super(REQ_REFRESH_TRENDS, requestId);
        }
    }

    //No Arguments
    public static class StopServiceRequest extends Request {

        public StopServiceRequest(int requestId) {
            super(REQ_STOP_SERVICE, requestId);
        }
    }

    /**
     * Base struct for all responses
     */
    public static abstract class Response {

        /**
         * Holds the REQ_ code of the request being answered, so a consumer matches responses to
         * requests by requestType together with requestId.
         */
        public final int requestType;

        public final int requestId;

        public final int status;

        public Response(int requestType, int requestId, int status) {
            this.requestType = requestType;
            this.requestId = requestId;
            this.status = status;
        }
    }

    /**
     * The response object of UserLoginRequest
     */
    public static class UserLoginResponse extends Response {

        //User login access token
        public final String accessToken;

        public UserLoginResponse(int requestId, int status, String accessToken) {

            super(REQ_USER_LOGIN, requestId, status);
            this.accessToken = accessToken;
        }
    }

    /**
     * Struct representing a user logout response
     */
    public static class UserLogoutResponse extends Response {

        public UserLogoutResponse(int requestId, int status) {
            super(REQ_USER_LOGOUT, requestId, status);
        }
    }

}
