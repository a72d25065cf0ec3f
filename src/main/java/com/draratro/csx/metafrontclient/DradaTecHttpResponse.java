package com.draratro.csx.metafrontclient;

import java.io.InputStream;

/**
 *  Response of DradaTecHttpClient.
 */
public class DradaTecHttpResponse {

    private int mStatusCode;

    /**
     * May be null. The executors reject a null stream except on KDS error responses.
     */
    private InputStream mInputStream;

    /**
     * Stays 0 unless the HTTP client calls setHeaderFieldDate.
     */
    private long mHeaderFieldDate;

    /**
     * Leaves the status at 0 and the stream null until the setters are called.
     */
    public DradaTecHttpResponse() {
        // do nothing.
    }

    /**
     * Instantiate new DradaTecHttpResponse.
     *
     * @param statusCode when accessing api.
     * @param inputStream when accessing api.
     */
    public DradaTecHttpResponse(int statusCode, InputStream inputStream) {
        mStatusCode = statusCode;
        mInputStream = inputStream;
    }

    /**
     * @return mHeaderFieldDate will return HTTP header date.
     */
    public long getHeaderFieldDate() {
        return mHeaderFieldDate;
    }

    /**
     * @return mInputStream back the request.
     */
    public InputStream getInputStream() {
        return mInputStream;
    }

    /**
     *
     * @return http status code. 200 is success.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * This method will set HTTP header date to mHeaderFieldDate.
     * @param time specify header date.
     */
    public void setHeaderFieldDate(long time) {
        mHeaderFieldDate = time;
    }

    /**
     * Set response inputStream.
     * @param inputStream response InputStream.
     */
    public void setInputStream(InputStream inputStream) {
        mInputStream = inputStream;
    }

    /**
     * Set response status code.
     * @param status response status.
     */
    public void setStatusCode(int status) {
        mStatusCode = status;
    }
}
