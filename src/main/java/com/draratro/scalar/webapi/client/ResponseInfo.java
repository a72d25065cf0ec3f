/*
 * Holds one server reply as a JSON body plus an integer result code, starting as an empty object
 * with code 200, so a reply counts as success until a setter changes it. The code is either an
 * HTTP status or a negative code mapped from an HttpException.
 */
package com.draratro.scalar.webapi.client;

import org.json.JSONObject;

class ResponseInfo {

    private JSONObject response;
    private int mCode;

    ResponseInfo() {
        response = new JSONObject();
        mCode = 200;
    }

    JSONObject getResponse() {
        return response;
    }

    void setResponse(JSONObject response) {
        this.response = response;
        if (ScalarLogger.isEnabled) {
            ScalarLogger.v(response.toString());
        }
    }

    @Override
    public String toString() {
        return "code: " + mCode + ", body: " + response.toString();
    }

    public int getCode() {
        return mCode;
    }

    void setCode(int code) {
        mCode = code;
    }

    /**
     * convert the HttpResponse of an HttpException to a result code
     * 
     * @param e Http error.
     */
    void setResultCodeFromHttpException(HttpException e) {

        HttpResponse code = e.getResponse();

        // Only OK, Unauthorized, Forbidden, ServiceUnavailable and SocketTimeoutError get their
        // own codes (200, 401, 403, 503, -3); every other HttpResponse value falls to -1.
        switch (code) {
        case OK:
            mCode = 200;
            break;
        case Unauthorized:
            mCode = 401;
            break;
        case Forbidden:
            mCode = 403;
            break;
        case ServiceUnavailable:
            mCode = 503;
            break;
        case SocketTimeoutError:
            mCode = -3;
            break;
        default:
            mCode = -1;
            break;
        }
    }
}
