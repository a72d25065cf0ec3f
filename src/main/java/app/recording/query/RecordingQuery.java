/*
 * Builds and runs content-provider queries over recordings. The static builders turn
 * RecordingSettings flags and the registered SCALAR and XSRS devices into a selection string with
 * positional ? arguments, starting from an exclusion of the fixed zero UUID. Each builder wraps
 * that selection with a URI, projection and sort order in a RecordingQuery. Instance methods then
 * run the query through ContentResolver or a CursorLoader: as built, with aggregate columns
 * appended, or with an extra title_group condition. queryCursor and createLoader read only the
 * group fields, so appendGroupArg has to run before them.
 */
package app.recording.query;

import static app.recording.query.SqlTokens.AND_OP;
import static app.recording.query.SqlTokens.CLOSE_PAREN;
import static app.recording.query.SqlTokens.EQ_PLACEHOLDER;
import static app.recording.query.SqlTokens.NEQ_PLACEHOLDER;
import static app.recording.query.SqlTokens.OPEN_PAREN;
import static app.recording.query.SqlTokens.OR_OP;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import app.recording.RecordingColumns;
import app.recording.RecordingFlags;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  RecordingQuery / Cursor生成ロジック
 * - URI/projection/selection/sortOrder を一元管理
 */
public class RecordingQuery {

    public static final String TAG = "f";

    public static final int MODE_ALL = 0;

    public static final int MODE_GROUPED = 1;

    /**
     * The only constructor overwrites this default with its uri argument.
     */
    public Uri uri = RecordingColumns.CONTENT_URI;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    /**
     * groupSelection and groupSelectionArgs stay null until appendGroupArg fills them.
     */
    public String groupSelection;
    public String[] groupSelectionArgs;
    /**
     * buildProjection searches this string, so it must be non-null when a projected query runs.
     */
    public String sortOrder;

    public RecordingQuery(Uri uri,
                          String[] projection,
                          String selection,
                          String[] selectionArgs,
                          String sortOrder) {
        this.projection = RecordingColumns.PROJECTION;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.groupSelection = null;
        this.groupSelectionArgs = null;
        this.sortOrder = sortOrder;
    }

    /**
     * 録画設定のフィルタを反映した一覧クエリを生成する。
     * フィルタ条件が無い場合はフィルタ無しのクエリを生成する。
     */
    public static RecordingQuery buildQuery(Context context, int mode, String sortOrder) {
        // Null is returned for a null context or application, so callers must check the result.
        if (context == null) {
            return null;
        }

        // The application context must be a TvSideViewApplication; buildFilter makes the same
        // cast.
        final TvSideViewApplication app = (TvSideViewApplication)context.getApplicationContext();
        if (app == null) {
            return null;
        }

        final QueryFilter filter = buildFilter(context);

        // An empty selection comes only from buildFilter's early return when no device is
        // selected. In that case the unfiltered list query is used instead.
        if (filter.getSelection().length() > 0) {
            String[] selectionArgs = new String[filter.getSelectionArgs().size()];
            filter.getSelectionArgs().toArray(selectionArgs);

            String title_group = filter.getSelection();
            String strHistoryList = filter.getSelectionArgs().toString();

            // Filtered lists use the genre URI for the given mode with the standard projection.
            return new RecordingQuery(RecordingColumns.getGenreUri(mode),
                    RecordingColumns.PROJECTION,
                    filter.getSelection(), selectionArgs,
                    sortOrder);
        } else {
            return buildUnfilteredQuery(context, mode, sortOrder);
        }
    }

