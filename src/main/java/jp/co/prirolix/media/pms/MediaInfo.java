/*
 * Holds one media item's metadata as a set of optional attributes, each wrapped in a Validity that
 * records whether the attribute has been set, so an absent value can be told apart from one set
 * explicitly. Numeric getters turn a missing stored value into -1. Date-like attributes keep two
 * forms in one Validity: a number (milliseconds or seconds since the epoch) and a date string
 * built or parsed through DcDate; each of their setters fills both forms. copy merges the
 * attributes marked valid in one instance into another, and sends date fields through their string
 * setters so the number on the target side is derived again from the string.
 */
package jp.co.prirolix.media.pms;

import android.net.Uri;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.prirolix.dlna.DcDate;
import jp.co.prirolix.dlna.Duration;
import jp.co.prirolix.util.Log;

/**
 * Each attribute follows the same pattern of getter, isValid, setter and unset methods over its
 * own Validity field; only the date, duration and path accessors do any conversion.
 */
public class MediaInfo {
    /**
     * Tag passed to every Log.d call in this class, including the ones in the static conversion
     * helpers.
     */
    private static final String TAG= "MediaInfo";

    /**
     * Value set stored in the cryptoType attribute; the class itself only stores and copies it and
     * never branches on it.
     */
    public enum CryptoType {LOCAL_ENCRYPTION, CLEAR_TEXT, UNKNOWN};

    /**
     * 値と、その値が設定済みかどうかを保持する。
     */
    public static class Validity<T> {
		/**
		 * m_value and m_valueStr are independent slots that share the single m_isValid flag;
		 * either setter turns the flag on, and nothing here keeps the two slots consistent except
		 * the MediaInfo date setters, which always write both.
		 */
		private T m_value = null;
		private String m_valueStr = null;
		private boolean m_isValid = false;

		/**
		 * Marks the attribute valid even when value is null, so isValid() true does not guarantee
		 * a non-null getValue().
		 */
		public void setValue(T value) {
			m_value = value;
			m_isValid = true;
		}

	    /**
	     * Leaves m_value untouched; a caller that uses only this setter gets isValid() true while
	     * getValue() still returns whatever was stored before, possibly null.
	     */
	    public void setValueStr(String valueStr) {
            m_valueStr = valueStr;
            m_isValid = true;
        }

		/**
		 * Clears only the flag: the old m_value and m_valueStr remain and getValue()/getValueStr()
		 * keep returning them, so readers must check isValid() first.
		 */
		public void unsetValue() {
			m_isValid = false;
		}

		public T getValue() {
			return m_value;
		}

		public String getValueStr() {
			return m_valueStr;
		}

		/**
		 * The only signal MediaInfo.copy uses to decide whether an attribute is transferred.
		 */
		public boolean isValid() {
			return m_isValid;
		}
	}

	// Media Info
	private Validity<String>		data							= new Validity<String>();	/// コンテンツのデータ (URI)
	private Validity<String>		displayName						= new Validity<String>();	/// 表示名
	private Validity<Long>			size							= new Validity<Long>();	/// (byte)コンテンツファイルのサイズ
	private Validity<String>		mimeType						= new Validity<String>();	/// コンテンツのmimetype
	private Validity<String>		profileID						= new Validity<String>();	/// DLNAのプロファイルID
	private Validity<String>		otherparam						= new Validity<String>();	/// DLNAのその他のパラメータ
	private Validity<String>		title							= new Validity<String>();	/// タイトル
	/**
	 * Stored in milliseconds; getDurationStr derives its text form on demand instead of keeping a
	 * second string.
	 */
	private Validity<Long> 			durationMsec					= new Validity<Long>(); 	/// (msec)再生時間
	private Validity<String>		artist							= new Validity<String>();	/// アーティスト
	private Validity<String>		album							= new Validity<String>();	/// アルバム名
	private Validity<String>		genre							= new Validity<String>();	/// ジャンル名
	private Validity<String> 		resolution						= new Validity<String>(); 	/// 解像度
	private Validity<String> 		description						= new Validity<String>(); 	/// 詳細内容
	/**
	 * Number is milliseconds since the epoch and the string is the DcDate form; both are written
	 * by setDateTaken and by setDateTakenStr.
	 */
	private Validity<Long> 			dateTaken	                    = new Validity<Long>(); 	/// (msec) コンテンツの記録日
	private Validity<String> 		rating							= new Validity<String>(); 	/// コンテンツの制限情報
	private Validity<Integer> 		channelNr						= new Validity<Integer>(); 	/// チャンネル番号
	private Validity<String> 		channelName						= new Validity<String>();	/// チャンネル名
	/**
	 * Unlike dateTaken and the view dates, the start and end times are kept in seconds, which is
	 * why their setters multiply by 1000 and their parser divides by 1000.
	 */
	private Validity<Long> 			scheduledStartTime				= new Validity<Long> ();	/// (sec) 番組の開始時刻
	private Validity<Long> 			scheduledEndTime				= new Validity<Long>();	    /// (sec) 番組の終了時刻
	private Validity<String>		aribObjectType					= new Validity<String>();	/// ARIBオブジェクトタイプ
	private Validity<String> 		longDescription					= new Validity<String>(); 	/// 番組の概略内容
	private Validity<Integer> 		dataProgramInfo					= new Validity<Integer>(); 	/// データプログラム情報
	private Validity<Integer> 		dataProgramInfoSync				= new Validity<Integer>(); 	/// データプログラム情報
	private Validity<Integer> 		captionInfo						= new Validity<Integer>(); 	/// 字幕情報
	private Validity<Integer> 		multiESInfo						= new Validity<Integer>(); 	/// ES有無の判断に対応
	private Validity<CryptoType> 	cryptoType						= new Validity<CryptoType>(); 	/// 暗号化種別
	private Validity<Integer> 		chapTimeCount					= new Validity<Integer>(); 	/// chap:MPEG-TS
	private Validity<String> 		chapTime						= new Validity<String>(); 	/// chap:MPEG-TS
	private Validity<String> 		bookMark						= new Validity<String>(); 	/// bookmark
	/**
	 * Milliseconds, with the same two-form storage as dateTaken.
	 */
	private Validity<Long> 			firstViewDate					= new Validity<Long> ();	/// first view date
	private Validity<Long> 			recentViewDate					= new Validity<Long> ();	/// recent view date
	private Validity<Integer> 		copyCount						= new Validity<Integer>(); 	/// copy count
	private Validity<String> 		memoraMatchingID				= new Validity<String>();	/// memora matching ID

