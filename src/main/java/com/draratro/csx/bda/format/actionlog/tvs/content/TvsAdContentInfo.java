/*
 * Holds one advertisement or commercial entry for an action log as six independent string fields,
 * each starting as null. Values go in through the setters without any check. The allowed length
 * for each field is declared only on its getter through @Restriction, using the paired MIN and MAX
 * constants, so any validation of this object depends on reading those getter annotations. No
 * method depends on another, so fields may be set in any order or left null.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * 広告、CMメタ情報。
 */
public class TvsAdContentInfo {

    /**
     * プロバイダーの最小文字列長。
     */
    public static final int PROVIDER_MIN_LENGTH = 1;
    /**
     * プロバイダーの最大文字列長。
     */
    public static final int PROVIDER_MAX_LENGTH = 32;

    /**
     * タイトルの最小文字列長。
     */
    public static final int TITLE_MIN_LENGTH = 1;
    /**
     * タイトルの最大文字列長。
     */
    public static final int TITLE_MAX_LENGTH = 128;

    /**
     * 広告、CMの配信URLの最小文字列長。
     */
    public static final int URL_MIN_LENGTH = 1;
    /**
     * 広告、CMの配信URLの最大文字列長。
     */
    public static final int URL_MAX_LENGTH = 1024;

    /**
     * 広告、CM掲載先URLの最小文字列長。
     */
    public static final int LANDING_URL_MIN_LENGTH = 1;
    /**
     * 広告、CM掲載先URLの最大文字列長。
     */
    public static final int LANDING_URL_MAX_LENGTH = 1024;

    /**
     * platformの最小文字列長。
     */
    public static final int PLATFORM_MIN_LENGTH = 1;
    /**
     * platformの最大文字列長。
     */
    public static final int PLATFORM_MAX_LENGTH = 32;

    /**
     * WindowIDの最小文字列長。
     */
    public static final int WINDOW_ID_MIN_LENGTH = 1;
    /**
     * WindowIDの最大文字列長。
     */
    public static final int WINDOW_ID_MAX_LENGTH = 32;

    /**
     * 広告タグが出力されたウィンドウのID。
     */
    private String windowId = null;

    /**
     * 動画が展開されているプラットフォーム情報。
     */
    private String platform = null;

    /**
     * 広告、CMの配信事業者。
     */
    private String provider = null;

    /**
     * 広告、CMのタイトル。
     */
    private String title = null;

    /**
     * 広告、CMの配信URL。
     */
    private String url = null;

    /**
     * 広告、CM掲載先URL。
     */
    private String landingUrl = null;

    /**
     * コンストラクタ。
     */
    public TvsAdContentInfo() {
    }

    /**
     * 広告タグが出力されたウィンドウのIDを取得する。
     * @return 広告タグが出力されたウィンドウのID
     */
    @Restriction(min = WINDOW_ID_MIN_LENGTH, max = WINDOW_ID_MAX_LENGTH)
    public String getWindowId() {
        // The window ID is bounded at 1 to 32 characters, so an empty string falls below the
        // minimum of 1.
        return windowId;
    }

    /**
     * 広告タグが出力されたウィンドウのIDを設定する。
     * @param windowId 広告タグが出力されたウィンドウのID
     */
    public void setWindowId(String windowId) {
        // Stored as given, including null or an over-long value; the length limit exists only on
        // the getter's annotation.
        this.windowId = windowId;
    }

    /**
     * 動画が展開されているプラットフォーム情報を取得する。
     * @return 動画が展開されているプラットフォーム情報
     */
    @Restriction(min = PLATFORM_MIN_LENGTH, max = PLATFORM_MAX_LENGTH)
    public String getPlatform() {
        // Platform shares the 1 to 32 range of the window ID, so a 33-character value exceeds
        // PLATFORM_MAX_LENGTH.
        return platform;
    }

    /**
     * 動画が展開されているプラットフォーム情報を設定する。
     * @param platform 動画が展開されているプラットフォーム情報
     */
    public void setPlatform(String platform) {
        // No trimming is done, so surrounding spaces count toward the 32-character limit.
        this.platform = platform;
    }

    /**
     * 広告、CMの配信事業者を取得する。
     * @return 広告、CMの配信事業者
     */
    @Restriction(min = PROVIDER_MIN_LENGTH, max = PROVIDER_MAX_LENGTH)
    public String getProvider() {
        // Provider also allows 1 to 32 characters.
        return provider;
    }

    /**
     * 広告、CMの配信事業者を設定する。
     * @param provider 広告、CMの配信事業者
     */
    public void setProvider(String provider) {
        // Passing null returns the field to the state the constructor left it in.
        this.provider = provider;
    }

    /**
     * 広告、CMのタイトルを取得する。
     * @return 広告、CMのタイトル
     */
    @Restriction(min = TITLE_MIN_LENGTH, max = TITLE_MAX_LENGTH)
    public String getTitle() {
        // Titles get a wider range than the other short fields, 1 to 128 characters.
        return title;
    }

    /**
     * 広告、CMのタイトルを設定する。
     * @param title 広告、CMのタイトル
     */
    public void setTitle(String title) {
        // Stored without a length check; a 129-character title is accepted here and only exceeds
        // the bound declared on the getter.
        this.title = title;
    }

    /**
     * 広告、CMの配信URLを取得する。
     * @return 広告、CMの配信URL
     */
    @Restriction(min = URL_MIN_LENGTH, max = URL_MAX_LENGTH)
    public String getUrl() {
        // Both URL fields allow up to 1024 characters, so a 1025-character URL is out of range
        // while a 1-character one is within it.
        return url;
    }

    /**
     * 広告、CMの配信URLを設定する。
     * @param url 広告、CMの配信URL
     */
    public void setUrl(String url) {
        // No URL syntax is checked; only the length bound on the getter applies.
        this.url = url;
    }

    /**
     * 広告、CM掲載先URLを取得する。
     * @return 広告、CM掲載先URL
     */
    @Restriction(min = LANDING_URL_MIN_LENGTH, max = LANDING_URL_MAX_LENGTH)
    public String getLandingUrl() {
        // The landing URL has its own constants, which hold the same numbers as the delivery URL
        // limits, so either pair can be changed without affecting the other.
        return landingUrl;
    }

    /**
     * 広告、CM掲載先URLを設定する。
     * @param landingUrl 広告、CM掲載先URL
     */
    public void setLandingUrl(String landingUrl) {
        // Stored as given, like every other setter in this class.
        this.landingUrl = landingUrl;
    }

}