    /**
     * QueryFilterの生成。
     */
    public static QueryFilter buildFilter(Context context) {
        // Builds the WHERE text and its argument list in step: each "?" appended is matched by
        // exactly one args.add, so argument order follows placeholder order. For example, devices
        // A and B with only the second flag set give "NOT uuid = ? AND (uuid = ? OR uuid = ?) AND
        // move = ?". The arguments are the zero UUID, A's uuid, B's uuid and "MOB".
        final QueryFilter queryFilter = new QueryFilter();
        final RecordingSettings recordingSettings = RecordingSettings.getInstance(context.getApplicationContext());
        final RecordingFlags flags;
        // When all recording is enabled, flags stays null. Neither the transferable restriction
        // nor any flag condition then applies; the device clause still depends on isReset and
        // filterDevices.
        if (recordingSettings.isAllRecordingEnabled()) {
            flags = null;
        } else {
            flags = recordingSettings.toRecordingState();
        }

        StringBuffer selection = new StringBuffer();
        List<String> args = new ArrayList();
        // selectedFirst limits devices to those TelvaLinUtil reports as transferable, and later
        // adds move and hevc_flag conditions.
        boolean selectedFirst = flags == null ? false : flags.isFirstFlag();

        // Every filter built past the device check starts with this clause. The selection is
        // therefore non-empty from here on, and each later length check adds " AND ".
        selection.append("NOT uuid = ?");
        args.add("00000000-0000-0000-0000-000000000000");



        final List<DeviceRecord> deviceRecords = ((TvSideViewApplication) context.getApplicationContext())
                .getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR,
                        ClientType.ClientProtocol.XSRS);
        List<DeviceRecord> selectedDeviceRecords;
        // After a reset, a device clause is added only when selectedFirst holds; otherwise
        // filterDevices chooses the devices first.
        if (recordingSettings.isReset()) {
            if (selectedFirst) {
                selectedDeviceRecords = new ArrayList();
                Iterator iterator = deviceRecords.iterator();

                while (iterator.hasNext()) {
                    DeviceRecord deviceRecord = (DeviceRecord) iterator.next();
                    if (TelvaLinUtil.isTransferable(deviceRecord)) {
                        selectedDeviceRecords.add(deviceRecord);
                    }
                }
            } else {
                selectedDeviceRecords = null;
            }
        } else {
            // When selectedFirst holds, this list is iterated and must be non-null. Otherwise a
            // null result simply skips the device clause.
            selectedDeviceRecords = recordingSettings.filterDevices(deviceRecords);
            if (selectedFirst) {
                List<DeviceRecord> onceAgain = new ArrayList();
                Iterator iterator = selectedDeviceRecords.iterator();

                while (iterator.hasNext()) {
                    DeviceRecord deviceRecord = (DeviceRecord) iterator.next();
                    if (TelvaLinUtil.isTransferable(deviceRecord)) {
                        onceAgain.add(deviceRecord);
                    }
                }

                selectedDeviceRecords = onceAgain;
            }
        }

        if (selectedDeviceRecords != null) {
            // An empty device set returns a fresh QueryFilter with an empty selection and no
            // arguments, dropping even the UUID exclusion. Callers detect this by the zero-length
            // selection.
            if (selectedDeviceRecords.isEmpty()) {
                return new QueryFilter();
            }

            selection.append(AND_OP);
            Iterator iterator = selectedDeviceRecords.iterator();
            // The first uuid is written outside the loop so that " OR " only goes between terms;
            // the emptiness check above guarantees next() has an element.
            selection.append(OPEN_PAREN).append("uuid").append(EQ_PLACEHOLDER);
            args.add(((DeviceRecord) iterator.next()).getUuid());

            while (iterator.hasNext()) {
                selection.append(OR_OP).append("uuid").append(EQ_PLACEHOLDER);
                args.add(((DeviceRecord) iterator.next()).getUuid());
            }

            selection.append(CLOSE_PAREN);
        }

