package com.draratro.tvsideview.common.unr.cers;

/**
 * Status for browse, with its name fixed here because setStatusName has no browse mapping. Fields
 * start as "", but the setters accept null.
 */
public class BrowseStatus extends NotifyStatus {
	/**
	 * Status Name: browse 
	 */
	public String url = "";
	public String category = "";
	public String title = "";

	public BrowseStatus() {
		mStatusName = StatusName.browse;
	}


	/**
	 * ステータス: 現在の表示Webサービスサイトのurl
	 * @return 現在の表示Webサービスサイトのurl
	 */
	public String getUrl(){
		return url;
	}

	/**
	 * ステータス: 現在表示しているコンテントのカテゴリ
	 * @return 現在表示しているコンテントのカテゴリ
	 */
	public String getCategory(){
		return category;
	}

	/**
	 * ステータス: 現在表示しているコンテントのタイトル
	 * @return 現在表示しているコンテントのタイトル
	 */
	public String getTitle(){
		return title;
	}

	/**
	 * ステータス: 現在の表示Webサービスサイトのurl
	 * @param url 現在の表示Webサービスサイトのurl
	 */
	public void setUrl(String url){
		this.url = url;
	}


	/**
	 * ステータス: 現在表示しているコンテントのカテゴリ
	 * @param category 現在表示しているコンテントのカテゴリ
	 */
	public void setCategory(String category){
		this.category = category;
	}

	/**
	 * ステータス: 現在表示しているコンテントのタイトル
	 * @param title 現在表示しているコンテントのタイトル
	 */
	public void setTitle(String title){
		this.title = title;
	}


}
