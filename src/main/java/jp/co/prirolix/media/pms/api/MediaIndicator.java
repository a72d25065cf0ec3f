/*
 * Describes where a media file lives, either as an AFS path with a protected media store URI or as
 * a directory plus an optional file name. Parcelable lets it cross process boundaries.
 * ProtectedMediaMover uses the AFS path when the file type is FILE_TYPE_AFS, and otherwise joins
 * the directory and file name.
 */
package jp.co.prirolix.media.pms.api;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaIndicator implements Parcelable {
    public static final int FILE_TYPE_UNKNOWN = 0;
    public static final int FILE_TYPE_AFS = 100;
    public static final int FILE_TYPE_SDV = 200;

    private int mFileType = FILE_TYPE_UNKNOWN;
    private String mDirPath = null;
    private String mFileName = null;
    private String mAfsPath = null;
    private Uri mProtectedMediaStoreUri = null;

    /**
     * With a non-null URI the given path is stored as the AFS path, otherwise as the directory;
     * the file name and the other path stay null.
     */
    public MediaIndicator(int fileType, Uri pmsUri, String dirPath) {
        mFileType = fileType;
        mProtectedMediaStoreUri = pmsUri;
        if (pmsUri != null) {
            mAfsPath = dirPath;
        } else {
            mDirPath = dirPath;
        }
    }

    /**
     * Stores every field as given, with no check against the file type.
     */
    public MediaIndicator(int fileType, Uri pmsUri, String afsPath, String dirPath, String fileName) {
        mFileType = fileType;
        mProtectedMediaStoreUri = pmsUri;
        mAfsPath = afsPath;
        mDirPath = dirPath;
        mFileName = fileName;
    }

    public MediaIndicator(Parcel parcel) {
        readFromParcel(parcel);
    }
    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int fileType) {
        mFileType = fileType;
    }

    public Uri getPmsUri() {
        return mProtectedMediaStoreUri;
    }

    public void setPmsUri(Uri protectedMediaStoreUri) {
        mProtectedMediaStoreUri = protectedMediaStoreUri;
    }

    public String getDirPath() {
        return mDirPath;
    }

    public void setDirPath(String dirPath) {
        mDirPath = dirPath;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getAfsPath() {
        return mAfsPath;
    }

    public void setAfsPath(String afsPath) {
        mAfsPath = afsPath;
    }

    /**
     * Lets Parcel and intent extras rebuild MediaIndicator objects; newArray only sizes an empty
     * array.
     */
    public static final Parcelable.Creator<MediaIndicator> CREATOR =
        new Parcelable.Creator<MediaIndicator>() {
        @Override
        public MediaIndicator createFromParcel(Parcel source) {
            return new MediaIndicator(source);
        }

        @Override
        public MediaIndicator[] newArray(int size) {
            return new MediaIndicator[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Has to read in the order writeToParcel writes: type, AFS path, directory, file name, URI.
     * Changing one side alone shifts every later field.
     */
    private void readFromParcel(Parcel in) {
        mFileType = in.readInt();
        mAfsPath = in.readString();
        mDirPath = in.readString();
        mFileName = in.readString();
        mProtectedMediaStoreUri = (Uri) in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mFileType);
        out.writeString(mAfsPath);
        out.writeString(mDirPath);
        out.writeString(mFileName);
        out.writeParcelable(mProtectedMediaStoreUri, flags);
    }
}
