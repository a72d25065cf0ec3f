/*
 * Paints a program guide in which time runs along x: each program group becomes a colored bar with
 * a frame strip and a title, and a dashed vertical line topped by a pin bitmap marks the current
 * time. The constructor loads all dimensions, paints and bitmaps, so an instance is ready to draw
 * once built. The text paint, line paint and scratch rectangles are static and shared by every
 * instance.
 */
package app.epg.paint;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

public class NowIndicatorRenderer extends TimelineRenderer {
	public Bitmap markerBitmap;
	public float markerHeight;
	public float markerWidth;
	public NinePatchDrawable itemBackground;

	public float itemInset;
	public float lineTop;
	public float startX;
	public float scale;
	public float textSize;
	public float textPadding;
	public float topOffset;
	
	public final Rect bitmapBounds = new Rect();
	public final PathEffect dashEffect = new DashPathEffect(new float[] { 5, 5 }, 0);
	public final Paint fillPaint = new Paint();
	
	/**
	 * Create a program item renderer and use the given {@link Context} to
	 * load dimensions.
	 * 
	 * @param context Context to load dimensions
	 */
	public NowIndicatorRenderer(final Context context) {
		loadDimensions(context);
	}

	/**
	 * Draw a vertical line, indicating current time, in the given canvas.
	 * @param canvas Canvas to draw
	 * @param millis Current time
	 */
	@Override
	public void drawTimeLine(final Canvas canvas, float offsetX, float offsetY, float width, float height, final float zoomX,
			final float zoomY, final long millis) {
		// Whole seconds (the long division truncates) divided by scale, which is seconds per
		// pixel. Example: with scale 10, 3,600,000 ms gives 3600 s, then 360 px, times zoomX,
		// shifted by startX minus the horizontal scroll.
		float x = 1.0f / scale * (millis / MILLIS_PER_SECOND) * zoomX + startX - offsetX;
		float y = lineTop;

		// A time left of the grid origin draws neither the line nor the marker.
		if (x < startX) {
			return;
		}

		// The line starts topOffset above lineTop, where the pin's bottom edge sits, and runs to
		// the bottom of the view.
		canvas.drawLine(x, y - topOffset, x, height, linePaint);
		drawMarker(canvas, x, y);
	}

	@Override
	public void drawItem(final Canvas canvas, final ProgramGroup programGroup, final float offsetX, final float offsetY,
			final float zoomX, final float zoomY) {
		final RectF itemRect = NowIndicatorRenderer.itemRect;

		itemRect.top = programGroup.top;
		// Only x is zoomed and scrolled; top and height come straight from the group, so zoomY and
		// offsetY have no effect here.
		itemRect.left = programGroup.left * zoomX + startX - offsetX;
		itemRect.bottom = itemRect.top + programGroup.height;
		itemRect.right = itemRect.left + programGroup.width * zoomX;
		fillPaint.setColor(programGroup.color);
		canvas.drawRect(itemRect, fillPaint);

		// A strip itemInset wide on the bar's left edge, spanning y 0 to the group's height.
		itemBackground.setBounds((int) itemRect.left, 0, (int) (itemRect.left + itemInset), (int) programGroup.height);
		itemBackground.draw(canvas);

		final String label = programGroup.title;

		canvas.drawText(label, itemRect.left + textPadding, itemRect.top + textPaint.getTextSize(), textPaint);
	}

	@Override
	public boolean isVisible(ProgramGroup programGroup, FloatRect viewport, float zoomX, float zoomY) {
		float left = programGroup.left * zoomX;
		float right = left + programGroup.width * zoomX;

		// Strict comparisons, so a bar that only touches a viewport edge is skipped; startX is not
		// added here.
		return right > viewport.getLeft() && left < viewport.getRight();
	}
	
	public final void drawMarker(final Canvas canvas, float left, float centerY) {
		// The marker's bottom lands where the time line starts, and it is centered horizontally on
		// left.
		markerRect.bottom = (markerRect.top = centerY - markerHeight - topOffset) + markerHeight;
		markerRect.right = (markerRect.left = left - markerWidth / 2) + markerWidth;

		canvas.drawBitmap(markerBitmap, bitmapBounds, markerRect, null);
	}

	public final void loadDimensions(final Context context) {
		itemInset = context.getResources().getDimension(R.dimen.tvs_epg_program_frame_width);
		// 1800 seconds span this dimension's pixel height, so scale is seconds per pixel.
		scale = 1800.0f / context.getResources().getDimension(R.dimen.tvs_epg_main_merged_height);
		startX = context.getResources().getDimension(R.dimen.tvs_epg_program_grid_offset) +
				context.getResources().getDimension(R.dimen.tvs_epg_main_merged_padding_left);			
		lineTop = context.getResources().getDimension(R.dimen.tvs_epg_program_pin_offset_y);
		textSize = context.getResources().getDimension(R.dimen.tvs_epg_font_size_normal);
		textPadding = context.getResources().getDimension(R.dimen.tvs_epg_program_text_inset_top);
		markerWidth = context.getResources().getDimension(R.dimen.tvs_epg_program_pin_width);
		// Same dimension as the width, so the marker is square.
		markerHeight = context.getResources().getDimension(R.dimen.tvs_epg_program_pin_width);
		topOffset = context.getResources().getDimension(R.dimen.tvs_epg_program_pin_bottom);

		// Runs after the reads because initPaints applies textSize.
		initPaints(context);
		loadBitmaps(context);
	}

	public final void loadBitmaps(final Context context) {
		itemBackground = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.epg_program_frame_casse);
		markerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tab_pin_program);
		bitmapBounds.top = 0;
		bitmapBounds.left = 0;
		bitmapBounds.right = markerBitmap.getWidth();
		bitmapBounds.bottom = markerBitmap.getHeight();
	}

	public final void initPaints(final Context context) {
		// Only a default; drawItem overwrites the color with each group's color.
		fillPaint.setColor(context.getResources().getColor(R.color.tvs_epg_program_background, null));
		textPaint.setColor(context.getResources().getColor(R.color.tvs_epg_text, null));
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		linePaint.setColor(Color.rgb(65, 58, 255));
		linePaint.setPathEffect(dashEffect);
	}


	public static final int MILLIS_PER_SECOND = 1000;
	public static final Paint textPaint = new Paint();
	public static final Paint linePaint = new Paint();
	public static final RectF markerRect = new RectF();
	public static final RectF itemRect = new RectF();
}
