/*
 * Paints program-guide cells onto a Canvas. Each program's layout rectangle is scaled, shifted by
 * the scroll position and pushed below the header area. The cell is then filled with a category
 * color and may get a focus frame. On top go a start minute or record icon, wrapped title lines
 * with a reservation badge, and listing lines. The constructor loads dimensions, paints, bitmaps
 * and the category color map, then measures the minute column. All Paint objects and scratch
 * rectangles are static and shared by every instance, and the helper drawers read cellRect as
 * drawProgram leaves it.
 */
package app.epg.paint;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import com.draratro.tvsideview.functions.epg.setting.EpgColor;
import com.draratro.txp.data.epg.ProgramCategoryType;
import com.draratro.txp.data.reservation.ReservationStatusType;
import com.draratro.util.ScreenUtil;

import epg.color.EpgColorPrefs;

import java.util.Map;

public class ProgramItemRenderer extends ProgramDrawer {
    /**
     * The dim variants keep the same gray but use alpha 0x4d instead of 0xff, for text in past
     * programs.
     */
    public static final int DEFAULT_TEXT_COLOR = Color.argb(0xff, 128, 128, 128);
    public static final int DEFAULT_TEXT_COLOR_DIM = Color.argb(0x4d, 128, 128, 128);
    public static final int TITLE_TEXT_COLOR = Color.argb(0xff, 64, 64, 64);
    public static final int TITLE_TEXT_COLOR_DIM = Color.argb(0x4d, 64, 64, 64);
    /**
     * Static paints are set up by initPaints, so building another renderer resets their colors and
     * text sizes for every instance.
     */
    public static final Paint dividerPaint = new Paint();
    public static final Paint whitePaint = new Paint();
    public static final Paint lightBackgroundPaint = new Paint();
    public static final Paint dimmedBackgroundPaint = new Paint();
    public static final Paint titlePaint = new Paint();
    public static final Paint titleDimPaint = new Paint();
    public static final Paint subtitlePaint = new Paint();
    public static final Paint subtitleDimPaint = new Paint();
    public static final Paint timePaint = new Paint();
    public static final Paint timeDimPaint = new Paint();
    public static final Paint ratingPaint = new Paint();
    public static final Paint ratingDimPaint = new Paint();
    public static final Paint hintPaint = new Paint();
    public static final Paint movieColorPaint = new Paint();
    public static final Paint movieColorDimPaint = new Paint();
    public static final Paint musicColorPaint = new Paint();
    public static final Paint musicColorDimPaint = new Paint();
    public static final Paint sportsColorPaint = new Paint();
    public static final Paint sportsColorDimPaint = new Paint();
    public static final Paint dramaColorPaint = new Paint();
    public static final Paint dramaColorDimPaint = new Paint();
    public static final Paint otherColorPaint = new Paint();
    public static final Paint otherColorDimPaint = new Paint();
    public static final Paint categoryColorPaint = new Paint();
    public static final Paint categoryColorDimPaint = new Paint();
    /**
     * Scratch rectangles overwritten on each draw; the helper drawers depend on the current value
     * of cellRect.
     */
    public static final RectF cellRect = new RectF();
    public static final RectF iconRect = new RectF();
    public static final Rect iconSrcRect = new Rect();
    public static final RectF badgeRect = new RectF();
    public static final Rect badgeSrcRect = new Rect();
    public static final RectF headerRect = new RectF();
    public final float zeroValue = 0.0f;
    public final float unitValue = 1.0f;
    public final float minCellHeight = 10.0f;
    public final boolean isPhoneScreen;
    public final StringBuilder timeBuilder = new StringBuilder();
    public final Context context;
    /**
     * Screen offsets added to every cell; topInset is the ad strip height plus the header height.
     */
    public float leftInset;
    /**
     * Compared by reference to decide which cell gets the focus frame.
     */
    public ProgramItem selectedProgram;
    public float topInset;
    public NinePatchDrawable focusFrame;
    public float borderWidth;
    public float titleTextSize;
    public float subtitleTextSize;
    public float timeTextSize;
    public float ratingTextSize;
    public float paddingX;
    public float paddingTop;
    public float titleBaseline;
    public float cellBottomGap;
    /**
     * Width of "00" in titlePaint: the minute column that titles and listings start after.
     */
    public float timeTextWidth;
    public Bitmap omakaseIcon;
    public Bitmap reminderIcon;
    public Bitmap partIcon;
    public Bitmap wholeIcon;
    public Bitmap recordedIcon;
    public Bitmap recordIcon;
    public float iconSize;
    /**
     * When null or empty, pickPaint falls back to the built-in category paints.
     */
    public Map<ProgramCategoryType, EpgColor> categoryColors;
    public NinePatchDrawable headerBackground;
    public float headerHeight;
    public float zoom;
    /**
     * Set at the start of each drawProgram and read by isPastProgram.
     */
    public long nowMillis;
    /**
     * Set by setHeaderVisible; while true, drawListing draws nothing.
     */
    public boolean dimmed;

