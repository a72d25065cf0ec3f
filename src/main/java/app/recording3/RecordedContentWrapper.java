/*
 * Wraps one RecContentInfo record for a recordings list and adds list-side state: selection,
 * browse metadata, download status and transfer data, which are only stored and returned. Every
 * other accessor reads from the record and returns a fixed fallback instead of throwing when it is
 * null; most of them also call an empty onMissingContent hook first. The display methods join a
 * date parsed from the record's display title with a duration in hours and minutes, and the long
 * form adds the channel name.
 */
package app.recording3;

import android.content.Context;

import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.recording.title.util.RecordedTitleUtil;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;
import com.draratro.tvsideview.telvalin.transferprogress.TransferData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordedContentWrapper {
    public final static int SECONDS_PER_MINUTE = 60;
    public final static int SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;
    /**
     * Hours, then leftover minutes, each zero-padded to two digits: 5430 seconds gives 5430/3600 =
     * 1 and 1830/60 = 30, so "(01H30M)". Hours above 99 print in full.
     */
    public static final String DURATION_FORMAT = "(%02dH%02dM)";
    public static String TAG_PREFIX = "k";
    /**
     * The pattern has no zone or milliseconds; the formatter is a shared static that
     * resetDateFormat replaces with a new instance of the same pattern.
     */
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public boolean selected;
    public RecContentInfo recContent;
    public BrowseMetadataInfo metadata;
    public ProgressData.DownloadStatus downloadStatus;
    public TransferData transferData;

    /**
     * A null record is accepted; each accessor then returns its fallback instead of failing.
     */
    public RecordedContentWrapper(RecContentInfo recContent) {
        this.recContent = recContent;
        this.metadata = null;
        this.transferData = null;
        this.selected = false;
        this.downloadStatus = null;
        if (recContent == null) {
            onMissingContent();
        }
    }

    /**
     * Called when an accessor finds the record null. It has no body, so the fallbacks are the only
     * effect; getSeriesId and isFavorite return theirs without calling it.
     */
    private void onMissingContent() {
    }
    
    public static void resetDateFormat() {
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }


    
    /**
     * Returns the record's excluded flag unchanged, and false without a record.
     */
    public boolean isPlayable() {
        if (recContent == null) {
            onMissingContent();
            return false;
        } else {
            return recContent.isExcluded();
        }
    }

    public ProgressData.DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setMetadata(BrowseMetadataInfo metadata) {
        this.metadata = metadata;
    }

    /**
     * Writes the record's restricted flag, which isUnwatched reads inverted, so setHidden(true)
     * makes isUnwatched false. Without a record it changes nothing.
     */
    public void setHidden(boolean hidden) {
        if (recContent == null) {
            onMissingContent();
        } else {
            recContent.setRestricted(hidden);
        }
    }
    
    public void setTransferData(TransferData transferData) {
        this.transferData = transferData;
    }

    public void setDownloadStatus(ProgressData.DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * The exact inverse of isLocked while a record exists; both are false without one.
     */
    public boolean isRemovable() {
        if (recContent == null) {
            onMissingContent();
            return false;
        } else {
            return !recContent.isProtectedContent();
        }
    }

    public boolean isAvailable() {
        if (recContent == null) {
            onMissingContent();
            return false;
        } else {
            return recContent.isMobileContent();
        }
    }

    public int getChannel() {
        if (recContent == null) {
            onMissingContent();
            return 0;
        } else {
            return recContent.getBroadcastType();
        }
    }

    /**
     * Returns the record's channel id; the fallback is null here, not the empty string most string
     * getters use.
     */
    public String getTitle() {
        if (recContent == null) {
            onMissingContent();
            return null;
        } else {
            return recContent.getChannelId();
        }
    }

    public String getSubtitle() {
        if (recContent == null) {
            onMissingContent();
            return "";
        } else {
            return recContent.getChannelName();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Picks the id that matches the content type, xsrs or scalar; any other type, such as move,
     * throws IllegalStateException. A null record gives an empty string instead.
     */
    public String getPlayUrl() {
        if (recContent == null) {
            onMissingContent();
            return "";
        } else {
            switch (recContent.getContentType()) {
                case xsrs: return recContent.getXsrsId();
                case scalar: return recContent.getScalarId();
                default: {
                    throw new IllegalStateException();
                }
            }
        }
    }

    public RecContentInfo.ContentType getContentType() {
        if (recContent == null) {
            onMissingContent();
            return RecContentInfo.ContentType.move;
        } else {
            return recContent.getContentType();
        }
    }

    /**
     * The date part appears only if the display title parses as a date, and the duration follows
     * it with no space, then a space and the channel name. Without a record the result holds at
     * most the date part.
     */
    public String getDisplayInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        Date date = RecordedTitleUtil.parseDate(getRecordedDate());
        if (date != null) {
            DateTimeHelper dateTimeHelper = new DateTimeHelper(context, date);
            builder.append(dateTimeHelper.formatWithWeekday(true));
            builder.append(" ");
            builder.append(dateTimeHelper.formatDate(true));
        }
        if (recContent == null) {
            onMissingContent();
        } else {
            builder.append(String.format(DURATION_FORMAT, recContent.getDurationSec() / SECONDS_PER_HOUR, recContent.getDurationSec() % SECONDS_PER_HOUR / SECONDS_PER_MINUTE));
            builder.append(" ");
            builder.append(recContent.getChannelName());
        }

        return builder.toString();
    }

    /**
     * -1 marks a missing record, apart from a real zero duration.
     */
    public int getDurationSeconds() {
        if (recContent == null) {
            onMissingContent();
            return -1;
        } else {
            return recContent.getDurationSec();
        }
    }

    public String getDescription() {
        if (recContent == null) {
            onMissingContent();
            return "";
        } else {
            return recContent.getGenre();
        }
    }

    public int getSeasonNumber() {
        if (recContent == null) {
            onMissingContent();
            return 0;
        } else {
            return recContent.getContentNumber();
        }
    }

    public String getSeriesId() {
        if (recContent == null) {
            return null;
        } else {
            return recContent.getXsrsUuid();
        }
    }

    public BrowseMetadataInfo getMetadata() {
        return metadata;
    }

    public RecContentInfo.RecordingType getRecordingType() {
        if (recContent == null) {
            onMissingContent();
            return RecContentInfo.RecordingType.OTHER;
        } else {
            return recContent.getRecordingType();
        }
    }

    public int getRecordingId() {
        if (recContent == null) {
            onMissingContent();
            return -1;
        } else {
            return recContent.getScalarPriority();
        }
    }

    /**
     * Reads the record's display title, which both display methods parse as a date.
     */
    public String getRecordedDate() {
        if (recContent == null) {
            onMissingContent();
            return "";
        } else {
            return recContent.getDisplayTitle();
        }
    }

    /**
     * Same as getDisplayInfo but without the trailing space and channel name.
     */
    public String getShortDisplayInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        Date date = RecordedTitleUtil.parseDate(getRecordedDate());
        if (date != null) {
            DateTimeHelper dateTimeHelper = new DateTimeHelper(context, date);
            builder.append(dateTimeHelper.formatWithWeekday(true));
            builder.append(" ");
            builder.append(dateTimeHelper.formatDate(true));
        }
        if (recContent == null) {
            onMissingContent();
        } else {
            builder.append(String.format(DURATION_FORMAT, recContent.getDurationSec() / SECONDS_PER_HOUR, recContent.getDurationSec() % SECONDS_PER_HOUR / SECONDS_PER_MINUTE));
        }

        return builder.toString();
    }

    public String getPath() {
        if (recContent == null) {
            onMissingContent();
            return "";
        } else {
            return recContent.getSourceUrl();
        }
    }

    /**
     * Uses the xsrs id, the same value getPlayUrl returns for xsrs content.
     */
    public String getImageUrl() {
        if (recContent == null) {
            onMissingContent();
            return "";
        } else {
            return recContent.getXsrsId();
        }
    }
    
    public TransferData getTransferData() {
        return transferData;
    }

    /**
     * Uses the scalar id, while getPath returns the record's source URL.
     */
    public String getSourceUrl() {
        if (recContent == null) {
            onMissingContent();
            return "";
        } else {
            return recContent.getScalarId();
        }
    }

    public String getLocalPath() {
        if (recContent == null) {
            onMissingContent();
            return "";
        } else {
            return recContent.getTitle();
        }
    }

    public boolean isFavorite () {
        if (recContent == null) {
            return false;
        } else {
            return recContent.isXsrsFlagged();
        }
    }

    public boolean isUnwatched() {
        if (recContent == null) {
            onMissingContent();
            return false;
        } else {
            return !recContent.isRestricted();
        }
    }

    public boolean isLocked() {
        if (recContent == null) {
            onMissingContent();
            return false;
        } else {
            return recContent.isProtectedContent();
        }
    }
}
