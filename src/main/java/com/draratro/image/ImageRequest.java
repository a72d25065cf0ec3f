package com.draratro.image;

import android.graphics.Bitmap;

import com.draratro.geom.Size;
import com.draratro.model.Request;
import com.draratro.util.TaskPool;

/**
 * Wrapped image request returned by {@link ImageClient#execute(ImageRequest)}.
 *
 */
public interface ImageRequest extends Request, TaskPool.Task {

    /** @return true if this request's result can be stored in the cache */
    public boolean isCacheable();

    /** @return this request's result or null if it has not been requested */
    public Bitmap bitmap();

    /** @return scaled size of this request's result or null if not resized */
    public Size<Integer> scaledSize();

    /** @return this request's default image or null if no default is set */
    public Bitmap defaultImage();
}
