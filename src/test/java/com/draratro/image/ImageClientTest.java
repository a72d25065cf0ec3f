/*
 * Checks three ways of running image requests: ImageClient showing a BitmapImageRequest in an
 * ImageView, a ResourceImageRequest decoding a PNG file at once, and a BitmapImageRequest scaled
 * to a given Size. Only the first is asynchronous, so it polls while idling the main looper. The
 * other two call executeImmediately and check the size of the returned bitmap.
 */
package com.draratro.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.draratro.geom.Size;

import java.io.File;
import java.io.FileOutputStream;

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
            // The sleep gives the pool thread time, and idling runs any result it posted. The loop
            // ends at the first drawable or after 3000 rounds of 20 ms, about 60 seconds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // assertSame requires the view to show the very bitmap passed in, not a copy.
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void fileImageIsLoaded() throws Exception {
        // A temporary file gets a real path for the request, and deleteOnExit removes it when the
        // JVM exits.
        File file = File.createTempFile("image", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 4×3 bitmap is written as PNG; the quality value 100 has no effect because
            // PNG is lossless.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bitmap loaded = new ResourceImageRequest(RuntimeEnvironment.getApplication(), file.getPath()).executeImmediately();

        assertNotNull(loaded);
        assertEquals(4, loaded.getWidth());
        assertEquals(3, loaded.getHeight());
    }

    @Test
    public void imageIsScaledToTheGivenWidthAndHeight() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);

        // The 2×2 target has a different ratio from 4×3, and both sides come back as 2, so this
        // scaling does not keep the aspect ratio.
        Bitmap scaled = new BitmapImageRequest(bitmap).scaledSize(new Size<Integer>(2, 2)).executeImmediately();

        assertEquals(2, scaled.getWidth());
        assertEquals(2, scaled.getHeight());
    }
}
