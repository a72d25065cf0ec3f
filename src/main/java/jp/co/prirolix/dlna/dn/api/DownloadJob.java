package jp.co.prirolix.dlna.dn.api;

import android.os.Parcel;
import android.os.Parcelable;

/** A DownloadJob Parcelable class defines the job information. */
public class DownloadJob implements Parcelable {
    /*
     * ダウンロードジョブの状態定義。
     * ダウンロードタスクのステータス定義を参照のこと。
     */
    private long mJobId;
    /**
     * mStatus holds the STATUS_* values from DownloadConstants, and mType holds DOWNLOAD_TYPE_UNIT
     * (0) or DOWNLOAD_TYPE_BUNDLE (1).
     */
    private int  mStatus;
    private int  mType;
    private int  mTotalCount;
    private int  mErrorCount;
    private int  mSuccessCount;
	
    private long mLastMod;
	private String mSyncId;
	private int mSyncSessionId;

    /*
     * ライブラリ内部から呼び出される場合のコンストラクタ。
     */
    /**
     * The constructor that is called from the inside of the DownloadJob library.
     */
    public DownloadJob(long  jobId,
                       int   status,
                       int   type,
                       int   totalCount,
                       int   errorCount,
                       int   successCount,
                       long  lastMod,
					      String syncId,
						 int syncSessionId
		) {
	    // All values are stored as given. No check ties successCount + errorCount to totalCount,
	    // or type to DOWNLOAD_TYPE_UNIT or DOWNLOAD_TYPE_BUNDLE.
	    mJobId         = jobId;
	    mStatus        = status;
	    mType          = type;
	    mTotalCount    = totalCount;
	    mErrorCount    = errorCount;
	    mSuccessCount  = successCount;
	    mLastMod       = lastMod;
	    mSyncId        = syncId;
	    mSyncSessionId = syncSessionId;
    }

    /**
     * A constructor which is being called from API user. The download type
     * should be set to be DownloadConstants.DOWNLOAD_TYPE_UNIT.
     */
    /**
     * Constructor, which is called from API . The Download type is DownloadConstants.DOWNLOAD_TYPE_UNIT setting.
     */
    public DownloadJob() {
	    // A unit job holds exactly one task, so the total count starts at 1. The job id and
	    // timestamp stay -1 until assigned, the status starts at STATUS_PENDING, and the sync
	    // session id is -1.
	    mJobId         = -1;
	    mStatus        = DownloadConstants.STATUS_PENDING;
	    mType          = DownloadConstants.DOWNLOAD_TYPE_UNIT;
	    mTotalCount    = 1;
	    mErrorCount    = 0;
	    mSuccessCount  = 0;
	    mLastMod       = -1;
	    mSyncId        = null;
	    mSyncSessionId = -1;
    }

    /**
     * A constructor which is being called from API user. The download type
     * should be set to be DownloadConstants.DOWNLOAD_TYPE_BUNDLE. DownloadConstants.DOWNLOAD_TYPE_BUNDLEで初期化される。
     */
    /**
     * A constructor which is being called from API user. The download type
     * DownloadConstants.DOWNLOAD_TYPE_BUNDLE is initialized.
     */
    public DownloadJob(int   totalCount,
			  String syncId,
			  int syncSessionId) {
	    // totalCount, syncId and syncSessionId are stored as given, with no check on range or
	    // null. The counters and status start the same as for a unit job.
	    mJobId         = -1;
	    mStatus        = DownloadConstants.STATUS_PENDING;
	    mType          = DownloadConstants.DOWNLOAD_TYPE_BUNDLE;
	    mTotalCount    = totalCount;
	    mErrorCount    = 0;
	    mSuccessCount  = 0;
	    mLastMod       = -1;
	    mSyncId        = syncId;
	    mSyncSessionId = syncSessionId;
    }

	// for getter
	// for getter
    /**
     * Gets a job id.
     */
    public long getJobId() {
        return mJobId;
    }

    /**
     * Gets a job status.
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * A gets the download type.
     */
    public int getDownloadType() {
        return mType;
    }

    /**
     * Gets a job downloading count.
     */
    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * Gets a job success count.
     */
    public int getSuccessCount() {
        return mSuccessCount;
    }

    /**
     * Gets a job error count.
     */
    public int getErrorCount() {
        return mErrorCount;
    }

    /**
     * Gets a timestamp.
     */
    public long getLastModified() {
        return mLastMod;
    }
    
	/**
	 * Gets a synchronization id.
	 * 
	 * @return the synchronization id.
	 */
    public String getSyncId() {
        return mSyncId;
    }
    
	/**
	 * Gets a synchronization session id.
	 * 
	 * @return the synchronization session id.
	 */
    public int getSyncSessionId() {
        return mSyncSessionId;
    }
    
    /**
     * Sets the job ID of a DownloadJob. This method is called from library.
     */
    public void setJobId(long jobId) {
        mJobId = jobId;
    }

    /**
     * Sets the status of a job.
     * This method is called from library.
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Sets a downloading type of a job. This method is called from library.
     */
    public void setDownloadType(int type) {
        mType = type;
    }

    /**
     * Sets the total number of a job.
     */
    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    /**
     * Sets the success number of a job.
     */
    public void setSuccessCount(int successCount) {
        mSuccessCount = successCount;
    }

    /**
     * Sets the error number of a job.
     */
    public void setErrorCount(int errorCount) {
        mErrorCount = errorCount;
    }

    /**
     * For library only.
     */
    public void setLastModified(long lastMod) {
        mLastMod = lastMod;
    }
    
	/**
	 * Sets the synchronization id.
	 * 
	 * @param syncId the synchronization id.
	 */
    public void setSyncId(String syncId) {
        mSyncId = syncId;
    }
    
	/**
	 * Sets the synchronization session id.
	 * 
	 * @param syncSessionId the synchronization session id.
	 */
    public void setSyncSessionId(int syncSessionId) {
        mSyncSessionId = syncSessionId;
    }

    // for parcelable
    // for parcelable
    DownloadJob(Parcel from) {
        readFromParcel(from);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format and must match readFromParcel field for field.
        // mSyncId may be null; writeString records the null, and readString returns it.
        dest.writeLong(mJobId);
        dest.writeInt(mStatus);
        dest.writeInt(mType);
        dest.writeInt(mTotalCount);
        dest.writeInt(mErrorCount);
        dest.writeInt(mSuccessCount);
        dest.writeLong(mLastMod);
        dest.writeString(mSyncId);
	     dest.writeInt(mSyncSessionId);
    }

    /**
     * CREATOR must keep this name and stay public static for the framework to unparcel
     * DownloadJob.
     */
    public static final Parcelable.Creator<DownloadJob> CREATOR =
        new Parcelable.Creator<DownloadJob>() {    
	        @Override
	        public DownloadJob createFromParcel(Parcel source) {
	            return new DownloadJob(source);    
	        }
	        @Override
	        public DownloadJob[] newArray(int size) {
	            return new DownloadJob[size];
	        }
    };

    /**
     * The read order mirrors writeToParcel. Changing one without the other shifts every later
     * field.
     */
    public void readFromParcel(Parcel source) {
	    mJobId         = source.readLong();
	    mStatus        = source.readInt();
	    mType          = source.readInt();
	    mTotalCount    = source.readInt();
	    mErrorCount    = source.readInt();
	    mSuccessCount  = source.readInt();
	    mLastMod       = source.readLong();
	     mSyncId           = source.readString();
	     mSyncSessionId = source.readInt();
    }
}
