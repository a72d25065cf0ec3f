package com.draratro.tvsideview.common.unr.cers;

import java.util.ArrayList;

/**
 * Fields are public, so direct writes and the setters reach the same state. priority is 0 until
 * set. The string fields are null until set.
 */
public class WebServiceItem {

	public String name;
	public String id;
	public String title;
	public int priority;
	public String serviceUrl;
	public String description;
	public String userAgent;
	/**
	 * Starts empty. getIcons returns this same list, so changes made through it by callers show
	 * here. Assigning the public field directly can make it null.
	 */
	public ArrayList<WebServiceIcon> icons = new ArrayList<WebServiceIcon>();

	/**
	 * Appends in call order with no duplicate check. url, type and size are stored as given,
	 * without validation.
	 */
	public void addIcon(String url, IconType type, int width, int height) {
		WebServiceIcon icon = new WebServiceIcon(url, type, width, height);
		icons.add(icon);
	}

	public enum IconType {
		NORMAL, PRESSED, DISABLED, FOCUSED, SELECTED;
		/**
		 * Returns a new array each call; keep it in step with the constants.
		 */
		public static IconType[] getAll() {
			return new IconType[] { NORMAL, PRESSED, DISABLED, FOCUSED, SELECTED };
		}
	}

	/**
	 * Mutable holder with public fields. width and height are kept exactly as passed, including
	 * zero or negative values.
	 */
	public static class WebServiceIcon {

		public String url;
		public IconType type;
		public int width;
		public int height;

		public WebServiceIcon(String url, IconType type, int width, int height) {
			this.url = url;
			this.type = type;
			this.width = width;
			this.height = height;
		}

		public int getHeight() {
			return height;
		}

		public IconType getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

	}


    /**
     * Webアプリケーション毎の名称(日本語のローカライズ通称）
     * @return 名称
     */
	public String getName() {
		return name;
	}

    /**
     * Webアプリケーション毎の識別子(Bundle Idなど、変わることがない共通のID)
     * @return ID
     */
	public String getId() {
		return id;
	}

    /**
     * Webアプリケーションの表示優先度
     * @return 表示優先度
     */
	public int getPriority() {
		return priority;
	}

    /**
     * Webアプリケーションアイコン情報
     * @return アイコン情報
     */
	public ArrayList<WebServiceIcon> getIcons() {
		return icons;
	}

    /**
     * Web : 表示(再生)URL
     * @return 表示(再生)URL
     */
	public String getServiceUrl() {
		return serviceUrl;
	}

    /**
     * Webアプリケーションの説明文
     * @return 説明文
     */
	public String getDescription() {
		return description;
	}

    /**
     * Webアプリケーション毎の名称(公式アプリ名)
     * @return 名称
     */
	public String getTitle() {
		return title;
	}

    /**
     * HTTPリクエストでの送信が必要なUser Agentの値
     * @return User Agentの値
     */
	public String getUserAgent() {
		return userAgent;
	}

    /**
     * Webアプリケーション毎の名称(日本語のローカライズ通称）
     * @param name 名称
     */
	public void setName(String name) {
		this.name = name;
	}

    /**
     * Webアプリケーション毎の識別子(Bundle Idなど、変わることがない共通のID)
     * @param id ID
     */
	public void setId(String id) {
		this.id = id;
	}

    /**
     * Webアプリケーションの表示優先度
     * @param priority 表示優先度
     */
	public void setPriority(int priority) {
		this.priority = priority;
	}

    /**
     * Web : 表示(再生)URL
     * @param serviceUrl 表示(再生)URL
     */
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

    /**
     * Webアプリケーションの説明文
     * @param description 説明文
     */
	public void setDescription(String description) {
		this.description = description;
	}

    /**
     * Webアプリケーション毎の名称(公式アプリ名)
     * @param title 名称
     */
	public void setTitle(String title) {
		this.title = title;
	}

    /**
     * HTTPリクエストでの送信が必要なUser Agentの値
     * @param userAgent User Agentの値
     */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

}
