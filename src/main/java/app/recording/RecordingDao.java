/*
 * Stores and reads recorded-content rows and their genre rows through the app's ContentResolver.
 * Rows come from three kinds of source, told apart by sentinels: scalarValues sets transfer_id to
 * -1, xsrsValues sets both scalar_id and transfer_id to -1, and transferValues sets scalar_id to
 * -1 and uuid to NIL_UUID. toRecord uses the same sentinels to pick a reader when rows come back.
 * Each title row is linked to rows in RecGenreColumns through rec_title_master_id. Inserts are
 * batched with applyBatch so that each genre insert can take the new title row's id by back
 * reference. The Observable methods wrap the genre queries for RxJava subscribers.
 */
package app.recording;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import app.content2.ContentInfo2;
import app.genre.GuideCache;
import app.recording.query.GenreConstants;
import app.recording.query.GenreTabs;
import app.recording.query.RecordingSettings;
import app.recording.query.TtGroupUtil;
import app.recording5.RecordingInfo;
import broadcast.BroadcastInfoBuilder;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.common.util.SearchKeyUtil;
import com.draratro.tvsideview.common.util.StringUtil;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

public class RecordingDao {

    /**
     * The uuid that transferValues writes on every transferred row. Selecting "uuid = ?" with this
     * value returns only transferred rows, and NOT_UUID_SELECTION with it returns only rows that
     * belong to devices.
     */
    public static final String NIL_UUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Takes one bind argument, which is always NIL_UUID in this class, so the query keeps every
     * row that is not a transferred row.
     */
    public static final String NOT_UUID_SELECTION = "NOT uuid = ?";

    public static final String TAG = "f";

    /**
     * Supplies the ContentResolver, the string resources used for genre labels, and the
     * application object whose remote client manager tracks registered devices.
     */
    public final Context context;

