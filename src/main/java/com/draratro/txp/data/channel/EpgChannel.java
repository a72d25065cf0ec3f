/*
 * Holds one channel's EPG data as mutable fields, with Serializable support and a clone that gives
 * the copy its own image list and triplet. The network, transport stream and service ids live
 * together in the nested TripletStr, which exists only after setTripletStr; until then their
 * getters return INVALID_ID. The channel number is kept both as text and as a parsed int.
 * Broadcast language codes can be round-tripped through a JSON array string.
 */
package com.draratro.txp.data.channel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EpgChannel implements Cloneable, Serializable {
	
	/**
	 * Returned by the id getters when no triplet has been set, and the default for each TripletStr
	 * field.
	 */
	public static final int INVALID_ID = -1;

    private static final long serialVersionUID = -1987335514047554494L;
	
	public EpgChannel(String channelId) {
		this(channelId, null);
	}

	public EpgChannel(String channelId, String gnid) {
		this(channelId, gnid, null, null);
	}
	
	public EpgChannel(String channelId, String gnid, String displayName, String name) {
		mChannelId = channelId;
		mGnid = gnid;
		mDisplayName = displayName;
		mName = name;
		// The image list starts empty rather than null; fields not given here stay null, false or
		// 0.
		mImageUrls = new ArrayList<String>();
	}

	@Override
	public EpgChannel clone() {
		
		EpgChannel cloneChannel = null;
		// Object.clone copies each field reference as is, so the steps below replace the image
		// list and triplet with fresh copies.
		try { cloneChannel = (EpgChannel)super.clone(); }
		catch(CloneNotSupportedException e) {
			// This cannot normally happen because the class implements Cloneable; rethrowing it
			// unchecked means clone needs no throws clause.
			throw new InternalError(e.getMessage());
		}

		cloneChannel.mImageUrls = new ArrayList<String>();
		for(String url : mImageUrls) {
			cloneChannel.mImageUrls.add(url);
		}
		
		// setTripletStr builds a new TripletStr, so the clone's ids can change without touching
		// this channel's.
		if(mTripletStr != null) {
			cloneChannel.setTripletStr(
					mTripletStr.originalNetworkId,
					mTripletStr.transportStreamId,
					mTripletStr.serviceId);
		}

		return cloneChannel;
	}
	
	public void debugPrint() {
		if(mImageUrls != null) {
			for(String url : mImageUrls) {
			}
		}
		if(mTripletStr == null) {
			return;
		}
		int originalNetworkId = mTripletStr.originalNetworkId;
		int transportStreamId = mTripletStr.transportStreamId;
		int serviceId = mTripletStr.serviceId;
	}
	
	public List<String> getBroadcastLangsCodes() {
		return mBroadcastLangsCodes;
	}
	
	public String getBroadcastLangsCodesJson() {
		JSONArray jsonArray = new JSONArray();
		// A null language list serializes as the empty array string "[]".
		if (mBroadcastLangsCodes != null) {
			for (String code : mBroadcastLangsCodes) {
				jsonArray.put(code);
			}
		}
		return jsonArray.toString();
	}
	
	public String getBroadcastingType() {
		return mBroadcastingType;
	}
	
	public String getChannelId() {
		return mChannelId;
	}
	
	public String getChannelNum() {
		return mChannelNum;
	}
	
	/**
	 * Holds the last successfully parsed channel number, or 0 if none was ever parsed.
	 */
	public int getChannelNumIntValue() {
		return mChannelNumIntValue;
	}
	
	public int getDirectRemoteNum() {
		return mDirectRemoteNum;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public boolean getFavorite() {
		return mFavorite;
	}
	
	public String getGnid() {
		return mGnid;
	}
	
	public List<String> getImageUrls() {
		return mImageUrls;
	}
	
	public boolean getPlayable() {
		return mPlayable;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getSearchName() {
		return mSearchName;
	}
	
	public String getSignal() {
		return mSignal;
	}
	
	public String getUri() {
		return mTvUri;
	}
	
	/**
	 * String.replaceAll takes a regex, but these patterns have no special characters, so they
	 * match literally and every occurrence is replaced; for example "tv:isdbcs4k8k" becomes
	 * "tv:isdbs3cs".
	 */
	public String getUriForScalarDevice() {
		if (mTvUri == null) {
			return null;
		}
		return mTvUri.replaceAll("tv:isdbbs4k8k", "tv:isdbs3bs")
				.replaceAll("tv:isdbcs4k8k", "tv:isdbs3cs");
	}

	/**
	 * Like the other two id getters, this falls back to INVALID_ID when setTripletStr was never
	 * called.
	 */
	public int getOriginalNetworkId() {
		if(mTripletStr == null) {
			return INVALID_ID;
		}
		return mTripletStr.originalNetworkId;
	}
	
	public int getServiceId() {
		if(mTripletStr == null) {
			return INVALID_ID;
		}
		return mTripletStr.serviceId;
	}
	
	public int getTransportStreamId() {
		if(mTripletStr == null) {
			return INVALID_ID;
		}
		return mTripletStr.transportStreamId;
	}
	
	public boolean isManualAdd() {
		return mIsManualAdd;
	}
	
	public void setBroadcastLangsCodes(List<String> broadcastLangsCodes) {
		this.mBroadcastLangsCodes = broadcastLangsCodes;
	}
	
	public void setBroadcastLangsCodesFromJson(String jsonString) throws JSONException {
		// The field is replaced before parsing, so null input leaves an empty list, and a
		// malformed string throws after the old codes are already gone.
		this.mBroadcastLangsCodes = new ArrayList<String>();
		if (jsonString != null) {
			JSONArray json = new JSONArray(jsonString);
			for (int i = 0; i < json.length(); i++) {
				this.mBroadcastLangsCodes.add(json.getString(i));
			}
		}
	}
	
	public void setBroadcastingType(String broadcastingType) {
		mBroadcastingType = broadcastingType;
	}
	
	public void setChannelId(String channelId) {
		mChannelId = channelId;
	}
	
	public void setChannelNum(String channelNum) {
		mChannelNum = channelNum;
		// Integer.parseInt throws for null or non-numeric text such as "BS1"; the catch then keeps
		// the previous int value, so the text and int forms can differ after such input.
		try {
			mChannelNumIntValue = Integer.parseInt(channelNum);
		} catch(NumberFormatException e) {}
	}
	
	public void setDirectRemoteNum(int directRemoteNum) {
		this.mDirectRemoteNum = directRemoteNum;
	}
	
	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}
	
	public void setFavorite(boolean favorite) {
		this.mFavorite = favorite;
	}
	
	public void setGnid(String gnid) {
		this.mGnid = gnid;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list show in this channel.
	 */
	public void setImageUrls(List<String> imageUrls) {
		this.mImageUrls = imageUrls;
	}
	
	public void setManualAdd(boolean isManualAdd) {
		this.mIsManualAdd = isManualAdd;
	}

	public void setName(String name) {
		this.mName = name;
	}
	
	public void setPlayable(boolean playable) {
		mPlayable = playable;
	}
	
	public void setSearchName(String searchName) {
		this.mSearchName = searchName;
	}
	
	public void setSignal(String signal) {
		mSignal = signal;
	}

	public void setTripletStr(
			int originalNetworkId, int transportStreamId, int serviceId) {
		
		// Each call creates a new TripletStr rather than editing the old one, which is what keeps
		// a clone's triplet separate from the original's.
		mTripletStr = new TripletStr();
		mTripletStr.originalNetworkId = originalNetworkId;
		mTripletStr.transportStreamId = transportStreamId;
		mTripletStr.serviceId = serviceId;
	}

	public void setUri(String tvUri) {
		mTvUri = tvUri;
	}
	
	/**
	 * Each id defaults to INVALID_ID; setTripletStr sets all three at once.
	 */
	public static class TripletStr implements Serializable {

        private static final long serialVersionUID = -3074750433637600447L;
        public int originalNetworkId = INVALID_ID;
		public int transportStreamId = INVALID_ID;
		public int serviceId = INVALID_ID;
	}
	
	private static final String TAG = "EpgChannel";
	private List<String> mBroadcastLangsCodes;
	private String mBroadcastingType;
	private String mChannelId;
	private String mChannelNum;
	private int mChannelNumIntValue;
	private String mDisplayName;
	private boolean mFavorite = false;
	private int mDirectRemoteNum = 0;
	private String mGnid;
	private List<String> mImageUrls;
	private boolean mIsManualAdd = false;
	private boolean mPlayable = false;
	private String mName;
	private String mSearchName;
	private String mSignal;
	private String mTvUri;
	private TripletStr mTripletStr;
}
