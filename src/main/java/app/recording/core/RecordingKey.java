/*
 * Identifies a channel by a numeric id and an optional service name, and carries a mutable enabled
 * flag that starts out false.
 */
package app.recording.core;

public class RecordingKey {
    public boolean enabled;
    public final Integer channelId;
    public final String serviceName;

    public RecordingKey(int id ,String name) {
        enabled = false;
        channelId = id;
        serviceName = name;
    }

    public RecordingKey(int id) {
        enabled = false;
        channelId = id;
        // The one-argument form stores an empty service name, never null.
        serviceName = "";
    }

    public String getServiceName() {
        return serviceName;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


}