	private Validity<String> 		objectID						= new Validity<String> ();	///  オブジェクトID
	private Validity<String> 		udn								= new Validity<String> ();	///  UDN
	private Validity<String> 		fileID							= new Validity<String> ();	/// 	任意の fileID
	private Validity<String> 		uri								= new Validity<String> ();	/// 	任意のURI
	private Validity<String> 		upnpLongDescription				= new Validity<String>(); 	/// 番組の概要説明
	private Validity<Long> 			bitrate							= new Validity<Long>();		/// コンテンツのbitrate

	// 拡張情報区分
	private Validity<String>		exVal0			= new Validity<String>();			/// 備考0
	private Validity<String>		exVal1			= new Validity<String>();			/// 備考1
	private Validity<String>		exVal2			= new Validity<String>();			/// 備考2

    public String getFilepath() {
        return isValidData() ? Uri.parse(data.getValue()).getPath() : null;
    }

    public String getData() { return data.getValue(); }

    public boolean isValidData() {
        return data.isValid();
    }

    public void setData(String data)
    {
        this.data.setValue(data);
    }

    public void unsetData()
    {
        this.data.unsetValue();
    }

	public String getDisplayName() { return displayName.getValue(); }

	public boolean isValidDisplayName() {
		return displayName.isValid();
	}

	public void setDisplayName(String displayName)
	{
		this.displayName.setValue(displayName);
	}

	public void unsetDisplayName()
	{
		this.displayName.unsetValue();
	}

	/**
	 * -1 is returned only while no Long has ever been stored; after unsetSize the previous number
	 * still comes back, so isValidSize decides whether the result means anything. The same pattern
	 * applies to every numeric getter below.
	 */
	public long getSize() { return (size.getValue() == null) ? -1 : size.getValue(); }

	public boolean isValidSize() {
		return size.isValid();
	}

	public void setSize(long size)
	{
		this.size.setValue(size);
	}

	public void unsetSize()
	{
		this.size.unsetValue();
	}

	public String getMimeType() { return mimeType.getValue(); }

	public boolean isValidMimeType() {
		return mimeType.isValid();
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType.setValue(mimeType);
	}

	public void unsetMimeType()
	{
		this.mimeType.unsetValue();
	}

	public String getProfileID() { return profileID.getValue(); }

	public boolean isValidProfileID() {
		return profileID.isValid();
	}

	public void setProfileID(String profileID)
	{
		this.profileID.setValue(profileID);
	}

	public void unsetProfileID()
	{
		this.profileID.unsetValue();
	}

	public String getOtherparam() { return otherparam.getValue(); }

	public boolean isValidOtherparam() {
		return otherparam.isValid();
	}

	public void setOtherparam(String otherparam)
	{
		this.otherparam.setValue(otherparam);
	}

	public void unsetOtherparam()
	{
		this.otherparam.unsetValue();
	}

	public String getTitle() { return title.getValue(); }

	public boolean isValidTitle() {
		return title.isValid();
	}

	public void setTitle(String title)
	{
		this.title.setValue(title);
	}

