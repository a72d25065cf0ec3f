package jp.co.prirolix.dlna.dn.api;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.prirolix.dlna.ContentItem;

/**
 * ダウンロード単位情報を格納するパーセルクラス。
 */
/**
 * Parcel class to store the download unit information.
 */
public class DownloadInfo implements Parcelable {
	private ContentItem mItem;
	private String      mDirPath;
	// データベーステーブル
	// Database Table
	private long   mJobId;
	private long   mDownloadId;
	private long   mTotalSize;
	private long   mDownloadedSize;
	private int    mStatus;
	private long   mLastMod;
	private int    mFailedCount;
	private Uri    mUri;
	private String mFilepath;
	private boolean mVisibility;
	private String mMimeType;
	// 拡張情報
	// Extended information
	private int    mChapTimeCount = -1;
	private String mChapTime = null;
	private String mChapInfo = null;
	private int    mBufsize;
	private int    mWaitTime;
	private StoreType mStoreType;
	
	private boolean mEnableResume;
	private int mInterruptReason;
	private boolean mEnableSeek;

	/** ジョブ追加用コンストラクタ */
	/** job addition Constructor */
	public DownloadInfo(ContentItem item, String dirPath,
				long   jobId,
				long   downloadId,
				long   totalSize,
				long   downloadedSize,
				int    status,
				long   lastMod,
				int    failedCount,
				Uri    uri,
				String filepath,
				boolean isVisibility,
				String mimeType,
				int	   bufsize,
				int    waitTime,
				StoreType storeType,
				boolean enableResume,
				int interruptReason,
				boolean enableSeek
			   ) {
		mItem           = item;
		mDirPath        = dirPath;
		mJobId          = jobId;
		mDownloadId     = downloadId;
		mTotalSize      = totalSize;
		mDownloadedSize = downloadedSize;
		mStatus         = status;
		mLastMod        = lastMod;
		mFailedCount    = failedCount;
		mUri            = uri;
		mFilepath       = filepath;
		mVisibility     = isVisibility;
		mMimeType       = mimeType;
		// Extended information
		// 拡張情報
		mChapTimeCount = -1;
		mChapTime = null;
		mChapInfo = null;
		// bufsize and waitTime are stored as given; the range checks of the setters are not
		// applied here.
		mBufsize = bufsize;
		mWaitTime = waitTime;
		// The store type is stored as given; a null is kept and parcelled as null.
		setStoreType(storeType);
		
		mEnableResume = enableResume;
		mInterruptReason = interruptReason;
		mEnableSeek = enableSeek;
	}

	/** ジョブ追加用コンストラクタ */
	/** Job added by the constructor */
	public DownloadInfo(ContentItem item, String dirPath,
				long   jobId,
				long   downloadId,
				long   totalSize,
				long   downloadedSize,
				int    status,
				long   lastMod,
				int    failedCount,
				Uri    uri,
				String filepath,
				boolean isVisibility,
				String mimeType
			   ) {
		mItem           = item;
		mDirPath        = dirPath;
		mJobId          = jobId;
		mDownloadId     = downloadId;
		mTotalSize      = totalSize;
		mDownloadedSize = downloadedSize;
		mStatus         = status;
		mLastMod        = lastMod;
		mFailedCount    = failedCount;
		mUri            = uri;
		mFilepath       = filepath;
		mVisibility     = isVisibility;
		mMimeType       = mimeType;
		// 拡張情報
		// Extended information
		mChapTimeCount = -1;
		mChapTime = null;
		mChapInfo = null;
		// Defaults: the buffer size is 100, the upper end of the range setTrasferBufsize accepts.
		// The wait time is 0, resume is off, seek is on, and the interrupt reason is -1.
		mBufsize = 100;
		mWaitTime = 0;
		setStoreType(StoreType.AUTO);
		
		mEnableResume = false;
		mInterruptReason = -1;
		mEnableSeek = true;
	}

