/*
 * Holds one event detail string, null by default, plus its key constant; the class renders no XML
 * itself.
 */
package dlna.metadata;

public class EventDetail {
    public static final String EVENT_DETAIL_KEY = "eventDetail";
    public String eventDetail = null;

    public EventDetail() {
    }

    public EventDetail(String eventDetail) {
        setEventDetail(eventDetail);
    }

    public String getEventDetail() {
        return this.eventDetail;
    }

    public void setEventDetail(String eventDetail) {
        this.eventDetail = eventDetail;
    }
}