        if (flags != null) {
            // This block and the selectedFirst block can both append move = ?, each with its own
            // "MOB" argument, so placeholders and arguments stay aligned.
            if (flags.isSecondFlag()) {
                if (selection.length() > 0) {
                    selection.append(AND_OP);
                }

                selection.append("move").append(EQ_PLACEHOLDER);
                args.add("MOB");
            }

            if (selectedFirst) {
                if (selection.length() > 0) {
                    selection.append(AND_OP);
                }

                selection.append("move").append(EQ_PLACEHOLDER);
                args.add("MOB");
                // hevc_flag is compared with the string "0" because every argument is passed as a
                // string.
                selection.append(AND_OP).append("hevc_flag").append(EQ_PLACEHOLDER);
                args.add(Integer.toString(0));
            }

            String opStr = null;
            // Exactly one of the third and fourth flags selects equality or inequality with
            // creator_id "1100". Both set, or both clear, add no creator condition.
            if (flags.isThirdFlag() && !flags.isFourthFlag()) {
                opStr = EQ_PLACEHOLDER;
            } else if (!flags.isThirdFlag() && flags.isFourthFlag()) {
                opStr = NEQ_PLACEHOLDER;
            }

            if (opStr != null) {
                if (selection.length() > 0) {
                    selection.append(AND_OP);
                }

                selection.append("creator_id").append(opStr);
                args.add("1100");
            }

            if (flags.isFifthFlag()) {
                if (selection.length() > 0) {
                    selection.append(AND_OP);
                }

                // alreadyplayed is matched against the string "1".
                selection.append("alreadyplayed").append(EQ_PLACEHOLDER);
                args.add(String.valueOf(1));
            }

            // A non-null label adds a marking_id match on its exact text.
            if (flags.getLabel() != null) {
                if (selection.length() > 0) {
                    selection.append(AND_OP);
                }

                selection.append("marking_id").append(EQ_PLACEHOLDER);
                args.add(flags.getLabel());
            }
        }

