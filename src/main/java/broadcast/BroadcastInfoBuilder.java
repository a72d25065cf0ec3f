/*
 * Collects the fields of a single broadcast listing in a mutable object. Each setter stores its
 * value and returns the same instance so calls can be chained, and each getter reads the value
 * back unchanged. Nothing is validated or derived except in setDateFromMillis, which turns an
 * epoch millisecond count into UTC text in the same dateText field that setDateText writes, so
 * whichever of the two runs last decides the value. Unset fields keep Java defaults: null strings,
 * zero numbers and false flags. The start time in millis and the date text are stored apart and
 * never kept in step.
 */
package broadcast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Callers read values straight from this object through its getters; no separate built object is
 * produced.
 */
public class BroadcastInfoBuilder {

    public static final String TYPE_ARIB_BS = "ARIB_BS";
    public static final String TYPE_ARIB_TB = "ARIB_TB";
    public static final String TYPE_ARIB_CS = "ARIB_CS";
    public static final String TYPE_IPTVF_IPMC = "IPTVF_IPMC";

    private String serviceId;
    private String networkId;
    private String guideId;
    private String imageUrl;
    /**
     * Holds either raw text from setDateText or the UTC form written by setDateFromMillis;
     * whichever is called last is kept.
     */
    private String dateText;
    private String serviceName;
    private String description;
    private int channelNumber;
    /**
     * Zero until set, and never checked against startTimeMillis or dateText.
     */
    private int durationMinutes;
    private String title;
    /**
     * Held as an int code, zero until set; the setter stores any value unchanged.
     */
    private int sourceType;
    private String genre;
    private String logoUrl;
    private int priority;
    private String label;
    /**
     * Epoch milliseconds, independent of dateText: setting one does not update the other.
     */
    private long startTimeMillis;
    private String subtitle;
    private String ratingText;
    /**
     * All four flags start false, since the constructor assigns nothing.
     */
    private boolean enabled;
    private boolean hd;
    private boolean scrambled;
    private boolean recordable;

    /**
     * Leaves every field at its Java default, so a fresh instance reports null text, zero numbers
     * and false flags.
     */
    public BroadcastInfoBuilder() {
    }

    /**
     * Getters return stored values as they are, including null for any string never set.
     */
    public String getServiceId() {
        return serviceId;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getGuideId() {
        return guideId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDateText() {
        return dateText;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getDescription() {
        return description;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public String getTitle() {
        return title;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getGenre() {
        return genre;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getPriority() {
        return priority;
    }

    public String getLabel() {
        return label;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getRatingText() {
        return ratingText;
    }

    public boolean isScrambled() {
        return scrambled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRecordable() {
        return recordable;
    }

    public boolean isHd() {
        return hd;
    }

    /**
     * Every setter overwrites its field, even with null, and returns this so calls can be chained,
     * for example new BroadcastInfoBuilder().setTitle(t).setChannelNumber(5).
     */
    public BroadcastInfoBuilder setServiceId(String serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public BroadcastInfoBuilder setNetworkId(String networkId) {
        this.networkId = networkId;
        return this;
    }

    public BroadcastInfoBuilder setGuideId(String guideId) {
        this.guideId = guideId;
        return this;
    }

    public BroadcastInfoBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Example: millis 90061000 is one day, one hour, one minute and one second after the epoch, so
     * dateText becomes 1970-01-02T01:01:01+0000; negative millis give dates before 1970.
     */
    public BroadcastInfoBuilder setDateFromMillis(long millis) {
        // The formatter is set to UTC, so the printed clock digits are the UTC ones whatever the
        // default zone is.
        Date date = new Date(millis);
        // A new formatter is made per call, as a SimpleDateFormat must not be shared across
        // threads. 'Z' appends the formatter's offset, which is +0000.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Overwrites any text stored earlier through setDateText.
        dateText = format.format(date);

        return this;
    }

    /**
     * Stores the text as given, with no parsing or format check, so it may differ from the form
     * setDateFromMillis produces.
     */
    public BroadcastInfoBuilder setDateText(String dateText) {
        this.dateText = dateText;
        return this;
    }

    public BroadcastInfoBuilder setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public BroadcastInfoBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public BroadcastInfoBuilder setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
        return this;
    }

    public BroadcastInfoBuilder setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
        return this;
    }

    public BroadcastInfoBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public BroadcastInfoBuilder setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public BroadcastInfoBuilder setScrambled(boolean scrambled) {
        this.scrambled = scrambled;
        return this;
    }

    public BroadcastInfoBuilder setHd(boolean hd) {
        this.hd = hd;
        return this;
    }

    public BroadcastInfoBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public BroadcastInfoBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public BroadcastInfoBuilder setRecordable(boolean recordable) {
        this.recordable = recordable;
        return this;
    }

    public BroadcastInfoBuilder setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
        return this;
    }

    public BroadcastInfoBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public BroadcastInfoBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Leaves dateText as it is; only setDateFromMillis writes the formatted form.
     */
    public BroadcastInfoBuilder setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
        return this;
    }

    public BroadcastInfoBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public BroadcastInfoBuilder setRatingText(String ratingText) {
        this.ratingText = ratingText;
        return this;
    }
}
