package app.drawing;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.WindowManager;

/**
 * Screen and text measures for views that draw their texts as bitmaps.
 */
public class TextPaints {

    public static void getScreenSize(Context context, Point outSize) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(outSize);
    }

    public static float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Width of the text and height of the paint's line (descent minus ascent) into outSize.
     */
    public static void measureSize(String text, Paint paint, PointF outSize) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        outSize.x = paint.measureText(text);
        outSize.y = metrics.descent - metrics.ascent;
    }

    /**
     * An anti-aliased paint of the given text size; every slot index gets the same kind of paint.
     */
    public static Paint findPaintForWidth(int textSize, int index) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        return paint;
    }
}
