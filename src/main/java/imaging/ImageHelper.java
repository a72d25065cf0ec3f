package imaging;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.draratro.epg.model.Program;
import com.draratro.tvsideview.R;

/**
 * Image helpers shared by the top picks tiles: the placeholder drawn while a program image loads or
 * when it fails, the fade-in of a loaded thumbnail and the rounded corners of a banner.
 */
public final class ImageHelper {

    /** Fade-in of a thumbnail that was loaded while the tile is on screen. */
    public static final long FADE_IN_MILLIS = 200;

    /** Corner radius of a promotion banner, in dp. */
    public static final float BANNER_CORNER_DP = 4f;

    private ImageHelper() {
    }

    /**
     * A loaded thumbnail fades in; one bound while the list is preloaded off screen shows at once.
     */
    public static void onImageLoaded(ImageView imageView, boolean preloading) {
        imageView.animate().cancel();
        if (preloading) {
            imageView.setAlpha(1f);
            return;
        }
        imageView.setAlpha(0f);
        imageView.animate().alpha(1f).setDuration(FADE_IN_MILLIS);
    }

    /**
     * Clips the banner image to rounded corners. A banner taken from the store shows at once, a
     * fresh one fades in like a tile thumbnail.
     */
    public static void setRounded(ImageView imageView, boolean isStored) {
        final float radius = BANNER_CORNER_DP * imageView.getResources().getDisplayMetrics().density;
        imageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        imageView.setClipToOutline(true);
        onImageLoaded(imageView, isStored);
    }

    /**
     * The placeholder of a ranked program tile of a tab. Top picks rank TV programs, so every tab
     * uses the TV placeholder (the one WorkViewUtils gives TV works).
     */
    public static int getRankIndex(String tabId, Program program) {
        return R.drawable.view_type_tv_no_image_large;
    }

    /**
     * The placeholder of a program tile of a service section: the TV placeholder, as for the
     * ranked tiles.
     */
    public static int getPlaceholderResIdFor(String serviceId, Program program) {
        return R.drawable.view_type_tv_no_image_large;
    }
}
