/*
 * Holds one outcome of a post-metadata request as a PostMetaErrorStatus and turns it into a string
 * resource id and an optional help link for the user. The status can be set directly, from a
 * server error-code string, or from an HttpException's response. getMessageResId and getHelpUrl
 * read the current status, so call one of the setters before them. A new instance starts at
 * SUCCESS, and every setter replaces the earlier status outright.
 */
package com.draratro.tvsideview.common.postmeta;

import com.draratro.tvsideview.common.res.Strings;
import com.draratro.txp.http.HttpException;

public class PostMetaError {
    /**
     * Each constant carries a string id that getId returns; the ids are not in declaration order,
     * so ordinal() does not match the id.
     */
    public enum PostMetaErrorStatus {
        SUCCESS("0"),

        CONTENT_NO_DETAIL_INFO_ERROR("1"),
        CONTENT_INVALID_BROADCASTING_ERROR("2"),
        CONTENT_EDITED_ERROR("3"),
        CONTENT_INVALID_SERVICE_ID_ERROR("4"),
        CONTENT_POSTMETA_SYNC_VAIOLATION_ERROR("5"),
        CONTENT_NO_SCENE_ERROR("6"),
        CONTENT_INVALID_PARAMETER_ERROR("7"),
        CONTENT_OVER_DURATION_ERROR("8"),
        CONTENT_NOT_SUPPORT_MOVE_CONTENT("9"),
        CONTENT_NOT_YET_ERROR("10"),
        /**
         * Declared among the content errors but given id "35", after POSTMETA_UNKNOWN_ERROR's
         * "34", which keeps the ids "11" to "34" where they are.
         */
        CONTENT_NOINDEX_NOT_YET_ERROR("35"),
        UNKNOWN_ERROR("11"),

        NETWORK_BAD_REQUEST_ERROR("12"),
        NETWORK_UNAUTHORIZED_ERROR("13"),
        NETWORK_ACCESS_ERROR("14"),
        NETWORK_NOT_ACCEPTABLE("15"),
        NETWORK_REQUEST_TIMEOUT_ERROR("16"),
        NETWORK_INTERNAL_SERVER_ERROR("17"),
        NETWORK_NOT_FOUND("18"),
        NETWORK_UNAVAILABLE_ERROR("19"),
        NETWORK_NETWORK_ERROR("20"),
        NETWORK_NO_CONNECTION_ERROR("21"),
        NETWORK_UNKNOWN_ERROR("22"),

        POSTMETA_NO_CID_ERROR("23"),
        POSTMETA_INVALID_CID_ERROR("24"),
        POSTMETA_INVALID_PARAMETER_COMB_ERROR("25"),
        POSTMETA_INVALID_PARAMETER_SIZE_ERROR("26"),
        POSTMETA_INVALID_PARAMETER_FORMAT_ERROR("27"),
        POSTMETA_INVALID_SIGNATURE_ERROR("28"),
        POSTMETA_INVALID_TIMESTAMP_ERROR("29"),
        POSTMETA_INVALID_API_AUTHORITY_ERROR("30"),
        POSTMETA_INVALID_TIME_RANGE_ERROR("31"),
        POSTMETA_SERVER_INNER_ERROR("32"),
        POSTMETA_SERVER_MAINTENANCE_ERROR("33"),

        POSTMETA_UNKNOWN_ERROR("34");

        /**
         * Set once by the constructor; package-private, so code in this package can read it
         * without getId.
         */
        final String mId;

