/*
 * Accepts the X_InputRemoteKey reply without reading the stream, so parseResponse reports success
 * for any input.
 */
package app.tv.command;

import java.io.InputStream;

import app.soap.ResponseHandler;

public class InputRemoteKeyResponse implements ResponseHandler {
    public static final String RESPONSE_NAME = "X_InputRemoteKeyResponse";

    @Override
    public boolean parseResponse(InputStream response)
    {
        return true;
    }

}
