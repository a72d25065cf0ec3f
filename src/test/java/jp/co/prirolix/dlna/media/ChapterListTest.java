/*
 * Parses a chapter-list document that has no total count and checks its time codes in
 * milliseconds, both as a list and as comma-joined text.
 */
package jp.co.prirolix.dlna.media;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parse a recorder's chapter list into its time codes. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {

    @Test
    public void chapterListWithoutTotalStillGivesItsTimeCodes() throws Exception {
        String xml = "<ChapterList>"
                + "<Item><Index>1</Index><TimeCode>00:00:10</TimeCode></Item>"
                + "<Item><Index>2</Index><TimeCode>00:01:00</TimeCode></Item>"
                + "</ChapterList>";

        ChapterList list = new ChapterList(xml);

        // 00:00:10 is 10 seconds, so 10000 ms; 00:01:00 is 60000 ms; getChapterInfo joins them in
        // item order.
        assertEquals(Arrays.asList(10000, 60000), list.getTimeCodeList());
        assertEquals("10000,60000", list.getChapterInfo());
    }
}
