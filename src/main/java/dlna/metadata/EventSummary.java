/*
 * Holds one event summary string, null by default, plus its key constant; the class renders no XML
 * itself.
 */
package dlna.metadata;

public class EventSummary {
    public static final String EVENT_SUMMARY_KEY = "eventSummary";
    public String eventSummary = null;

    public EventSummary() {
    }

    public EventSummary(String eventSummary) {
        setEventSummary(eventSummary);
    }

    public String getEventSummary() {
        return this.eventSummary;
    }

    public void setEventSummary(String eventSummary) {
        this.eventSummary = eventSummary;
    }
}
