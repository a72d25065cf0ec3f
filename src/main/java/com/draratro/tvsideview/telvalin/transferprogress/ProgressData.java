package com.draratro.tvsideview.telvalin.transferprogress;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable snapshot of one transfer's progress; status is kept as a DownloadStatus constant name
 * so it crosses the parcel as a plain string.
 */
public class ProgressData implements Parcelable {
    public String transferId;
    public long timestamp;
    public String statusMessage;
    public String category;
    public String genre;
    public String thumbnailPath;
    public int retryCount;
    public String title;
    public String episodeTitle;
    public String channelName;
    public String outputPath;
    public int progress;
    public String subtitle;
    public String description;
    public String duration;
    public String status;
    public String programId;
    public long fileSize;
    public String filePath;
    public String remotePath;
    public boolean completed;
    public String serverUrl;
    public String imageUrl;
    public long downloadedSize;
    public String summary;
    public String note;
    public int errorCode;
    public String channelId;

    public ProgressData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, since a Parcel has no field
     * names; adding, removing or reordering a field here without the same change there shifts
     * every later value.
     */
    public ProgressData(Parcel in) {
        timestamp = in.readLong();
        programId = in.readString();
        filePath = in.readString();
        status = in.readString();
        title = in.readString();
        outputPath = in.readString();
        duration = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        fileSize = in.readLong();
        downloadedSize = in.readLong();
        statusMessage = in.readString();
        thumbnailPath = in.readString();
        channelName = in.readString();
        progress = in.readInt();
        transferId = in.readString();
        remotePath = in.readString();
        errorCode = in.readInt();
        serverUrl = in.readString();
        // completed travels as one byte, 1 for true and 0 for false.
        completed = in.readByte() != 0;
        category = in.readString();
        subtitle = in.readString();
        genre = in.readString();
        channelId = in.readString();
        episodeTitle = in.readString();
        summary = in.readString();
        retryCount = in.readInt();
        note = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field.
        dest.writeLong(timestamp);
        dest.writeString(programId);
        dest.writeString(filePath);
        dest.writeString(status);
        dest.writeString(title);
        dest.writeString(outputPath);
        dest.writeString(duration);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeLong(fileSize);
        dest.writeLong(downloadedSize);
        dest.writeString(statusMessage);
        dest.writeString(thumbnailPath);
        dest.writeString(channelName);
        dest.writeInt(progress);
        dest.writeString(transferId);
        dest.writeString(remotePath);
        dest.writeInt(errorCode);
        dest.writeString(serverUrl);
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeString(category);
        dest.writeString(subtitle);
        dest.writeString(genre);
        dest.writeString(channelId);
        dest.writeString(episodeTitle);
        dest.writeString(summary);
        dest.writeInt(retryCount);
        dest.writeString(note);
    }

    public long getDownloadedSize() {
        return this.downloadedSize;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public String getProgramId() {
        return this.programId;
    }

    public void setTransferId(String str) {
        this.transferId = str;
    }

    public void setImageUrl(String str) {
        this.imageUrl = str;
    }

    public void setNote(String str) {
        this.note = str;
    }

    public void setChannelName(String str) {
        this.channelName = str;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setServerUrl(String str) {
        this.serverUrl = str;
    }

    public void setFileSize(long j) {
        this.fileSize = j;
    }

    public void setSummary(String str) {
        this.summary = str;
    }

    public void setRetryCount(int i) {
        this.retryCount = i;
    }

    public void setDuration(String str) {
        this.duration = str;
    }

    public void setErrorCode(int i) {
        this.errorCode = i;
    }

    public void setEpisodeTitle(String str) {
        this.episodeTitle = str;
    }

    public void setCompleted(boolean z) {
        this.completed = z;
    }

    public void setTimestamp(long j) {
        this.timestamp = j;
    }

    public void setFilePath(String str) {
        this.filePath = str;
    }

    public void setStatusMessage(String str) {
        this.statusMessage = str;
    }

    public void setGenre(String str) {
        this.genre = str;
    }

    public void setRemotePath(String str) {
        this.remotePath = str;
    }

    public void setOutputPath(String str) {
        this.outputPath = str;
    }

    public void setProgress(int i) {
        this.progress = i;
    }

    /**
     * Stores only the constant's name; a null argument throws NullPointerException.
     */
    public void setStatus(DownloadStatus downloadStatus) {
        this.status = downloadStatus.name();
    }

    /**
     * The status stored by setStatus, or null when none was stored.
     */
    public DownloadStatus getDownloadStatus() {
        return status == null ? null : DownloadStatus.valueOf(status);
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public void setThumbnailPath(String str) {
        this.thumbnailPath = str;
    }

    public String getTransferId() {
        return this.transferId;
    }

    public void setCategory(String str) {
        this.category = str;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public String getNote() {
        return this.note;
    }

    public void setDownloadedSize(long j) {
        this.downloadedSize = j;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public void setChannelId(String str) {
        this.channelId = str;
    }

    public String getDescription() {
        return this.description;
    }

    public void setProgramId(String str) {
        this.programId = str;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getSummary() {
        return this.summary;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public String getDuration() {
        return this.duration;
    }

    // Converts a "[[h:]m:]s[.fraction]" duration into whole seconds
    public long getDurationSeconds() {
        // Only the last three colon-separated parts count as seconds, minutes and hours; for
        // example "1:02:03.5" gives 3600 + 120 + 3 = 3723.
        long j = 0;
        // A missing duration counts as zero seconds.
        if (this.duration == null) {
            return 0;
        }
        String[] split = this.duration.split(":");
        // More than three parts, such as a days field, cannot be mapped and yields 0.
        if (split.length > 3) {
            return 0;
        }
        for (int length = split.length - 1; length >= 0; length--) {
            // The rightmost part is seconds; anything after its first dot is dropped, so fractions
            // truncate toward zero.
            if (1 == split.length - length) {
                String[] split2 = split[length].split("\\.");
                if (split2.length == 0) {
                    j += (long) Integer.parseInt(split[0]);
                } else {
                    j += (long) Integer.parseInt(split2[0]);
                }
            } else if (2 == split.length - length) {
                // Empty or non-numeric parts make Integer.parseInt throw NumberFormatException,
                // for instance an empty duration string.
                j += (long) (Integer.parseInt(split[length]) * 60);
            } else if (3 == split.length - length) {
                j += (long) (Integer.parseInt(split[length]) * 3600);
            }
        }
        return j;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getEpisodeTitle() {
        return this.episodeTitle;
    }

    public boolean getCompleted() {
        return this.completed;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    public String getGenre() {
        return this.genre;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public int getProgress() {
        return this.progress;
    }

    public DownloadStatus getStatus() {
        // Enum.valueOf throws IllegalArgumentException for a name that matches no constant and
        // NullPointerException when status was never set.
        return DownloadStatus.valueOf(this.status);
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public String getCategory() {
        return this.category;
    }

    public String getTitle() {
        return this.title;
    }

    public static final Creator<ProgressData> CREATOR = new Creator<ProgressData>() {
        @Override
        public ProgressData createFromParcel(Parcel in) {
            return new ProgressData(in);
        }

        @Override
        public ProgressData[] newArray(int size) {
            return new ProgressData[size];
        }
    };

    public enum DownloadStatus {
        Success,
        UnknownError,
        Running,
        Pending;

        public static DownloadStatus[] allValues() {
            // Returns a new array each call, in declaration order.
            return new DownloadStatus[]{Success, UnknownError, Running, Pending};
        }
    }
}
