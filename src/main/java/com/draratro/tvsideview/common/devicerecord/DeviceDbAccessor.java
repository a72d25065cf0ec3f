/*
 * Stores device records and their optional port maps as text in one SQLite table, keyed by device
 * UUID and tagged as an ip or ir row. The shared instance must have init called first; it creates
 * the codec that turns records and port maps into strings and the helper that opens the database
 * file, and the database methods throw NullPointerException on those null fields until then.
 * Writes build ContentValues from the codec's output, then insert, replace, update or delete rows.
 * Reads query by type tag and parse each row back through a codec. Synchronized methods lock on
 * the instance, and the Async wrappers queue the same calls on one background thread, so they run
 * in submission order.
 */
package com.draratro.tvsideview.common.devicerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.tvsideview.common.util.AppPackageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceDbAccessor {

    public static final String TAG = "DeviceDbAccessor";

    /**
     * The helper opens or creates the database under this file name in the app's database
     * directory.
     */
    public static final String DB_FILE_NAME = "devicerecord.db";

    /**
     * These names are repeated in Contract.RECORDS in the same order, and the row builders address
     * columns by that list's index, so the two must change together.
     */
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_RECORD = "record";
    public static final String COLUMN_PORT_MAP = "port_map";

    /**
     * デバイスレコード登録関数のカプセル化用データ
     */
    public static class RecordEntry {
        public final DeviceRecord record;
        /**
         * May be null, in which case createValuesFromEntry leaves the port_map column out
         * entirely.
         */
        public final InputPorts.DeviceDescriptor portMap;

        public RecordEntry(@NonNull DeviceRecord record, @Nullable InputPorts.DeviceDescriptor portMap) {
            this.record = record;
            this.portMap = portMap;
        }

        public static DeviceRecord getRecord(RecordEntry entry) {
            return entry.record;
        }

        public static InputPorts.DeviceDescriptor getPortMap(RecordEntry entry) {
            return entry.portMap;
        }
    }

    /**
     * Pairs the table name with its columns: index 0 is uuid, 1 is type, 2 is record and 3 is
     * port_map, the positions createValues and its siblings rely on.
     */
    public enum Contract {
        RECORDS("records", "uuid", "type", "record", "port_map");

        private final String tableName;
        public final List<String> columns;

        Contract(String tableName, String... columns) {
            this.tableName = tableName;
            // The list is wrapped as unmodifiable, so shared use of the constant cannot change the
            // column order that the builders index into.
            this.columns = Collections.unmodifiableList(Arrays.asList(columns));
        }

        public static Contract[] getAll() {
            return new Contract[] {
                    RECORDS
            };
        }
    }

    /**
     * This is the row tag written to the type column, and it is a separate enum from the
     * package-level DeviceType. typeValue is the literal string that is stored and later queried.
     */
    public enum DeviceType {
        IP("ip"),
        IR("ir");

        private final String typeValue;

        DeviceType(String typeValue) {
            this.typeValue = typeValue;
        }

        public static DeviceType[] getAll() {
            return new DeviceType[] {
                    IP,
                    IR
            };
        }
    }

    /**
     * Created when the class loads, but it has no database until init runs.
     */
    public static DeviceDbAccessor instance = new DeviceDbAccessor();
    public static DeviceDbAccessor getInstance() {
        return instance;
    }

    public static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * DB が新規作成されたときにテーブルを作成する。
         * @param db 作成されたDB
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // If CREATE TABLE throws, endTransaction runs without setTransactionSuccessful and
            // rolls the schema back.
            db.beginTransaction();
            try {
                // uuid is the primary key, so each device has at most one row, and a
                // CONFLICT_REPLACE insert overwrites by UUID.
                db.execSQL("CREATE TABLE " + Contract.RECORDS.tableName
                        + " (" + COLUMN_UUID + " TEXT PRIMARY KEY, "
                        + COLUMN_TYPE + " TEXT, "
                        + COLUMN_RECORD + " TEXT, "
                        + COLUMN_PORT_MAP  + " TEXT)");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * コーデックとDB ヘルパーを初期化する。
     * @param context コンテキスト
     */
    public synchronized void init(Context context) {
        codec = new JsonDeviceRecordCodec();
        // The database version follows the app's version code, so the helper calls onUpgrade when
        // an installed app with a higher code opens the file.
        int versionCode = AppPackageUtil.getVersionCode(context);
        // Creating the helper does not open the file; the database is opened or created on the
        // first getReadableDatabase or getWritableDatabase call. Calling init again replaces both
        // the codec and the helper.
        dbHelper = new DbHelper(context, DB_FILE_NAME, null, versionCode);
    }

    /**
     * このインスタンスが使用するスレッド
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Null until init assigns it.
     */
    public SQLiteOpenHelper dbHelper;

    public DeviceRecordCodec codec;

    /**
     * Record オブジェクトをDB 行形式に変換する。
     * @param recordEntry 変換対象となるデバイス情報
     * @return Record オブジェクトのDB 行形式表現
     */
    public final ContentValues createValuesFromEntry(RecordEntry recordEntry) {

        ContentValues values = new ContentValues();

        // Starts with the ip tag, and only an IR device type switches it to ir, so every other
        // device type, including undefined ones, is stored as ip.
        DeviceType dbValueType = DeviceType.IP;
        switch (RecordEntry.getRecord(recordEntry).getDeviceType()) {
            case IR:
                dbValueType = DeviceType.IR;
                break;
        }

        values.put(Contract.RECORDS.columns.get(0), RecordEntry.getRecord(recordEntry).getUuid());
        values.put(Contract.RECORDS.columns.get(1), dbValueType.typeValue);
        values.put(Contract.RECORDS.columns.get(2), serializeRecord(RecordEntry.getRecord(recordEntry)));
        // When the port map is missing, the column is omitted. A CONFLICT_REPLACE insert then
        // stores NULL there, dropping any port map the replaced row had.
        if (RecordEntry.getPortMap(recordEntry) != null) {
            values.put(Contract.RECORDS.columns.get(3), serializePortMap(RecordEntry.getPortMap(recordEntry)));
        }

        return values;
    }

    /**
     * Record オブジェクトをDB 行形式に変換する。
     * @param record 変換対象となるデバイス情報
     * @return Record オブジェクトのDB 行形式表現
     */
    public final ContentValues createValues(DeviceRecord record) {
        ContentValues values = new ContentValues();

        String recordJson = serializeRecord(record);
        recordJson.length();

        // Sets uuid, record and type but never port_map. An update through these values keeps the
        // stored port map, while a replacing insert in insertRecord clears it.
        values.put(Contract.RECORDS.columns.get(0), record.getUuid());
        values.put(Contract.RECORDS.columns.get(2), recordJson);

        switch (record.getDeviceType()) {
            case IR:
                values.put(Contract.RECORDS.columns.get(1), DeviceType.IR.typeValue);
                break;
            default:
                values.put(Contract.RECORDS.columns.get(1), DeviceType.IP.typeValue);
                break;
        }

        return values;
    }

    /**
     * ポートマップをDB 行形式に変換する。
     * @param uuid デバイスUUID
     * @param portMap 変換対象となるポートマップ
     * @return ポートマップのDB 行形式表現
     */
    public final ContentValues createPortMapValues(String uuid, InputPorts.DeviceDescriptor portMap) {
        ContentValues values = new ContentValues();

        // Sets only uuid and port_map, so updateRow leaves the type and record columns as they
        // were.
        values.put(Contract.RECORDS.columns.get(0), uuid);
        values.put(Contract.RECORDS.columns.get(3), serializePortMap(portMap));

        return values;
    }

    /**
     * 単独のデバイスを削除する。
     * @param uuid DBから削除したいデバイスのUUID
     */
    public final synchronized void deleteByUuid(@NonNull String uuid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deleting a UUID that has no row removes nothing and raises no error.
        db.delete(Contract.RECORDS.tableName,
                  COLUMN_UUID + " = ?",
                  new String[] { uuid });
    }

    /**
     * 単独のデバイスを削除する。
     * @param uuid DBから削除したいデバイスのUUID
     */
    public void deleteAsync(@NonNull final String uuid) {
        // Returns at once; the delete runs later on the executor thread, after any earlier queued
        // work. The returned Future is discarded, so an exception from the delete never reaches
        // the caller.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                deleteByUuid(uuid);
            }
        });
    }

    /**
     * @param record DBに保存するデバイス情報
     */
    public final synchronized void insertRecord(@NonNull DeviceRecord record) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // CONFLICT_REPLACE removes any existing row with the same UUID and inserts this one in its
        // place.
        db.insertWithOnConflict(Contract.RECORDS.tableName,
                                null,
                                createValues(record),
                                SQLiteDatabase.CONFLICT_REPLACE);
        record.getUuid();
    }

    /**
     * 単独のデバイスを登録する。
     * すでに同じUUID を持つエントリが存在する場合は上書きする。
     * @param record DBに保存するデバイス情報
     */
    public void insertAsync(@NonNull final DeviceRecord record) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                insertRecord(record);
            }
        });
    }

    /**
     * @param type 取得したいデバイスのタイプ
     * @return 指定したタイプのデバイスレコード
     */
    public synchronized List<DeviceRecord> getRecords(@NonNull DeviceType type) {
        // Passes the codec that init created.
        return queryRecords(type, codec);
    }

    @NonNull
    public final synchronized List<DeviceRecord> queryRecords(@NonNull DeviceType type, DeviceRecordCodec codec) {

        List<DeviceRecord> records = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            // Reads only uuid and record for rows whose tag equals type.typeValue. There is no
            // ORDER BY, so the result order is whatever SQLite returns.
            cursor = db.query(Contract.RECORDS.tableName,
                    new String[]{COLUMN_UUID, COLUMN_RECORD},
                    COLUMN_TYPE + " = ?",
                    new String[]{type.typeValue},
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                cursor.getString(0);
                String value = cursor.getString(1);
                value.length();
                // A row the codec returns null for is skipped rather than failing the whole read.
                DeviceRecord record = codec.parseDeviceRecord(value);
                if (record != null) {
                    records.add(record);
                }
            }
        } catch (SQLiteException e) {
        } finally {
            // If an SQLiteException occurs, the records parsed before it are returned. The cursor
            // is closed whether or not the read succeeded.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The result is never null; it is empty when no rows match.
        return records;
    }

    /**
     * devicerecord.db から IP デバイスのポートマップを取得する
     * IP デバイスの数だけループを回して情報を取得する
     * 0番目のカラムはUuid
     * 1番目のカラムはポートマップ
     * @return UUID をキーとするポートマップ
     */
    public synchronized Map<String, InputPorts.DeviceDescriptor> getPortMaps() {
        return queryPortMaps(codec);
    }

    @NonNull
    public final synchronized Map<String, InputPorts.DeviceDescriptor> queryPortMaps(DeviceRecordCodec codec) {

        // LinkedHashMap keeps the cursor's row order, and because uuid is the primary key, no key
        // repeats.
        Map<String, InputPorts.DeviceDescriptor> portMaps = new LinkedHashMap<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = null;
        try {
            // Only ip-tagged rows are read, so a port map stored on an ir row never appears in the
            // result.
            cursor = db.query(Contract.RECORDS.tableName,
                    new String[]{COLUMN_UUID, COLUMN_PORT_MAP},
                    COLUMN_TYPE + " = ?",
                    new String[]{DeviceType.IP.typeValue},
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                String value = cursor.getString(1);
                // Rows with no stored port map are skipped.
                if (value == null) {
                    continue;
                }

                // Port maps the codec cannot parse are skipped as well, so a UUID appears only
                // when a descriptor was parsed for it.
                InputPorts.DeviceDescriptor portMap = codec.parseInputPortMap(value);
                if (portMap != null) {
                    portMaps.put(key, portMap);
                }
            }
        } catch (SQLiteException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return portMaps;
    }

    /**
     * ポートマップを文字列にシリアライズする
     * @param portMap シリアライズしたいポートマップ本体
     * @return 指定したポートマップの文字列表現
     */
    public final String serializePortMap(InputPorts.DeviceDescriptor portMap) {
        // Serialization is left entirely to the codec set by init.
        return codec.serializeInputPortMap(portMap);
    }

    /**
     * 対象デバイスレコードを文字列にシリアライズする
     * @param record シリアライズしたいデバイスレコード本体
     * @return 指定したデバイスレコードの文字列表現
     */
    public final String serializeRecord(DeviceRecord record) {
        return codec.serializeDeviceRecord(record);
    }

    /**
     * 即座にトランザクション開始 → 全件insert → 終了
     * @param recordEntries レコードとポートマップの両エントリ本体
     */
    public synchronized void insertAll(@NonNull List<RecordEntry> recordEntries) {

        recordEntries.size();
        // An empty list returns before the database is opened.
        if (recordEntries.isEmpty()) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All entries go into one transaction. If any serialization or insert throws,
        // setTransactionSuccessful is never reached and the whole batch is rolled back.
        db.beginTransaction();
        try {
            for (RecordEntry entry : recordEntries) {
                // Each entry replaces any existing row with the same UUID, so within one batch a
                // later entry with a repeated UUID overwrites an earlier one.
                db.insertWithOnConflict(Contract.RECORDS.tableName, null, createValuesFromEntry(entry), SQLiteDatabase.CONFLICT_REPLACE);
                RecordEntry.getRecord(entry).getUuid();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * デバイスレコードを更新する。
     * @param contract 対象テーブル名を含むContract の実装
     * @param uuid 対象のデバイスUUID
     * @param values 対象行のDB保存表現
     */
    public final synchronized void updateRow(Contract contract, String uuid, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selection = COLUMN_UUID + " = ?";
        String[] selectionArgs = {
                uuid
        };
        // update changes only the columns present in values and never inserts, so a UUID with no
        // row is left without effect.
        db.update(contract.tableName, values, selection, selectionArgs);
    }

    /**
     * 対象デバイスのデバイスレコードを更新する。
     * @param record 更新対象のデバイスレコード
     */
    public final void updateRecord(@NonNull DeviceRecord record) {
        // This method is not synchronized itself; the instance lock is taken only inside
        // updateRow, after the values have been built.
        ContentValues values = createValues(record);
        updateRow(Contract.RECORDS, record.getUuid(), values);
        record.getUuid();
    }

    /**
     * 対象デバイスのポートマップを更新する。
     * @param uuid 更新対象エントリのデバイスUUID
     * @param portMap 新規ポートマップ
     */
    public final void updatePortMap(@NonNull String uuid, @Nullable InputPorts.DeviceDescriptor portMap) {
        ContentValues values = createPortMapValues(uuid, portMap);
        updateRow(Contract.RECORDS, uuid, values);
    }

    /**
     * 更新用メソッドの非同期ラッパー
     * @param record 更新対象のデバイスレコード
     */
    public void updateAsync(@NonNull final DeviceRecord record) {
        // Queued on the same single thread as the other Async calls, so it runs after any insert
        // or delete submitted before it.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                updateRecord(record);
            }
        });
    }

    /**
     * 更新用メソッドの非同期ラッパー
     * @param uuid 更新対象エントリのデバイスUUID
     * @param portMap 新規ポートマップ
     */
    public void updatePortMapAsync(@NonNull final String uuid, @Nullable final InputPorts.DeviceDescriptor portMap) {
        // A port map update submitted after insertAsync for the same UUID runs after the row
        // exists. If no row exists yet, the update matches nothing.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                updatePortMap(uuid, portMap);
            }
        });
    }
}
