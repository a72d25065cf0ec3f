/*
 * Paints a program guide in which time runs down the y axis: each program group becomes a colored
 * block with separator lines, optional description lines and a title, and a dashed horizontal line
 * with a pin marks the current time. drawProgramItem moves the canvas with a matrix so each block
 * is drawn at a local origin. Title lines are computed once per group into programGroup.lines and
 * reused on later draws. Layout depends on flags set once in loadDimensions from screen type,
 * default locale and time format.
 */
package app.epg.paint;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;

import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import text.measure.TextMeasurer;

/**
 * Renders program rectangles and the current time line.
 */
public class ProgramItemRenderer2 extends TimelineRenderer {
	public ArrayList<String> lines = new ArrayList<String>(4);
	public static final Paint blackPaint = new Paint();
	public static final Paint titlePaint = new Paint();
	public static final Paint linePaint = new Paint();
	public static final Paint descPaint = new Paint();
	public static final Paint dashPaint = new Paint();
	public static final Rect bitmapBounds = new Rect();
	public static final RectF markerRect = new RectF();
	public static final RectF itemRect = new RectF();

	public float lineHeight;
	public float minItemHeight;

	public float startX;
	public float contentLeft;
	public float scale;
	public float textSize;
	
	public Bitmap markerBitmap;
	public float markerWidth;
	public float markerHeight;
	public float iconInset;
	public float strokeWidth;

	public boolean compactLayout;
	public boolean isJapanese;
	public boolean isPhone;

	public Calendar calendar;
	public final float baseOffset = 0;
	public final TextMeasurer textMeasurer = new TextMeasurer.MeasurerFactory().create();
	public final Paint fillPaint = new Paint();
	public final PathEffect dashEffect = new DashPathEffect(new float[] { 5, 5 }, 0);

	public static final int MILLIS_PER_SECOND = 1000;
	public static final boolean SHOW_OUTLINE = true;
	public static final int SEPARATOR_COLOR = 0x26000000; // transparent
															// dark

	/**
	 * Create a program item renderer and use the given {@link Context} to
	 * load dimensions.
	 * 
	 * @param context Context to load dimensions
	 */
	public ProgramItemRenderer2(final Context context) {
		loadDimensions(context);
	}

	/**
	 * Draw a horizontal line, indicating current time, in the given canvas.
	 * @param canvas Canvas to draw
	 * @param millis Current time
	 */
	@Override
	public void drawTimeLine(final Canvas canvas, float offsetX, float offsetY, float width, float height, final float zoomX,
			final float zoomY, final long millis) {
		// Seconds (truncated by long division) divided by scale give pixels, zoomed by zoomY and
		// shifted by startX, which holds the top origin here, minus the vertical scroll.
		float y = 1.0f / scale * (millis / MILLIS_PER_SECOND) * zoomY + startX - offsetY;
		float x = contentLeft - baseOffset;

		if (y < startX) {
			return;
		}

		// The end point is one pixel lower, so the dash runs from contentLeft to the view's width
		// with a one-pixel drop.
		float y2 = y + 1;
		
		canvas.drawLine(x, y, width, y2, dashPaint);
		drawMarker(canvas, x, y);
	}

	@Override
	public void drawItem(final Canvas canvas, final ProgramGroup programGroup, final float offsetX, final float offsetY,
			final float zoomX, final float zoomY) {
		// drawProgramItem concatenates a translation onto the canvas and can return early, so this
		// save and restore undo it on every path.
		canvas.save();
		drawProgramItem(canvas, programGroup, offsetX, offsetY, zoomX, zoomY);
		canvas.restore();
	}

	@Override
	public boolean isVisible(ProgramGroup programGroup, FloatRect viewport, float zoomX, float zoomY) {
		float top = programGroup.top * zoomY;
		float bottom = top + programGroup.height * zoomY;

		return bottom > viewport.getTop() && top < viewport.getBottom();
	}

