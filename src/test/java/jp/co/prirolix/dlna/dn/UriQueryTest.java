/*
 * Serializes a UriQuery with toString and reads it back through the string constructor, checking
 * that a chapter-list URI with its own query string, the chapter type and the socket type survive.
 */
package jp.co.prirolix.dlna.dn;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A download query written out with toString and read back, as the download service does. */
@RunWith(RobolectricTestRunner.class)
public class UriQueryTest {

    @Test
    public void chapterListUriKeepsItsOwnParametersThroughTheRoundTrip() {
        UriQuery query = new UriQuery();
        query.setUri(Uri.parse("http://192.168.0.5:9000/content/12.ts"));
        query.setChapterListUri(Uri.parse("http://192.168.0.5:9000/chapter?id=12&type=1"));
        query.setChapterType(UriQuery.CHAPTER_TYPE_SONY_BDZ);

        UriQuery parsed = new UriQuery(query.toString());

        // The id and type parameters must stay inside the chapter-list URI instead of being read
        // as parameters of the outer query.
        assertEquals("http://192.168.0.5:9000/chapter?id=12&type=1",
                parsed.getChapterListUri().toString());
        // No socket type is set before toString, so the parsed query is expected to carry the
        // stream type.
        assertEquals(UriQuery.SOCK_TYPE_STREAM, parsed.getSocketType());
        assertEquals(UriQuery.CHAPTER_TYPE_SONY_BDZ, parsed.getChapterType());
    }
}
