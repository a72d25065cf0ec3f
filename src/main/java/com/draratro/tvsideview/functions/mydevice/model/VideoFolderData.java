/*
 * Serializable record of one video folder: its raw name, FolderType, path and VideoData list, with
 * a display name that depends on the type and two ways to test for emptiness.
 */
package com.draratro.tvsideview.functions.mydevice.model;

import android.content.Context;

import com.draratro.tvsideview.phone.R;

import java.io.Serializable;
import java.util.List;

public class VideoFolderData implements Serializable {
  public static final long serialVersionUID = 1051036325798651346L;

  public static final String TAG = VideoData.class.getSimpleName();

  public String mName;
  public FolderType mFolderType;
  public String mPath;
  public List<VideoData> mVideoFiles;

  public VideoFolderData(String name, FolderType folderType, String path, List<VideoData> videoFiles) {
    mName = name;
    mFolderType = folderType;
    mPath = path;
    mVideoFiles = videoFiles;
  }

  public String getFolderPath() {
    return mPath;
  }

  public FolderType getFolderType() {
    return mFolderType;
  }

  /**
   * With a context, FOLDER and any unlisted type return mName and the three special types return
   * localized strings; a null context always gives mName. With a context, mFolderType must not be
   * null, since a switch on a null enum throws NullPointerException.
   */
  public String getName(Context context) {
    if (context != null) {
      switch (mFolderType) {
        case FOLDER:
          return mName;
        case UNCLASSIFIED_EXT_MEMORY:
          return context.getString(R.string.IDMR_TEXT_UNCATEGORIZED_EXTERNAL);
        case UNCLASSIFIED_INT_MEMORY:
          return context.getString(R.string.IDMR_TEXT_UNCATEGORIZED_INTERNAL);
        case CAMERA:
          return context.getString(R.string.IDMR_TEXT_CAMERA);
        default:
          break;
      }
    }
    return mName;
  }

  public String getRawName() {
    return mName;
  }

  public List<VideoData> getVideoFiles() {
    return mVideoFiles;
  }

  /**
   * Returns -1, not 0, for a null list, so callers can tell a missing list from an empty one;
   * isEmpty treats both as empty.
   */
  public int getVideoFilesCount() {
    if (mVideoFiles != null) {
      return mVideoFiles.size();
    }
    return -1;
  }

  public boolean isEmpty() {
    return mVideoFiles == null || mVideoFiles.isEmpty();
  }
}