    public ProgramItemRenderer(Context context) {
        super();
        this.context = context;
        this.isPhoneScreen = ScreenUtil.isPhoneScreen(this.context);
        loadDimensions(this.context);
    }

    @Override
    public synchronized void selectProgram(ProgramItem program) {
        this.selectedProgram = program;
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        // Only suppresses listing lines; frames, minutes and titles still draw.
        this.dimmed = visible;
    }

    @Override
    public void setScrollOffset(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public void loadResources(Context context) {
        // Reloads only the color map; dimensions, paints and bitmaps keep their constructor
        // values.
        loadCategoryColors(context);
    }

    @Override
    public void drawProgram(Canvas canvas, ProgramItem program,
                            float screenTop, float screenLeft,
                            float widthScale, float heightScale, long nowMillis) {
        this.nowMillis = nowMillis;
        // Layout coordinates are scaled, then shifted by the scroll offset. topInset 100,
        // program.top 50, heightScale 2 and screenTop 80 give a top of 120.
        cellRect.top = this.topInset + (program.top * heightScale) - screenTop;
        cellRect.left = this.leftInset + (program.left * widthScale) - screenLeft;
        // cellBottomGap comes off the bottom so vertically adjacent cells keep a gap.
        cellRect.bottom = (cellRect.top + (program.height * heightScale)) - this.cellBottomGap;
        cellRect.right = cellRect.left + (program.width * widthScale);
        // A cell reaching above topInset is clamped to start there. With screenTop 150 the top
        // would be 50, so it becomes 100 and the cell counts as scrolled off. drawContent then
        // shows the record icon instead of the minute.
        boolean isPartiallyScrolledOff = cellRect.top < this.topInset;
        if (isPartiallyScrolledOff) {
            cellRect.top = this.topInset;
        }
        // The clip keeps frame, badge and text inside the cell, and restore must follow so later
        // cells are not clipped to this one.
        canvas.save();
        canvas.clipRect(cellRect);
        // Past-ness is decided once, so the frame and all text use the same dim or normal paints.
        boolean isPast = isPastProgram(program.program.getStartTime(), program.program.getDuration());
        drawCellFrame(canvas, program, isPast);
        drawContent(canvas, program, isPartiallyScrolledOff, isPast);
        canvas.restore();
    }

    @Override
    public void drawOverlay(Canvas canvas, FloatRect clipRect) {
        // The header strip spans the clip width from x 0 at topInset, headerHeight tall, whatever
        // the scroll.
        headerRect.top = this.topInset;
        headerRect.bottom = headerRect.top + this.headerHeight;
        float left = 0.0f;
        float width = clipRect.getWidth();
        headerRect.left = left;
        headerRect.right = headerRect.left + width;
        this.headerBackground.setBounds((int) left, (int) headerRect.top, (int) (left + width), (int) headerRect.bottom);
        this.headerBackground.draw(canvas);
    }

    @Override
    public void drawUnmapped(Canvas canvas, ProgramItem program,
                             float screenTop, float screenLeft,
                             float widthScale, float heightScale) {
        // Same mapping as drawProgram but with no bottom gap and no clip, and the left edge is
        // clamped to leftInset instead of the top.
        cellRect.top = this.topInset + (program.top * heightScale) - screenTop;
        cellRect.left = this.leftInset + (program.left * widthScale) - screenLeft;
        cellRect.bottom = cellRect.top + (program.height * heightScale);
        cellRect.right = cellRect.left + (program.width * widthScale);
        if (cellRect.left < this.leftInset) {
            cellRect.left = this.leftInset;
        }
        // The selected cell gets the focus frame over the whole cell; the rest get the translucent
        // dark fill.
        if (program == this.selectedProgram) {
            this.focusFrame.setBounds((int) cellRect.left, (int) cellRect.top, (int) cellRect.right, (int) cellRect.bottom);
            this.focusFrame.draw(canvas);
        } else {
            canvas.drawRect(cellRect, dimmedBackgroundPaint);
        }
        float left = cellRect.left;
        float top = cellRect.top;
        float bottom = cellRect.bottom;
        Paint paint = dividerPaint;
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(cellRect.left, cellRect.bottom, cellRect.right, cellRect.bottom, paint);
        canvas.drawLine(cellRect.right, cellRect.top, cellRect.right, cellRect.bottom, paint);
        canvas.drawLine(cellRect.right, cellRect.top, cellRect.left, cellRect.top, paint);
        // The resource string's baseline is one subtitle size plus borderWidth below the cell top,
        // so the text sits inside the border.
        canvas.drawText(
                this.context.getResources().getString(R.string.s473),
                cellRect.left + this.borderWidth,
                cellRect.top + this.borderWidth + subtitlePaint.getTextSize(),
                subtitlePaint);
    }

    /**
     * Paints opaque white first and the category paint over it, so a category color with alpha
     * blends with white. The focus frame is inset by borderWidth on every side.
     */
    private void drawCellFrame(Canvas canvas, ProgramItem program, boolean dim) {
        canvas.drawRect(cellRect, whitePaint);
        canvas.drawRect(cellRect, pickPaint(program.category, program.subCategory, dim));
        if (program == this.selectedProgram) {
            this.focusFrame.setBounds(
                    (int) (cellRect.left + this.borderWidth),
                    (int) (cellRect.top + this.borderWidth),
                    (int) (cellRect.right - this.borderWidth),
                    (int) (cellRect.bottom - this.borderWidth));
            this.focusFrame.draw(canvas);
        }
    }

    /**
     * drawTitle returns where its lines stopped, and drawListing continues below that point, so
     * the title must be drawn first.
     */
    public final void drawContent(Canvas canvas, ProgramItem program, boolean clippedTop, boolean dim) {
        if (!clippedTop) {
            drawTimeText(canvas, program, dim);
        } else {
            drawRecordIcon(canvas, program);
        }
        float titleBottom = drawTitle(canvas, program, dim);
        drawListing(canvas, program, titleBottom, dim);
    }

    public final void drawTimeText(Canvas canvas, ProgramItem program, boolean dim) {
        // Cells shorter than paddingTop plus one title size get no minute text.
        if ((cellRect.bottom - cellRect.top) < this.paddingTop + (1.0f * this.titleTextSize)) {
            return;
        }
        // The shared builder is cleared first. A one-digit minute gets a leading zero, so 5
        // becomes 05 while 30 stays 30.
        this.timeBuilder.setLength(0);
        this.timeBuilder.append(program.startMinute);
        if (this.timeBuilder.length() == 1) {
            this.timeBuilder.insert(0, "0");
        }
        Paint.FontMetrics subtitleMetrics = subtitlePaint.getFontMetrics();
        // This is the middle of the first line: paddingTop plus half the subtitle font height
        // below the cell top.
        float baseline = cellRect.top + this.paddingTop + (1.0f * (subtitleMetrics.descent - subtitleMetrics.ascent) / 2.0f);
        Paint paint = titlePaint;
        Paint.FontMetrics titleMetrics = paint.getFontMetrics();
        float left = cellRect.left + this.paddingX;
        // Subtracting half of ascent plus descent centers the minute's glyphs on that middle line,
        // the same line drawRecordIcon centers its icon on.
        float y = baseline - ((titleMetrics.ascent + titleMetrics.descent) / 2.0f);
        if (dim) {
            canvas.drawText(this.timeBuilder, 0, this.timeBuilder.length(), left, y, titleDimPaint);
        } else {
            canvas.drawText(this.timeBuilder, 0, this.timeBuilder.length(), left, y, paint);
        }
    }

    public final float drawTitle(Canvas canvas, ProgramItem program, boolean dim) {
        float baseline = this.titleBaseline + 0.0f;
        float left = this.paddingX + this.timeTextWidth;
        String title = program.program.getTitle();
        String listing = program.program.getListing();
        int textLength = (title != null ? title.length() : 0) + (listing != null ? listing.length() : 0);
        // With neither title nor listing text, nothing is drawn, not even a badge, and
        // titleBaseline is returned.
        if (textLength == 0) {
            return baseline;
        }
        badgeRect.left = cellRect.left + left;
        badgeRect.right = badgeRect.left + this.iconSize;
        badgeRect.top = cellRect.top + baseline;
        badgeRect.bottom = badgeRect.top + this.iconSize;
        // One source rectangle, sized from recordedIcon, is used for whichever badge bitmap is
        // drawn.
        badgeSrcRect.left = 0;
        badgeSrcRect.top = 0;
        badgeSrcRect.right = this.recordedIcon.getWidth();
        badgeSrcRect.bottom = this.recordedIcon.getHeight();
        boolean badgeDrawn = false;
        // Badges appear only on reserved programs that are not past. RECORDING, WHOLE, PART and
        // REMINDER each draw their own bitmap, and other statuses draw nothing here.
        if (!dim && program.reserved) {
            switch (program.reservationStatus) {
                case RECORDING:
                    canvas.drawBitmap(this.recordedIcon, badgeSrcRect, badgeRect, null);
                    badgeDrawn = true;
                    break;
                case WHOLE:
                    canvas.drawBitmap(this.wholeIcon, badgeSrcRect, badgeRect, null);
                    badgeDrawn = true;
                    break;
                case PART:
                    canvas.drawBitmap(this.partIcon, badgeSrcRect, badgeRect, null);
                    badgeDrawn = true;
                    break;
                case REMINDER:
                    canvas.drawBitmap(this.reminderIcon, badgeSrcRect, badgeRect, null);
                    badgeDrawn = true;
                    break;
            }
        }
        // OMAKASE is checked after the switch and gets omakaseIcon.
        if (!badgeDrawn && !dim && program.reserved
                && program.reservationStatus == ReservationStatusType.OMAKASE) {
            canvas.drawBitmap(this.omakaseIcon, badgeSrcRect, badgeRect, null);
            badgeDrawn = true;
        }
        // Without wrapped lines this returns 0, so drawListing starts from the cell top plus 3
        // borderWidths.
        if (program.textLines == null) {
            return 0.0f;
        }
        for (int i = 0; i < program.textLines.length; i++) {
            // Each line moves the baseline down by subtitleTextSize before drawing, and the first
            // line past the cell height stops the loop. With titleBaseline 8, size 14 and height
            // 40, lines land at 22 and 36, and the third, at 50, stops it.
            baseline += 1.0f * this.subtitleTextSize;
            if ((cellRect.bottom - cellRect.top) < baseline) {
                break;
            }
            if (dim) {
                canvas.drawText(program.textLines[i],
                        cellRect.left + left,
                        cellRect.top + baseline,
                        subtitleDimPaint);
            } else {
                // The first line is shifted right to make room for the reservation badge
                float drawX = cellRect.left + left;
                if (badgeDrawn) {
                    drawX += this.iconSize;
                    badgeDrawn = false;
                }
                canvas.drawText(program.textLines[i],
                        drawX,
                        cellRect.top + baseline,
                        subtitlePaint);
            }
        }
        // The value is the last baseline tried, including one that did not fit, and drawListing
        // starts below it.
        return baseline;
    }

    public final void drawListing(Canvas canvas, ProgramItem program, float baseline, boolean dim) {
        // Nothing is drawn while dimmed is set or the listing is null or empty, even if
        // altTextLines holds lines.
        if (this.dimmed || program.program.getListing() == null
                || program.program.getListing().length() == 0) {
            return;
        }
        float left = this.paddingX + this.timeTextWidth;
        // Listing lines start 3 borderWidths below the title's last baseline, each one
        // timeTextSize lower.
        float y = baseline + (3.0f * this.borderWidth) + 0.0f;
        if (program.altTextLines == null) {
            return;
        }
        for (int i = 0; i < program.altTextLines.length; i++) {
            y += 1.0f * this.timeTextSize;
            // The first line whose baseline passes the cell height ends drawing.
            if ((cellRect.bottom - cellRect.top) < y) {
                return;
            }
            if (dim) {
                canvas.drawText(program.altTextLines[i],
                        cellRect.left + left,
                        cellRect.top + y,
                        timeDimPaint);
            } else {
                canvas.drawText(program.altTextLines[i],
                        cellRect.left + left,
                        cellRect.top + y,
                        timePaint);
            }
        }
    }

    public final void drawRecordIcon(Canvas canvas, ProgramItem program) {
        // Same height threshold as drawTimeText, so the icon appears only where a minute would
        // fit.
        if ((cellRect.bottom - cellRect.top) < this.paddingTop + (1.0f * this.titleTextSize)) {
            return;
        }
        Paint.FontMetrics subtitleMetrics = subtitlePaint.getFontMetrics();
        // The icon is centered vertically on the minute's middle line and horizontally in the
        // minute column. getHeight() / 2 is integer division, so a 25-pixel icon is offset by 12.
        iconRect.top = cellRect.top + this.paddingTop
                + ((subtitleMetrics.descent - subtitleMetrics.ascent) / 2.0f) - (this.recordIcon.getHeight() / 2);
        iconRect.bottom = iconRect.top + this.recordIcon.getHeight();
        iconRect.left = cellRect.left + this.paddingX
                + (this.timeTextWidth / 2.0f) - (this.recordIcon.getWidth() / 2);
        iconRect.right = iconRect.left + this.recordIcon.getWidth();
        iconSrcRect.top = 0;
        iconSrcRect.left = 0;
        iconSrcRect.right = this.recordIcon.getWidth();
        iconSrcRect.bottom = this.recordIcon.getHeight();
        canvas.drawBitmap(this.recordIcon, iconSrcRect, iconRect, null);
    }

    /**
     * startTime is in milliseconds and the duration in seconds, hence the factor 1000. Start
     * 1,000,000 and duration 60 end at 1,060,000; a program ending exactly at nowMillis is not
     * past.
     */
    public final boolean isPastProgram(long startTime, long durationSeconds) {
        return startTime + (1000 * durationSeconds) < this.nowMillis;
    }

    public final Paint pickPaint(ProgramCategoryType category, ProgramCategoryType subCategory, boolean dim) {
        // A null category always uses the other-category paint, whether or not a color map is
        // loaded.
        if (category == null) {
            return dim ? otherColorDimPaint : otherColorPaint;
        }
        Map<ProgramCategoryType, EpgColor> colors = this.categoryColors;
        // Without user colors, TV series with subcategory Animation, Anime or Tokusatsu use the
        // other paint. Movie, TV series, sports and music get fixed paints, and any other category
        // also uses the other paint.
        if (colors == null || colors.isEmpty()) {
            if (category == ProgramCategoryType.TV_Series && subCategory != null) {
                switch (subCategory) {
                    case Animation:
                    case Anime:
                    case Tokusatsu:
                        return dim ? otherColorDimPaint : otherColorPaint;
                }
            }
            switch (category) {
                case Movie:
                    return dim ? movieColorDimPaint : movieColorPaint;
                case TV_Series:
                    return dim ? dramaColorDimPaint : dramaColorPaint;
                case Sports:
                    return dim ? sportsColorDimPaint : sportsColorPaint;
                case Music:
                    return dim ? musicColorDimPaint : musicColorPaint;
                default:
                    return dim ? otherColorDimPaint : otherColorPaint;
            }
        }
        return pickCategoryPaint(category, subCategory, dim);
    }

    public final Paint pickCategoryPaint(ProgramCategoryType category, ProgramCategoryType subCategory, boolean dim) {
        EpgColor epgColor;
        Paint paint;
        Resources resources;
        // TV series in the Tokusatsu, Animation or Anime subcategory take that subcategory's map
        // entry; all other programs take their main category's entry.
        if (category == ProgramCategoryType.TV_Series && subCategory != null) {
            switch (subCategory) {
                case Tokusatsu:
                case Animation:
                case Anime:
                    epgColor = this.categoryColors.get(subCategory);
                    // The color is written into a shared static paint, which is returned, so its
                    // color holds only until the next call. drawCellFrame draws with it at once.
                    if (dim) {
                        paint = categoryColorDimPaint;
                        resources = this.context.getResources();
                        paint.setColor(resources.getColor(epgColor.getPastColorId(), null));
                        return paint;
                    }
                    paint = categoryColorPaint;
                    resources = this.context.getResources();
                    paint.setColor(resources.getColor(epgColor.getFutureColorId(), null));
                    return paint;
            }
        }
        epgColor = this.categoryColors.get(category);
        if (dim) {
            paint = categoryColorDimPaint;
            resources = this.context.getResources();
            paint.setColor(resources.getColor(epgColor.getPastColorId(), null));
            return paint;
        }
        paint = categoryColorPaint;
        resources = this.context.getResources();
        paint.setColor(resources.getColor(epgColor.getFutureColorId(), null));
        return paint;
    }

    private void loadDimensions(Context context) {
        this.borderWidth = context.getResources().getDimension(R.dimen.epg_program_cell_frame_width);
        // Cells start below both the ad strip and the header, so the two heights are summed.
        this.topInset = context.getResources().getDimension(R.dimen.epg_smart_ad_height)
                + context.getResources().getDimension(R.dimen.epg_header_height);
        this.leftInset = context.getResources().getDimension(R.dimen.epg_program_insets_left);
        this.cellBottomGap = context.getResources().getDimension(R.dimen.epg_program_cell_bottom_space);
        this.subtitleTextSize = context.getResources().getDimension(R.dimen.epg_subtitle_text_size);
        this.paddingX = context.getResources().getDimension(R.dimen.epg_cell_padding);
        this.paddingTop = context.getResources().getDimension(R.dimen.epg_cell_padding);
        this.titleBaseline = context.getResources().getDimension(R.dimen.epg_cell_padding2);
        this.iconSize = context.getResources().getDimension(R.dimen.epg_cell_record_icon_size);
        this.headerHeight = context.getResources().getDimension(R.dimen.epg_overlay_gradient_height);
        // Phone screens use the title size for titles and the small listing size for time and
        // rating. Other screens use the small listing size for titles and the subtitle size for
        // the rest.
        if (this.isPhoneScreen) {
            this.titleTextSize = context.getResources().getDimension(R.dimen.epg_title_text_size);
            this.timeTextSize = context.getResources().getDimension(R.dimen.epg_listing_text_size_small);
            this.ratingTextSize = context.getResources().getDimension(R.dimen.epg_listing_text_size_small);
        } else {
            this.titleTextSize = context.getResources().getDimension(R.dimen.epg_listing_text_size_small);
            this.timeTextSize = context.getResources().getDimension(R.dimen.epg_subtitle_text_size);
            this.ratingTextSize = context.getResources().getDimension(R.dimen.epg_subtitle_text_size);
        }
        // Order is required: initPaints applies the text sizes set above, and timeTextWidth is
        // measured only after titlePaint has its size.
        initPaints(context);
        loadDrawables(context);
        this.timeTextWidth = titlePaint.measureText("00");
    }

    private void loadDrawables(Context context) {
        this.focusFrame = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.epg_cursor_frame);
        this.recordIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_epg_cell_rec);
        this.headerBackground = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.epg_frame);
        this.recordedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_epg_reserved);
        this.wholeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_epg_recording);
        this.partIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_epg_part);
        this.omakaseIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_epg_omakase);
        this.reminderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_epg_reminder);
    }

    private void initPaints(Context context) {
        // -1 is 0xFFFFFFFF, opaque white.
        whitePaint.setColor(-1);
        lightBackgroundPaint.setColor(Color.rgb(0xf5, 0xf5, 0xf5));
        // Alpha 0x64 lets the dark fill of unmapped cells show what lies beneath.
        dimmedBackgroundPaint.setColor(Color.argb(0x64, 0x33, 0x33, 0x33));
        movieColorPaint.setColor(context.getResources().getColor(R.color.s9001, null));
        movieColorDimPaint.setColor(context.getResources().getColor(R.color.s9002, null));
        musicColorPaint.setColor(context.getResources().getColor(R.color.s9003, null));
        musicColorDimPaint.setColor(context.getResources().getColor(R.color.s9004, null));
        sportsColorPaint.setColor(context.getResources().getColor(R.color.s9009, null));
        sportsColorDimPaint.setColor(context.getResources().getColor(R.color.s9010, null));
        dramaColorPaint.setColor(context.getResources().getColor(R.color.s9007, null));
        dramaColorDimPaint.setColor(context.getResources().getColor(R.color.s9008, null));
        otherColorPaint.setColor(context.getResources().getColor(R.color.s9005, null));
        otherColorDimPaint.setColor(context.getResources().getColor(R.color.s9006, null));
        titlePaint.setColor(TITLE_TEXT_COLOR);
        titlePaint.setTextSize(this.titleTextSize);
        titlePaint.setAntiAlias(true);
        titleDimPaint.setColor(TITLE_TEXT_COLOR_DIM);
        titleDimPaint.setTextSize(this.titleTextSize);
        titleDimPaint.setAntiAlias(true);
        subtitlePaint.setColor(TITLE_TEXT_COLOR);
        subtitlePaint.setTextSize(this.subtitleTextSize);
        subtitlePaint.setAntiAlias(true);
        subtitleDimPaint.setColor(TITLE_TEXT_COLOR_DIM);
        subtitleDimPaint.setTextSize(this.subtitleTextSize);
        subtitleDimPaint.setAntiAlias(true);
        timePaint.setColor(DEFAULT_TEXT_COLOR);
        timePaint.setTextSize(this.timeTextSize);
        timePaint.setAntiAlias(true);
        timeDimPaint.setColor(DEFAULT_TEXT_COLOR_DIM);
        timeDimPaint.setTextSize(this.timeTextSize);
        timeDimPaint.setAntiAlias(true);
        ratingPaint.setColor(DEFAULT_TEXT_COLOR);
        ratingPaint.setTextSize(this.ratingTextSize);
        ratingPaint.setAntiAlias(true);
        ratingDimPaint.setColor(DEFAULT_TEXT_COLOR_DIM);
        ratingDimPaint.setTextSize(this.ratingTextSize);
        ratingDimPaint.setAntiAlias(true);
        hintPaint.setColor(Color.rgb(0xbf, 0xbf, 0xbf));
        hintPaint.setTextSize(10.0f);
        hintPaint.setAntiAlias(true);
        // Loading here means categoryColors is set before the first draw.
        loadCategoryColors(context);
    }

    private void loadCategoryColors(Context context) {
        // Colors are read through an EpgColorPrefs built on the renderer's stored context, and the
        // returned map replaces the previous one.
        EpgColorPrefs prefs = new EpgColorPrefs(this.context);
        this.categoryColors = prefs.loadColors();
    }
}