	public final void drawProgramItem(final Canvas canvas, final ProgramGroup programGroup, final float offsetX, final float offsetY,
			final float zoomX, final float zoomY) {
		final Matrix m = new Matrix();
		
		m.postTranslate(0, -offsetY);
		m.postTranslate(0, startX);
		// x uses the raw group left, neither zoomed nor scrolled; y is the zoomed top plus startX
		// minus the scroll offset.
		m.postTranslate(programGroup.left, programGroup.top * zoomY);
		canvas.concat(m);

		itemRect.top = 0;
		itemRect.bottom = programGroup.height * zoomY;
		itemRect.left = 0 - baseOffset;
		itemRect.right = programGroup.width;
		fillPaint.setColor(programGroup.color);
		canvas.drawRect(itemRect, fillPaint);

		float[] values = new float[9];

		m.getValues(values);
		
		// values[5] is the matrix's y translation, so top is the block's top relative to the
		// viewport top: group top times zoomY minus offsetY.
		float top = values[5] - startX;
		float height = itemRect.bottom - itemRect.top;
		
		// A block whose bottom is above minItemHeight keeps only its fill. Example: top -100,
		// height 120, minItemHeight 60: 20 < 60, so it stops.
		if (top + height < minItemHeight) {
			return;
		}
		
		boolean firstHour;
		float labelOffset;
		
		// A block starting at least minItemHeight below the viewport top shows the description
		// only when it starts at hour 0 in the default time zone.
		if (top >= minItemHeight) {
			calendar.setTimeInMillis(programGroup.startTimeMillis);
			firstHour = calendar.get(Calendar.HOUR_OF_DAY) == 0;
			labelOffset = 0;
		} else {
			// A block starting higher always shows the description, and labelOffset pins the text
			// to the viewport's top edge. Example: top -40 gives offset 40, local y 40, which is
			// the viewport's first row.
			firstHour = true;
			labelOffset = -top;
		}

		drawTopLine(canvas, itemRect);

		canvas.save();
		canvas.translate(0, labelOffset);
		drawText(canvas, programGroup, firstHour);
		canvas.restore();

		drawMidLine(canvas, itemRect);
	}

	public final void drawMidLine(final Canvas canvas, RectF itemRect) {
		float startX = itemRect.left + iconInset;
		// Vertical middle of the block; the line starts iconInset in from the left edge.
		float startY = itemRect.top + (itemRect.bottom - itemRect.top) / 2;
		float stopX = itemRect.right;
		float stopY = itemRect.top + (itemRect.bottom - itemRect.top) / 2;

		canvas.drawLine(startX, startY, stopX, stopY, linePaint);
	}

	public final void drawTopLine(final Canvas canvas, RectF itemRect) {
		float startX = (int) itemRect.left;
		float startY = (int) itemRect.top;
		float stopX = (int) itemRect.right;
		float stopY = (int) itemRect.top;

		canvas.drawLine(startX, startY, stopX, stopY, linePaint);
	}

	public final void drawText(final Canvas canvas, final ProgramGroup programGroup, boolean firstHour) {
		final float rightTitleX = contentLeft - baseOffset;
		// With the center-aligned paints set in initPaints, lines are centered at half of
		// contentLeft, that is, in a column contentLeft wide.
		final float leftTitleX = rightTitleX / 2;

		canvas.save();
		canvas.translate(leftTitleX, lineHeight);
		lines.clear();

		if (firstHour) {
			// Non-phone screens get both description parts on one line; phones get two lines,
			// matching minItemHeight's two text heights on phones.
			if (!isPhone) {
				lines.add(programGroup.firstLine + programGroup.secondLine);
			} else {
				lines.add(programGroup.firstLine);
				lines.add(programGroup.secondLine);
			}

			for (String line : lines) {
				canvas.translate(0, descPaint.getTextSize());
				canvas.drawText(line, 0, 0, descPaint);
			}

			canvas.translate(0, lineHeight);
			lines.clear();
		}

		// Title lines are built only while the group's list is empty, so they are computed on the
		// first draw and kept on the group.
		if (programGroup.lines.size() == 0) {

			if (compactLayout) {
				// Compact layout: one line, cut to the characters that fit in contentLeft pixels.
				int len = textMeasurer.countFittingChars(titlePaint, programGroup.title, rightTitleX);

				programGroup.lines.add(programGroup.title.substring(0, len));
			} else if (isJapanese) {
				// Japanese default locale with non-compact layout: the first two characters, then
				// the rest, unmeasured.
				int split = Math.min(2, programGroup.title.length());

				programGroup.lines.add(programGroup.title.substring(0, split));
				programGroup.lines.add(programGroup.title.substring(split));
			} else {
				String line1 = null;
				String line2 = null;

				// Otherwise six characters form one line and the rest a second line cut to fit,
				// e.g. "Evening News" gives "Evenin" and "g News". A title under six characters
				// throws here, leaving line1 null and the whole title as one line.
				try {
					line1 = programGroup.title.substring(0, 6);
					line2 = programGroup.title.substring(6);
				} catch (IndexOutOfBoundsException e) {
					line2 = programGroup.title;
				} finally {
					if (line1 != null) {
						programGroup.lines.add(line1);
					}

					int len = textMeasurer.countFittingChars(titlePaint, line2, rightTitleX);

					programGroup.lines.add(line2.substring(0, len));
				}
			}
		}

		lines.addAll(programGroup.lines);

		for (String line : lines) {
			canvas.translate(0, titlePaint.getTextSize());
			canvas.drawText(line, 0, 0, titlePaint);
		}

		canvas.restore();
	}

