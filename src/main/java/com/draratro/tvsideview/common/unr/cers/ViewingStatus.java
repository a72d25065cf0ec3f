package com.draratro.tvsideview.common.unr.cers;

import java.io.Serializable;

/**
 * Status for viewingStatus, with its name fixed by the constructor. NotifyStatus is not
 * Serializable, so mStatusName and mValue are not written out. After deserialization they hold
 * only NotifyStatus's initial values.
 */
public class ViewingStatus extends NotifyStatus  implements Serializable {
	private static final long serialVersionUID = 1L;


	/**
	 * Status Name: 外部入力ソース
	 */
	String mSource = "";

	/**
	 * Status Name: 外部機器接続状態
	 */
	String mZone2Source;

	/**
	 * Status Name: 選局コンテント(地デジ)
	 */
	String mTitle = "";

	/**
	 * Status Name: 選局コンテント(インターネット)
	 */
	String mAssetId;
	String mProvider;

	/**
	 * Needed because setStatusName has no mapping for viewingStatus.
	 */
	public ViewingStatus() {
		mStatusName = StatusName.viewingStatus;
	}

	/**
	 * ステータス: 外部入力ソース
	 * @return 外部入力ソース
	 */
	public String getSource(){
		// mSource and mTitle start as "". mZone2Source, mAssetId and mProvider start as null.
		return mSource;
	}

	/**
	 * ステータス: 外部機器接続状態
	 * @return 外部機器接続状態
	 */
	public String getZone2Source(){
		return mZone2Source;
	}

	/**
	 * ステータス: 選局コンテント(地デジ)
	 * @return 選局コンテント(地デジ)
	 */
	public String getTitle(){
		return mTitle;
	}

	/**
	 * ステータス: 選局コンテント(インターネット)
	 * @return 選局コンテント(インターネット)
	 */
	public String getAssetId(){
		return mAssetId;
	}


	/**
	 * ステータス: 選局コンテント(インターネット)
	 * @return 選局コンテント(インターネット)
	 */
	public String getProvider(){
		return mProvider;
	}

	/**
	 * ステータス: 外部入力ソース
	 * @param source 外部入力ソース
	 */
	public void setSource(String source){
		mSource = source;
	}

	/**
	 * ステータス: 外部機器接続状態
	 * @param zone2Source 外部機器接続状態
	 */
	public void setZone2Source(String zone2Source){
		mZone2Source = zone2Source;
	}

	/**
	 * ステータス: 選局コンテント(地デジ)
	 * @param title 選局コンテント(地デジ)
	 */
	public void setTitle(String title){
		mTitle = title;
	}

	/**
	 * ステータス: 選局コンテント(インターネット)
	 * @param assetId 選局コンテント(インターネット)
	 */
	public void setAssetId(String assetId){
		mAssetId = assetId;
	}

	/**
	 * ステータス: 選局コンテント(インターネット)
	 * @param provider 選局コンテント(インターネット)
	 */
	public void setProvider(String provider){
		mProvider = provider;
	}

}
