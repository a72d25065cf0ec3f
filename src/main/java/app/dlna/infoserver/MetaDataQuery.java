package app.dlna.infoserver;

import android.database.Cursor;
import android.os.Bundle;

/**
 * Utility class to read the meta data URI from a cursor.
 */
public class MetaDataQuery {

    /**
     * Returns null when the cursor answers with no bundle.
     */
    public static String readMetaDataUri(final Cursor cursor)
    {
        final Bundle arg = new Bundle();
        arg.putInt("cursorPosition", cursor.getPosition());
        arg.putStringArray("MetaDataURI", null);
        final Bundle result = cursor.respond(arg);
        if (result != null) return result.getString("MetaDataURI");
        return null;
    }

}
