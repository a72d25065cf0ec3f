/*
 * Holds the schema version; raising it makes DownloadDbConnection drop and recreate every table.
 */
package jp.co.prirolix.dlna.dn.dao;

public final class DatabaseConstants {

    private DatabaseConstants() {
    }

    public static final int DB_VERSION = 10;

}
