package com.draratro.txp.csx.dradatec;

import com.draratro.csx.metafrontclient.DradaTecClientHttpException;
import com.draratro.txp.http.HttpException;
import com.draratro.txp.http.HttpResponse;

/**
 * HTTP request response result set.
 */
public class Response {

    /**
     * error code.
     *
     */
    public enum ResultCode {
        OK,
        BadRequestError,
        UnauthorizedError,
        AccessError,
        ServerError,
        NotFound,
        UnavailableError,
        NetworkError,
        WiFiError,
        ApplicationException,
        NotAcceptable,
        InvalidParameter,
        /**
         * Undefined is what getErrorCode reports when the stored code is null.
         */
        Undefined
    };

    /**
     * Error code
     */
    ResultCode mError = ResultCode.OK;

    /**
     * @return the mError
     */
    public ResultCode getErrorCode() {
        // Never returns null, even after setErrorCode(null).
        return mError == null ? ResultCode.Undefined : mError;
    }

    private String mDradaTecErrCode;

    private String mDradaTecErrMessage;

    /**
     * Error Code of Dradatec Response.
     *
     * @return the mErrCode
     */
    public String getDradaTecErrCode() {
        return mDradaTecErrCode;
    }

    /**
     * Error Message of Dradatec Response.
     *
     * @return the mErrMessage
     */
    public String getDradaTecErrMessage() {
        return mDradaTecErrMessage;
    }

    /**
     * Both 200 and 202 count as OK; 408 maps to NetworkError. Any unlisted status, including other
     * 2xx such as 204, becomes ApplicationException.
     */
    private static ResultCode convertHttpStatusToResultCode(int statusCode) {
        switch (statusCode) {
            case 200: // OK
            case 202: // Accepted
                return ResultCode.OK;
            case 400:
                return ResultCode.BadRequestError;
            case 401:
                return ResultCode.UnauthorizedError;
            case 403:
                return ResultCode.AccessError;
            case 404:
                return ResultCode.NotFound;
            case 408:
                return ResultCode.NetworkError;
            case 500:
                return ResultCode.ServerError;
            case 503:
                return ResultCode.UnavailableError;
            default:
                return ResultCode.ApplicationException;
        }
    }

    /**
     * Set the error code from the HTTP status of the exception, along with the DradaTec error
     * code and message.
     *
     */
    public void setErrorCodeFromDradaTecClientHttpException(DradaTecClientHttpException e) {
        // Overwrites all three fields; the DradaTec code and message may become null.
        setErrorCode(convertHttpStatusToResultCode(e.getStatusCode()));
        setDradaTecErrCode(e.getErrorCode());
        setDradaTecErrMessage(e.getMessage());
    }

    /**
     * Set the error code from a http response. (Note: If the HTTP response is successful, then
     * the error code is OK).
     *
     */
    public void setErrorCodeFromHttpResponse(HttpResponse response) {
        // Switching on a null response throws NullPointerException.
        switch (response) {
            case OK:
                setErrorCode(ResultCode.OK);
                break;
            case BadRequest:
                setErrorCode(ResultCode.BadRequestError);
                break;
            case Unauthorized:
                setErrorCode(ResultCode.UnauthorizedError);
                break;
            case Forbidden:
                setErrorCode(ResultCode.AccessError);
                break;
            // A timeout reported as an HttpResponse becomes ServerError. By contrast, status 408
            // in convertHttpStatusToResultCode becomes NetworkError.
            case RequestTimeout:
                setErrorCode(ResultCode.ServerError);
                break;
            case NotAcceptable:
                setErrorCode(ResultCode.NotAcceptable);
                break;
            case InternalServerError:
                setErrorCode(ResultCode.ServerError);
                break;
            case SocketTimeoutError:
                setErrorCode(ResultCode.NetworkError);
                break;
            case NetworkError:
                setErrorCode(ResultCode.NetworkError);
                break;
            case ServiceUnavailable:
                setErrorCode(ResultCode.UnavailableError);
                break;
            case NotFound:
                setErrorCode(ResultCode.NotFound);
                break;
            default:
                setErrorCode(ResultCode.ApplicationException);
                break;
        }
    }

    public void setErrorCodeFromHttpException(HttpException e) {
        setErrorCodeFromHttpResponse(e.getResponse());
    }

    /**
     * @param error
     *            the mError to set
     */
    public void setErrorCode(ResultCode error) {
        mError = error;
    }

    /**
     *
     * @param errCode
     *            the errCode to set
     */
    public void setDradaTecErrCode(String errCode) {
        mDradaTecErrCode = errCode;
    }

    /**
     *
     * @param errMessage
     *            the errMessage to set
     */
    public void setDradaTecErrMessage(String errMessage) {
        mDradaTecErrMessage = errMessage;
    }
}
