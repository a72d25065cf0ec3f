/*
 * Checks that a title-deletion request reports the scheduled-recording service's key, namespace
 * and type, names the X_DeleteTitle action, and carries an empty argument string.
 */
package app.tv.command;

import static org.junit.Assert.assertEquals;

import app.soap.RequestKind;

import org.junit.Test;

/** A recorder SOAP command names the service its action goes to. */
public class DeleteTitleRequestTest {

    @Test
    public void deleteTitleGoesToTheScheduledRecordingService() {
        RequestKind kind = new DeleteTitleRequest().getServiceInfo();

        assertEquals("urn:xsrs-org:serviceId:X_ScheduledRecording", kind.getKey());
        assertEquals("urn:schemas-xsrs-org:service:X_ScheduledRecording:2", kind.getNamespace());
        assertEquals(1, kind.getType());
        // Fresh instances here show that the action name and arguments need nothing beyond
        // construction.
        assertEquals("X_DeleteTitle", new DeleteTitleRequest().getActionName());
        assertEquals("", new DeleteTitleRequest().getArguments());
    }
}
