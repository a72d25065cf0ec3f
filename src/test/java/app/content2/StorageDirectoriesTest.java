/*
 * Checks that StorageDirectories reports the space of its storage directory at index 0 from that
 * File's own figures.
 */
package app.content2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageDirectoriesTest {

    @Test
    public void freeSpaceIsTheUsableSpaceAndTotalSpaceTheCapacity() {
        Context context = RuntimeEnvironment.getApplication();
        StorageDirectories dirs = new StorageDirectories();
        File dir = dirs.getStorageDir(context, 0);

        // Usable space can shift between the two reads, so free space only has to lie within 64
        // MiB (67,108,864 bytes); capacity must match exactly.
        assertEquals(dir.getUsableSpace(), dirs.getFreeSpace(context, 0), 64L * 1024 * 1024);
        assertEquals(dir.getTotalSpace(), dirs.getTotalSpace(context, 0));
    }
}