        queryFilter.setSelection(selection.toString());
        queryFilter.setSelectionArgs(args);
        return queryFilter;
    }

    /**
     * 録画設定のフィルタを反映したジャンル別の集約クエリを生成する。
     */
    public static RecordingQuery buildGroupedQuery(Context context) {
        // The group clause is spliced into the selection: "NOT uuid = ?" becomes "NOT uuid =
        // ?)GROUP BY (rec_genre_type". That text is balanced only when the receiving side wraps
        // the selection in parentheses. The sort order is null.
        final QueryFilter queryFilter = buildFilter(context);
        if (queryFilter.getSelection().length() > 0) {
            StringBuffer sb = new StringBuffer(queryFilter.getSelection())
                    .append(")GROUP BY (rec_genre_type");
            String[] selectionArgs = new String[queryFilter.getSelectionArgs().size()];
            queryFilter.getSelectionArgs().toArray(selectionArgs);

            return new RecordingQuery(RecordingColumns.getRecordingUri(),
                    RecordingColumns.GENRE_PROJECTION,
                    sb.toString(),
                    selectionArgs,
                    null);

        } else {
            // With no devices selected, the grouped query falls back to the UUID exclusion alone,
            // still grouped by rec_genre_type.
            return buildEmptyGroupedQuery();
        }
    }

    /**
     * フィルタ未設定時の一覧クエリを生成する。
     */
    public static RecordingQuery buildUnfilteredQuery(Context context, int mode, String sortOrder) {
        // Returns null for a null context; otherwise the selection holds only the zero-UUID
        // exclusion with its single argument.
        if (context == null) {
            return null;
        }

        StringBuffer selection = new StringBuffer();
        List<String> args = new ArrayList();

        selection.append("NOT uuid = ?");
        args.add("00000000-0000-0000-0000-000000000000");

        String[] selectionArgs = new String[args.size()];
        args.toArray(selectionArgs);
        return new RecordingQuery(RecordingColumns.getGenreUri(mode),
                RecordingColumns.PROJECTION, selection.toString(),
                selectionArgs, sortOrder);
    }

    /**
     * フィルタ未設定時の集約クエリを生成する。
     */
    public static RecordingQuery buildEmptyGroupedQuery() {
        // Uses the same splice as buildGroupedQuery, giving "NOT uuid = ?)GROUP BY
        // (rec_genre_type" with one argument; no context is needed.
        StringBuffer selection = new StringBuffer();
        List<String> args = new ArrayList();
        selection.append("NOT uuid = ?");
        args.add("00000000-0000-0000-0000-000000000000");
        selection.append(")GROUP BY (rec_genre_type");
        String[] selectionArgs = new String[args.size()];
        args.toArray(selectionArgs);
        return new RecordingQuery(RecordingColumns.getRecordingUri(),
                RecordingColumns.GENRE_PROJECTION, selection.toString(),
                selectionArgs, null);
    }

    /**
     * UUIDが全ゼロのレコードを対象とするクエリを生成する。
     *
     * 通常のRecordingColumns.PROJECTIONで生成。
     */
    public static RecordingQuery buildUuidQuery(Context context, int mode, String sortOrder) {
        if (context == null) {
            return null;
        }

        StringBuffer selection = new StringBuffer();
        List<String> args = new ArrayList();
        // The reverse of the usual exclusion: only rows whose uuid equals the fixed zero UUID
        // match.
        selection.append("uuid").append(EQ_PLACEHOLDER);
        args.add("00000000-0000-0000-0000-000000000000");
        String[] selectionArgs = new String[args.size()];
        args.toArray(selectionArgs);
        return new RecordingQuery(RecordingColumns.getGenreUri(mode),
                RecordingColumns.PROJECTION, selection.toString(),
                selectionArgs, sortOrder);
    }

    /**
     * Recording利用可否を反映した一覧クエリ。
     * 録画機能が利用できない場合は、フィルタ無しの一覧クエリを生成する。
     */
    public static RecordingQuery buildQueryByAvailability(Context context, int mode, String sortOrder) {
        // isRecordingAvailable is false for a null context, and buildUnfilteredQuery then also
        // returns null.
        if (!RecordingAvailability.isRecordingAvailable(context)) {
            return buildUnfilteredQuery(context, mode, sortOrder);
        }

        return buildQuery(context, mode, sortOrder);
    }

    /**
     * Recording利用可否を反映した集約クエリ。
     * 録画機能が利用できない場合は、フィルタ無しの集約クエリを生成する。
     */
    public static RecordingQuery buildGroupedQueryByAvailability(Context context) {
        // The grouped fallback needs no context, so a null context still yields a query here.
        if (!RecordingAvailability.isRecordingAvailable(context)) {
            return buildEmptyGroupedQuery();
        }

        return buildGroupedQuery(context);
    }

    /**
     * UUIDが全ゼロのレコードを対象とするクエリ。
     */
    public static RecordingQuery buildUuidQueryOrDefault(Context context, int mode, String sortOrder) {
        // Delegates unchanged, so a null context gives null.
        return buildUuidQuery(context, mode, sortOrder);
    }

    /**
     * selection とその引数を保持する。
     */
    public static class QueryFilter {

        /**
         * The defaults are an empty string and an empty list; buildQuery and buildGroupedQuery
         * treat the zero-length selection as "no filter".
         */
        public String selection = "";
        public List<String> selectionArgs = new ArrayList();

        public String getSelection() {
            return selection;
        }

        public List<String> getSelectionArgs() {
            return selectionArgs;
        }

        public void setSelection(String selection) {
            this.selection = selection;
        }

        public void setSelectionArgs(List<String> selectionArgs) {
            this.selectionArgs = selectionArgs;
        }
    }

    // SQL句生成の補助。
    public final String appendCondition(String base, String column) {
        // For base "NOT uuid = ?" and column title_group, the result is "NOT uuid = ? AND
        // title_group = ?".
        return new StringBuffer().append(base)
                .append(AND_OP)
                .append(column)
                .append(EQ_PLACEHOLDER).toString();
    }

    // SQL引数配列の補助。
    public final String[] appendArg(String[] args, String value) {
        // Returns a new array one longer with value last and leaves the input untouched, e.g.
        // {"x","y"} plus "z" gives {"x","y","z"}. args must be non-null.
        String[] result = new String[args.length + 1];
        for (int i = 0; i < result.length; i++) {
            if (i < args.length) {
                result[i] = args[i];

                String s = args[i];
            } else {
                result[i] = value;
            }

        }
        return result;
    }

    /**
     * タイトルグループ条件付き: query() して Cursor のみ返す
     *
     * Cursor を閉じる処理は呼び出し側の責任で行う。
     */
    public Cursor queryCursor(Context context) {
        if (context == null) {
            return null;
        }

        // Runs with the group fields rather than selection; see appendGroupArg.
        return context.getContentResolver().query(uri,
                projection,
                groupSelection,
                groupSelectionArgs,
                sortOrder);
    }

    /**
     * タイトルグループ条件付き: CursorLoader を生成して返す
     *
     * NOTE: groupSelection / groupSelectionArgs を使用する
     */
    public CursorLoader createLoader(Context context) {
        if (context == null) {
            return null;
        }

        return new CursorLoader(context,
                uri,
                projection,
                groupSelection,
                groupSelectionArgs,
                sortOrder);
    }

    /**
     * 選択条件あり一覧用: selection / selectionArgs で query し Cursor 返す。
     */
    public Cursor queryCursorWithSelection(Context context) {
        if (context == null) {
            return null;
        }

        // Uses the builder's own selection and arguments, ignoring any title_group condition.
        return context.getContentResolver().query(uri,
                projection,
                selection,
                selectionArgs,
                sortOrder);
    }

    /**
     * 選択条件あり一覧用: selection / selectionArgs で CursorLoaderを生成して返す。
     */
    public CursorLoader createLoaderWithSelection(Context context) {
        if (context == null) {
            return null;
        }

        return new CursorLoader(context,
                uri,
                projection,
                selection,
                selectionArgs,
                sortOrder);
    }

    /**
     * グループ化モード用: projection に SUM/MIN/MAX/COUNT を付与して Cursor 返す
     *
     * alreadyplayed の件数集計・starttime の MIN/MAX を追加する。
     */
    public Cursor queryProjectedCursor(Context context) {
        if (context == null) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        // The local projection shadows the field and adds aggregate columns; the selection stays
        // the plain one.
        String[] projection = buildProjection();
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * グループ化モード用: projection に SUM/MIN/MAX/COUNT を付与した CursorLoader を返す
     */
    public CursorLoader createProjectedLoader(Context context) {
        if (context == null) {
            return null;
        }
        String[] projection = buildProjection();
        return new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * title_group 条件を追加する。追加済みの場合は末尾の引数だけを差し替える。
     */
    public void  appendGroupArg(String item) {
        // The first call derives the group selection from selection and copies the arguments with
        // item appended. Later calls only replace the last argument in place. Example: args {z, A}
        // with item "X" give {z, A, X}, and a following "Y" gives {z, A, Y}. Changes made to
        // selection after the first call are not picked up.
        if (groupSelection == null) {
            groupSelection = appendCondition(selection, "title_group");
            groupSelectionArgs = appendArg(selectionArgs, item);
        } else {
            String selectionArgs = groupSelectionArgs[groupSelectionArgs.length - 1];
            groupSelectionArgs[groupSelectionArgs.length - 1] = item;

            String s = groupSelectionArgs[groupSelectionArgs.length - 1];
        }
    }

    /**
     * MODE_GROUPED 用 projection を生成する。
     */
    public final String[] buildProjection() {
        // The original projection columns come first, so callers can read them at the same
        // indexes, and the aggregates follow in a fixed order. With three original columns,
        // indexes 3 and 4 count alreadyplayed '1' and '2', indexes 5 and 6 hold the starttime
        // extremes, and index 7 holds the title_group count.
        List<String> projectionList = new ArrayList();

        // 先頭に既存 projection を展開
        for (String col : projection) {
            projectionList.add(col);
        }

        projectionList.add("SUM(CASE WHEN alreadyplayed='1' THEN 1 ELSE 0 END)");
        projectionList.add("SUM(CASE WHEN alreadyplayed='2' THEN 1 ELSE 0 END)");

        // sortOrder に応じて MIN/MAX の並びを変える
        if (sortOrder.indexOf("starttime DESC")  != -1) {
            projectionList.add("MIN(starttime)");
            projectionList.add("MAX(starttime)");
        } else {
            projectionList.add("MAX(starttime)");
            projectionList.add("MIN(starttime)");
        }
        projectionList.add("COUNT(title_group)");

        String strProject = projectionList.toString();

        String[] projectionArray = new String[projectionList.size()];
        projectionList.toArray(projectionArray);
        return projectionArray;
    }
}
