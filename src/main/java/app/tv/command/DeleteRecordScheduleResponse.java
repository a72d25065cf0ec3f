/*
 * Handles the X_DeleteRecordScheduleResponse reply by returning true without reading the stream.
 */
package app.tv.command;

import java.io.InputStream;

public class DeleteRecordScheduleResponse
        implements app.soap.ResponseHandler {
    public final static String NAME = "X_DeleteRecordScheduleResponse";

    @Override
    public boolean parseResponse(InputStream responseData) {
        return true;
    }
}
