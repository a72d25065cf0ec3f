/*
 * Accepts the X_DeleteTitleResponse reply by returning true without reading any of the stream.
 */
package app.tv.command;

import app.soap.ResponseHandler;

import java.io.InputStream;

public class DeleteTitleResponse
        implements ResponseHandler {
    public final static String NAME = "X_DeleteTitleResponse";

    @Override
    public boolean parseResponse(InputStream responseData) {
        return true;
    }
}