	public void unsetTitle()
	{
		this.title.unsetValue();
	}

	public long getDurationMsec() { return (durationMsec.getValue() == null) ? -1 : durationMsec.getValue(); }
    /**
     * Formats through Duration on each call, so nothing is cached; the result is null only when no
     * milliseconds value has been stored, and the unset flag is ignored here.
     */
    public String getDurationStr() {
        if (durationMsec.getValue() == null)
            return null;

        long msec = durationMsec.getValue();
        Duration duration = new Duration(msec);
        // Logs the formatted text every time the string is requested.
        Log.d(TAG,"getDurationStr:"+duration.toString());
        return duration.toString();
    }

	public boolean isValidDurationMsec() {
		return durationMsec.isValid();
	}

	public void setDurationMsec(long durationMsec)
	{
		this.durationMsec.setValue(durationMsec);
	}

	public void unsetDurationMsec()
	{
		this.durationMsec.unsetValue();
	}

	public String getArtist() { return artist.getValue(); }

	public boolean isValidArtist() {
		return artist.isValid();
	}

	public void setArtist(String artist)
	{
		this.artist.setValue(artist);
	}

	public void unsetArtist()
	{
		this.artist.unsetValue();
	}

	public String getAlbum() { return album.getValue(); }

	public boolean isValidAlbum() {
		return album.isValid();
	}

	public void setAlbum(String album)
	{
		this.album.setValue(album);
	}

	public void unsetAlbum()
	{
		this.album.unsetValue();
	}

	public String getGenre() { return genre.getValue(); }

	public boolean isValidGenre() {
		return genre.isValid();
	}

	public void setGenre(String genre)
	{
		this.genre.setValue(genre);
	}

	public void unsetGenre()
	{
		this.genre.unsetValue();
	}

	public String getResolution() { return resolution.getValue(); }

	public boolean isValidResolution() {
		return resolution.isValid();
	}

	public void setResolution(String resolution)
	{
		this.resolution.setValue(resolution);
	}

	public void unsetResolution()
	{
		this.resolution.unsetValue();
	}

	public String getDescription() { return description.getValue(); }

	public boolean isValidDescription() {
		return description.isValid();
	}

	public void setDescription(String description)
	{
		this.description.setValue(description);
	}

	public void unsetDescription()
	{
		this.description.unsetValue();
	}

	public long getDateTaken() { return (dateTaken.getValue() == null) ? -1 : dateTaken.getValue(); }

	public boolean isValidDateTaken() {
		return dateTaken.isValid();
	}

    /**
     * @param dateTaken msec
     */
	public void setDateTaken(long dateTaken)
	{
		// The number is stored first, so even a negative input leaves the attribute valid with
		// that negative value returned by getDateTaken.
		this.dateTaken.setValue(dateTaken);

		// A negative time is treated as no date: the string form becomes null, which makes
		// getDateTakenStr return null while isValidDateTaken stays true.
		if (dateTaken < 0) {
		    this.dateTaken.setValueStr(null);
		    Log.d(TAG,"setDateTaken: null");
		} else {
			// The calendar is fixed to UTC so the generated string describes the instant in UTC
			// whatever the device time zone is; e.g. 0 becomes the start of 1970-01-01 in UTC.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(dateTaken);
			DcDate dcDate = new DcDate(cal);

			String str = dcDate.getDateStr();
			this.dateTaken.setValueStr(str);

            Log.d(TAG,"setDateTaken: "+str);
		}

	}

	public void unsetDateTaken()
	{
		this.dateTaken.unsetValue();
	}

	/**
	 * Returns the string form written by either date setter; null for a negative time, a null
	 * input string, or when no date setter has ever run.
	 */
	public String getDateTakenStr() {
		return dateTaken.getValueStr();
	}

    /**
     * @param dateTakenStr local time (e.g. yyyy-mm-ddThh:mm:ss or yyyy-mm-dd)
     */
	public void setDateTakenStr(String dateTakenStr)
	{
		// Mirrors setDateTaken's rule in reverse: a null string maps to -1, otherwise the text is
		// parsed by convDcDate2Msec, which does not apply any time zone carried in the string.
		long msec = (dateTakenStr != null) ? convDcDate2Msec(dateTakenStr) : -1;

		this.dateTaken.setValue(msec);
		// Keeps the caller's text exactly as given instead of regenerating it from the parsed
		// number, so getDateTakenStr returns the original input.
		this.dateTaken.setValueStr(dateTakenStr);

        Log.d(TAG,"setDateTakenStr: "+dateTakenStr);
	}

	public String getRating() { return rating.getValue(); }

	public boolean isValidRating() {
		return rating.isValid();
	}

	public void setRating(String rating)
	{
		this.rating.setValue(rating);
	}

	public void unsetRating()
	{
		this.rating.unsetValue();
	}

