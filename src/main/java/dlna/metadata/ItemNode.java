/*
 * Models one item of recording metadata as a set of optional part objects and serializes them into
 * an item XML element with an id attribute. Callers fill the parts through chaining setters, then
 * call toXml or buildXml; ElementsContainer calls buildXml(true) when it wraps an item. Parts left
 * null are left out of the output. The parts that are written appear in the fixed order of the
 * checks in buildXml, not in the order they were set.
 */
package dlna.metadata;

import app.soap.NameValuePair;
import app.soap.XmlTags;
import java.util.ArrayList;
import java.util.List;

public class ItemNode {
    public static final String ITEM_KEY = "item";
    /**
     * Supplies the id attribute; when it is null, buildXml still writes the attribute with an
     * empty value.
     */
    public ItemId itemId = null;
    /**
     * The field names here do not describe what the fields hold, so go by the declared types: for
     * example, dateInfo holds a Title and albumInfo a ScheduledStartTime.
     */
    public Title dateInfo = null;
    public ScheduledStartTime albumInfo = null;
    public ScheduledDuration artistInfo = null;
    public ScheduledCondition actorInfo = null;
    public ScheduledChannel directorInfo = null;
    public DesiredMatching channelInfo = null;
    public DesiredQualityMode programInfo = null;
    public Genre2 genreInfo = null;
    public PriorityFlag descriptionInfo = null;
    public ConflictID deviceInfo = null;
    public Resource resourceInfo = null;
    public ReservationCreator recordingInfo = null;
    public TitleProtectFlag rightsInfo = null;
    public TitleNewFlag storageInfo = null;
    public RecordingFlag titleInfo = null;
    public RecordDestination playbackInfo = null;
    public PortableRecordFile pageInfo = null;
    public RecordingPath seriesInfo = null;
    public TitleOverwriteMode scheduleInfo = null;
    /**
     * Rendered through TitleAutoRemoveFlag.buildXml, which writes its string unchanged.
     */
    public TitleAutoRemoveFlag autoRemoveFlag = null;
    public MarkingId dataInfo = null;
    /**
     * TitleNewFlag2 is a separate type from the TitleNewFlag held in storageInfo, and each is
     * written when set.
     */
    public TitleNewFlag2 extraInfo = null;

    /**
     * Holds the id text; its value becomes the item's id attribute when the item is rendered.
     */
    public static class ItemId {
        public static final String ID_KEY = "id";
        public String value = null;

        public ItemId() {
        }

