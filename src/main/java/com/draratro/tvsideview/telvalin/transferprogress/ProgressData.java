/*
 * Holds one transfer's metadata and progress as public fields with accessors, and lets the object
 * travel between Android components through a Parcel. The Parcel constructor and writeToParcel
 * must handle the fields in exactly the same order and with the same types, because a Parcel
 * carries no field names. That order differs from the order the fields are declared in. The status
 * is kept as the name of a DownloadStatus constant: setStatus writes it, and getStatus or
 * getDownloadStatus turn it back into the enum. getDurationSeconds works out a number of seconds
 * from the duration text.
 */
package com.draratro.tvsideview.telvalin.transferprogress;

import android.os.Parcel;
import android.os.Parcelable;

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
    /**
     * Free text that getDurationSeconds reads as colon-separated hours, minutes and seconds;
     * nothing here checks its format when it is set.
     */
    public String duration;
    /**
     * Holds the name() of a DownloadStatus constant, or null until setStatus runs or a null is
     * read from a Parcel; any other text makes both status getters throw.
     */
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
     * Reads values in the same order writeToParcel wrote them; adding, removing or moving one read
     * without the matching write shifts every later field and corrupts or fails the read.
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
        // The boolean travels as one byte, 1 for true and 0 for false, as writeToParcel writes it;
        // any nonzero byte reads as true.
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
        // Zero states that the parcel holds no file descriptors, since every field is a primitive
        // or a String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format that the Parcel constructor reads back, so a new field
        // must go in at the same position in both lists.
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

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(DownloadStatus downloadStatus) {
        // Stores the constant's name instead of the enum, so the value parcels as a plain String;
        // a null argument throws NullPointerException from name().
        this.status = downloadStatus.name();
    }

    /**
     * The status stored by setStatus, or null when none was stored.
     */
    public DownloadStatus getDownloadStatus() {
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException
        // instead of returning null.
        return status == null ? null : DownloadStatus.valueOf(status);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getTransferId() {
        return this.transferId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return this.note;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDescription() {
        return this.description;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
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
        long j = 0;
        if (this.duration == null) {
            return 0;
        }
        // A part that is not a plain integer, including an empty one from input such as "" or
        // ":5", makes Integer.parseInt throw NumberFormatException.
        String[] split = this.duration.split(":");
        // More than three colon-separated parts is not an accepted form, and the method returns 0
        // for it instead of failing.
        if (split.length > 3) {
            return 0;
        }
        // Walks the parts from the right, so split.length - length is 1 for seconds, 2 for minutes
        // and 3 for hours; for example "1:02:03.5" gives 3 + 2*60 + 1*3600 = 3723, and "90" alone
        // gives 90.
        for (int length = split.length - 1; length >= 0; length--) {
            if (1 == split.length - length) {
                // Only the digits before a dot count, so a fraction of a second is dropped, not
                // rounded: "03.9" adds 3.
                String[] split2 = split[length].split("\\.");
                if (split2.length == 0) {
                    j += Integer.parseInt(split[0]);
                } else {
                    j += Integer.parseInt(split2[0]);
                }
            } else if (2 == split.length - length) {
                j += Integer.parseInt(split[length]) * 60;
            } else if (3 == split.length - length) {
                j += Integer.parseInt(split[length]) * 3600;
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
        // Unlike getDownloadStatus, this passes status straight to valueOf, so a null status
        // throws NullPointerException; call it only once setStatus has run or a status has been
        // parcelled in.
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

    /**
     * Parcelable needs this static CREATOR field; the framework calls createFromParcel, which
     * rebuilds the object through the Parcel constructor.
     */
    public static final Creator<ProgressData> CREATOR = new Creator<ProgressData>() {
        @Override
        public ProgressData createFromParcel(Parcel in) {
            return new ProgressData(in);
        }

        @Override
        public ProgressData[] newArray(int size) {
            // Supplies a typed array of the requested size, with every element null, for when
            // arrays of this type are unparcelled.
            return new ProgressData[size];
        }
    };

    /**
     * Values are stored and parcelled by constant name, so renaming a constant makes valueOf fail
     * on text saved under the old name.
     */
    public enum DownloadStatus {
        Success,
        UnknownError,
        Running,
        Pending;

        public static DownloadStatus[] allValues() {
            // Builds a new array on each call, in declaration order, so a caller can change it
            // without affecting other callers.
            return new DownloadStatus[]{Success, UnknownError, Running, Pending};
        }
    }
}