	/**
	 * -1 is the sentinel for a channel number that was never stored; a real channel value of -1
	 * cannot be told apart from it without isValidChannelNr.
	 */
	public int getChannelNr() { return (channelNr.getValue() == null) ? -1 : channelNr.getValue(); }

	public boolean isValidChannelNr() {
		return channelNr.isValid();
	}

	public void setChannelNr(int channelNr)
	{
		this.channelNr.setValue(channelNr);
	}

	public void unsetChannelNr()
	{
		this.channelNr.unsetValue();
	}

	public String getChannelName() { return channelName.getValue(); }

	public boolean isValidChannelName() {
		return channelName.isValid();
	}

	public void setChannelName(String channelName)
	{
		this.channelName.setValue(channelName);
	}

	public void unsetChannelName()
	{
		this.channelName.unsetValue();
	}

	public long getScheduledStartTime() { return (scheduledStartTime.getValue() == null) ? -1 : scheduledStartTime.getValue(); }

	public boolean isValidScheduledStartTime() {
		return scheduledStartTime.isValid();
	}

    /**
     * @param scheduledStartTime sec
     */
	public void setScheduledStartTime(long scheduledStartTime)
	{
		// Takes seconds, not milliseconds; the number is stored as given before the string form is
		// derived.
		this.scheduledStartTime.setValue(scheduledStartTime);

        // Negative seconds produce a null string while the attribute stays valid, the same rule as
        // setDateTaken.
        if (scheduledStartTime < 0) {
            this.scheduledStartTime.setValueStr(null);
            Log.d(TAG,"setScheduledStartTime: null");
        } else {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Calendar works in milliseconds, so seconds are scaled: 3600 becomes 3,600,000 ms,
            // i.e. 01:00 UTC on 1970-01-01.
            cal.setTimeInMillis(scheduledStartTime * 1000);
            DcDate dcDate = new DcDate(cal);

            String str = dcDate.getDateStr();
            this.scheduledStartTime.setValueStr(str);

            Log.d(TAG,"setScheduledStartTime: "+str);
        }
    }

	public void unsetScheduledStartTime()
	{
		this.scheduledStartTime.unsetValue();
	}

	public String getScheduledStartTimeStr() {
	    return scheduledStartTime.getValueStr();
    }

    /**
     * @param scheduledStartTimeStr local time (e.g. yyyy-mm-ddThh:mm:ss or yyyy-mm-dd)
     */
	public void setScheduledStartTimeStr(String scheduledStartTimeStr)
	{
		// Parses to whole seconds through convDcDate2Sec; a null string stores -1 so the number
		// matches the null string form.
		long sec = (scheduledStartTimeStr != null) ? convDcDate2Sec(scheduledStartTimeStr) : -1;

		this.scheduledStartTime.setValue(sec);
		this.scheduledStartTime.setValueStr(scheduledStartTimeStr);

        Log.d(TAG,"setScheduledStartTimeStr: "+scheduledStartTimeStr);
	}

	public long getScheduledEndTime() { return (scheduledEndTime.getValue() == null) ? -1 : scheduledEndTime.getValue(); }

	public boolean isValidScheduledEndTime() {
		return scheduledEndTime.isValid();
	}

    /**
     * @param scheduledEndTime sec
     */
	public void setScheduledEndTime(long scheduledEndTime)
	{
		// Same conversion as setScheduledStartTime, applied to the end time in seconds.
		this.scheduledEndTime.setValue(scheduledEndTime);

        if (scheduledEndTime < 0) {
            this.scheduledEndTime.setValueStr(null);
            Log.d(TAG,"setScheduledEndTime: null");
        } else {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Scaled by 1000 for the same reason as the start time.
            cal.setTimeInMillis(scheduledEndTime * 1000);
            DcDate dcDate = new DcDate(cal);

            String str = dcDate.getDateStr();
            this.scheduledEndTime.setValueStr(str);
            
            Log.d(TAG,"setScheduledEndTime: "+str);
        }
    }

	public void unsetScheduledEndTime()
	{
		this.scheduledEndTime.unsetValue();
	}

	public String getScheduledEndTimeStr() {
	    return scheduledEndTime.getValueStr();
    }

    /**
     * @param scheduledEndTimeStr local time (e.g. yyyy-mm-ddThh:mm:ss or yyyy-mm-dd)
     */
	public void setScheduledEndTimeStr(String scheduledEndTimeStr)
	{
		// Null input maps to -1; otherwise the text is parsed to seconds with any time zone in it
		// dropped.
		long sec = (scheduledEndTimeStr != null) ? convDcDate2Sec(scheduledEndTimeStr) : -1;

		this.scheduledEndTime.setValue(sec);
		this.scheduledEndTime.setValueStr(scheduledEndTimeStr);

        Log.d(TAG,"setScheduledEndTimeStr: "+scheduledEndTimeStr);
	}