	/** ジョブ追加用コンストラクタ */
	/** job addition Constructor */
	public DownloadInfo(ContentItem item, String dirPath) {
		mItem        = item;
		mDirPath     = dirPath;
		// -1 marks an id, size or timestamp not assigned yet. Status starts at STATUS_PENDING
		// (190), and the failure count starts at 0.
		mJobId       = -1;
		mDownloadId  = -1;
		mTotalSize   = -1;
		mDownloadedSize = -1;
		mStatus      = DownloadConstants.STATUS_PENDING;
		mLastMod     = -1;
		mFailedCount = 0;
		mUri         = null;
		mFilepath    = null;
		mVisibility  = true;
		mMimeType    = null;
		// 拡張情報
		// Extended information
		mChapTimeCount = -1;
		mChapTime = null;
		mChapInfo = null;
		mBufsize = 100;
		mWaitTime = 0;
		setStoreType(StoreType.AUTO);
		
		mEnableResume = false;
		mInterruptReason = -1;
		mEnableSeek = true;
	}
	
	/**
	 * Same defaults as the two-argument constructor, except that the caller chooses the store type
	 * instead of StoreType.AUTO.
	 */
	public DownloadInfo(ContentItem item, String dirPath, StoreType type) {
        mItem        = item;
        mDirPath     = dirPath;
        mJobId       = -1;
        mDownloadId  = -1;
        mTotalSize   = -1;
        mDownloadedSize = -1;
        mStatus      = DownloadConstants.STATUS_PENDING;
        mLastMod     = -1;
        mFailedCount = 0;
        mUri         = null;
        mFilepath    = null;
        mVisibility  = true;
        mMimeType    = null;
        // 拡張情報
        // Extended information
        mChapTimeCount = -1;
        mChapTime = null;
        mChapInfo = null;
        mBufsize = 100;
        mWaitTime = 0;
        setStoreType(type);
        
        mEnableResume = false;
        mInterruptReason = -1;
        mEnableSeek = true;
    }


	/** パーセルクラス復元用コンストラクタ */
	/**  Parcel class restoration Constructor */
	DownloadInfo(Parcel from) {
		// Field initializers run first, for example mChapTimeCount = -1. readFromParcel then
		// overwrites every field from the parcel.
		readFromParcel(from);
	}

	/** コンテンツ指定情報を取得する。 */
	/** To obtain the content specifying information. */
	public ContentItem getContentItem() {
		return mItem;
	}

	/** 格納ディレクトリ情報を取得する。 */
	/** Gets the file storage directory information. */
	public String getDirPath() {
		return mDirPath;
	}

	/** ジョブIDを取得する。 */
	/** To get the job id. */
	public long getJobId() {
		return mJobId;
	}

	/** ダウンロードIDを取得する。 */
	/** Gets the download id. */
	public long getDownloadId() {
		return mDownloadId;
	}

	/** コンテンツサイズ(バイト単位)を取得する。不明な場合は-1が返る。 */
	/** To get the content size (in bytes). Unknown returns -1. */
	public long getTotalSize() {
		return mTotalSize;
	}
	
	/** ダウンロード済みサイズ(バイト単位)を取得する。 */
	/** Gets the downloaded size (in bytes) */
	public long getDownloadedSize() {
		return mDownloadedSize;
	}
	
	/** 現在のダウンロードステータスを取得する。 */
	/** Gets the current download status. */
	public int getDownloadStatus() {
		return mStatus;
	}

	/** 最終更新日を取得する。 */
	/** Gets the last modified date. */
	public long getLastModified() {
		return mLastMod;
	}

	/** 失敗したダウンロードへのリトライ回数を取得する。 */
	/** To obtain the retry count of the failed download. */
	public int getFailedCount() {
		return mFailedCount;
	}

	/** コンテンツURIを取得する。 */
	/** Gets the content URI. */
	public Uri getContentUri() {
		return mUri;
	}

	/** ダウンロードしたファイルの保存場所を取得する。 */
	/** The storage location of the downloaded file to get. */
	public String getFilepath() {
		return mFilepath;
	}

	/** 可視状態の指定を読み出す。 */
	/** Reads the designation of the visible state. */
	public boolean isVisibility() {
		return mVisibility;
	}

	/** MIMEタイプを取得する */
	public String getMimeType() {
		return mMimeType;
	}

	/** 対象の特定のメタデータのチャプター全体の時間 */
	/** The total time of a specific metadata chapters of interest */
	public int getChapTimeCount() {
		return mChapTimeCount;
	}

	/** 対象の特定のメタデータのチャプター1ごとの時間情報 */
	/** Hourly information for each of the chapters of a specific metadata of interest */
	public String getChapTime() {
		return mChapTime;
	}
	
	/** 対象の特定のメタデータのチャプター情報 */
	/** Chapter information for a specific metadata of interest */
	public String getChapInfo() {
		return mChapInfo;
	}
	