	private void drawMarker(final Canvas canvas, float left, float bottom) {
		// Centered vertically on the line and placed just left of its start, its right edge at
		// left.
		markerRect.top = bottom - markerHeight / 2;
		markerRect.bottom = markerRect.top + markerHeight;
		markerRect.left = left - markerWidth - baseOffset;
		markerRect.right = markerRect.left + markerWidth;

		canvas.drawBitmap(markerBitmap, bitmapBounds, markerRect, null);
	}

	private void loadDimensions(final Context context) {
		strokeWidth = context.getResources().getDimension(R.dimen.tvs_epg_program_frame_width);
		// 1800 seconds span this dimension's pixel height, so scale is seconds per pixel.
		scale = 1800.0f / context.getResources().getDimension(R.dimen.tvs_epg_main_reserved_height);
		startX = context.getResources().getDimension(R.dimen.tvs_epg_program_top) + context.getResources().getDimension(R.dimen.tvs_epg_main_reserved_padding_top);
		contentLeft = context.getResources().getDimension(R.dimen.tvs_epg_program_text_pin_start);
		lineHeight = 3 * strokeWidth;
		textSize = context.getResources().getDimension(R.dimen.tvs_epg_font_size_large);
		iconInset = context.getResources().getDimension(R.dimen.tvs_epg_program_frame_inset_bottom);
		markerWidth = context.getResources().getDimension(R.dimen.tvs_epg_program_pin_width);
		markerHeight = context.getResources().getDimension(R.dimen.tvs_epg_program_pin_width);
		
		// After the dimension reads, since initPaints needs textSize and strokeWidth, and
		// minItemHeight below reads descPaint's size.
		initPaints(context);
		loadBitmap(context);

		Locale japan = Locale.JAPAN;

		if (japan.equals(Locale.getDefault())) {
			isJapanese = true;
		} else {
			isJapanese = false;
		}

		isPhone = ScreenUtil.isPhoneScreen(context);

		if (isPhone) {
			String pattern = DateTimeHelper.createTimeFormat(context).toPattern();

			// On phones the layout is non-compact only when the time pattern contains 'a', the
			// am/pm marker of a SimpleDateFormat pattern; other screens are always compact.
			if (pattern.contains("a")) {
				compactLayout = false;
			} else {
				compactLayout = true;
			}
		} else {
			compactLayout = true;
		}

		// Room for the top gap plus the description lines of a first-hour block: two on phones,
		// one otherwise.
		minItemHeight = lineHeight + descPaint.getTextSize() * (isPhone ? 2 : 1);
		calendar = Calendar.getInstance();
	}

	private void loadBitmap(final Context context) {
		markerBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tab_pin_program);
		bitmapBounds.top = 0;
		bitmapBounds.left = 0;
		bitmapBounds.right = markerBitmap.getWidth();
		bitmapBounds.bottom = markerBitmap.getHeight();
	}

	private void initPaints(final Context context) {
		// These paints are static, so every instance shares them and the last one initialized sets
		// their look.
		blackPaint.setColor(Color.BLACK);

		fillPaint.setColor(context.getResources().getColor(
				R.color.tvs_epg_program_background, null));

		titlePaint.setColor(context.getResources().getColor(
				R.color.tvs_epg_text, null));
		titlePaint.setTextSize(textSize);
		titlePaint.setAntiAlias(true);
		
		descPaint.setColor(context.getResources().getColor(
				R.color.tvs_epg_text_digest, null));
		descPaint.setTextSize(textSize);
		descPaint.setAntiAlias(true);
		
		titlePaint.setTextAlign(Paint.Align.CENTER);
		descPaint.setTextAlign(Paint.Align.CENTER);
		
		dashPaint.setColor(Color.rgb(65, 58, 255));
		dashPaint.setPathEffect(dashEffect);

		linePaint.setColor(SEPARATOR_COLOR);
		linePaint.setStrokeWidth(strokeWidth);
	}

}