	public String getAribObjectType() { return aribObjectType.getValue(); }

	public boolean isValidAribObjectType() {
		return aribObjectType.isValid();
	}

	public void setAribObjectType(String aribObjectType)
	{
		this.aribObjectType.setValue(aribObjectType);
	}

	public void unsetAribObjectType()
	{
		this.aribObjectType.unsetValue();
	}

	public String getLongDescription() { return longDescription.getValue(); }

	public boolean isValidLongDescription() {
		return longDescription.isValid();
	}

	public void setLongDescription(String longDescription)
	{
		this.longDescription.setValue(longDescription);
	}

	public void unsetLongDescription()
	{
		this.longDescription.unsetValue();
	}

	/**
	 * Returns -1 when no value has been stored, otherwise the stored int.
	 */
	public int getDataProgramInfo() { return (dataProgramInfo.getValue() == null) ? -1 : dataProgramInfo.getValue(); }

	public boolean isValidDataProgramInfo() {
		return dataProgramInfo.isValid();
	}

	public void setDataProgramInfo(int dataProgramInfo)
	{
		this.dataProgramInfo.setValue(dataProgramInfo);
	}

	public void unsetDataProgramInfo()
	{
		this.dataProgramInfo.unsetValue();
	}

	public int getDataProgramInfoSync() { return (dataProgramInfoSync.getValue() == null) ? -1 : dataProgramInfoSync.getValue(); }

	public boolean isValidDataProgramInfoSync() {
		return dataProgramInfoSync.isValid();
	}

	public void setDataProgramInfoSync(int dataProgramInfoSync)
	{
		this.dataProgramInfoSync.setValue(dataProgramInfoSync);
	}

	/**
	 * Clears the validity of dataProgramInfoSync only; no other attribute is affected.
	 */
	public void unset()
	{
		this.dataProgramInfoSync.unsetValue();
	}

	public int getCaptionInfo() { return (captionInfo.getValue() == null) ? -1 : captionInfo.getValue(); }

	public boolean isValidCaptionInfo() {
		return captionInfo.isValid();
	}

	public void setCaptionInfo(int captionInfo)
	{
		this.captionInfo.setValue(captionInfo);
	}

	public void unsetCaptionInfo()
	{
		this.captionInfo.unsetValue();
	}

	public int getMultiESInfo() { return (multiESInfo.getValue() == null) ? -1 : multiESInfo.getValue(); }

	public boolean isValidMultiESInfo() {
		return multiESInfo.isValid();
	}

	public void setMultiESInfo(int multiESInfo)
	{
		this.multiESInfo.setValue(multiESInfo);
	}

	public void unsetMultiESInfo()
	{
		this.multiESInfo.unsetValue();
	}

	/**
	 * Enum attribute with no sentinel: returns null when nothing has been stored, so
	 * isValidCryptoType is needed to distinguish that case.
	 */
	public CryptoType getCryptoType() { return cryptoType.getValue(); }

	public boolean isValidCryptoType() {
		return cryptoType.isValid();
	}

	public void setCryptoType(CryptoType cryptoType)
	{
		this.cryptoType.setValue(cryptoType);
	}

	public void unsetCryptoType()
	{
		this.cryptoType.unsetValue();
	}

	/**
	 * Count is held separately from the chapTime string; nothing here checks that the two agree.
	 */
	public int getChapTimeCount() { return (chapTimeCount.getValue() == null) ? -1 : chapTimeCount.getValue(); }

	public boolean isValidChapTimeCount() {
		return chapTimeCount.isValid();
	}

	public void setChapTimeCount(int chapTimeCount)
	{
		this.chapTimeCount.setValue(chapTimeCount);
	}

	public void unsetChapTimeCount()
	{
		this.chapTimeCount.unsetValue();
	}

	public String getChapTime() { return chapTime.getValue(); }

	public boolean isValidChapTime() {
		return chapTime.isValid();
	}

	public void setChapTime(String chapTime)
	{
		this.chapTime.setValue(chapTime);
	}

	public void unsetChapTime()
	{
		this.chapTime.unsetValue();
	}

	public String getBookMark() { return bookMark.getValue(); }

	public boolean isValidBookMark() {
		return bookMark.isValid();
	}

	public void setBookMark(String bookMark)
	{
		this.bookMark.setValue(bookMark);
	}

	public void unsetBookMark()
	{
		this.bookMark.unsetValue();
	}

	public long getFirstViewDate() { return (firstViewDate.getValue() == null) ? -1 : firstViewDate.getValue(); }

	public boolean isValidFirstViewDate() {
		return firstViewDate.isValid();
	}

