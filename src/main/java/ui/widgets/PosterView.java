/*
 * Card that shows a poster image scaled to keep its aspect ratio inside a fixed frame whose size
 * comes from dimension resources. setImage resizes the inherited image view before assigning the
 * drawable.
 */
package ui.widgets;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * ポスター画像のカードレイアウトです。
 */
public class PosterView extends BaseCardLayout {

    public PosterView(Context context) {
        super(context);
    }

    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void setImage(Drawable imageDrawable) {
        // Without an image view nothing is done, not even sizing.
        if (imageView == null) {
            return;
        }

        fitImageSize(imageDrawable);
        imageView.setImageDrawable(imageDrawable);
    }

    /**
     * 画像のDrawableからポスター画像の縦横の長さを取得し、フレームに収まるように画像のサイズを設定します。
     *
     * @param imageDrawable ポスター画像のDrawable
     */
    public final void fitImageSize(Drawable imageDrawable) {
        // The drawable must be a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
        int imageHeight = bitmap.getHeight();
        int imageWidth = bitmap.getWidth();

        int frameWidth = getContext().getResources().getDimensionPixelSize(R.dimen.remoteapp_poster_catalogue_frame_width);
        int frameHeight = getContext().getResources().getDimensionPixelSize(R.dimen.remoteapp_poster_catalogue_frame_height);

        //横長の画像はフレーム幅に、それ以外はフレームの高さに合わせる。
        if (imageWidth > imageHeight) {
            // Example with a 200×300 frame: a 400×200 image keeps width 200 and gets height
            // 200*200/400 = 100, while a 100×300 image keeps height 300 and gets width 100*300/300
            // = 100. Square images take the else branch. Casting to double before multiplying
            // keeps the product from overflowing int, and the result is truncated.
            frameHeight = (int) ((double) imageHeight * frameWidth / imageWidth);
        } else {
            frameWidth = (int) ((double) imageWidth * frameHeight / imageHeight);
        }
        imageView.getLayoutParams().width = frameWidth;
        imageView.getLayoutParams().height = frameHeight;
        imageView.setAdjustViewBounds(true);
    }

    @Override
    public int getLayout() {
        return R.layout.remoteapp_poster_layout_container;
    }
}
