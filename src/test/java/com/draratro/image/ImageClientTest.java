package com.draratro.image;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An image request run by the ImageClient is shown in its ImageView. */
@RunWith(RobolectricTestRunner.class)
public class ImageClientTest {

    @Test
    public void loadedImageIsShownInTheView() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);

        ImageClient.instance().execute(new BitmapImageRequest(bitmap), view);

        // The request loads on a pool thread and posts its result to the main thread.
        for (int i = 0; i < 3000 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