    /**
     * @param firstViewDate msec
     */
	public void setFirstViewDate(long firstViewDate)
	{
		// Milliseconds since the epoch; the number is stored before the string form is derived.
		this.firstViewDate.setValue(firstViewDate);

        // Negative input gives a null string while the attribute stays valid.
        if (firstViewDate < 0) {
            this.firstViewDate.setValueStr(null);
            Log.d(TAG,"setFirstViewDate: null");
        } else {
            // UTC calendar so the string does not depend on the device time zone.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(firstViewDate);
            DcDate dcDate = new DcDate(cal);

            String str = dcDate.getDateStr();
            this.firstViewDate.setValueStr(str);

            Log.d(TAG,"setFirstViewDate: "+str);
        }
	}

	public void unsetFirstViewDate()
	{
		this.firstViewDate.unsetValue();
	}

	public String getFirstViewDateStr() {
	    return firstViewDate.getValueStr();
    }

    /**
     * @param firstViewDateStr local time (e.g. yyyy-mm-ddThh:mm:ss or yyyy-mm-dd)
     */
	public void setFirstViewDateStr(String firstViewDateStr)
	{
		// A null string stores -1; other text is parsed to milliseconds without its time zone.
		long msec = (firstViewDateStr != null) ? convDcDate2Msec(firstViewDateStr) : -1;

		this.firstViewDate.setValue(msec);
		// The caller's text is stored unchanged rather than regenerated from the number.
		this.firstViewDate.setValueStr(firstViewDateStr);

        Log.d(TAG,"setFirstViewDateStr: "+firstViewDateStr);
	}

	/**
	 * Clears the same flag as unsetFirstViewDate, because the number and the string share one
	 * Validity.
	 */
	public void unsetFirstViewDateStr()
	{
		this.firstViewDate.unsetValue();
	}

	public long getRecentViewDate() { return (recentViewDate.getValue() == null) ? -1 : recentViewDate.getValue(); }

	public boolean isValidRecentViewDate() {
		return recentViewDate.isValid();
	}

    /**
     * @param recentViewDate msec
     */
	public void setRecentViewDate(long recentViewDate)
	{
		// Same two-form storage as setFirstViewDate, in milliseconds.
		this.recentViewDate.setValue(recentViewDate);

        // Negative input leaves the string null and the attribute valid.
        if (recentViewDate < 0) {
            this.recentViewDate.setValueStr(null);
            Log.d(TAG,"setRecentViewDate: null");
        } else {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(recentViewDate);
            DcDate dcDate = new DcDate(cal);

            String str = dcDate.getDateStr();
            this.recentViewDate.setValueStr(str);

            Log.d(TAG,"setRecentViewDate: "+str);
        }
	}

	public void unsetRecentViewDate()
	{
		this.recentViewDate.unsetValue();
	}

	public String getRecentViewDateStr() {
	    return recentViewDate.getValueStr();
    }

    /**
     * @param recentViewDateStr local time (e.g. yyyy-mm-ddThh:mm:ss or yyyy-mm-dd)
     */
	public void setRecentViewDateStr(String recentViewDateStr)
	{
		// Null maps to -1; otherwise the text is parsed by convDcDate2Msec.
		long msec = (recentViewDateStr != null) ? convDcDate2Msec(recentViewDateStr) : -1;

		this.recentViewDate.setValue(msec);
		this.recentViewDate.setValueStr(recentViewDateStr);

        Log.d(TAG,"setRecentViewDateStr: "+recentViewDateStr);
	}

	/**
	 * Equivalent to unsetRecentViewDate; both forms share one flag.
	 */
	public void unsetRecentViewDateStr()
	{
		this.recentViewDate.unsetValue();
	}

	/**
	 * -1 when nothing has been stored, otherwise the stored count.
	 */
	public int getCopyCount() { return (copyCount.getValue() == null) ? -1 : copyCount.getValue(); }

	public boolean isValidCopyCount() {
		return copyCount.isValid();
	}

	public void setCopyCount(int copyCount)
	{
		this.copyCount.setValue(copyCount);
	}

	public void unsetCopyCount()
	{
		this.copyCount.unsetValue();
	}

	public String getMemoraMatchingID() { return memoraMatchingID.getValue(); }

	public boolean isValidMemoraMatchingID() {
		return memoraMatchingID.isValid();
	}

	public void setMemoraMatchingID(String memoraMatchingID)
	{
		this.memoraMatchingID.setValue(memoraMatchingID);
	}

	public void unsetMemoraMatchingID()
	{
		this.memoraMatchingID.unsetValue();
	}

	public String getObjectID() { return objectID.getValue(); }

	public boolean isValidObjectID() {
		return objectID.isValid();
	}

	public void setObjectID(String objectID)
	{
		this.objectID.setValue(objectID);
	}

	public void unsetObjectID()
	{
		this.objectID.unsetValue();
	}

	public String getUDN() { return udn.getValue(); }

	public boolean isValidUDN() {
		return udn.isValid();
	}

	public void setUDN(String udn)
	{
		this.udn.setValue(udn);
	}

