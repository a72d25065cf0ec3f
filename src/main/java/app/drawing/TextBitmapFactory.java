package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a line of text into a bitmap of its own size.
 */
public class TextBitmapFactory {

    /**
     * An ALPHA_8 bitmap (only the paint's alpha is kept; the color comes from the paint that draws
     * it) as wide as the text and as tall as the paint's line; at least 1x1.
     */
    public static Bitmap createAlpha8TextBitmap(String text, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, 0, -metrics.ascent, paint);
        paint.setTextAlign(align);
        return bitmap;
    }
}
