package com.draratro.tvsideview.functions.mydevice.model;

import android.net.Uri;

import app.storage2.ExternalStorageResolver;

import com.draratro.tvsideview.util.TimeFormatter;

import java.io.File;
import java.io.Serializable;

/**
 * One video file. Its folder type and directory path are fixed at construction from the path and
 * the storage locations known at that moment.
 */
public class VideoData implements Serializable {

    private static final long serialVersionUID = 5040436100638471340L;
    public static final String TAG = "VideoData";
    public static final int MILLIS_PER_SECOND = 1000;
    public static final String DCIM_DIR = "DCIM/";

    private boolean mIsPlayed;

    private final long mId;
    private final String mTitle;
    private final long mSize;
    private final String mPath;
    private final String mMimeType;
    private final long mDuration;
    private final long mDateTaken;
    private final long mDateAdded;
    private final long mDateModified;
    private FolderType mFolderType;
    private String mDirPath;
    private String mDocumentUri;
    private long mComparator;

    /**
     * Creates a video data object
     */
    public VideoData(long id, String title, long dur, long size, String path, String mimeType,
                     long dateAdded, long dateModified, boolean isPlayed, long dateTaken) {
        mId = id;
        mTitle = title;
        mSize = size;
        // A null path is kept as empty so later string and File calls on mPath do not throw.
        mPath = (path == null) ? "" : path;
        mMimeType = mimeType;
        mDuration = dur;
        mDateTaken = dateTaken;
        // dateAdded and dateModified arrive in seconds and are kept in millis, e.g. 1500000000
        // becomes 1500000000000. dateTaken is kept unchanged.
        mDateAdded = dateAdded * MILLIS_PER_SECOND;
        mDateModified = dateModified * MILLIS_PER_SECOND;
        mIsPlayed = isPlayed;
        initDirectoryPath();
        classifyFolderType();
    }

    public final void initDirectoryPath() {
        mDirPath = new File(mPath).getParent();

        // String parent is null only if mPath has no parent directory.
        if (mDirPath == null) {
            mDirPath = "";
        }
    }

    /**
     * The checks run in order: DCIM on primary storage, then DCIM on the SD card, then the depth
     * under a storage root.
     */
    public final void classifyFolderType() {
        if (ExternalStorageResolver.requireInstance().getDcimPath() != null &&
                mPath.startsWith(ExternalStorageResolver.requireInstance().getDcimPath())) {
            setDirType(FolderType.CAMERA);
            return;
        }

        if (ExternalStorageResolver.requireInstance().getSdCardDir() == null &&
                ExternalStorageResolver.requireInstance().isRemovable(mPath)) {
            // When the SD card directory is still unknown and this path is removable, the resolver
            // learns it from this path so the SD DCIM check below can match.
            ExternalStorageResolver.requireInstance().updateFromPath(mPath);
        }

        if (ExternalStorageResolver.requireInstance().getSdCardDir() != null &&
                mPath.startsWith(ExternalStorageResolver.requireInstance().getSdCardDir() + DCIM_DIR)) {
            setDirType(FolderType.CAMERA);
            return;
        }

        String rootDir = null;
        String extPath = ExternalStorageResolver.requireInstance().getExternalStoragePath();
        if (extPath != null && mPath.startsWith(extPath)) {
            rootDir = extPath;
        } else {
            rootDir = ExternalStorageResolver.requireInstance().getSdCardDir();
        }

        if (rootDir != null) {
            // replace removes every occurrence of rootDir, not only the prefix. Example with a
            // root ending in a separator: "Movies/a.mp4" splits into 2 parts and is FOLDER, while
            // "a.mp4" is 1 part.
            String[] refinedPath = mPath.replace(rootDir, "")
                    .split(File.separator);
            if (refinedPath.length >= 2) {
                setDirType(FolderType.FOLDER);
            } else {
                // Reached for a file directly under rootDir. It is EXT when rootDir came from
                // the SD card fallback.
                if (rootDir.equals(extPath)) {
                    setDirType(FolderType.UNCLASSIFIED_INT_MEMORY);
                } else {
                    setDirType(FolderType.UNCLASSIFIED_EXT_MEMORY);
                }
            }
        } else {
            // With no storage root known, every video counts as internal and unclassified.
            setDirType(FolderType.UNCLASSIFIED_INT_MEMORY);
        }
    }

    public final void setDirType(FolderType value) {
        mFolderType = value;
    }

    public long getComparator() {
        return mComparator;
    }

    /**
     * Returns date when media stored was added.
     * @return date
     */
    public long getDateAdded() {
        return mDateAdded;
    }

    /**
     * Returns the date the file was last modified, in millis since January 1, 1970 UTC.
     * @return date
     */
    public long getDateModified() {
        return mDateModified;
    }

    /**
     * Returns the date when media stored was taken.
     * @return date
     */
    public long getDateTaken() {
        return mDateTaken;
    }

    public FolderType getDirType() {
        return mFolderType;
    }

    /**
     * Returns folder path.
     * @return dir path
     */
    public String getDirectoryPath() {
        return mDirPath;
    }

    /**
     * Returns document uri, or null if none was set
     */
    public Uri getDocumentUri() {
        return mDocumentUri != null ? Uri.parse(mDocumentUri) : null;
    }

    /**
     * Returns media stored duration
     * @return track duration
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * Returns media stored file name
     * @return file name
     */
    public String getFileName() {
        return new File(mPath).getName();
    }

    /**
     * Returns media stored id
     * @return id
     */
    public long getId() {
        return mId;
    }

    /**
     * Returns media stored mime type
     * @return  mime type
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Returns media stored file path
     * @return  file path
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Returns media stored file path without external storage location
     * @return  path
     */
    public String getPathWithoutRoot() {
        if (ExternalStorageResolver.requireInstance().getExternalStoragePath() != null) {
            // Strips the primary storage path if the path starts with it, otherwise the SD card
            // directory. Returns null while no primary storage path is known.
            String root = mPath.startsWith(ExternalStorageResolver.requireInstance().getExternalStoragePath()) ?
                            ExternalStorageResolver.requireInstance().getExternalStoragePath() :
                            ExternalStorageResolver.requireInstance().getSdCardDir();
            return root != null ? mPath.replace(root, "") : mPath;
        } else {
            return null;
        }
    }

    /**
     * Returns media stored file size
     * @return file size
     */
    public long getSize() {
        return mSize;
    }

    /**
     * Returns media stored title. If the video is in a camera folder, its title is the formatted date taken.
     * @return title
     */
    public String getTitle() {
        // Camera videos take their formatted date taken as title.
        if (mFolderType.equals(FolderType.CAMERA)) {
            return TimeFormatter.formatDateTime(getDateTaken());
        }
        return mTitle;
    }


    public boolean isExternalStorageFile() {
        // True when the primary storage path occurs nowhere in the path.
        String extPath = ExternalStorageResolver.requireInstance().getExternalStoragePath();
        return extPath != null && !mPath.contains(extPath);
    }

    /**
     * True when the video is played , false otherwise
     * @return is played
     */
    public boolean isPlayed() {
        return mIsPlayed;
    }

    /**
     * Sets the value used for sorting.
     */
    public void setComparator(long comparator) {
        mComparator = comparator;
    }

    /**
     * A null uri keeps any earlier value. The value is kept as a string and parsed again on each
     * getDocumentUri call.
     */
    public void setDocumentUri(Uri uri) {
        if (uri != null) {
            mDocumentUri = uri.toString();
        }
    }

    public void setPlayed() {
        mIsPlayed = true;
    }
}
