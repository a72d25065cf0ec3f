package app.dlna.infoserver;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.draratro.huey.dlna.DlnaCdsStore;
import com.draratro.huey.dlna.ProtocolInfo;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class DlnaCursorUtils {

    public static final String LOCAL_RENDER_SUFFIX = ":localRender";
    public static final int RESPOND_TIMEOUT_MS = 2000;
    public static final String SONY_PREFIX = "draratro.com:";
    public static final String COLON = ":";
    public static final String LOCAL_PREFIX = "local://";
    public static final String UUID_PREFIX = "uuid:";

    /**
     * Moves the cursor to its first row. udn must be non-null. An empty cursor gives false.
     */
    public static boolean containsUdn(final Cursor cursor, final String udn)
    {
        if (cursor.moveToFirst())
        {
            int columnIndex = cursor.getColumnIndex(UpnpServiceCp.UDN);
            do
            {
                String deviceUdn = cursor.getString(columnIndex);
                if (udn.equals(deviceUdn)) return true;
            } while (cursor.moveToNext());
        }
        return false;
    }

    /**
     * Checks whether server is reachable.
     * <P>
     * When the UDN is not in the server list, this method sends MSEARCH to the server <br>
     * and waits for its timeout value. <br>
     * When the server is reachable, this method will return {@code true}.
     * 
     * @param context The target context.
     * @param udn The UDN of target server.
     * @return {@code true} if the server is reachable. Otherwise {@code false}.
     */
    public static boolean isServerReachable(Context context, String udn)
    {
        // A missing context or an empty UDN counts as unreachable without querying.
        if (context == null) return false;
        if (TextUtils.isEmpty(udn)) return false;

        Cursor cursor = context.getContentResolver().query(UpnpServiceCp.CONTENT_URI, UpnpServiceCp.PROJECTION,
                UpnpServiceCp.DEVICE_TYPE + " like '%:" + UpnpServiceCp.MEDIA_SERVER + ":%'", null, null);
        // A server already listed answers true with no search.
        if (cursor != null && containsUdn(cursor, udn))
        {
            cursor.close();
            return true;
        }

        if (cursor != null)
        {
            // If the UDN does not exist in server list, sends MSEARCH.
            Bundle bundle = new Bundle();
            // The search gets a 2000 ms response window for this one UDN.
            bundle.putInt(UpnpServiceCp.RESPOND_MSEARCH_TIMEOUT, RESPOND_TIMEOUT_MS);
            bundle.putString(UpnpServiceCp.RESPOND_MSEARCH_UDN, udn);
            cursor.respond(bundle);
            cursor.close();
        }

        // Queries again after the search so that a server that answered can now appear in the
        // list.
        cursor = context.getContentResolver().query(UpnpServiceCp.CONTENT_URI, UpnpServiceCp.PROJECTION,
                UpnpServiceCp.DEVICE_TYPE + " like '%:" + UpnpServiceCp.MEDIA_SERVER + ":%'", null, null);
        if (cursor != null && containsUdn(cursor, udn))
        {
            cursor.close();
            return true;
        }

        if (cursor != null)
        {
            cursor.close();
        }
        return false;
    }

    /**
     * Gives "" for a null or empty cursor, and for a column the cursor lacks. Callers can then
     * call string methods directly.
     */
    public static String getStringOrEmpty(final Cursor cursor, String content)
    {
        if (isCursorEmpty(cursor)) return "";
        final int index = cursor.getColumnIndex(content);
        if (index < 0) return "";
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }

    public static String getLocalRenderUdn(final Cursor cursor)
    {
        // Compares the cursor with the given string
        if (!getStringOrEmpty(cursor, DlnaCdsStore.RES).startsWith(LOCAL_PREFIX)) return null;

        // Compares the cursor with the given string
        String protocolInfo = getStringOrEmpty(cursor, DlnaCdsStore.PROTOCOLINFO);
        if (!protocolInfo.startsWith(SONY_PREFIX) || !protocolInfo.endsWith(LOCAL_RENDER_SUFFIX)) return null;

        // The second colon-separated part becomes the UDN. For example, "draratro.com:abc:localRender"
        // gives "uuid:abc".
        String source = protocolInfo.split(COLON)[1];
        return UUID_PREFIX + source;
    }

    public static ProtocolInfo getProtocolInfo(final Cursor cursor)
    {
        // Create Bundle
        Bundle bundle = new Bundle();
        // Tells the provider which row to describe.
        bundle.putInt("cursorPosition", cursor.getPosition());
        bundle.putString(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO, null);

        // Reads data from the cursor.
        Bundle result = cursor.respond(bundle);
        // Needed so the bundle can rebuild the ProtocolInfo parcelable.
        result.setClassLoader(ProtocolInfo.class.getClassLoader());
        return result.getParcelable(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO);
    }

    public static boolean hasDlnaDoc(final Cursor cursor)
    {
        return !TextUtils.isEmpty(getStringOrEmpty(cursor, UpnpServiceCp.X_DLNADOC));
    }

    public static boolean isCursorEmpty(final Cursor cursor)
    {
        return cursor == null || cursor.getCount() <= 0;
    }

    /**
     * Checks whether the content of the cursor is a local render.
     * 
     * @param cursor The cursor
     * @return true if the content of the cursor is a local render.
     */
    public static boolean isLocalRender(final Cursor cursor)
    {
        // Rows that advertise a DLNA doc are never treated as a local render.
        if (hasDlnaDoc(cursor)) return false;

        ProtocolInfo protocolInfo = getProtocolInfo(cursor);
        // A row with no protocol info is not a local render.
        if (protocolInfo == null) return false;

        return hasLocalRenderSource(protocolInfo);
    }

    public static boolean hasLocalRenderSource(final ProtocolInfo protocolInfo)
    {
        String[] sources = protocolInfo.getSource();
        for (String source : sources)
        {
            // Empty sources are skipped. One matching source is enough.
            if (!TextUtils.isEmpty(source) && source.startsWith(SONY_PREFIX) && source.endsWith(LOCAL_RENDER_SUFFIX)) return true;
        }
        return false;
    }

    /**
     * Checks whether the category is supported by the device.
     * 
     * @param record The target {@link DeviceRecord}.
     * @param category Refer to {@link MediaTypes MediaTypes}.
     * @return {@code true} if supported, {@code false} otherwise.
     */
    public static boolean isSupported(final DeviceRecord record, final int category)
    {
        // TYPE_UNKNOWN is rejected outright. Every other category is checked against the record's
        // resolver.
        if (category == MediaTypes.TYPE_UNKNOWN) throw new IllegalArgumentException("This function does not support MediaType.UNKNOWN");

        OidSelector selector = new OidSelector(record);
        return selector.isResolved(category);
    }

}