	public void unsetUDN()
	{
		this.udn.unsetValue();
	}

	public String getFileID() { return fileID.getValue(); }

	public boolean isValidFileID() {
		return fileID.isValid();
	}

	public void setFileID(String fileID)
	{
		this.fileID.setValue(fileID);
	}

	public void unsetFileID()
	{
		this.fileID.unsetValue();
	}

	public String getURI() { return uri.getValue(); }

	public boolean isValidURI() {
		return uri.isValid();
	}

	public void setURI(String uri)
	{
		this.uri.setValue(uri);
	}

	public void unsetURI()
	{
		this.uri.unsetValue();
	}

	public String getUpnpLongDescription() { return upnpLongDescription.getValue(); }

	public boolean isValidUpnpLongDescription() {
		return upnpLongDescription.isValid();
	}

	public void setUpnpLongDescription(String upnpLongDescription)
	{
		this.upnpLongDescription.setValue(upnpLongDescription);
	}

	public void unsetUpnpLongDescription()
	{
		this.upnpLongDescription.unsetValue();
	}

	/**
	 * -1 when no bitrate has been stored.
	 */
	public long getBitrate() { return (bitrate.getValue() == null) ? -1 : bitrate.getValue(); }

	public boolean isValidBitrate() {
		return bitrate.isValid();
	}

	public void setBitrate(long bitrate)
	{
		this.bitrate.setValue(bitrate);
	}

	public void unsetBitrate()
	{
		this.bitrate.unsetValue();
	}

	public String getExVal0() { return exVal0.getValue(); }

	public boolean isValidExVal0() {
		return exVal0.isValid();
	}

	public void setExVal0(String exVal0)
	{
		this.exVal0.setValue(exVal0);
	}

	public void unsetExVal0()
	{
		this.exVal0.unsetValue();
	}

	public String getExVal1() { return exVal1.getValue(); }

	public boolean isValidExVal1() {
		return exVal1.isValid();
	}

	public void setExVal1(String exVal1)
	{
		this.exVal1.setValue(exVal1);
	}

	public void unsetExVal1()
	{
		this.exVal1.unsetValue();
	}

	public String getExVal2() { return exVal2.getValue(); }

	public boolean isValidExVal2() {
		return exVal2.isValid();
	}

	public void setExVal2(String exVal2)
	{
		this.exVal2.setValue(exVal2);
	}

	public void unsetExVal2()
	{
		this.exVal2.unsetValue();
	}

