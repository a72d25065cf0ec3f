/*
 * Inserts two incomplete download tasks straight into the download_task table, then marks the ones
 * under an ejected mount point through DownloadInfoDao and reads each status back.
 */
package jp.co.prirolix.dlna.dn.dao;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tasks on an ejected storage are set to cancel-wait; tasks elsewhere are left alone. */
@RunWith(RobolectricTestRunner.class)
public class DownloadInfoDaoTest {

    /**
     * Fills the columns a row needs with status 190 and the given dirpath, and returns the new row
     * id from SQLiteDatabase.insert.
     */
    private static long insertTask(Context context, String dirpath) {
        ContentValues values = new ContentValues();
        values.put("contentType", 0);
        values.put("udn", "uuid:server");
        values.put("metadata", "");
        values.put("status", 190);
        values.put("dirpath", dirpath);
        values.put("jobId", 1);
        values.put("lastmod", 0L);
        return DownloadDbConnection.getInstance(context).getWritableDatabase()
                .insert("download_task", null, values);
    }

    @Test
    public void ejectingAMountPointLeavesTasksOnAStorageWhoseNameBeginsWithIt() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadInfoDao dao = new DownloadInfoDao(context);
        long onEjected = insertTask(context, "/mnt/sdcard/Video");
        long onOther = insertTask(context, "/mnt/sdcard2/Video");

        // "/mnt/sdcard" is a plain string prefix of "/mnt/sdcard2/Video" too, so only a match at a
        // directory boundary gives one updated row, 195, with lastmod 1.
        int updated = dao.updateIncompleteTaskStatusAndLastmodByDirpath("/mnt/sdcard", 195, 1L);

        assertEquals(1, updated);
        assertEquals(195, dao.getStatus(onEjected));
        assertEquals(190, dao.getStatus(onOther));
    }
}
