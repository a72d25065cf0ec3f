/*
 * Reads and updates the download settings table, which holds a network interface name and index.
 * Like the job DAO, it uses a connection fetched once and kept in a static field that every
 * instance shares. find maps the table's first row to a DnSettings that wraps a NetworkInterface,
 * or returns null when the table is empty. updateNetworkInterface overwrites both columns in every
 * row.
 */
package jp.co.prirolix.dlna.dn.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.prirolix.dlna.dn.DnSettings;
import jp.co.prirolix.dlna.dn.DnSettings.NetworkInterface;
import jp.co.prirolix.util.Log;

/**
 * ダウンロード設定エンティティにアクセスするためのDAOクラス。
 */
public class DownloadSettingsDao {

	/**
	 * ログ出力用タグ
	 */
	private static final String TAG = "DownloadManager";

    /**
     * ダウンロード設定テーブルの列の並び順。
     */
    private static final String[] projection = new String[] { DownloadSettingsColumns.COLUMN_NW_IF_NAME, //
            DownloadSettingsColumns.COLUMN_NW_IF_INDEX //
    };

    /**
     * DBコネクションオブジェクト。
     */
    private static DownloadDbConnection dbConnection;

    /**
     * コンストラクタ
     * 
     * @param context
     */
    public DownloadSettingsDao(Context context) {
        // Only the first construction fetches the connection; later instances reuse it regardless
        // of their Context.
        if (dbConnection == null) {
            dbConnection = DownloadDbConnection.getInstance(context);
        }
    }

    /**
     * 設定を返す。
     * 
     * @return 設定エンティティ。該当データが存在しない場合はnull
     */
    public DnSettings find() {
        Cursor c = dbConnection.getReadableDatabase()
                .query(getTableName(), projection, null, null, null, null, null, null);

        // The finally block closes the cursor even when mapping the row throws; the object is
        // fully built before the close runs.
        try { 
			return convertFirstRow(c);
	    }
		finally {
		    c.close();
		}
	}
    
    /**
	 * NW I/Fを設定更新する。
	 * 
	 * @param dnNwInterface
	 */
	public void updateNetworkInterface(NetworkInterface dnNwInterface) {

		ContentValues values = new ContentValues();
		values.put(DownloadSettingsColumns.COLUMN_NW_IF_INDEX, dnNwInterface.getIndex());
		values.put(DownloadSettingsColumns.COLUMN_NW_IF_NAME, dnNwInterface.getName());
		// A null where clause applies the update to every row of the table.
		String whereClause = null;


		int count = dbConnection.getWritableDatabase()
				.update(getTableName(), values, whereClause, null);

		// When the table is empty the count is zero: no row is created and nothing is logged.
		if (count != 0) {
			Log.d(TAG, "download_settings updated.");
		}
	}

    /**
     * カーソルオブジェクト1行目を設定エンティティに変換する。
     * 
     * @param c
     * @return 設定エンティティ。1行もない場合はnull
     */
    private DnSettings convertFirstRow(Cursor c) {
        if (!c.moveToFirst()) {
            return null;
        }
        return createDto(c);
    }

    /**
     * カーソルオブジェクトの現在行を設定エンティティに変換する。
     * 
     * @param c
     * @return 設定エンティティ
     */
    private DnSettings createDto(Cursor c) {
        String name = c.getString(c.getColumnIndex(DownloadSettingsColumns.COLUMN_NW_IF_NAME));
        int index = c.getInt(c.getColumnIndex(DownloadSettingsColumns.COLUMN_NW_IF_INDEX));

        // NetworkInterface takes the name first, then the index.
        NetworkInterface nwIf = new NetworkInterface(name, index);
        DnSettings dnSettings = new DnSettings(nwIf);

        return dnSettings;
    }

    /**
     * テーブル名を返す。
     * 
     * @return テーブル名
     */
    private String getTableName() {
        return DownloadSettingsColumns.DB_TABLE;
    }

}
