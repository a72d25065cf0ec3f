package com.draratro.tvsideview.ui.sequence.dtcpplayer.transferred;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.tvsideview.functions.telvalin.TelvaLinContent;
import com.draratro.tvsideview.ui.sequence.dtcpplayer.DtcpPlayerData;

/**
 * A transferred recording to play from the phone's storage: the storage index and transfer id it
 * is kept under, its broadcast type, recorded date and channel id, whether it is odekake
 * (protected) content, the resume position in ms (-1 for none) and whether it plays in corner mode.
 */
public class TransferredContentData extends DtcpPlayerData {

    private final int storageType;
    private final int contentPath;
    private final int serviceId;
    private final String title;
    private final String contentType;
    private final boolean odekake;
    private final int resumePosition;
    private final boolean cornerContent;

    public TransferredContentData(TelvaLinContent content, int resumePosition, boolean cornerContent) {
        this(content.getSourceIndex(), content.getSize(), content.getChannel(), content.getRecordedDate(),
                content.getTitle(), content.isProtected(), resumePosition, cornerContent);
    }

    private TransferredContentData(int storageType, int contentPath, int serviceId, String title, String contentType,
            boolean odekake, int resumePosition, boolean cornerContent) {
        this.storageType = storageType;
        this.contentPath = contentPath;
        this.serviceId = serviceId;
        this.title = title;
        this.contentType = contentType;
        this.odekake = odekake;
        this.resumePosition = resumePosition;
        this.cornerContent = cornerContent;
    }

    /** The storage index the content is kept under. */
    public int getStorageType() {
        return storageType;
    }

    /** The transfer id of the content within its storage. */
    public int getContentPath() {
        return contentPath;
    }

    /** The broadcast type. */
    public int getServiceId() {
        return serviceId;
    }

    /** The recorded date, yyyy-MM-dd'T'HH:mm:ssZ. */
    public String getTitle() {
        return title;
    }

    /** The channel id. */
    public String getContentType() {
        return contentType;
    }

    public boolean isOdekake() {
        return odekake;
    }

    public int getResumePosition() {
        return resumePosition;
    }

    public boolean isCornerContent() {
        return cornerContent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(storageType);
        dest.writeInt(contentPath);
        dest.writeInt(serviceId);
        dest.writeString(title);
        dest.writeString(contentType);
        dest.writeInt(odekake ? 1 : 0);
        dest.writeInt(resumePosition);
        dest.writeInt(cornerContent ? 1 : 0);
    }

    public static final Parcelable.Creator<TransferredContentData> CREATOR = new Parcelable.Creator<TransferredContentData>() {
        @Override
        public TransferredContentData createFromParcel(Parcel in) {
            return new TransferredContentData(in.readInt(), in.readInt(), in.readInt(), in.readString(),
                    in.readString(), in.readInt() != 0, in.readInt(), in.readInt() != 0);
        }

        @Override
        public TransferredContentData[] newArray(int size) {
            return new TransferredContentData[size];
        }
    };
}