    public RecordingDao(Context context) {
        this.context = context;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Queries the genre-specific URI for device rows only and fetches just one column, because the
     * method only needs the row count. The finally block closes the cursor even when the query
     * throws. A null cursor gives false.
     */
    public boolean hasGenreRecords(int genreType) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver
                    .query(RecordingColumns.getGenreUri(genreType),
                            new String[]{"rec_genre_id"},
                            NOT_UUID_SELECTION,
                            new String[]{NIL_UUID},
                            null);

            if (cursor != null) {
                return 0 != cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Reads alreadyplayed from the first row that matches the device and title id. The method
     * returns 0 both when no row matches and when the stored value is 0, so a caller cannot tell
     * those two cases apart.
     */
    public int getAlreadyPlayed(String uuid, String titleId) {
        ContentResolver resolver = context.getContentResolver();
        String[] selectionArgs = {uuid, titleId};
        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, RecordingColumns.PROJECTION,
                "uuid = ? AND xsrs_title_id = ?", selectionArgs, null);
        int alreadyPlayed = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                alreadyPlayed = cursor.getInt(cursor.getColumnIndex("alreadyplayed"));
            }
            cursor.close();
        }
        return alreadyPlayed;
    }

    /**
     * A null uuid returns null before any query is made. Otherwise only the first matching row is
     * converted, and toRecord decides which reader handles it.
     */
    public RecContentInfo findContent(String uuid, int id) {
        if (uuid == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String[] selectionArgs = {uuid, String.valueOf(id)};
        RecContentInfo ret = null;
        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, RecordingColumns.PROJECTION,
                "uuid = ? AND _id = ?", selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                ret = toRecord(cursor);
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * The selection has no uuid term, so a row from any source whose storage index and transfer id
     * match is accepted. The loop breaks after one row, which means only the first match is
     * returned.
     */
    public RecContentInfo findByTransfer(int storageIndex, int transferId) {
        ContentResolver resolver = context.getContentResolver();
        String selection = "transfer_storage_index=? AND transfer_id=?";
        String[] selectionArgs = {Integer.toString(storageIndex), Integer.toString(transferId)};
        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, RecordingColumns.PROJECTION,
                selection, selectionArgs, null);
        RecContentInfo content = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                content = toRecord(cursor);
                break;
            }
            cursor.close();
        }
        return content;
    }

    /**
     * The value of gate is concatenated into the sort clause, so it must be a column name. For
     * example, gate "starttime" and number 20 produce "starttime DESC LIMIT 20", which returns the
     * 20 newest rows for the uuid.
     */
    public ArrayList<RecContentInfo> queryByUuid(String uuid, String gate, int number) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<RecContentInfo> items = new ArrayList<RecContentInfo>();
        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI,
                RecordingColumns.PROJECTION, "uuid = ?",
                new String[]{uuid}, gate + " DESC LIMIT " + number);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RecContentInfo item = toRecord(cursor);
                items.add(item);
            }
            cursor.close();
        }

        return items;
    }

    /**
     * Returns device rows only, newest first by starttime, and stops at 1000 rows.
     */
    public ArrayList<RecContentInfo> getRecordedContents() {
        ArrayList<RecContentInfo> items = new ArrayList<RecContentInfo>();
        Cursor cursor = context.getContentResolver().query(RecordingColumns.CONTENT_URI,
                RecordingColumns.PROJECTION, NOT_UUID_SELECTION,
                new String[]{NIL_UUID},
                "starttime DESC limit 1000");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                RecContentInfo record = toRecord(cursor);
                items.add(record);
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Looks only at the first row that matches. A protection value of 1 gives true, and any other
     * value, or no row at all, gives false.
     */
    public boolean isProtected(String uuid, int scalarId) {
        ContentResolver resolver = context.getContentResolver();
        String[] selectionArgs = {uuid, String.valueOf(scalarId)};
        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, RecordingColumns.PROJECTION,
                "uuid = ? AND scalar_id=?", selectionArgs, null);
        boolean protect = false;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (1 == cursor.getInt(cursor.getColumnIndex("protection"))) {
                    protect = true;
                }
                break;
            }
            cursor.close();
        }
        return protect;
    }

    /**
     * Works the same way as isProtected, but matches on xsrs_title_id instead of scalar_id.
     */
    public boolean isProtectedByTitle(String uuid, String titleId) {
        ContentResolver resolver = context.getContentResolver();
        String[] selectionArgs = {uuid, titleId};
        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, RecordingColumns.PROJECTION,
                "uuid = ? AND xsrs_title_id=?", selectionArgs, null);
        boolean protect = false;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (1 == cursor.getInt(cursor.getColumnIndex("protection"))) {
                    protect = true;
                }
                break;
            }
            cursor.close();
        }
        return protect;
    }

    /**
     * Returns the fileuri of the first matching row, or null when no row matches or the cursor is
     * null.
     */
    public String getFileUri(String uuid, int scalarId) {
        ContentResolver resolver = context.getContentResolver();
        String[] selectionArgs = {uuid, String.valueOf(scalarId)};
        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, RecordingColumns.PROJECTION,
                "uuid = ? AND scalar_id=?", selectionArgs, null);
        String fileUri = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                fileUri = cursor.getString(cursor.getColumnIndex("fileuri"));
                break;
            }
            cursor.close();
        }
        return fileUri;
    }

    /**
     * Fetches only the five columns that ContentInfo2 needs. A ContentInfo2 is built only when the
     * row's uuid equals NIL_UUID, so an id that belongs to a device row returns null, the same as
     * an id that is missing.
     */
    public ContentInfo2 getTransferInfo(long id) {
        ContentResolver resolver = context.getContentResolver();
        String[] selectionArgs = {String.valueOf(id)};
        String[] projection = {
                "uuid",
                "transfer_storage_index",
                "transfer_id",
                "transfer_file_name",
                "transferred_by_sony",
        };
        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, projection,
                "_id = ?", selectionArgs, null);
        ContentInfo2 contentInfo2 = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                // transferred_by_sony is stored as 1 for true. Any other value reads as false.
                if (NIL_UUID.equals(uuid)) {
                    int transferId = cursor.getInt(cursor.getColumnIndex("transfer_id"));
                    int storageIndex = cursor.getInt(cursor.getColumnIndex("transfer_storage_index"));
                    String fileName = cursor.getString(cursor.getColumnIndex("transfer_file_name"));
                    boolean transferBySony = (1 == cursor.getInt(cursor.getColumnIndex("transferred_by_sony")));
                    contentInfo2 = new ContentInfo2(storageIndex, transferId, fileName, transferBySony);
                }
                break;
            }
            cursor.close();
        }
        return contentInfo2;
    }

    public ArrayList<RecContentInfo> listByGenre(int genreType, String gate, int number) {
        // The ALL tab skips the genre URI and lists every transferred row. Every other tab goes
        // through the genre URI but is still limited to transferred rows by the NIL_UUID filter.
        if (genreType == GenreTab.ALL.getType()) {
            return queryByUuid(NIL_UUID, gate, number);
        }

        ContentResolver resolver = getContext().getContentResolver();
        ArrayList<RecContentInfo> contentInfos = new ArrayList<RecContentInfo>();

        final Uri uri = RecordingColumns.getGenreUri(genreType);
        Cursor cursor = resolver.query(uri, RecordingColumns.PROJECTION, "uuid = ?",
                new String[]{NIL_UUID}, gate + " DESC LIMIT " + number);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RecContentInfo item = toRecord(cursor);
                contentInfos.add(item);
            }
            cursor.close();
        }

        return contentInfos;
    }

    /**
     * Builds one selection from the recording settings and asks whether any device row in the
     * genre matches it. The starting clause is NOT_UUID_SELECTION. An OR group of allowed device
     * uuids is added next, and then one AND term for each active flag. The query uses "limit 1"
     * because only existence matters. For example, with allowed devices A and B and only the
     * second flag set, the selection is "NOT uuid = ? AND (uuid = ? OR uuid = ?) AND move = ?"
     * with arguments [NIL_UUID, A, B, "MOB"].
     */
    public boolean hasFilteredContents(int genreType) {
        RecordingSettings settings = RecordingSettings.getInstance(getContext()
                .getApplicationContext());
        boolean ret = false;
        // flags stays null when all recordings are enabled. A null value skips homeFlag and every
        // flag term further down.
        RecordingFlags flags = settings.isAllRecordingEnabled() ? null : settings.toRecordingState();

        ContentResolver resolver = getContext().getContentResolver();
        StringBuffer selectionBuffer = new StringBuffer();
        List<String> selectionArgsList = new ArrayList<String>();

        List<DeviceRecord> devices = null;

        final boolean homeFlag = flags != null && flags.isFirstFlag();
        selectionBuffer.append(NOT_UUID_SELECTION);
        selectionArgsList.add(NIL_UUID);

        final TvSideViewApplication app = (TvSideViewApplication) getContext().getApplicationContext();
        final List<DeviceRecord> wholeDevices = app.getRemoteClientManager()
                .getRecordsByProtocol(ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.XSRS);
        // After a reset, the device list starts from every device that speaks either protocol.
        // Otherwise it starts from the devices that the settings let through. homeFlag narrows
        // either list to the devices that TelvaLinUtil reports as transferable. A null list means
        // no uuid restriction, and that happens only after a reset when homeFlag is off.
        if (settings.isReset()) {
            if (homeFlag) {
                devices = new ArrayList<DeviceRecord>();
                for (DeviceRecord device : wholeDevices) {
                    if (TelvaLinUtil.isTransferable(device)) {
                        devices.add(device);
                    }
                }
            } else {
                devices = null;
            }
        } else {
            List<DeviceRecord> filteredDevices = settings.filterDevices(wholeDevices);
            if (homeFlag) {
                devices = new ArrayList<DeviceRecord>();
                for (DeviceRecord device : filteredDevices) {
                    if (TelvaLinUtil.isTransferable(device)) {
                        devices.add(device);
                    }
                }
            } else {
                devices = filteredDevices;
            }
        }

        // An empty list returns false without running a query, since no device could match. The
        // first uuid is appended outside the loop so that " OR " goes only between terms.
        if (devices != null) {
            if (devices.isEmpty()) {
                return false;
            } else {
                selectionBuffer.append(" AND ");
                final Iterator<DeviceRecord> it = devices.iterator();
                selectionBuffer.append("(");
                selectionBuffer.append("uuid").append(" = ?");
                selectionArgsList.add(it.next().getUuid());
                while (it.hasNext()) {
                    DeviceRecord device = it.next();
                    selectionBuffer.append(" OR ");
                    selectionBuffer.append("uuid").append(" = ?");
                    selectionArgsList.add(device.getUuid());
                }
                selectionBuffer.append(")");
            }
        }

        // The creator_id term depends on two flags. The third flag alone gives "= 1100", and the
        // fourth flag alone gives "<> 1100". Both flags set, or neither, adds no term. Since
        // scalar and transfer rows store "9900", they fail the "=" form and pass the "<>" form.
        if (flags != null) {
            final boolean moveFlag = flags.isSecondFlag();
            final boolean sonyFlag = flags.isThirdFlag();
            final boolean pcFlag = flags.isFourthFlag();
            final boolean protectFlag = flags.isFifthFlag();
            final String titleId = flags.getLabel();

            String op = null;
            if (moveFlag) {
                // The buffer already holds NOT_UUID_SELECTION, so it is never empty here and each
                // term is joined with " AND ".
                if (selectionBuffer.length() > 0) {
                    selectionBuffer.append(" AND ");
                }
                selectionBuffer.append("move").append(" = ?");
                selectionArgsList.add("MOB");
            }
            if (sonyFlag && !pcFlag) {
                op = " = ?";
            } else if (!sonyFlag && pcFlag) {
                op = " <> ?";
            }
            if (op != null) {
                if (selectionBuffer.length() > 0) {
                    selectionBuffer.append(" AND ");
                }
                selectionBuffer.append("creator_id").append(op);
                selectionArgsList.add("1100");
            }
            if (protectFlag) {
                if (selectionBuffer.length() > 0) {
                    selectionBuffer.append(" AND ");
                }
                selectionBuffer.append("alreadyplayed").append(" = ?");
                selectionArgsList.add(String.valueOf(1));
            }
            if (titleId != null) {
                if (selectionBuffer.length() > 0) {
                    selectionBuffer.append(" AND ");
                }
                selectionBuffer.append("marking_id").append(" = ?");
                selectionArgsList.add(titleId);
            }
        }

        Cursor cursor;
        // Because the buffer was seeded with NOT_UUID_SELECTION before this point, the first
        // branch is the one that runs.
        if (selectionBuffer.length() > 0) {
            final String[] selectionArgs = new String[selectionArgsList.size()];
            selectionArgsList.toArray(selectionArgs);
            selectionArgsList.toString();
            cursor = resolver.query(RecordingColumns.getGenreUri(genreType), RecordingColumns.PROJECTION,
                    selectionBuffer.toString(), selectionArgs, "starttime DESC limit 1");
        } else {
            cursor = resolver.query(RecordingColumns.getGenreUri(genreType), RecordingColumns.PROJECTION,
                    null, null, "starttime DESC limit 1");
        }
        if (cursor != null) {
            ret = (0 != cursor.getCount());
            cursor.close();
        }
        return ret;
    }

    /**
     * Checks one genre for at least one transferred row, fetching at most one row.
     */
    public boolean hasTransferredContents(int genreType) {
        boolean ret = false;
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(RecordingColumns.getGenreUri(genreType), RecordingColumns.PROJECTION,
                "uuid = ?", new String[]{NIL_UUID}, "starttime DESC limit 1");

        if (cursor != null) {
            ret = (0 != cursor.getCount());
            cursor.close();
        }
        return ret;
    }

    /**
     * Checks all genres for at least one transferred row, because it queries the main recording
     * URI rather than a genre URI.
     */
    public boolean hasLocalContent() {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, RecordingColumns.PROJECTION,
                "uuid = ?", new String[]{NIL_UUID}, "starttime DESC limit 1");
        boolean ret = false;
        if (cursor != null) {
            ret = (0 != cursor.getCount());
            cursor.close();
        }
        return ret;
    }

    /**
     * Applies two operations as one batch. The title row is at index 0, and the genre row takes
     * its rec_title_master_id from result 0. The returned id is parsed from the first result's
     * URI. A null item, a RemoteException or an OperationApplicationException all return -1.
     */
    public long insertTransfer(BroadcastInfoBuilder ithItem) {
        if (ithItem == null) {
            return -1;
        }
        ContentResolver resolver = getContext().getContentResolver();
        long id = -1;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(insertOperation(transferValues(ithItem)));
        operations.add(transferGenreOperation(ithItem, 0));
        try {
            ContentProviderResult[] results =
                    resolver.applyBatch("com.draratro.tvsideview.recording.db", operations);
            id = ContentUris.parseId(results[0].uri);
        } catch (RemoteException e) {
        } catch (OperationApplicationException e) {
        }
        return id;
    }

    /**
     * A null uuid gives false without asking the application's remote client manager.
     */
    public boolean isRegistered(String uuid) {
        if (uuid == null) {
            return false;
        }
        final Context context = getContext().getApplicationContext();
        return ((TvSideViewApplication) context).getRemoteClientManager().isRegistered(uuid);
    }

    /**
     * Tests whether the record's span overlaps the window, and both ends count as overlapping. The
     * span starts at the time parsed from getDisplayTitle and lasts getDurationSec seconds. For
     * example, a record starting at 10:00 with duration 1800 ends at 10:30. Against a window from
     * 10:30 to 11:00, the start is not after 11:00 and the end is not before 10:30, so the result
     * is true. An unparseable start or a null bound gives false.
     */
    public final boolean isWithinRange(RecContentInfo record, Calendar start, Calendar end) {
        Date startTime = parseStartTime(record);
        if (startTime == null || start == null || end == null) {
            return false;
        }
        Date displayEnd = new Date(startTime.getTime() + record.getDurationSec() * 1000);
        if (startTime.after(end.getTime())) {
            return false;
        }
        if (displayEnd.before(start.getTime())) {
            return false;
        }
        return true;
    }

    public ArrayList<RecContentInfo> searchByTitle(String title, int maxItems, Calendar start, Calendar end) {
        ContentResolver resolver = getContext().getContentResolver();
        ArrayList<RecContentInfo> contentInfos = new ArrayList<RecContentInfo>();
        ArrayList<RecContentInfo> ret = new ArrayList<RecContentInfo>();
        // The title is wrapped in % for a substring LIKE against the search key column. A % or _
        // inside the title also acts as a wildcard, and a null title becomes the literal pattern
        // "%null%".
        String[] selectionArgs = {
                "%" + title + "%"
        };

        // A negative maxItems means no limit. The time filter applies only when both start and end
        // are non-null.
        boolean hasLimit = maxItems >= 0;
        boolean hasTime = start != null && end != null;

        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, RecordingColumns.PROJECTION,
                "titlequery LIKE ?", selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The limit is checked before each row is read, so reading stops once maxItems
                // rows in range have been collected. A maxItems of 0 returns an empty list.
                if (hasLimit && contentInfos.size() >= maxItems) {
                    break;
                }
                RecContentInfo item = toRecord(cursor);
                if (hasTime) {
                    if (isWithinRange(item, start, end)) {
                        contentInfos.add(item);
                    } else {
                        item.getSourceUrl();
                    }
                } else {
                    contentInfos.add(item);
                }
            }
            cursor.close();
        }

        // The second pass repeats the same limit and range checks on the collected list. Every
        // item in that list already passed them, so ret ends up with the same items in the same
        // order.
        hasLimit = maxItems >= 0;
        hasTime = start != null && end != null;
        for (RecContentInfo item : contentInfos) {
            if (hasLimit && ret.size() >= maxItems) {
                break;
            }
            if (hasTime) {
                if (isWithinRange(item, start, end)) {
                    ret.add(item);
                } else {
                    item.getSourceUrl();
                }
            } else {
                ret.add(item);
            }
        }
        return ret;
    }

    public void setAlreadyPlayed(String uuid, int scalarId, boolean alreadyPlayed) {

        ContentResolver resolver = getContext().getContentResolver();
        final ContentValues values = new ContentValues();
        // Stores 0 when alreadyPlayed is true and 1 when it is false. This matches scalarValues
        // and transferValues, which write 0 for visible or enabled items. The update hits every
        // row with this uuid and scalar id.
        values.put("alreadyplayed", alreadyPlayed ? 0 : 1);
        final String[] selectionArgs = {
                uuid,
                Integer.toString(scalarId)
        };
        resolver.update(RecordingColumns.CONTENT_URI, values, "uuid = ? AND scalar_id=?", selectionArgs);
    }

    public void setAlreadyPlayedByTitle(String uuid, String titleId, int alreadyPlayed) {
        ContentResolver resolver = getContext().getContentResolver();
        final ContentValues values = new ContentValues();
        // Unlike the boolean setters, this writes the given integer exactly as passed.
        values.put("alreadyplayed", alreadyPlayed);
        final String[] selectionArgs = {
                uuid,
                titleId
        };
        resolver.update(RecordingColumns.CONTENT_URI, values, "uuid = ? AND xsrs_title_id = ?", selectionArgs);
    }

    public void setAlreadyPlayedByTransfer(String uuid, int storageIndex, int transferId, boolean alreadyPlayed) {
        ContentResolver resolver = getContext().getContentResolver();
        final ContentValues values = new ContentValues();
        // Uses the same inverted mapping as setAlreadyPlayed: true is stored as 0 and false as 1.
        values.put("alreadyplayed", alreadyPlayed ? 0 : 1);
        final String[] selectionArgs = {
                uuid,
                Integer.toString(storageIndex),
                Integer.toString(transferId)
        };
        resolver.update(RecordingColumns.CONTENT_URI, values,
                "uuid = ? AND transfer_storage_index=? AND transfer_id=?", selectionArgs);
    }

    public void setProtected(String uuid, int scalarId, boolean protect) {

        ContentResolver resolver = getContext().getContentResolver();
        final ContentValues values = new ContentValues();
        // protection is stored as 1 or 0. The readers treat only 1 as protected.
        if (protect) {
            values.put("protection", 1);
        } else {
            values.put("protection", 0);
        }
        final String[] selectionArgs = {
                uuid,
                Integer.toString(scalarId)
        };
        resolver.update(RecordingColumns.CONTENT_URI, values, "uuid = ? AND scalar_id=?", selectionArgs);
    }

    public void setProtectedByTitle(String uuid, String titleId, boolean protect) {

        ContentResolver resolver = getContext().getContentResolver();
        final ContentValues values = new ContentValues();
        // Works the same way as setProtected, but updates every row whose xsrs_title_id matches.
        if (protect) {
            values.put("protection", 1);
        } else {
            values.put("protection", 0);
        }
        final String[] selectionArgs = {
                uuid,
                titleId
        };
        resolver.update(RecordingColumns.CONTENT_URI, values, "uuid = ? AND xsrs_title_id=?", selectionArgs);
    }

    /**
     * Orders GenreTab values by ascending enum ordinal, so sorted genre lists follow the
     * declaration order of GenreTab.
     */
    public final Func2<GenreTab, GenreTab, Integer> genreTabComparator() {
        return new Func2<GenreTab, GenreTab, Integer>() {
            @Override
            public Integer call(GenreTab genreTab, GenreTab genreTab2) {
                if (genreTab.ordinal() == genreTab2.ordinal()) {
                    return 0;
                } else if (genreTab.ordinal() > genreTab2.ordinal()) {
                    return 1;
                }
                return -1;
            }
        };
    }

    /**
     * Does nothing for an unregistered uuid. Each ChannelInfo adds one title insert, followed by
     * one genre insert for each distinct tab, and every genre insert refers back to that title's
     * position in the batch. The device's old rows are deleted first, outside the batch. A failed
     * batch is swallowed, and the old rows stay deleted.
     */
    public void replaceScalarContents(String uuid, List<ChannelInfo> channelInfoList) {
        channelInfoList.size();
        if (isRegistered(uuid)) {
            ContentResolver resolver = getContext().getContentResolver();
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // index of the current title insert, which its genre rows refer back to
            int count = 0;
            for (ChannelInfo info : channelInfoList) {
                ContentProviderOperation op = insertOperation(scalarValues(uuid, info));
                ops.add(op);
                // count is 0 only for the first title, which sits at index 0. Afterwards count
                // holds the index of the last operation added, so adding one gives the index of
                // the insert just made. For example, two channels with one genre each give ops 0
                // and 1 (referring to 0), then ops 2 and 3 (referring to 2).
                if (count != 0) {
                    count++;
                }
                if (info.genreCodes == null || info.genreCodes.length == 0) {
                    ops.add(genreOperation(GenreTab.NON_GENRE, count));
                    count++;
                } else {
                    // Duplicate codes collapse in the set. -1 is dropped only when other codes are
                    // present, so {-1, 5} becomes {5} while {-1} stays {-1}. genreTabSet then
                    // collapses codes that map to the same tab.
                    HashSet<Integer> codeSet = new HashSet<Integer>(Arrays.asList(info.genreCodes));
                    HashSet<GenreTab> genreTabSet = new HashSet<GenreTab>();
                    if (codeSet.size() > 1) {
                        codeSet.remove(Integer.valueOf(-1));
                    }

                    for (Integer code : codeSet) {
                        code.intValue();
                        GenreTab genreTab = GenreTabs.toGenreTab(code);
                        genreTabSet.add(genreTab);
                    }
                    // Every genre insert refers back to the same title index. next counts the
                    // added operations, so count ends at the last genre insert's index.
                    int next = count;
                    for (GenreTab genreTab : genreTabSet) {
                        ops.add(genreOperation(genreTab, count));
                        next++;
                    }
                    count = next;
                }
            }
            // Runs before the batch and separately from it, so readers can see the device with no
            // rows until applyBatch finishes.
            deleteByUuid(RecordingColumns.CONTENT_URI, uuid);
            if (ops.size() > 0) {
                try {
                    resolver.applyBatch("com.draratro.tvsideview.recording.db", ops);
                } catch (RemoteException e) {
                } catch (OperationApplicationException e) {
                }
            }
        }
    }

    /**
     * Copies the list and builds the same title-plus-genre pairs as replaceScalarContents, with
     * exactly one genre row per record, taken from its program name. For example, two records give
     * ops 0 and 1 (referring to 0), then ops 2 and 3 (referring to 2). The device's old rows are
     * deleted only when replace is true. Otherwise the new rows are added next to the existing
     * ones.
     */
    public void replaceXsrsContents(String uuid, List<RecordingInfo> recordingInfoList, boolean replace) {
        if (isRegistered(uuid)) {
            recordingInfoList.size();
            List<RecordingInfo> infos = new ArrayList<RecordingInfo>();
            infos.addAll(recordingInfoList);

            ContentResolver resolver = getContext().getContentResolver();
            int count = 0;
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (RecordingInfo info : infos) {
                ContentProviderOperation op = insertOperation(xsrsValues(uuid, info));
                ops.add(op);
                if (count != 0) {
                    count++;
                }

                ops.add(genreOperation(GenreTab.getGenreTab(info.getProgramName()), count));
                count++;
            }
            if (replace) {
                deleteAllForDevice(uuid);
            }
            if (ops.size() > 0) {
                try {
                    resolver.applyBatch("com.draratro.tvsideview.recording.db", ops);
                } catch (RemoteException e) {
                } catch (OperationApplicationException e) {
                }
            }
        }
    }

    /**
     * A null uuid is ignored. Otherwise every row on the given URI with that uuid is deleted, so
     * passing NIL_UUID would remove all transferred rows.
     */
    public final void deleteByUuid(final Uri uri, String uuid) {
        if (uuid == null) {
            return;
        }
        final ContentResolver resolver = getContext().getContentResolver();
        final String selection = "uuid = ?";
        final String[] selectionArgs = new String[]{uuid};
        resolver.delete(uri, selection, selectionArgs);
    }

    public void deleteAllForDevice(String deviceId) {
        deleteByUuid(RecordingColumns.CONTENT_URI, deviceId);
    }

    /**
     * Reads back a row written by scalarValues into a ChannelInfo, using the same column-to-field
     * pairing. The title column holds the display text that scalarValues stored, so code reads
     * back that converted text. The device uuid is stored as the RecContentInfo title.
     */
    public final RecContentInfo toScalarRecord(Cursor cursor) {
        ChannelInfo.ChannelInfoBuilder builder = new ChannelInfo.ChannelInfoBuilder()
                .setPosition(cursor.getInt(cursor.getColumnIndex("scalar_id")))
                .setUri(cursor.getString(cursor.getColumnIndex("fileuri")))
                .setCode(cursor.getString(cursor.getColumnIndex("title")))
                .setSubtitle(cursor.getString(cursor.getColumnIndex("channelname")))
                .setThumbnailUrl(cursor.getString(cursor.getColumnIndex("starttime")))
                .setScore(cursor.getInt(cursor.getColumnIndex("duration")))
                .setNumber(cursor.getInt(cursor.getColumnIndex("filesize")))
                .setExtra(cursor.getString(cursor.getColumnIndex("marking_id")));
        // Each flag column becomes true only when its value is 1. alreadyplayed is inverted: 0
        // means visible.
        if (1 == cursor.getInt(cursor.getColumnIndex("protection"))) {
            builder.setEnabled(true);
        } else {
            builder.setEnabled(false);
        }
        if (0 == cursor.getInt(cursor.getColumnIndex("alreadyplayed"))) {
            builder.setVisible(true);
        } else {
            builder.setVisible(false);
        }
        if (1 == cursor.getInt(cursor.getColumnIndex("recording_flag"))) {
            builder.setRecorded(true);
        } else {
            builder.setRecorded(false);
        }
        if (1 == cursor.getInt(cursor.getColumnIndex("hevc_flag"))) {
            builder.setLocked(true);
        } else {
            builder.setLocked(false);
        }
        RecContentInfo item = new RecContentInfo(cursor.getInt(cursor.getColumnIndex("_id")), builder.build());
        item.setTitle(cursor.getString(cursor.getColumnIndex("uuid")));
        return item;
    }

    /**
     * The row id goes into RecContentInfo and the uuid into its title, matching the other two
     * readers.
     */
    public final RecContentInfo toTransferRecord(Cursor cursor) {
        int recId = cursor.getInt(cursor.getColumnIndex("_id"));
        BroadcastInfoBuilder itemBuilder = toTransferItem(cursor);
        RecContentInfo item = new RecContentInfo(recId, itemBuilder);
        item.setTitle(cursor.getString(cursor.getColumnIndex("uuid")));
        return item;
    }

    /**
     * The reverse of transferValues. Each column goes back into the builder field that
     * transferValues read it from. The genre label needs an extra query per row through
     * getGenreType.
     */
    public final BroadcastInfoBuilder toTransferItem(Cursor cursor) {
        BroadcastInfoBuilder itemBuilder = new BroadcastInfoBuilder();
        final int recId = cursor.getInt(cursor.getColumnIndex("_id"));
        itemBuilder.setSourceType(cursor.getInt(cursor.getColumnIndex("transfer_id")));
        itemBuilder.setLabel(cursor.getString(cursor.getColumnIndex("title")));
        itemBuilder.setChannelNumber(cursor.getInt(cursor.getColumnIndex("duration")));
        itemBuilder.setDateText(cursor.getString(cursor.getColumnIndex("starttime")));
        itemBuilder.setGuideId(cursor.getString(cursor.getColumnIndex("channelname")));
        itemBuilder.setServiceName(cursor.getString(cursor.getColumnIndex("description")));
        itemBuilder.setGenre(cursor.getString(cursor.getColumnIndex("long_description")));
        // protection 1 maps to recordable, and alreadyplayed 0 maps to enabled. These are the
        // inverses of the writes in transferValues.
        if (1 == cursor.getInt(cursor.getColumnIndex("protection"))) {
            itemBuilder.setRecordable(true);
        } else {
            itemBuilder.setRecordable(false);
        }
        if (0 == cursor.getInt(cursor.getColumnIndex("alreadyplayed"))) {
            itemBuilder.setEnabled(true);
        } else {
            itemBuilder.setEnabled(false);
        }
        itemBuilder.setTitle(GenreTabs.getGenreLabel(context, getGenreType(recId)));
        final int type = cursor.getInt(cursor.getColumnIndex("broadcasting_type"));
        // The inverse of the broadcasting_type mapping in transferValues. For example, "ARIB_BS"
        // is stored as 3 and read back as "ARIB_BS", while an unknown service id is stored as 0
        // and read back as "".
        switch (type) {
            case 2:
                itemBuilder.setServiceId("ARIB_TB");
                break;
            case 3:
                itemBuilder.setServiceId("ARIB_BS");
                break;
            case 4:
                itemBuilder.setServiceId("ARIB_CS");
                break;
            case 10:
                itemBuilder.setServiceId("IPTVF_IPMC");
                break;
            default:
                itemBuilder.setServiceId("");
                break;
        }
        itemBuilder.setNetworkId(cursor.getString(cursor.getColumnIndex("channel_id")));
        itemBuilder.setLogoUrl(cursor.getString(cursor.getColumnIndex("detail_record_start_date")));
        itemBuilder.getLogoUrl();
        itemBuilder.setDurationMinutes(cursor.getInt(cursor.getColumnIndex("edit_count")));
        itemBuilder.getDurationMinutes();
        itemBuilder.setDescription(cursor.getString(cursor.getColumnIndex("device_type")));
        itemBuilder.getDescription();
        itemBuilder.setPriority(cursor.getInt(cursor.getColumnIndex("transfer_storage_index")));
        itemBuilder.getPriority();
        // transfer_is_hd feeds isScrambled and transferred_by_sony feeds isHd, which is the same
        // pairing that transferValues writes.
        if (1 == cursor.getInt(cursor.getColumnIndex("transfer_is_hd"))) {
            itemBuilder.setScrambled(true);
        } else {
            itemBuilder.setScrambled(false);
        }
        itemBuilder.isScrambled();
        itemBuilder.setStartTimeMillis(cursor.getLong(cursor.getColumnIndex("transferred_date")));
        itemBuilder.getStartTimeMillis();
        if (1 == cursor.getInt(cursor.getColumnIndex("transferred_by_sony"))) {
            itemBuilder.setHd(true);
        } else {
            itemBuilder.setHd(false);
        }
        itemBuilder.isHd();
        itemBuilder.setSubtitle(cursor.getString(cursor.getColumnIndex("transfer_file_name")));
        itemBuilder.getSubtitle();
        itemBuilder.setRatingText(cursor.getString(cursor.getColumnIndex("transferred_mime_type")));
        itemBuilder.getRatingText();
        itemBuilder.setImageUrl(cursor.getString(cursor.getColumnIndex("transferred_chapter_time")));
        return itemBuilder;
    }

    /**
     * rec_title_master_id takes the id from the result of the operation at the given index in the
     * same batch. That index must therefore point to a title insert that comes earlier in the
     * batch.
     */
    public final ContentProviderOperation genreOperation(GenreTab genre, int index) {
        return ContentProviderOperation.newInsert(RecGenreColumns.CONTENT_URI)
                .withValue("rec_genre_type", genre.getType())
                .withValueBackReference("rec_title_master_id", index)
                .build();
    }

    /**
     * Picks the genre tag from the item's title label. One fixed label literal is swapped for the
     * DISPLAY_ID_10 string, a null label falls back to DISPLAY_ID_15, and any other label is used
     * as it is. GenreTab.valueOf then resolves the tag.
     */
    public final ContentProviderOperation transferGenreOperation(BroadcastInfoBuilder ithItem, int index) {
        final String label = ithItem.getTitle();
        String tag = null;
        if (label != null) {
            if (label.equals("\u30c9\u30ad\u30e5\u30e1\u30f3\u30bf\u30ea\u30fc\uff0f\u6559\u990a")) {
                tag = context.getString(GenreConstants.DISPLAY_ID_10);
            } else {
                tag = label;
            }
        } else {
            tag = context.getString(GenreConstants.DISPLAY_ID_15);
        }
        GenreTab genre = GenreTab.valueOf(context, tag);
        return genreOperation(genre, index);
    }

    /**
     * Builds an insert of the given values into the main recording table, for use in a batch.
     */
    public final ContentProviderOperation insertOperation(ContentValues values) {
        return ContentProviderOperation.newInsert(RecordingColumns.CONTENT_URI)
                .withValues(values)
                .build();
    }

    /**
     * Builds a scalar row. The transfer_id of -1 and the empty xsrs_title_id mark it as scalar,
     * and toRecord relies on scalar_id differing from -1, so a position of -1 would be read back
     * as another kind. splitTtGroupOutput must return at least two elements. The search key is
     * built from the display text so that searchByTitle can match it.
     */
    @NonNull
    public final ContentValues scalarValues(String uuid, ChannelInfo info) {
        ContentValues values = new ContentValues();
        values.put("scalar_id", info.position);
        values.put("fileuri", info.uri);

        values.put("xsrs_title_id", "");
        values.put("transfer_id", -1);
        final String japaneseDisplayText = StringUtil.toJapaneseDisplayText(info.code);
        values.put("title", japaneseDisplayText);
        String[] array = TtGroupUtil.splitTtGroupOutput(info.code);
        values.put("title_name_group", array[0]);
        values.put("title_group", array[1]);
        values.put("titlequery", SearchKeyUtil.toSearchKey(japaneseDisplayText));

        values.put("channelname", info.subtitle);
        values.put("starttime", info.thumbnailUrl);
        values.put("duration", info.score);
        values.put("filesize", info.number);

        if (info.enabled) {
            values.put("protection", 1);
        } else {
            values.put("protection", 0);
        }

        // visible true is stored as 0, which is the mapping toScalarRecord reverses.
        values.put("alreadyplayed", info.visible ? 0 : 1);
        values.put("uuid", uuid);
        // The fixed values "WM" and "9900" never equal the "MOB" and "1100" that
        // hasFilteredContents compares against. Scalar rows therefore fail its move and "= 1100"
        // terms and pass its "<> 1100" term.
        values.put("move", "WM");
        values.put("creator_id", "9900");
        values.put("recording_flag", info.recorded);
        return values;
    }

    /**
     * Builds an XSRS row with scalar_id and transfer_id both set to -1, which makes toRecord send
     * it to toXsrsRecord. Several fields go into columns of a different name: getDuration into
     * broadcasting_type, getRecordedPath into starttime, getIndex into duration. toXsrsRecord uses
     * the same pairing, so a round trip gives back the same values.
     */
    @NonNull
    public final ContentValues xsrsValues(String uuid, RecordingInfo info) {
        ContentValues values = new ContentValues();
        values.put("scalar_id", -1);
        values.put("xsrs_title_id", info.getTitle());
        values.put("transfer_id", -1);
        values.put("title",
                StringUtil.toJapaneseDisplayText(info.getEpisodeTitle()));
        String[] array = TtGroupUtil.splitTtGroupOutput(info.getEpisodeTitle());
        values.put("title_name_group", array[0]);
        values.put("title_group", array[1]);

        values.put("channel_id", info.getCategory());
        String channelName = null;
        // The channel name is the record's channel id when one is present, otherwise a GuideCache
        // lookup by broadcasting type and category. A null result is stored as "".
        if (info.getChannelId() != null) {
            channelName = info.getChannelId();
        } else {
            channelName = GuideCache.getNameByText(info.getDuration(),
                    info.getCategory());
        }
        if (channelName == null) {
            values.put("channelname", "");
        } else {
            values.put("channelname", channelName);
        }

        values.put("broadcasting_type", info.getDuration());
        values.put("starttime", info.getRecordedPath());
        values.put("duration", info.getIndex());

        if (info.isHd()) {
            values.put("protection", 1);
        } else {
            values.put("protection", 0);
        }
        // The integer from getResolution is stored without conversion, and toXsrsRecord reads it
        // back with setResolution.
        values.put("alreadyplayed", info.getResolution());
        values.put("move", info.getSubtitle());
        values.put("genre_id", info.getContentType());
        values.put("genre_type", info.getRating());
        values.put("creator_id", info.getRecordingCode());
        if (info.isCopyProtected()) {
            values.put("recording_flag", 1);
        } else {
            values.put("recording_flag", 0);
        }

        values.put("titlequery",
                SearchKeyUtil.toSearchKey(info.getEpisodeTitle()));
        values.put("uuid", uuid);
        values.put("destination", info.getFolderId());

        if (info.isNew()) {
            values.put("hevc_flag", 1);
        } else {
            values.put("hevc_flag", 0);
        }
        values.put("marking_id", info.getVideoCodec());
        return values;
    }

    /**
     * Chooses the reader from the sentinels. For example, scalar_id 5 gives a scalar record.
     * scalar_id -1 with transfer_id 3 gives a transfer record. Both -1 gives an XSRS record.
     */
    public final RecContentInfo toRecord(Cursor cursor) {
        if (cursor.getInt(cursor.getColumnIndex("scalar_id")) != -1) {
            return toScalarRecord(cursor);
        } else if (cursor.getInt(cursor.getColumnIndex("transfer_id")) != -1) {
            return toTransferRecord(cursor);
        } else {
            return toXsrsRecord(cursor);
        }
    }

    /**
     * The reverse of xsrsValues. The program name comes from getGenreType, so a title with several
     * genre rows reports only the first one returned.
     */
    public final RecContentInfo toXsrsRecord(Cursor cursor) {
        RecordingInfo info = new RecordingInfo();
        int recId = cursor.getInt(cursor.getColumnIndex("_id"));
        info.setTitle(cursor.getString(cursor.getColumnIndex("xsrs_title_id")));
        info.setEpisodeTitle(cursor.getString(cursor.getColumnIndex("title")));
        info.setCategory(cursor.getString(cursor.getColumnIndex("channel_id")));
        info.setChannelId(cursor.getString(cursor.getColumnIndex("channelname")));
        info.setDuration(cursor.getInt(cursor.getColumnIndex("broadcasting_type")));
        info.setRecordedPath(cursor.getString(cursor.getColumnIndex("starttime")));
        info.setIndex(cursor.getInt(cursor.getColumnIndex("duration")));
        info.setVideoCodec(cursor.getString(cursor.getColumnIndex("marking_id")));
        if (1 == cursor.getInt(cursor.getColumnIndex("protection"))) {
            info.setHd(true);
        } else {
            info.setHd(false);
        }
        info.setResolution(cursor.getInt(cursor.getColumnIndex("alreadyplayed")));
        info.setSubtitle(cursor.getString(cursor.getColumnIndex("move")));
        info.setProgramName(GenreTabs.getGenreLabel(context, getGenreType(recId)));
        info.setContentType(cursor.getString(cursor.getColumnIndex("genre_id")));
        info.setRating(cursor.getInt(cursor.getColumnIndex("genre_type")));
        info.setRecordingCode(cursor.getString(cursor.getColumnIndex("creator_id")));
        if (1 == cursor.getInt(cursor.getColumnIndex("recording_flag"))) {
            info.setCopyProtected(true);
        } else {
            info.setCopyProtected(false);
        }
        if (1 == cursor.getInt(cursor.getColumnIndex("hevc_flag"))) {
            info.setNew(true);
        } else {
            info.setNew(false);
        }
        RecContentInfo item = new RecContentInfo(recId, info);
        item.setTitle(cursor.getString(cursor.getColumnIndex("uuid")));
        return item;
    }

    /**
     * Builds a transferred row: uuid NIL_UUID, scalar_id -1, and transfer_id from getSourceType. A
     * source type of -1 would make toRecord read the row as XSRS. A null label gives the search
     * key of "".
     */
    public final ContentValues transferValues(BroadcastInfoBuilder ithItem) {
        final ContentValues values = new ContentValues();
        values.put("scalar_id", -1);
        values.put("xsrs_title_id", "");
        values.put("transfer_id", ithItem.getSourceType());
        values.put("description", ithItem.getServiceName());
        values.put("long_description", ithItem.getGenre());
        values.put("title", ithItem.getLabel());
        String[] array = TtGroupUtil.splitTtGroupOutput(ithItem.getLabel());
        values.put("title_name_group", array[0]);
        values.put("title_group", array[1]);
        values.put("channelname", ithItem.getGuideId());
        values.put("starttime", ithItem.getDateText());
        values.put("duration", ithItem.getChannelNumber());

        if (ithItem.isRecordable()) {
            values.put("protection", 1);
        } else {
            values.put("protection", 0);
        }

        values.put("alreadyplayed", ithItem.isEnabled() ? 0 : 1);
        values.put("move", "WM");
        values.put("creator_id", "9900");
        values.put("recording_flag", 0);
        final String title = ithItem.getLabel();
        values.put("titlequery",
                (SearchKeyUtil.toSearchKey(title != null ? title : "")));
        values.put("uuid", NIL_UUID);

        // Maps known service ids to the broadcasting_type codes 2, 3, 4 and 10, and anything else
        // to 0, which toTransferItem reads back as "".
        final String type = ithItem.getServiceId();
        if ("ARIB_TB".equals(type)) {
            values.put("broadcasting_type", 2);
        } else if ("ARIB_BS".equals(type)) {
            values.put("broadcasting_type", 3);
        } else if ("ARIB_CS".equals(type)) {
            values.put("broadcasting_type", 4);
        } else if ("IPTVF_IPMC".equals(type)) {
            values.put("broadcasting_type", 10);
        } else {
            values.put("broadcasting_type", 0);
        }

        values.put("channel_id", ithItem.getNetworkId());
        values.put("detail_record_start_date", ithItem.getLogoUrl());
        values.put("edit_count", ithItem.getDurationMinutes());
        values.put("device_type", ithItem.getDescription());
        values.put("transfer_storage_index", ithItem.getPriority());

        if (ithItem.isScrambled()) {
            values.put("transfer_is_hd", 1);
        } else {
            values.put("transfer_is_hd", 0);
        }

        values.put("transferred_date", ithItem.getStartTimeMillis());
        if (ithItem.isHd()) {
            values.put("transferred_by_sony", 1);
        } else {
            values.put("transferred_by_sony", 0);
        }

        values.put("transfer_file_name", ithItem.getSubtitle());
        values.put("transferred_mime_type", ithItem.getRatingText());
        values.put("transferred_chapter_time", ithItem.getImageUrl());

        return values;
    }

    /**
     * Deletes every row that matches the device uuid and scalar id.
     */
    public void deleteScalar(String uuid, int scalarId) {
        ContentResolver resolver = getContext().getContentResolver();
        String[] args = {
                uuid,
                Integer.toString(scalarId)
        };
        resolver.delete(RecordingColumns.CONTENT_URI, "uuid = ? AND scalar_id=?", args);
    }

    /**
     * Matches on storage index alone, so it deletes every transfer id stored under that index for
     * the uuid.
     */
    public void deleteTransfer(String uuid, int storageIndex) {
        ContentResolver resolver = getContext().getContentResolver();
        final String selection = "uuid = ? AND transfer_storage_index = ?";
        String[] args = {uuid, Integer.toString(storageIndex)};
        resolver.delete(RecordingColumns.CONTENT_URI, selection, args);
    }

    /**
     * Deletes every row that matches the device uuid and XSRS title id.
     */
    public void deleteXsrs(String uuid, String titleId) {
        ContentResolver resolver = getContext().getContentResolver();
        String[] args = {
                uuid,
                titleId
        };
        resolver.delete(RecordingColumns.CONTENT_URI, "uuid = ? AND xsrs_title_id=?", args);
    }

    /**
     * Narrows the delete to one transfer by adding transfer_id to the uuid and storage index.
     */
    public void deleteTransferById(String uuid, int storageIndex, int transferId) {
        ContentResolver resolver = getContext().getContentResolver();
        String selection = "uuid = ? AND transfer_storage_index=? AND transfer_id=?";
        String[] selectionArgs = {
                uuid,
                Integer.toString(storageIndex),
                Integer.toString(transferId)
        };
        resolver.delete(RecordingColumns.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * No uuid term is used, and only the first matching row is read and turned into a builder.
     * Returns null when nothing matches.
     */
    public BroadcastInfoBuilder findTransferItem(int storageIndex, int transferId) {
        ContentResolver resolver = getContext().getContentResolver();
        String selection = "transfer_storage_index=? AND transfer_id=?";
        String[] selectionArgs = {
                Integer.toString(storageIndex),
                Integer.toString(transferId)
        };
        BroadcastInfoBuilder builder = null;
        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, RecordingColumns.PROJECTION,
                selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                builder = toTransferItem(cursor);
                break;
            }
            cursor.close();
        }
        return builder;
    }

    /**
     * Reads transferred rows and keeps only those whose transfer_id is not -1. This is the same
     * test toRecord uses to spot transfer rows.
     */
    public ArrayList<BroadcastInfoBuilder> listTransferred() {
        final ContentResolver resolver = getContext().getContentResolver();
        final String[] selectionArgs = {NIL_UUID};
        final ArrayList<BroadcastInfoBuilder> builders = new ArrayList<BroadcastInfoBuilder>();
        final Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, RecordingColumns.PROJECTION,
                "uuid = ?", selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("transfer_id")) != -1) {
                    BroadcastInfoBuilder builder = toTransferItem(cursor);
                    builders.add(builder);
                }
            }
            cursor.close();
        }
        return builders;
    }

    /**
     * Each subscription runs the query on the subscribing thread. The projection "DISTINCT
     * rec_genre_type" makes every genre type appear once across device rows. Each integer is
     * mapped to a GenreTab, and the whole stream is collected into one list sorted by
     * genreTabComparator. A SQLiteException is passed to onError.
     */
    public Observable<List<GenreTab>> observeGenres() {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                Cursor cursor = null;
                try {
                    cursor = getContext().getContentResolver().query(RecordingColumns.getRecordingUri(),
                            new String[]{"DISTINCT rec_genre_type"},
                            NOT_UUID_SELECTION,
                            new String[]{NIL_UUID},
                            null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            subscriber.onNext(cursor.getInt(0));
                        }
                    }
                } catch (SQLiteException exception) {
                    subscriber.onError(exception);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    subscriber.onCompleted();
                }
            }
        })
                .map(new Func1<Integer, GenreTab>() {
                    @Override
                    public GenreTab call(Integer integer) {
                        return GenreTab.valueOf(integer.intValue());
                    }
                })
                .toSortedList(genreTabComparator());
    }

    /**
     * Emits the genre types linked to one title row, then converts them and sorts them the same
     * way observeGenres does.
     */
    public Observable<List<GenreTab>> observeGenresForTitle(final int titleMasterId) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                Cursor cursor = null;
                try {
                    cursor = getContext().getContentResolver().query(RecGenreColumns.CONTENT_URI,
                            new String[]{"rec_genre_type"},
                            "rec_title_master_id=?",
                            new String[]{String.valueOf(titleMasterId)},
                            null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            subscriber.onNext(cursor.getInt(0));
                        }
                    }
                } catch (SQLiteException exception) {
                    subscriber.onError(exception);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    subscriber.onCompleted();
                }
            }
        })
                .map(new Func1<Integer, GenreTab>() {
                    @Override
                    public GenreTab call(Integer integer) {
                        return GenreTab.valueOf(integer.intValue());
                    }
                })
                .toSortedList(genreTabComparator());
    }


    /**
     * Returns the first genre type linked to the title. NON_GENRE's type is returned when there is
     * none or the cursor is null.
     */
    public final int getGenreType(int titleMasterId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(RecGenreColumns.CONTENT_URI,
                    new String[]{"rec_genre_type"},
                    "rec_title_master_id=?",
                    new String[]{String.valueOf(titleMasterId)},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return GenreTab.NON_GENRE.getType();
    }

    /**
     * Emits the raw genre type integers for one title, with no mapping or sorting.
     */
    public Observable<Integer> observeGenreTypes(final int titleMasterId) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                Cursor cursor = null;
                try {
                    cursor = getContext().getContentResolver().query(RecGenreColumns.CONTENT_URI,
                            new String[]{"rec_genre_type"},
                            "rec_title_master_id=?",
                            new String[]{String.valueOf(titleMasterId)},
                            null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            subscriber.onNext(cursor.getInt(0));
                        }
                    }
                } catch (SQLiteException exception) {
                    subscriber.onError(exception);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * A null destination counts every row for the uuid. Otherwise the count is limited to rows
     * with that destination too. A null cursor gives 0.
     */
    public int countByUuid(String uuid, String destination) {
        int count = 0;
        final ContentResolver resolver = context.getContentResolver();
        String selection = "uuid = ?";
        String[] selectionArgs;
        if (destination == null) {
            selectionArgs = new String[]{uuid};
        } else {
            selection += " AND destination = ?";
            selectionArgs = new String[]{uuid, destination};
        }
        Cursor cursor = resolver.query(RecordingColumns.CONTENT_URI, RecordingColumns.PROJECTION,
                selection, selectionArgs, null);
        if (cursor != null) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
     * threads. The pattern is applied in the default time zone to the display title. A
     * ParseException gives null, and isWithinRange treats that as out of range.
     */
    public final Date parseStartTime(RecContentInfo item) {
        SimpleDateFormat srsFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            date = srsFormatter.parse(item.getDisplayTitle());
        } catch (ParseException e) {
        }
        return date;
    }

}
