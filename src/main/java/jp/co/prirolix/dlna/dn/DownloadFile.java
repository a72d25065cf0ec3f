/*
 * Holds the record of one file in a download: its ids, source URI, local path, status, total and
 * downloaded sizes, file type, index, MIME type, store type, copy count, output format and file
 * id. The full constructor rebuilds a record whose values are already known. The short constructor
 * starts a new file with no id or task yet, so setId and setTaskId must be called before those
 * values mean anything. Setters change the object in place, and only setCopyCount changes its
 * input before storing it.
 */
package jp.co.prirolix.dlna.dn;

import android.net.Uri;

import jp.co.prirolix.dlna.dn.api.StoreType;

public class DownloadFile
{
    /**
     * Values for mFileType. Neither constructor nor setFileType checks that the value is one of
     * these three.
     */
    public static final int DOWNLOAD_FILE_TYPE_MAIN = 0;
    public static final int DOWNLOAD_FILE_TYPE_THUMBNAIL = 1;
    public static final int DOWNLOAD_FILE_TYPE_ALBUM_ART = 2;
    
    /** COPYCOUNT 0は、DTCP-IP move only*/
    public static final int DOWNLOAD_FILE_COPYCOUNT_UNKNOWN = -1;
    /**
     * Copy-count marker kept by setCopyCount next to DOWNLOAD_FILE_COPYCOUNT_UNKNOWN (-1). Any
     * value of zero or more is stored as a count.
     */
    public static final int DOWNLOAD_FILE_COPYCOUNT_COPY_FREE = -100;
    
    private long mId;
    private long mTaskId;
    private Uri mUri;
    private String mFilepath;
    private int mStatus;
    private long mTotalSize;
    private long mDownloadedSize;
    private int mFileType;
    private int mIndex;
    private String mMimeType;
    private StoreType mStoreType;
    private int mCopyCount;
    private OutputFormatType mFmtType;
    private String mFileId;
    
    /**
     * copyCount goes through setCopyCount rather than straight into the field, so a stored record
     * with a stray negative such as -7 comes back as DOWNLOAD_FILE_COPYCOUNT_UNKNOWN (-1).
     */
    public DownloadFile(long id,
                    long taskId,
                    Uri uri,
                    String filepath,
                    int status,
                    long totalSize,
                    long downloadedSize,
                    int fileType,
                    int index,
                    String mimeType,
                    StoreType storeType,
                    int copyCount,
                    OutputFormatType fmtType,
                    String fileId)
    {
        mId = id;
        mTaskId = taskId;
        mUri = uri;
        mFilepath = filepath;
        mStatus = status;
        mTotalSize = totalSize;
        mDownloadedSize = downloadedSize;
        mFileType = fileType;
        mIndex = index;
        mMimeType = mimeType;
        mStoreType = storeType;
        setCopyCount(copyCount);
        mFmtType = fmtType;
        mFileId = fileId;
    }
    
    // IDは未割り当て(-1)のまま生成する。
    public DownloadFile(Uri uri,
                    String filepath,
                    long totalSize,
                    int fileType,
                    int index,
                    String mimeType,
                    StoreType storeType,
                    OutputFormatType fmtType)
    {
        // Both ids stay -1 until setId and setTaskId give them real values.
        mId = -1L;
        mTaskId = -1L;
        mUri = uri;
        mFilepath = filepath;
        // New files start with the fixed status value 190, which changes only through setStatus.
        mStatus = 190;
        mTotalSize = totalSize;
        // Downloaded size starts at -1, not 0, until setDownloadedSize stores a figure.
        mDownloadedSize = -1;
        mFileType = fileType;
        mIndex = index;
        mMimeType = mimeType;
        mStoreType = storeType;
        // The field is set directly because the constant is already one of the values setCopyCount
        // would keep.
        mCopyCount = DOWNLOAD_FILE_COPYCOUNT_UNKNOWN;
        mFmtType = fmtType;
        // The file id stays null until setFileId is called.
        mFileId = null;
    }
    
    public long getDownloadedSize()
    {
        return mDownloadedSize;
    }

    public String getFilepath()
    {
        return mFilepath;
    }

    public int getFileType()
    {
        return mFileType;
    }

    public long getId()
    {
        return mId;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public long getTaskId()
    {
        return mTaskId;
    }

    public long getTotalSize()
    {
        return mTotalSize;
    }

    public Uri getUri()
    {
        return mUri;
    }
    
    public int getIndex()
    {
        return mIndex;
    }
    
    public String getMimeType()
    {
        return mMimeType;
    }
    
    public StoreType getStoreType()
    {
        return mStoreType;
    }
    
    public int getCopyCount()
    {
        return mCopyCount;
    }
    
    public OutputFormatType getOutputFormatType()
    {
        return mFmtType;
    }
    
    public String getFileId()
    {
        return mFileId;
    }

    public void setDownloadedSize(long downloadedSize)
    {
        mDownloadedSize = downloadedSize;
    }

    public void setFilepath(String filepath)
    {
        mFilepath = filepath;
    }

    public void setFileType(int fileType)
    {
        mFileType = fileType;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public void setStatus(int status)
    {
        mStatus = status;
    }

    public void setTaskId(long taskId)
    {
        mTaskId = taskId;
    }

    public void setTotalSize(long totalSize)
    {
        mTotalSize = totalSize;
    }

    public void setUri(Uri uri)
    {
        mUri = uri;
    }

    public void setIndex(int index)
    {
        mIndex = index;
    }

    public void setMimeType(String ct)
    {
        mMimeType = ct;
    }

    public void setStoreType(StoreType storeType)
    {
        mStoreType = storeType;
    }

    /**
     * Sorts the input into three cases. Zero or more is kept as is (3 stays 3, 0 stays 0). -100 is
     * kept as copy-free. Every other negative becomes -1, so -7 and -1 both end up as
     * DOWNLOAD_FILE_COPYCOUNT_UNKNOWN.
     */
    public void setCopyCount(int copyCount)
    {
        if(copyCount >= 0)
        {
            mCopyCount = copyCount;
        }
        else if(copyCount == DOWNLOAD_FILE_COPYCOUNT_COPY_FREE)
        {
            mCopyCount = DOWNLOAD_FILE_COPYCOUNT_COPY_FREE;
        }
        else
        {
            mCopyCount = DOWNLOAD_FILE_COPYCOUNT_UNKNOWN;
        }
    }

    public void setOutputFormatType(OutputFormatType fmtType)
    {
        mFmtType = fmtType;
    }

    public void setFileId(String fileId)
    {
        mFileId = fileId;
    }
}