	/** 転送時のバッファサイズを取得する */
	/** To obtain the buffer size of the transfer */
	public int getTransferBufsize() {
		return mBufsize;
	}
	
	/** 転送時の読み込み間隔を取得する */
	/** To obtain the read interval at the time of transfer */
	public int getTransferWaitTime() {
		return mWaitTime;
	}
	
	/** 保存形式を取得する */
	/** Gets the storage format */
	public StoreType getStoreType() {
		return mStoreType;
	}

	/**
	 * コンテンツ指定情報を設定する。インスタンス作成時点で指定されていなかった場合に呼ばれる。
	 * Sets the content specifying information. Called when you did not specify at the instance creation time.
	 * @param item - ContentItem
	 */
	public void setContentItem(ContentItem item) {
		mItem = item;
	}

	/** 格納ディレクトリ情報を設定する */
	/** Sets the file storage directory information */
	public void setDirPath(String dirPath) {
		mDirPath = dirPath;
	}

	/** ジョブIDを設定する */
	/** To set the job id */
	public void setJobId(long jobId) {
		mJobId = jobId;
	}

	/** ダウンロードIDを設定する */
	/** Sets the download id */
	public void setDownloadId(long id) {
		mDownloadId = id;
	}

	/** コンテンツサイズを設定する。*/
	/** Set the content size. */
	public void setTotalSize(long size) {
		mTotalSize = size;
	}
	
	/** ダウンロードサイズを設定する。*/
	/** Set the download size. */
	public void setDownloadedSize(long size) {
		mDownloadedSize = size;
	}

	/** ダウンロードステータスを設定する。*/
	/** To set the download status. */
	public void setDownloadStatus(int status) {
		mStatus = status;
	}

	/** 最終更新日を設定する。*/
	/** Set the last modified date. */
	public void setLastModified(long lastMod) {
		mLastMod = lastMod;
	}

	/** ダウンロードをリトライする回数を設定する。*/
	/** Set the number of times to retry downloading. */
	public void setFailedCount(int count) {
		mFailedCount = count;
	}

	/** コンテンツURI情報を設定する。*/
	/** Set the content URI information. */
	public void setContentUri(Uri uri) {
		mUri = uri;
	}

	/** ファイルパス情報を設定する。*/
	/** Sets the file path information. */
	public void setFilepath(String filepath) {
		mFilepath = filepath;
	}

	/** このダウンロード・ジョブを転送管理APIを通して可視化するかどうかを指定する。 */
	/** Specify whether to visualize the download job through the transfer management API. */
	public void setVisibility(boolean flag) {
		mVisibility = flag;
	}

	/** MIMEタイプを設定する */
	/** To set the MIME type */
	public void setMimeType(String mimeType) {
		mMimeType = mimeType;
	}

	/** 対象の特定のメタデータのチャプター全体の時間 */
	/** The total time of a specific metadata chapters of interest */
	public void setChapTimeCount(int count) {
		mChapTimeCount = count;
	}

	/** 対象の特定のメタデータのチャプターごとの時間情報 */
	/** Time information for each of the chapters of a specific metadata of interest */
	public void setChapTime(String chapTime) {
		mChapTime = chapTime;
	}
	
	/** 対象の特定のメタデータのチャプター情報 */
	/** Chapter information for a specific metadata of interest */
	public void setChapInfo(String chapInfo) {
		mChapInfo = chapInfo;
	}
	
	/** 転送する時のバッファサイズを設定する。1～100の範囲で有効。*/
	/** Set the buffer size when the transfer. Range 1 to 100. */
	public void setTrasferBufsize(int bufsize) {
		// Values outside 1..100 are ignored and the previous value stays. For example, 0 or 150
		// leaves the default of 100 in place.
		if (bufsize > 0 && bufsize <= 100) {
			mBufsize = bufsize;
		}
	}
	
	/** 転送する時の読み込み間隔を設定する。0～1000の範囲で有効値。*/
	/** To set the read interval when transferring. Valid value in the range of 0 to 1000. */
	public void setTransferWaitTime(int waitTime) {
		// Values outside 0..1000 are ignored. For example, 1500 keeps the current value, and 0 is
		// accepted.
		if (waitTime >= 0 && waitTime <= 1000) {
			mWaitTime = waitTime;
		}
	}
	