    /**
     * Merges rather than replaces: an attribute that is not valid in src leaves dst's value and
     * flag as they were, so stale dst attributes survive unless the caller unsets them first.
     * Object values are assigned by reference.
     */
    static public void copy(MediaInfo src, MediaInfo dst)
    {
        // Each block copies only when the source flag is set, so a src attribute that was set and
        // later unset is skipped even though its old value is still held.
        if (src.isValidData()) {
            dst.setData(src.getData());
        }

    	if (src.isValidDisplayName()) {
    		dst.setDisplayName(src.getDisplayName());
    	}

    	if (src.isValidSize()) {
    		dst.setSize(src.getSize());
    	}

    	if (src.isValidMimeType()) {
    		dst.setMimeType(src.getMimeType());
    	}

    	if (src.isValidProfileID()) {
    		dst.setProfileID(src.getProfileID());
    	}

    	if (src.isValidOtherparam()) {
    		dst.setOtherparam(src.getOtherparam());
    	}

    	if (src.isValidTitle()) {
    		dst.setTitle(src.getTitle());
    	}

    	// Numeric attributes go through the primitive setters; since those box a primitive, dst
    	// never receives a null number this way.
    	if (src.isValidDurationMsec()) {
    		dst.setDurationMsec(src.getDurationMsec());
    	}

    	if (src.isValidArtist()) {
    		dst.setArtist(src.getArtist());
    	}

    	if (src.isValidAlbum()) {
    		dst.setAlbum(src.getAlbum());
    	}

    	if (src.isValidGenre()) {
    		dst.setGenre(src.getGenre());
    	}

    	if (src.isValidResolution()) {
    		dst.setResolution(src.getResolution());
    	}

    	if (src.isValidDescription()) {
    		dst.setDescription(src.getDescription());
    	}

    	// Copied through the string setter, so dst's number is parsed again from src's string
    	// rather than copied; if src's string is null (a negative time was set) dst ends up with
    	// -1 and a null string.
    	if (src.isValidDateTaken()) {
    		dst.setDateTakenStr(src.getDateTakenStr());
    	}

    	if (src.isValidRating()) {
    		dst.setRating(src.getRating());
    	}

    	if (src.isValidChannelNr()) {
    		dst.setChannelNr(src.getChannelNr());
    	}

    	if (src.isValidChannelName()) {
    		dst.setChannelName(src.getChannelName());
    	}

    	// Same string route in seconds; a null start time string in src becomes -1 in dst.
    	if (src.isValidScheduledStartTime()) {
    		dst.setScheduledStartTimeStr(src.getScheduledStartTimeStr());
    	}

    	// End time follows the start time's string route and null rule.
    	if (src.isValidScheduledEndTime()) {
    		dst.setScheduledEndTimeStr(src.getScheduledEndTimeStr());
    	}

    	if (src.isValidAribObjectType()) {
    		dst.setAribObjectType(src.getAribObjectType());
    	}

    	if (src.isValidLongDescription()) {
    		dst.setLongDescription(src.getLongDescription());
    	}

    	if (src.isValidDataProgramInfo()) {
    		dst.setDataProgramInfo(src.getDataProgramInfo());
    	}

    	if (src.isValidDataProgramInfoSync()) {
    		dst.setDataProgramInfoSync(src.getDataProgramInfoSync());
    	}

    	if (src.isValidCaptionInfo()) {
    		dst.setCaptionInfo(src.getCaptionInfo());
    	}

    	if (src.isValidMultiESInfo()) {
    		dst.setMultiESInfo(src.getMultiESInfo());
    	}

    	// The enum reference is passed across unchanged.
    	if (src.isValidCryptoType()) {
    		dst.setCryptoType(src.getCryptoType());
    	}

    	if (src.isValidChapTimeCount()) {
    		dst.setChapTimeCount(src.getChapTimeCount());
    	}

    	if (src.isValidChapTime()) {
    		dst.setChapTime(src.getChapTime());
    	}

    	if (src.isValidBookMark()) {
    		dst.setBookMark(src.getBookMark());
    	}

    	// View dates also go through their string setters, so dst's milliseconds come from
    	// convDcDate2Msec.
    	if (src.isValidFirstViewDate()) {
    		dst.setFirstViewDateStr(src.getFirstViewDateStr());
    	}

    	if (src.isValidRecentViewDate()) {
    		dst.setRecentViewDateStr(src.getRecentViewDateStr());
    	}

    	if (src.isValidCopyCount()) {
    		dst.setCopyCount(src.getCopyCount());
    	}

    	if (src.isValidMemoraMatchingID()) {
    		dst.setMemoraMatchingID(src.getMemoraMatchingID());
    	}

        if (src.isValidObjectID()) {
            dst.setObjectID(src.getObjectID());
        }

    	if (src.isValidUDN()) {
    		dst.setUDN(src.getUDN());
    	}

    	if (src.isValidFileID()) {
    		dst.setFileID(src.getFileID());
    	}

    	if (src.isValidURI()) {
    		dst.setURI(src.getURI());
    	}

    	if (src.isValidUpnpLongDescription()) {
    		dst.setUpnpLongDescription(src.getUpnpLongDescription());
    	}

    	// Copies the getter's result, which is the stored Long because the flag is set.
    	if (src.isValidBitrate()) {
    		dst.setBitrate(src.getBitrate());
    	}

    	if (src.isValidExVal0()) {
    		dst.setExVal0(src.getExVal0());
    	}

    	if (src.isValidExVal1()) {
    		dst.setExVal1(src.getExVal1());
    	}

    	// Last attribute; the three exVal entries are copied like any other string attribute.
    	if (src.isValidExVal2()) {
    		dst.setExVal2(src.getExVal2());
    	}
    }

    /**
     * strをDCDateに変換してから時刻に変換。timezoneの情報は無視する。
     * @param str local time (e.g. yyyy-mm-ddThh:mm:ss or yyyy-mm-dd)
     * @return msec
     */
    private static long convDcDate2Msec(String str)
    {
        // DcDate parses the text; omitTimeZone then yields a Calendar whose epoch milliseconds are
        // the result.
        DcDate date = new DcDate(str);
        Calendar cal = date.omitTimeZone();
        // Logs the input text and the parsed milliseconds on every conversion.
        Log.d(TAG,"str:"+str+", msec:"+cal.getTimeInMillis());
        return cal.getTimeInMillis();
    }

    /**
     * strをDCDateに変換してから時刻に変換。timezoneの情報は無視する。
     * @param str local time (e.g. yyyy-mm-ddThh:mm:ss or yyyy-mm-dd)
     * @return sec
     */
    private static long convDcDate2Sec(String str)
    {
        // Same parsing path as convDcDate2Msec, with the result scaled to seconds.
        DcDate date = new DcDate(str);
        Calendar cal = date.omitTimeZone();
        Log.d(TAG,"str:"+str+", sec:"+(cal.getTimeInMillis()/1000));
        // Integer division truncates toward zero, e.g. 1,500 ms gives 1 s and -1,500 ms gives -1
        // s, so any sub-second part is dropped.
        return (cal.getTimeInMillis()/1000);
    }
}