        private PostMetaErrorStatus(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    /**
     * May hold null after setStatus(null); only getStatus turns that into UNKNOWN_ERROR, while
     * isSuccess, getMessageResId and getHelpUrl read the field as it is.
     */
    private PostMetaErrorStatus status;

    private static final String HELP_URL = "http://help.example/ja_jp/faq/faq34.html";

    /**
     * Starts at SUCCESS, so isSuccess is true until a setter records an error.
     */
    public PostMetaError() {
        this.status = PostMetaErrorStatus.SUCCESS;
    }

    /**
     * Maps a null status to UNKNOWN_ERROR, so callers of this getter never see null.
     */
    public PostMetaErrorStatus getStatus() {
        return status == null ? PostMetaErrorStatus.UNKNOWN_ERROR : status;
    }

    /**
     * Accepts any value, including null and NETWORK_NO_CONNECTION_ERROR, which neither of the
     * other setters produces.
     */
    public void setStatus(PostMetaErrorStatus status) {
        this.status = status;
    }

    /**
     * Compares the whole code exactly and case-sensitively against the literals, so a null or
     * unlisted code, or one with spaces or another case, falls through to POSTMETA_UNKNOWN_ERROR.
     * Example: "mrpf-2002" gives POSTMETA_INVALID_TIMESTAMP_ERROR, whose message is the
     * time-invalid string.
     */
    public void setStatusFromErrorCode(String errorCode) {
        String code = errorCode;
        if("mrpf-1001".equals(code)) {
            setStatus(PostMetaErrorStatus.POSTMETA_NO_CID_ERROR);
        } else if("mrpf-1002".equals(code)) {
            setStatus(PostMetaErrorStatus.POSTMETA_INVALID_CID_ERROR);
        } else if("mrpf-1003".equals(code)) {
            setStatus(PostMetaErrorStatus.POSTMETA_INVALID_PARAMETER_COMB_ERROR);
        } else if("mrpf-1004".equals(code)) {
            setStatus(PostMetaErrorStatus.POSTMETA_INVALID_PARAMETER_SIZE_ERROR);
        } else if("mrpf-1005".equals(code)) {
            setStatus(PostMetaErrorStatus.POSTMETA_INVALID_PARAMETER_FORMAT_ERROR);
        } else if("mrpf-2001".equals(code)) {
            setStatus(PostMetaErrorStatus.POSTMETA_INVALID_SIGNATURE_ERROR);
        } else if("mrpf-2002".equals(code)) {
            setStatus(PostMetaErrorStatus.POSTMETA_INVALID_TIMESTAMP_ERROR);
        } else if("mrpf-2003".equals(code)) {
            setStatus(PostMetaErrorStatus.POSTMETA_INVALID_API_AUTHORITY_ERROR);
        } else if("mrpf-2004".equals(code)) {
            setStatus(PostMetaErrorStatus.POSTMETA_INVALID_TIME_RANGE_ERROR);
        } else if("mrpf-3001".equals(code)) {
            setStatus(PostMetaErrorStatus.POSTMETA_SERVER_INNER_ERROR);
        } else if("mrpf-3002".equals(code)) {
            setStatus(PostMetaErrorStatus.POSTMETA_SERVER_MAINTENANCE_ERROR);
        } else {
            setStatus(PostMetaErrorStatus.POSTMETA_UNKNOWN_ERROR);
        }

    }

    /**
     * Translates the exception's response kind into a NETWORK_* status, except that OK gives
     * SUCCESS. A null exception or null response gives the general UNKNOWN_ERROR, not
     * NETWORK_UNKNOWN_ERROR.
     */
    public void setStatusFromHttpException(HttpException e) {
        if(e != null && e.getResponse() != null) {
            switch (e.getResponse()) {
            case OK:
                setStatus(PostMetaErrorStatus.SUCCESS);
                break;
            case BadRequest:
                setStatus(PostMetaErrorStatus.NETWORK_BAD_REQUEST_ERROR);
                break;
            case Unauthorized:
                setStatus(PostMetaErrorStatus.NETWORK_UNAUTHORIZED_ERROR);
                break;
            case Forbidden:
                setStatus(PostMetaErrorStatus.NETWORK_ACCESS_ERROR);
                break;
            case NotAcceptable:
                setStatus(PostMetaErrorStatus.NETWORK_NOT_ACCEPTABLE);
                break;
            case RequestTimeout:
                setStatus(PostMetaErrorStatus.NETWORK_REQUEST_TIMEOUT_ERROR);
                break;
            case InternalServerError:
                setStatus(PostMetaErrorStatus.NETWORK_INTERNAL_SERVER_ERROR);
                break;
            case NotFound:
                setStatus(PostMetaErrorStatus.NETWORK_NOT_FOUND);
                break;
            case ServiceUnavailable:
                setStatus(PostMetaErrorStatus.NETWORK_UNAVAILABLE_ERROR);
                break;
            // Both connection failures and socket timeouts share one status, so getMessageResId
            // shows the network caution text for either.
            case NetworkError:
            case SocketTimeoutError:
                setStatus(PostMetaErrorStatus.NETWORK_NETWORK_ERROR);
                break;
            // Any response kind not listed above, such as Conflict-like codes, ends here as
            // NETWORK_UNKNOWN_ERROR.
            default:
                setStatus(PostMetaErrorStatus.NETWORK_UNKNOWN_ERROR);
                break;
            }
        } else {
            setStatus(PostMetaErrorStatus.UNKNOWN_ERROR);
        }
    }

    /**
     * Compares the raw field, so a null status is not a success even though getStatus would report
     * UNKNOWN_ERROR.
     */
    public boolean isSuccess() {
        return status == PostMetaErrorStatus.SUCCESS ? true : false;
    }

    /**
     * Starts from the generic cannot-get-information string and keeps it for null, for SUCCESS and
     * for any status without a case below.
     */
    public int getMessageResId() {
        int resId = Strings.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING;
        if(status == null){
            return resId;
        } else {
            switch(status) {
            case CONTENT_NO_DETAIL_INFO_ERROR:
            case CONTENT_INVALID_PARAMETER_ERROR:
            case UNKNOWN_ERROR:
                resId = Strings.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING;
                break;
            case CONTENT_INVALID_BROADCASTING_ERROR:
                resId = Strings.IDMR_TEXT_ERRMSG_INDEX_JUMP_BSCS;
                break;
            case CONTENT_EDITED_ERROR:
                resId = Strings.IDMR_TEXT_ERRMSG_INDEX_JUMP_CONTENT_EDIT;
                break;
            case CONTENT_INVALID_SERVICE_ID_ERROR:
                resId = Strings.IDMR_TEXT_ERRMSG_INDEX_JUMP_CONTENT_UNSUPPORT;
                break;
            case CONTENT_POSTMETA_SYNC_VAIOLATION_ERROR:
                resId = Strings.IDMR_TEXT_ERRMSG_INDEX_JUMP_CONTENT_NOMATCH;
                break;
            case CONTENT_NO_SCENE_ERROR:
                resId = Strings.IDMR_TEXT_ERRMSG_INDEX_JUMP_NOINDEX;
                break;
            case CONTENT_OVER_DURATION_ERROR:
                resId = Strings.IDMR_TEXT_ERRMSG_INDEX_JUMP_CONTENT_UNSUPPORT;
                break;
            case CONTENT_NOT_SUPPORT_MOVE_CONTENT:
                resId = Strings.IDMR_TEXT_ERRMSG_INDEX_JUMP_CONTENT_OLDTRANSFER;
                break;
            case CONTENT_NOT_YET_ERROR:
                resId = Strings.IDMR_TEXT_ERRMSG_INDEX_JUMP_NOTYET;
                break;
            case CONTENT_NOINDEX_NOT_YET_ERROR:
                resId = Strings.IDMR_TEXT_ERRMSG_INDEX_JUMP_NOINDEX_NOTYET;
                break;
            // All HTTP-level failures share the short server-error text; only the connection
            // failures below get a different message.
            case NETWORK_BAD_REQUEST_ERROR:
            case NETWORK_UNAUTHORIZED_ERROR:
            case NETWORK_ACCESS_ERROR:
            case NETWORK_NOT_ACCEPTABLE:
            case NETWORK_REQUEST_TIMEOUT_ERROR:
            case NETWORK_INTERNAL_SERVER_ERROR:
            case NETWORK_NOT_FOUND:
            case NETWORK_UNAVAILABLE_ERROR:
            case NETWORK_UNKNOWN_ERROR:
                resId = Strings.IDMR_TEXT_FAIL_SERVER_ERROR_SHORT;
                break;
            case NETWORK_NETWORK_ERROR:
            case NETWORK_NO_CONNECTION_ERROR:
                resId = Strings.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING;
                break;
            // Server-reported codes share the short server-error text too, except maintenance,
            // timestamp and time-range, which have their own cases below.
            case POSTMETA_NO_CID_ERROR:
            case POSTMETA_INVALID_CID_ERROR:
            case POSTMETA_INVALID_PARAMETER_COMB_ERROR:
            case POSTMETA_INVALID_PARAMETER_SIZE_ERROR:
            case POSTMETA_INVALID_PARAMETER_FORMAT_ERROR:
            case POSTMETA_INVALID_SIGNATURE_ERROR:
            case POSTMETA_INVALID_API_AUTHORITY_ERROR:
            case POSTMETA_SERVER_INNER_ERROR:
            case POSTMETA_UNKNOWN_ERROR:
                resId = Strings.IDMR_TEXT_FAIL_SERVER_ERROR_SHORT;
                break;
            case POSTMETA_SERVER_MAINTENANCE_ERROR:
                resId = Strings.IDMR_TEXT_ERRMSG_SERVER_MAINTENANCE;
                break;
            case POSTMETA_INVALID_TIMESTAMP_ERROR:
                resId = Strings.IDMR_TEXT_ERRMSG_INDEX_JUMP_TIME_INVALID;
                break;
            // Shares the unsupported-content text with CONTENT_INVALID_SERVICE_ID_ERROR and
            // CONTENT_OVER_DURATION_ERROR, but getHelpUrl gives it no link.
            case POSTMETA_INVALID_TIME_RANGE_ERROR:
                resId = Strings.IDMR_TEXT_ERRMSG_INDEX_JUMP_CONTENT_UNSUPPORT;
                break;
            }
        }
        return resId;
    }

    /**
     * Returns HELP_URL with a section anchor for a subset of the content errors and an empty
     * string for everything else, so callers can test isEmpty() before showing a link.
     */
    public String getHelpUrl() {
        // Stays empty when status is null, because the switch is skipped.
        String url = "";
        if(status != null) {
            switch(status) {
            case CONTENT_INVALID_BROADCASTING_ERROR:
                url = HELP_URL + "#bscs";
                break;
            case CONTENT_EDITED_ERROR:
                url = HELP_URL + "#mokuji_info4";
                break;
            case CONTENT_INVALID_SERVICE_ID_ERROR:
            // Both statuses lead to the same help section; CONTENT_INVALID_SERVICE_ID_ERROR and
            // CONTENT_OVER_DURATION_ERROR also share one message.
            case CONTENT_OVER_DURATION_ERROR:
                url = HELP_URL + "#mokuji_info3";
                break;
            case CONTENT_POSTMETA_SYNC_VAIOLATION_ERROR:
                url = HELP_URL + "#mokuji_info5";
                break;
            case CONTENT_NO_SCENE_ERROR:
                url = HELP_URL + "#mokuji_info1";
                break;
            case CONTENT_NOT_SUPPORT_MOVE_CONTENT:
                url = HELP_URL + "#prev_tvs";
                break;
            case CONTENT_NOT_YET_ERROR:
            case CONTENT_NOINDEX_NOT_YET_ERROR:
                url = HELP_URL + "#mokuji_info2";
                break;
            // SUCCESS, UNKNOWN_ERROR, CONTENT_INVALID_PARAMETER_ERROR and every NETWORK_* and
            // POSTMETA_* status end here with no link.
            default:
                break;
            }
        }
        return url;
    }
}