	/** 保存形式を設定する。 */ 
	public void setStoreType(StoreType type) {
		mStoreType = type;
	}
	
	/** 途中再開を有効に設定する。 */
	public void enableResume() {
		mEnableResume = true;
	}
	
	/** 途中再開を無効に設定する。 */
	public void disableResume() {
		mEnableResume = false;
	}
	
	/** 途中再開が有効か取得する。 */
	public boolean isResumeEnabled() {
		return mEnableResume;
	}
	
	/** 一時停止理由を設定する。*/
	public void setInterruptReason(int reason) {
		mInterruptReason = reason;
	}
	
	/** 一時停止理由を取得する。*/
	public int getInterruptReason() {
		return mInterruptReason;
	}
	
	/** シークを有効に設定する。 */
	public void enableSeek() {
		mEnableSeek = true;
	}
	
	/** シークを無効に設定する。 */
	public void disableSeek() {
		mEnableSeek = false;
	}
	
	/** シークが有効か取得する。 */
	public boolean isSeekEnabled() {
		return mEnableSeek;
	}

	/**
	 * 0 means the parcelled data carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the parcel format. readFromParcel reads the same 22 values in
		// exactly this order. Adding, dropping or moving a field on one side only shifts every
		// later read and silently corrupts the restored object. Both methods must change together.
		dest.writeParcelable(mItem, flags);
		dest.writeString(mDirPath);
		dest.writeLong(mJobId);
		dest.writeLong(mDownloadId);
		dest.writeLong(mTotalSize);
		dest.writeLong(mDownloadedSize);
		dest.writeInt(mStatus);
		dest.writeLong(mLastMod);
		dest.writeInt(mFailedCount);
		dest.writeParcelable(mUri, flags);
		dest.writeString(mFilepath);
		// Parcel has no boolean write here, so booleans travel as int 1 or 0. The same applies to
		// mEnableResume and mEnableSeek below.
		dest.writeInt(mVisibility ? 1 : 0);
		dest.writeString(mMimeType);
		// 拡張情報
		// Extended information
		dest.writeInt(mChapTimeCount);
		dest.writeString(mChapTime);
		dest.writeString(mChapInfo);
		dest.writeInt(mBufsize);
		dest.writeInt(mWaitTime);
		dest.writeParcelable(mStoreType, flags);
		dest.writeInt(mEnableResume ? 1 : 0);
		dest.writeInt(mInterruptReason);
		dest.writeInt(mEnableSeek ? 1: 0);		
	}

	/**
	 * CREATOR must stay public static and keep this name so the framework can rebuild DownloadInfo
	 * objects and arrays from a parcel.
	 */
	public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {    
		@Override    
		public DownloadInfo createFromParcel(Parcel source) {        
			return new DownloadInfo(source);    
		} 
		@Override
		public DownloadInfo[] newArray(int size) {       
			return new DownloadInfo[size];    
		}};

	/** パーセルから復元する。 */
	/**  It restores from the parcel. */
	public void readFromParcel(Parcel source) {
		// An explicit class loader is passed because ContentItem is not a framework class. Uri and
		// StoreType are read the same way below. A null written by writeParcelable comes back as
		// null.
		mItem = source.readParcelable(ContentItem.class.getClassLoader());
		mDirPath = source.readString();
		mJobId           = source.readLong();
		mDownloadId      = source.readLong();
		mTotalSize       = source.readLong();
		mDownloadedSize  = source.readLong();
		mStatus          = source.readInt();
		mLastMod         = source.readLong();
		mFailedCount     = source.readInt();
		mUri             = source.readParcelable(Uri.class.getClassLoader());
		mFilepath        = source.readString();
		// Only 1 reads as true; writeToParcel writes booleans as 1 or 0.
		mVisibility      = (source.readInt() == 1);
		mMimeType        = source.readString();
		// 拡張情報
		// Extended information
		mChapTimeCount = source.readInt();
		mChapTime = source.readString();
		mChapInfo = source.readString();
		mBufsize = source.readInt();
		mWaitTime = source.readInt();
		// StoreType must itself be Parcelable for the matching writeParcelable call, and the
		// result needs a cast back to StoreType.
		mStoreType = (StoreType) source.readParcelable(StoreType.class.getClassLoader());
		mEnableResume = (source.readInt() == 1);
		mInterruptReason = source.readInt();
		mEnableSeek = (source.readInt() == 1);
	}

}
