/*
 * Reshapes the current row of a DLNA content-directory cursor around its resource columns, the
 * base "res" and numbered "res-N" names plus their "@attribute" columns. remapColumns uses
 * buildResourceMap to drop resources whose protocolInfo MIME type the item's upnp:class rejects,
 * renumbers the rest without gaps, and copies the row into a one-row MatrixCursor. Non-resource
 * columns are kept as they are. collectResources and filterByMimeType instead return
 * protocolInfo-to-URI maps under the same class filter. Every reader here expects the input cursor
 * to be positioned on a row already.
 */
package com.draratro.tvsideview.functions.homenetwork.player;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.draratro.huey.dlna.DlnaCdsStore;

import com.draratro.tvsideview.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HueyUtil {
    public static final String TAG = HueyUtil.class.getSimpleName();

    /**
     * Example: for a videoItem whose res protocolInfo is "http-get:*:image/jpeg:*" and res-1 is
     * "http-get:*:video/mpeg:*", res is rejected and res-1 maps to res. The output then has "res"
     * and "res@protocolInfo" holding res-1's values.
     */
    public static Cursor remapColumns(Cursor cursor) {
        Map<String, String> resourceNameMap = buildResourceMap(cursor);
        List<String> columnNameList = new ArrayList<String>();
        List<Object> columnValueList = new ArrayList<Object>();
        int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            String originalColumnName = cursor.getColumnName(i);
            String resourceName = matchResName(originalColumnName);
            if (resourceName == null) {
                // リソース以外のカラムはそのまま残す
                addColumn(cursor, i, columnNameList, columnValueList);
                continue;
            }

            // Resource columns missing from the map are dropped with all their attributes. This
            // covers rejected resources and any beyond the first gap that buildResourceMap stops
            // at.
            String newResourceName = resourceNameMap.get(resourceName);
            if (newResourceName == null) {
                // フィルタリングの対象となるリソースの場合は処理しない
                continue;
            }

            // 受け入れるリソースのカラムは新しい名前で追加する
            addReplacedColumn(cursor, i, columnNameList, columnValueList, newResourceName);
        }

        // 再構成したカラムを元に新しいカーサーを
        MatrixCursor translatedCursor = new MatrixCursor(columnNameList.toArray(new String[] {}), 1);
        translatedCursor.addRow(columnValueList.toArray());
        translatedCursor.moveToFirst();

        return translatedCursor;
    }

    /**
     * The name and value are appended together so the two lists stay the same length, which the
     * single addRow in remapColumns needs.
     */
    public static void addColumn(Cursor cursor, int i, List<String> columnNameList, List<Object> columnValueList) {
        String originalColumnName = cursor.getColumnName(i);
        if (originalColumnName == null) {
            return;
        }
        columnNameList.add(originalColumnName);
        addColumnValue(cursor, i, columnValueList);
    }

    /**
     * The value type follows the source column's stored type. Integers are read as long, so large
     * values are not truncated to int.
     */
    public static void addColumnValue(Cursor cursor, int i, List<Object> columnValueList) {
        int type = cursor.getType(i);
        switch (type) {
        case Cursor.FIELD_TYPE_NULL:
            columnValueList.add(null);
            break;
        case Cursor.FIELD_TYPE_INTEGER:
            columnValueList.add(cursor.getLong(i));
            break;
        case Cursor.FIELD_TYPE_FLOAT:
            columnValueList.add(cursor.getFloat(i));
            break;

        case Cursor.FIELD_TYPE_STRING:
            columnValueList.add(cursor.getString(i));
            break;

        case Cursor.FIELD_TYPE_BLOB:
            columnValueList.add(cursor.getBlob(i));
            break;
        }
    }

    public static void addReplacedColumn(Cursor cursor, int i, List<String> columnNameList, List<Object> columnValueList, String newResourceName) {
        String originalColumnName = cursor.getColumnName(i);
        if (originalColumnName == null) {
            return;
        }
        // "^res-[1-9][0-9]*" is tried first so that the whole "res-2" prefix is replaced. With "^res"
        // first, only "res" would be replaced and "-2" would remain.
        String[] resourceColumnPrefixList = {
                "^res-[1-9][0-9]*",
                "^res",
        };
        for (String resourceColumnPrefix : resourceColumnPrefixList) {
            Matcher matcher = Pattern.compile(resourceColumnPrefix).matcher(originalColumnName);
            if (matcher.find()) {
                // Only the matched prefix is replaced, so the attribute part survives. For
                // example, "res-2@duration" mapped to "res-1" becomes "res-1@duration".
                columnNameList.add(matcher.replaceFirst(newResourceName));
                addColumnValue(cursor, i, columnValueList);
                break;
            }
        }
    }

    /**
     * Resources are scanned in order until a protocolInfo column is missing or empty. A rejected
     * resource uses up an old index but not a new one. Example: with res, res-1 and res-2, where
     * res-1 is rejected, the map is res→res and res-2→res-1.
     */
    public static Map<String, String> buildResourceMap(Cursor cursor) {
        UpnpClassType upnpClassType = getUpnpClassType(cursor);
        Map<String, String> resourceNameMap = new HashMap<String, String>();
        int resIndex = 0;
        int newResIndex = 0;
        while (true) {
            String resourceName = resKey(resIndex++);
            int protocolInfoColumn = cursor.getColumnIndex(resourceName + "@protocolInfo");
            if (protocolInfoColumn == -1) {
                break;
            }

            String protcol = cursor.getString(protocolInfoColumn);
            if (protcol == null || protcol.length() == 0) {
                break;
            }

            String mimeType = getMimeType(protcol);
            // A protocolInfo with fewer than three colon fields gives a null MIME type, and that
            // resource is accepted.
            if (mimeType != null && upnpClassType.allowMimeType(mimeType) == false) {
                continue;
            }

            resourceNameMap.put(resourceName, resKey(newResIndex++));
        }
        return resourceNameMap;
    }

    /**
     * Keys are protocolInfo strings, so resources with identical protocolInfo collapse into one
     * entry. The map also keeps no resource order. Both accepted and ignored entries are logged at
     * error level.
     */
    public static Map<String, String> filterByMimeType(Cursor cursor) {
        Map<String, String> resourceMap = collectResources(cursor);
        Map<String, String> filteredMap = new HashMap<String, String>();
        UpnpClassType upnpClassType = getUpnpClassType(cursor);
        for (String protocolInfo : resourceMap.keySet()) {
            if (TextUtils.isEmpty(protocolInfo)) {
                continue;
            }
            String uri = resourceMap.get(protocolInfo);
            String mimeType = getMimeType(protocolInfo);
            if (mimeType != null && upnpClassType.allowMimeType(mimeType) == false) {
                Logger.e(TAG, "ignore " + protocolInfo + " : " + uri);
                continue;
            }
            Logger.e(TAG, "accept " + protocolInfo + " : " + uri);
            filteredMap.put(protocolInfo, uri);
        }
        return filteredMap;
    }

    /**
     * The scan ends at the first resource whose protocolInfo or URI column is missing or empty. A
     * gap therefore hides every later numbered resource.
     */
    public static Map<String, String> collectResources(Cursor cursor) {
        Map<String, String> resources = new HashMap<String, String>();
        int resIndex = 0;
        while (true) {
            String resourceName = resKey(resIndex++);
            if (resourceName == null) {
                break;
            }
            int protocolInfoColumn = cursor.getColumnIndex(resourceName + "@protocolInfo");
            if (protocolInfoColumn < 0) {
                break;
            }
            String protocolInfo = cursor.getString(protocolInfoColumn);
            if (protocolInfo == null || protocolInfo.length() == 0) {
                break;
            }

            int uriColumn = cursor.getColumnIndex(resourceName);
            if (uriColumn < 0) {
                break;
            }
            String uri = cursor.getString(uriColumn);
            if (uri == null || uri.length() == 0) {
                break;
            }
            resources.put(protocolInfo, uri);
        }
        return resources;
    }

    /**
     * OTEHRS is the fallback for a null upnp:class, an unrecognised class, or an
     * IllegalStateException while reading the column. That fallback accepts every MIME type.
     */
    public static UpnpClassType getUpnpClassType(Cursor cursor) {
        final String CLASS_AUDIO = "object.item.audioItem";

        try {
            String upnpClassName = cursor.getString(cursor.getColumnIndex("upnp:class"));
            if (upnpClassName == null) {
                return UpnpClassType.OTEHRS;
            }
            // Prefix matching means subclasses such as "object.item.videoItem.movie" count as
            // video too.
            if (upnpClassName.startsWith("object.item.videoItem")) {
                return UpnpClassType.VIDEO_ITEM;
            }
            if (upnpClassName.startsWith(CLASS_AUDIO)) {
                return UpnpClassType.AUDIO_ITEM;
            }
            if (upnpClassName.startsWith("object.item.imageItem")) {
                return UpnpClassType.IMAGE_ITEM;
            }
        } catch (IllegalStateException e) {
            // upnp:classカラムが取得できない場合はデフォルトとして扱う
        }

        // デフォルトでは全てのリソースを受け入れる
        return UpnpClassType.OTEHRS;
    }

    /**
     * Audio and video items reject any MIME type starting with "image", ignoring case. Image items
     * and all other classes accept everything.
     */
    private enum UpnpClassType {
        IMAGE_ITEM {

            @Override
            public boolean allowMimeType(String mimeType) {
                return true;
            };
        },
        AUDIO_ITEM

        {
            @Override
            public boolean allowMimeType(String mimeType) {
                return !mimeType.matches("(?i)^image.*$");
            }
        },
        VIDEO_ITEM {

            @Override
            public boolean allowMimeType(String mimeType) {
                return !mimeType.matches("(?i)^image.*$");
            };
        },
        OTEHRS;

        public boolean allowMimeType(String mimeType) {
            return true;
        }

    };

    /**
     * find is used rather than a full match, so only the pattern's own anchors limit the match.
     * The result is capture group 1, or null when nothing matches.
     */
    public static String matchFirstGroup(String patter, String input) {
        Matcher matcher = Pattern.compile(patter).matcher(input);
        if (matcher.find() == false) {
            return null;
        }
        return matcher.group(1);
    }

    /**
     * Examples: "res" gives "res", and "res-3@size" gives "res-3". "res-0" gives null because the
     * number must start with 1 to 9, and "resolution" also gives null.
     */
    public static String matchResName(String name) {
        String[] resNamePatterns = {
                "^(res)$",
                "^(res)@",
                "^(res-[1-9][0-9]*)$", "^(res-[1-9][0-9]*)@",
        };
        for (String pattern : resNamePatterns) {
            String resName = matchFirstGroup(pattern, name);
            if (resName != null) {
                return resName;
            }
        }
        return null;
    }

    /**
     * Index 0 gives the base resource name, and index n gives that name plus "-" and n.
     */
    public static String resKey(int index) {
        return index == 0 ? DlnaCdsStore.RES : DlnaCdsStore.RES + "-" + index;
    }

    /**
     * Returns the third colon-separated field of a protocolInfo. "http-get:*:video/mp4:*" gives
     * "video/mp4", and fewer than three fields give null.
     */
    public static String getMimeType(String protcol) {
        // 3列目をmine type
        String[] columns = protcol.split(":");
        if (columns.length < 3) {
            return null;
        }
        return columns[2];
    }

    /**
     * Returns the metadata URI that the {@link Cursor} reports for its current position.
     */
    public static String getMetaDataUri(Cursor cursor) {
        // The request goes through Cursor.respond with the cursor's current position. The result
        // is whatever that cursor's respond implementation puts under "MetaDataURI".
        Bundle bundle = new Bundle();
        bundle.putStringArray("MetaDataURI", null);
        bundle.putInt("cursorPosition", cursor.getPosition());
        Bundle response = cursor.respond(bundle);
        return response.getString("MetaDataURI");
    }

}
