/*
 * Builds a DlnaDevice from the current cursor row and adds two fields: a name read from the
 * UpnpServiceCp.HOST column and a flag for whether the X_AV_SERVER_INFO column holds any text. The
 * superclass reads its own columns first. A missing column here throws IllegalArgumentException.
 */
package app.dlna.db;

import android.database.Cursor;
import android.text.TextUtils;

import app.dlna2.DlnaDevice;

import com.draratro.huey.dlna.UpnpServiceCp;

public class DlnaServerRecord extends DlnaDevice {
    public final String name;
    public final boolean serverInfoPresent;

    public DlnaServerRecord(Cursor cursor) {
        super(cursor);
        int columnIndex = cursor.getColumnIndex(UpnpServiceCp.HOST);
        if (columnIndex < 0) {
            throw new IllegalArgumentException("cursor has no friendly name.");
        }
        this.name = cursor.getString(columnIndex);
        int serverInfoIndex = cursor.getColumnIndex(UpnpServiceCp.X_AV_SERVER_INFO);
        if (serverInfoIndex < 0) {
            throw new IllegalArgumentException("cursor has no X_AV_SERVER_INFO column.");
        }
        // TextUtils.isEmpty treats null and "" alike, so a NULL cell also yields false.
        this.serverInfoPresent = !TextUtils.isEmpty(cursor.getString(serverInfoIndex));
    }

    public String getName() {
        return this.name;
    }

    public boolean isServerInfoPresent() {
        return this.serverInfoPresent;
    }
}