        public ItemId(String value) {
            setValue(value);
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Getters return the stored references directly, so a returned part is the same object that
     * buildXml will render.
     */
    public DesiredMatching getChannelInfo() {
        return this.channelInfo;
    }

    public DesiredQualityMode getProgramInfo() {
        return this.programInfo;
    }

    public Genre2 getGenreInfo() {
        return this.genreInfo;
    }

    /**
     * Returns the ItemId wrapper, not its text; call getValue on it for the id string.
     */
    public ItemId getItemId() {
        return this.itemId;
    }

    public MarkingId getDataInfo() {
        return this.dataInfo;
    }

    public Resource getResourceInfo() {
        return this.resourceInfo;
    }

    public PortableRecordFile getPageInfo() {
        return this.pageInfo;
    }

    public PriorityFlag getDescriptionInfo() {
        return this.descriptionInfo;
    }

    public RecordDestination getPlaybackInfo() {
        return this.playbackInfo;
    }

    public RecordingFlag getTitleInfo() {
        return this.titleInfo;
    }

    public RecordingPath getSeriesInfo() {
        return this.seriesInfo;
    }

    public ReservationCreator getRecordingInfo() {
        return this.recordingInfo;
    }

    public ScheduledChannel getDirectorInfo() {
        return this.directorInfo;
    }

    public ScheduledCondition getActorInfo() {
        return this.actorInfo;
    }

    public ScheduledDuration getArtistInfo() {
        return this.artistInfo;
    }

    public ScheduledStartTime getAlbumInfo() {
        return this.albumInfo;
    }

    public TitleAutoRemoveFlag getAutoRemoveFlag() {
        return this.autoRemoveFlag;
    }

    public Title getDateInfo() {
        return this.dateInfo;
    }

    public TitleNewFlag getStorageInfo() {
        return this.storageInfo;
    }

    public TitleNewFlag2 getExtraInfo() {
        return this.extraInfo;
    }

    public TitleOverwriteMode getScheduleInfo() {
        return this.scheduleInfo;
    }

    public TitleProtectFlag getRightsInfo() {
        return this.rightsInfo;
    }

    /**
     * Every setter stores the reference as given, null included, and returns this for chaining, as
     * in new ItemNode().setItemId(id).setDateInfo(title). Setting null removes that part from the
     * output.
     */
    public ItemNode setDeviceInfo(ConflictID conflictID) {
        this.deviceInfo = conflictID;
        return this;
    }

    public ItemNode setChannelInfo(DesiredMatching desiredMatching) {
        this.channelInfo = desiredMatching;
        return this;
    }

    public ItemNode setProgramInfo(DesiredQualityMode desiredQualityMode) {
        this.programInfo = desiredQualityMode;
        return this;
    }

    public ItemNode setGenreInfo(Genre2 genre2) {
        this.genreInfo = genre2;
        return this;
    }

    public ItemNode setItemId(ItemId itemId) {
        this.itemId = itemId;
        return this;
    }

    public ItemNode setDataInfo(MarkingId markingId) {
        this.dataInfo = markingId;
        return this;
    }

    public ItemNode setResourceInfo(Resource resource) {
        this.resourceInfo = resource;
        return this;
    }

    public ItemNode setPageInfo(PortableRecordFile portableRecordFile) {
        this.pageInfo = portableRecordFile;
        return this;
    }

    public ItemNode setDescriptionInfo(PriorityFlag priorityFlag) {
        this.descriptionInfo = priorityFlag;
        return this;
    }

    public ItemNode setPlaybackInfo(RecordDestination recordDestination) {
        this.playbackInfo = recordDestination;
        return this;
    }

    public ItemNode setTitleInfo(RecordingFlag recordingFlag) {
        this.titleInfo = recordingFlag;
        return this;
    }

    public ItemNode setSeriesInfo(RecordingPath recordingPath) {
        this.seriesInfo = recordingPath;
        return this;
    }

    public ItemNode setRecordingInfo(ReservationCreator reservationCreator) {
        this.recordingInfo = reservationCreator;
        return this;
    }

    public ItemNode setDirectorInfo(ScheduledChannel scheduledChannel) {
        this.directorInfo = scheduledChannel;
        return this;
    }

    public ItemNode setActorInfo(ScheduledCondition scheduledCondition) {
        this.actorInfo = scheduledCondition;
        return this;
    }

    public ItemNode setArtistInfo(ScheduledDuration scheduledDuration) {
        this.artistInfo = scheduledDuration;
        return this;
    }

    public ItemNode setAlbumInfo(ScheduledStartTime scheduledStartTime) {
        this.albumInfo = scheduledStartTime;
        return this;
    }

    public ItemNode setAutoRemoveFlag(TitleAutoRemoveFlag titleAutoRemoveFlag) {
        this.autoRemoveFlag = titleAutoRemoveFlag;
        return this;
    }

    public ItemNode setDateInfo(Title title) {
        this.dateInfo = title;
        return this;
    }

    public ItemNode setExtraInfo(TitleNewFlag2 titleNewFlag2) {
        this.extraInfo = titleNewFlag2;
        return this;
    }

    public ItemNode setStorageInfo(TitleNewFlag titleNewFlag) {
        this.storageInfo = titleNewFlag;
        return this;
    }

    public ItemNode setScheduleInfo(TitleOverwriteMode titleOverwriteMode) {
        this.scheduleInfo = titleOverwriteMode;
        return this;
    }

    public ItemNode setRightsInfo(TitleProtectFlag titleProtectFlag) {
        this.rightsInfo = titleProtectFlag;
        return this;
    }

    /**
     * Passes false as the escape flag; ElementsContainer uses buildXml(true) instead.
     */
    public String toXml() {
        return buildXml(false);
    }

    /**
     * Builds the id attribute, then joins the XML of each non-null part into the item's content.
     * Each part type renders through its own method name (toXmlElement, formatDate,
     * formatDuration, formatId, formatMatching, formatMode, formatCreatorID, formatPath or
     * buildXml), so changing a field's type means changing its call here.
     */
    public String buildXml(boolean escape) {
        List<NameValuePair> arrayList = new ArrayList<>();
        NameValuePair nameValuePair = new NameValuePair();
        nameValuePair.setName(ItemId.ID_KEY);
        // Keeps the attribute present even without an id, so the item always has an id attribute;
        // a null value inside an ItemId is passed through as is.
        if (this.itemId == null) {
            nameValuePair.setValue("");
        } else {
            nameValuePair.setValue(this.itemId.getValue());
        }
        arrayList.add(nameValuePair);
        // If every part is null, the builder stays empty and the item element has empty content.
        StringBuilder sb = new StringBuilder();
        if (this.dateInfo != null) {
            // Title comes first; moving these blocks changes the element order in the output.
            sb.append(this.dateInfo.toXmlElement(escape));
        }
        if (this.albumInfo != null) {
            // ScheduledStartTime, ScheduledDuration, ScheduledCondition and ScheduledChannel
            // follow, in that order.
            sb.append(this.albumInfo.formatDate(escape));
        }
        if (this.artistInfo != null) {
            sb.append(this.artistInfo.formatDuration(escape));
        }
        if (this.actorInfo != null) {
            sb.append(this.actorInfo.formatId(escape));
        }
        if (this.directorInfo != null) {
            sb.append(this.directorInfo.formatId(escape));
        }
        if (this.channelInfo != null) {
            // DesiredMatching and DesiredQualityMode come next, then the genre element with its
            // optional type attribute.
            sb.append(this.channelInfo.formatMatching(escape));
        }
        if (this.programInfo != null) {
            sb.append(this.programInfo.formatMode(escape));
        }
        if (this.genreInfo != null) {
            sb.append(this.genreInfo.buildXml(escape));
        }
        if (this.descriptionInfo != null) {
            sb.append(this.descriptionInfo.toXmlElement(escape));
        }
        if (this.deviceInfo != null) {
            // ConflictID and ReservationCreator follow, then the protect flag, TitleNewFlag,
            // RecordDestination and PortableRecordFile.
            sb.append(this.deviceInfo.formatId(escape));
        }
        if (this.recordingInfo != null) {
            sb.append(this.recordingInfo.formatCreatorID(escape));
        }
        if (this.rightsInfo != null) {
            sb.append(this.rightsInfo.toXmlElement(escape));
        }
        if (this.storageInfo != null) {
            sb.append(this.storageInfo.toXmlElement(escape));
        }
        if (this.playbackInfo != null) {
            sb.append(this.playbackInfo.toXmlElement(escape));
        }
        if (this.pageInfo != null) {
            sb.append(this.pageInfo.toXmlElement(escape));
        }
        if (this.seriesInfo != null) {
            // RecordingPath renders through formatPath; the overwrite mode, auto-remove flag,
            // marking id and TitleNewFlag2 close the item.
            sb.append(this.seriesInfo.formatPath(escape));
        }
        if (this.scheduleInfo != null) {
            sb.append(this.scheduleInfo.toXmlElement(escape));
        }
        if (this.autoRemoveFlag != null) {
            sb.append(this.autoRemoveFlag.buildXml(escape));
        }
        if (this.dataInfo != null) {
            sb.append(this.dataInfo.toXmlElement(escape));
        }
        if (this.extraInfo != null) {
            sb.append(this.extraInfo.toXmlElement(escape));
        }
        // The same escape flag is passed to every child and to the item element.
        return XmlTags.element(ITEM_KEY, arrayList, sb.toString(), escape);
    }

    /**
     * Returns the ConflictID part set by setDeviceInfo.
     */
    public ConflictID getDeviceInfo() {
        return this.deviceInfo;
    }
}
