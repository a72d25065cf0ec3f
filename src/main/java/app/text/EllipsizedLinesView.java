/*
 * A text view with two drawing modes: normal text view rendering, or a custom mode that draws a
 * caller-supplied list of strings straight onto the canvas with its own paint. setLines turns the
 * custom mode on, clearLines or setLayoutType(false) turn it off, and onDraw checks the mode on
 * every draw. Because setText only defers to the parent, text set while the custom mode is on is
 * not drawn.
 */
package app.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.draratro.tvsideview.R;

import java.util.ArrayList;
import java.util.List;

public class EllipsizedLinesView extends AppCompatTextView {
    public static final String TAG = "a";
    public static final int MAX_LINES = 5;
    public boolean useCustomLayout = false;
    public List<String> lines;
    public boolean ellipsizeLast;
    public TextPaint paint;

    public EllipsizedLinesView(Context context) {
        super(context);

        // This paint, not the view's own text paint, draws the custom lines, so their color and
        // size come only from these resources.
        this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(getContext().getResources().getColor(R.color.ellipsized_lines_view_color1, null));
        this.paint.setTextSize(getContext().getResources().getDimension(R.dimen.ellipsized_lines_view_dimen1));
    }

    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public void clearLines() {
        this.useCustomLayout = false;
        this.ellipsizeLast = false;
        this.lines = new ArrayList<>();
    }

    /**
     * The list is kept by reference, so later changes to it show on the next redraw.
     */
    public void setLines(List<String> lines, boolean ellipsizeLast) {
        this.useCustomLayout = true;
        this.lines = lines;
        this.ellipsizeLast = ellipsizeLast;
    }

    // Draws the given lines one below the other, stopping at the first empty one.
    @Override
    public void onDraw(Canvas canvas) {
        if (!this.useCustomLayout) {
            super.onDraw(canvas);
            return;
        }

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (TextUtils.isEmpty(line)) {
                break;
            }
            // Only the final entry of the list is shortened to the measured width; if an earlier
            // empty entry stops the loop, no drawn line is ellipsized.
            if ((i + 1) == lines.size() && this.ellipsizeLast) {
                line = TextUtils.ellipsize(line, paint, getMeasuredWidth(), TextUtils.TruncateAt.END, false, null).toString();
            }
            // Baselines start at the dimension resource and step down 17dp per line, plus 1dp;
            // e.g. the third line (i = 2) sits at that dimension plus 34dp plus 1dp.
            int y;
            if (i == 0) {
                y = (int) getContext().getResources().getDimension(R.dimen.ellipsized_lines_view_dimen1);
            } else {
                y = (int) getContext().getResources().getDimension(R.dimen.ellipsized_lines_view_dimen1) + (dpToPx(17) * i);
            }
            canvas.drawText(line, 0, y + dpToPx(1), paint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLayoutType(boolean useCustomLayout) {
        this.useCustomLayout = useCustomLayout;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
