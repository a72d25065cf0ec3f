/*
 * Checks that MetaDataQuery.readMetaDataUri sends the cursor's current row position to the
 * cursor's respond call, in the "cursorPosition" extra.
 */
package app.dlna.infoserver;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading an item's metadata URI from the content directory cursor. */
@RunWith(RobolectricTestRunner.class)
public class MetaDataQueryTest {

    @Test
    public void theRequestCarriesTheCursorsRow() {
        final Bundle[] asked = new Bundle[1];
        // Overriding respond captures the extras the query sends; returning an empty Bundle gives
        // it no data back.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"}) {
            @Override
            public Bundle respond(Bundle extras) {
                asked[0] = extras;
                return Bundle.EMPTY;
            }
        };
        cursor.addRow(new Object[] {1});
        cursor.addRow(new Object[] {2});
        // Position 1 differs from both the first row and the -1 fallback below, so the assert
        // proves the real position was sent.
        cursor.moveToPosition(1);

        MetaDataQuery.readMetaDataUri(cursor);
        cursor.close();

        assertEquals(1, asked[0].getInt("cursorPosition", -1));
    }
}
