/*
 * Names the download settings table and its two columns; the private constructor blocks instances,
 * and BaseColumns adds the _ID and _COUNT names.
 */
package jp.co.prirolix.dlna.dn.dao;

import android.provider.BaseColumns;

/**
 * ダウンロード設定テーブルの列定義。
 */
public class DownloadSettingsColumns implements BaseColumns {

    private DownloadSettingsColumns() {
    }

    /**
     * テーブル名
     */
    public static final String DB_TABLE = "download_settings";

    /**
     * NW I/Fの名前
     */
    public static final String COLUMN_NW_IF_NAME = "nw_if_name";

    /**
     * NW I/Fのインデックス
     */
    public static final String COLUMN_NW_IF_INDEX = "nw_if_index";

}
