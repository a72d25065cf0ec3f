package com.draratro.tvsideview.common.unr.cers;

/**
 * title and url are public and null until set. The getters return them unchanged.
 */
public class BookmarkInfo {

	public String title;
	public String url;

    /**
     * お気に入り 識別用title
     * @return お気に入り 識別用title
     */
	public String getTitle() {
		return title;
	}

    /**
     * お気に入り url
     * @return お気に入り url
     */
	public String getUrl() {
		return url;
	}

    /**
     * お気に入りの title を設定
     * @param title title
     */
	public void setTitle(String title) {
		this.title = title;
	}

    /**
     * お気に入りの urlを設定
     * @param url url
     */
	public void setUrl(String url) {
		this.url = url;
	}
}
