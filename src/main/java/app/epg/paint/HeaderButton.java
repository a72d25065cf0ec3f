/*
 * Draws a block of centered, wrapped text with a framed label button below it, and hit-tests
 * touches against that button. The calls must run in a fixed order. drawWrappedText records its
 * last baseline in textBottom, and drawLabel then places the frame below that value through
 * drawButtonFrame. drawLabel also stores the drawn rectangle in hitRect, which containsPoint
 * tests. The pressed flag picks which nine-patch frame the next drawLabel uses.
 */
package app.epg.paint;

import com.draratro.tvsideview.R;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import text.measure.TextMeasurer;

public class HeaderButton {
    /**
     * Used horizontally in both places it appears: it narrows the wrap width on each side and
     * shifts the button left of center.
     */
    public final float verticalOffset;
    public final float topMargin;
    public final float paddingX;
    public final float paddingY;
    public final Paint textPaint;
    public final Paint backgroundPaint;
    public final TextMeasurer textLayouter;
    public final Paint labelPaint;
    public final float textSize;
    /**
     * Null until drawLabel runs, or again after clearHitRect; while null, containsPoint returns
     * false.
     */
    public Rect hitRect;
    public NinePatchDrawable normalFrame;
    public boolean pressed;

    {
        this.textPaint = new Paint();
        this.backgroundPaint = new Paint();
        this.labelPaint = new Paint();
        this.pressed = false;
    }

    public HeaderButton(Resources resources) {
        this.textSize = resources.getDimension(R.dimen.epg_smart_ad_text_size);
        this.verticalOffset = resources.getDimension(R.dimen.epg_smart_ad_margin_y);
        this.topMargin = resources.getDimension(R.dimen.header_button_dimen1);
        this.paddingX = resources.getDimension(R.dimen.epg_smart_ad_padding_x);
        this.paddingY = resources.getDimension(R.dimen.epg_smart_ad_padding_y);
        this.textPaint.setColor(resources.getColor(R.color.s366, null));
        this.textPaint.setTextSize(resources.getDimension(R.dimen.epg_smart_ad_text_size));
        this.textPaint.setAntiAlias(true);
        this.backgroundPaint.setColor(resources.getColor(R.color.s7040, null));
        this.textLayouter = new TextMeasurer.MeasurerFactory().create();
        this.labelPaint.setColor(resources.getColor(R.color.s366, null));
        this.labelPaint.setTextSize(resources.getDimension(R.dimen.epg_smart_ad_text_size));
        this.labelPaint.setAntiAlias(true);
        this.normalFrame = (NinePatchDrawable) resources.getDrawable(R.drawable.epg_smart_ad_frame);
        this.pressedFrame = (NinePatchDrawable) resources.getDrawable(R.drawable.epg_smart_ad_frame_f);
    }

    public NinePatchDrawable pressedFrame;

    public void clearHitRect() {
        this.hitRect = null;
    }

    public void drawBackground(Canvas canvas) {
        canvas.drawPaint(this.backgroundPaint);
    }

    public void drawLabel(Canvas canvas, FloatRect bounds, String label) {
        Paint.FontMetrics metrics = this.labelPaint.getFontMetrics();
        float height = metrics.descent - metrics.ascent;
        float width = this.labelPaint.measureText(label);
        NinePatchDrawable frame = this.pressed ? pressedFrame : normalFrame;
        Rect rect = drawButtonFrame(frame, canvas, bounds, height, width);
        this.hitRect = rect;
        // The baseline sits paddingY plus the font's bottom metric above the frame's bottom edge.
        canvas.drawText(label, rect.left + this.paddingX, rect.bottom - this.paddingY - metrics.bottom, this.labelPaint);
    }

    public final Rect drawButtonFrame(NinePatchDrawable frame, Canvas canvas, FloatRect bounds, float height, float width) {
        // The frame wraps the label with padding on each side. Label width 100 and paddingX 10
        // give 120 wide; font height 20 and paddingY 5 give 30 tall.
        int requestedWidth = (int) (this.paddingX * 2 + width);
        int x = (int) (height + this.paddingY * 2);
        // requestedY is used as the frame's left edge: the label centered in bounds, then moved
        // left by verticalOffset, so (400 - 100) / 2 - 20 = 130.
        float requestedY = ((bounds.getWidth() - width) / 2) - this.verticalOffset;
        // The button sits just below the wrapped text
        float left = this.textBottom + this.topMargin;
        Rect target = new Rect();
        // Values truncate to int; set takes left, top, right, bottom, so left supplies the top
        // edge and x the height.
        target.set(
                (int) requestedY,
                (int) left,
                ((int) requestedY) + requestedWidth,
                ((int) left) + x
        );
        frame.setBounds(target);
        frame.draw(canvas);
        return target;
    }

    public void drawWrappedText(Canvas canvas, FloatRect bounds, String text) {
        float width = bounds.getWidth() * 0.5f;
        float y = bounds.getHeight() / 3;
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        int endIndex = text.length();
        int index = 0;
        // centerX is the first baseline, not an x value. Subtracting half of ascent plus descent
        // centers the glyphs on y, so y 100 with ascent -30 and descent 10 gives 110.
        float centerX = y - ((metrics.ascent + metrics.descent) / 2);

        while (index < endIndex) {
            int fittedChars = this.textLayouter.countFittingChars(this.textPaint, text.substring(index), bounds.getWidth() - (this.verticalOffset * 2));
            String line = text.substring(index, index + fittedChars);
            // A newline inside the fitted chunk ends the line early, and advancing by newlineIndex
            // + 1 consumes it so it is never drawn.
            if (line.contains("\n")) {
                int newlineIndex = line.indexOf("\n");
                line = text.substring(index, index + newlineIndex);
                fittedChars = newlineIndex + 1;
            }
            canvas.drawText(line, width - (this.textPaint.measureText(line) / 2), centerX, this.textPaint);
            centerX += this.textSize;
            index += fittedChars;
        }
        // The loop leaves centerX one step past the last line, so this is the last drawn baseline.
        // With empty text it is the first baseline minus textSize.
        textBottom = centerX - this.textSize;
    }

    public float textBottom;

    public boolean isPressed() {
        return this.pressed;
    }

    public boolean containsPoint(int x, int y) {
        Rect rect = this.hitRect;
        return rect != null && rect.contains(x, y);
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
