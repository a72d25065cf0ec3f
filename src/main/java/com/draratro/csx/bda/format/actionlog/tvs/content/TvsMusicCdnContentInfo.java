/*
 * Describes a track delivered over a music CDN by ID, category, title, artist and album title, all
 * strings that start as null. Each getter states its length range through @Restriction, with 256
 * as the upper limit throughout. Setters store values unchecked.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * 音楽CDN情報。
 */
public class TvsMusicCdnContentInfo {

    /**
     * 最小文字列長。
     */
    public static final int ID_MIN_LENGTH = 1;

    /**
     * 最大文字列長。
     */
    public static final int ID_MAX_LENGTH = 256;

    /**
     * 最小文字列長。
     */
    public static final int CATEGORY_MIN_LENGTH = 0;

    /**
     * 最大文字列長。
     */
    public static final int CATEGORY_MAX_LENGTH = 256;

    /**
     * 最小文字列長。
     */
    public static final int TITLE_MIN_LENGTH = 1;

    /**
     * 最大文字列長。
     */
    public static final int TITLE_MAX_LENGTH = 256;

    /**
     * 最小文字列長。
     */
    public static final int ARTIST_MIN_LENGTH = 1;

    /**
     * 最大文字列長。
     */
    public static final int ARTIST_MAX_LENGTH = 256;

    /**
     * 最小文字列長。
     */
    public static final int ALBUM_TITLE_MIN_LENGTH = 1;

    /**
     * 最大文字列長。
     */
    public static final int ALBUM_TITLE_MAX_LENGTH = 256;

    /**
     * メディアを一意に識別するID。
     */
    private String id = null;

    /**
     * カテゴリ。
     */
    private String category = null;

    /**
     * メディアのタイトル。
     */
    private String title = null;

    /**
     * メディアのアーティスト。
     */
    private String artist = null;

    /**
     * アルバムのタイトル。
     */
    private String albumTitle = null;

    /**
     * コンストラクタ。
     */
    public TvsMusicCdnContentInfo() {
    }

    /**
     * メディアを一意に識別するIDを取得する。
     * @return メディアを一意に識別するID。
     */
    @Restriction(min = ID_MIN_LENGTH, max = ID_MAX_LENGTH)
    public String getId() {
        // The ID needs 1 to 256 characters; no getter in this class is marked mandatory.
        return id;
    }

    /**
     * メディアを一意に識別するIDを設定する。
     * @param id メディアを一意に識別するID。
     */
    public void setId(String id) {
        // Stored as given, including null.
        this.id = id;
    }

    /**
     * カテゴリを取得する。
     * @return カテゴリ。
     */
    @Restriction(min = CATEGORY_MIN_LENGTH, max = CATEGORY_MAX_LENGTH)
    public String getCategory() {
        // Category is the only field here with a minimum of 0, so an empty string is within range
        // while every other field needs at least 1 character.
        return category;
    }

    /**
     * カテゴリを設定する。
     * @param category カテゴリ。
     */
    public void setCategory(String category) {
        // An empty category is a valid value, distinct from null.
        this.category = category;
    }

    /**
     * メディアのタイトルを取得する。
     * @return メディアのタイトル。
     */
    @Restriction(min = TITLE_MIN_LENGTH, max = TITLE_MAX_LENGTH)
    public String getTitle() {
        // Title allows 1 to 256 characters.
        return title;
    }

    /**
     * メディアのタイトルを設定する。
     * @param title メディアのタイトル。
     */
    public void setTitle(String title) {
        // Stored without a length check.
        this.title = title;
    }

    /**
     * メディアのアーティストを取得する。
     * @return メディアのアーティスト。
     */
    @Restriction(min = ARTIST_MIN_LENGTH, max = ARTIST_MAX_LENGTH)
    public String getArtist() {
        // Artist allows 1 to 256 characters.
        return artist;
    }

    /**
     * メディアのアーティストを設定する。
     * @param artist メディアのアーティスト。
     */
    public void setArtist(String artist) {
        // Stored as given.
        this.artist = artist;
    }

    /**
     * アルバムのタイトルを取得する。
     * @return アルバムのタイトル。
     */
    @Restriction(min = ALBUM_TITLE_MIN_LENGTH, max = ALBUM_TITLE_MAX_LENGTH)
    public String getAlbumTitle() {
        // Album title has the same 1 to 256 range, kept in its own constants.
        return albumTitle;
    }

    /**
     * アルバムのタイトルを設定する。
     * @param albumTitle アルバムのタイトル。
     */
    public void setAlbumTitle(String albumTitle) {
        // Stored without a length check.
        this.albumTitle = albumTitle;
    }

}
