/*
 * Paints one programme-guide cell at a time onto a Canvas. drawProgram maps an item's grid
 * position to pixels in the shared cellRect, shifts the left edge so the title stays on screen,
 * works out from the clock whether the programme has ended, then draws the frame and the clipped
 * title and subtitle text. Drawing uses static Paint and RectF objects shared by every instance,
 * so each draw overwrites the previous cell's geometry and the helpers must run in the order
 * drawProgram calls them. The constructor loads dimensions, then configures the paints with them,
 * then decodes the icons. Category colors come from EpgColorPrefs and, when any are stored,
 * replace the built-in category paints; drawUnmapped draws a plain placeholder cell.
 */
package app.epg.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.epg.setting.EpgColor;
import com.draratro.txp.data.epg.ProgramCategoryType;
import com.draratro.txp.data.reservation.ReservationStatusType;

import epg.color.EpgColorPrefs;

import java.util.Map;

public class ProgramCellRenderer extends ProgramDrawer {
    public static final String TAG = "m";
    public final Context context;

    /**
     * Nine-patch drawn for the item equal to selectedItem; drawFrame insets it by edgeWidth,
     * drawUnmapped fills the whole cell with it.
     */
    public NinePatchDrawable selectedBackground;
    /**
     * Its pixel size also becomes the source rectangle for every reservation icon in drawTitle,
     * not just this one.
     */
    public Bitmap recordingIcon;
    public Bitmap wholeIcon;
    public Bitmap partIcon;
    public Bitmap omakaseIcon;
    public Bitmap reminderIcon;

    // Default paints
    public static final Paint frameBackgroundPaint = new Paint();
    /**
     * Translucent gray used only by drawUnmapped for cells that are not selected.
     */
    public static final Paint cellFillPaint = new Paint();
    public static final Paint titlePaint = new Paint();
    /**
     * Faded variants are used once a programme has ended; they share text size with the normal
     * paint and differ only in color alpha.
     */
    public static final Paint titleFadedPaint = new Paint();
    public static final Paint subtitlePaint = new Paint();
    public static final Paint subtitleFadedPaint = new Paint();
    public static final Paint durationPaint = new Paint();
    public static final Paint durationFadedPaint = new Paint();

    /**
     * Category paints come in pairs; the Selected one is returned when getCategoryPaint's flag is
     * true, and drawFrame passes the ended flag as that flag.
     */
    public static final Paint moviePaint = new Paint();
    public static final Paint movieSelectedPaint = new Paint();

    public static final Paint musicPaint = new Paint();
    public static final Paint musicSelectedPaint = new Paint();

    public static final Paint sportsPaint = new Paint();
    public static final Paint sportsSelectedPaint = new Paint();

    public static final Paint tvSeriesPaint = new Paint();
    public static final Paint tvSeriesSelectedPaint = new Paint();

    public static final Paint defaultCategoryPaint = new Paint();
    public static final Paint defaultCategorySelectedPaint = new Paint();

    /**
     * The top strip spans the cell's full width; the side strips are thin vertical bars on the
     * left and right edges.
     */
    public static final Paint topStripPaint = new Paint();
    public static final Paint rightStripPaint = new Paint();
    public static final Paint leftStripPaint = new Paint();

    // Paints for custom colors
    public static final Paint customFuturePaint = new Paint();
    public static final Paint customPastPaint = new Paint();

    /**
     * Faded variants keep the RGB values and set alpha to 77 of 255, about 30% opacity.
     */
    public static final int mediumGray = Color.argb(255, 128, 128, 128);
    public static final int mediumGrayFaded = Color.argb(77, 128, 128, 128);
    public static final int darkGray = Color.argb(255, 64, 64, 64);
    public static final int darkGrayFaded = Color.argb(77, 64, 64, 64);

    /**
     * Scratch geometry reused for every cell; cellRect holds the current cell's on-screen bounds
     * and the other rectangles are derived from it during the same draw.
     */
    public static final RectF cellRect = new RectF();
    public static final RectF frameRect = new RectF();
    public static final RectF topStripRect = new RectF();
    public static final RectF rightStripRect = new RectF();
    public static final RectF leftStripRect = new RectF();
    public static final RectF iconRect = new RectF();
    /**
     * Source rectangle in bitmap pixels, filled from recordingIcon's width and height.
     */
    public static final Rect iconSourceRect = new Rect();

    /**
     * Compared by reference with the item being drawn; null means no cell gets the selection
     * background.
     */
    public ProgramItem selectedItem;

    /**
     * leftPadding combines the programme and channel left paddings and is also the smallest x a
     * cell's left edge is clamped to.
     */
    public float leftPadding;
    public float topPadding;
    public float edgeWidth;

    // Others
    public float horizontalPadding;
    public float iconTopOffset;
    public float lineGap;
    public float topStripHeight;
    public float stripHeight;
    public float stripTopOffset;
    public float iconSize;

    public float titleTextSize;
    public float subtitleTextSize;
    public float durationTextSize;
    /**
     * Null or empty makes getCategoryPaint fall back to the built-in category paints.
     */
    public Map<ProgramCategoryType, EpgColor> categoryColors;

    /**
     * context is assigned before loadDimensions because loadCategoryColors, reached through
     * initPaints, reads this field rather than its parameter.
     */
    public ProgramCellRenderer(Context context) {
        this.context = context;
        loadDimensions(context);
    }

    @Override
    public void setHeaderVisible(boolean aVisible) {
    }

    /**
     * Reloads only the category colors from preferences; paints, dimensions and bitmaps keep what
     * the constructor set.
     */
    @Override
    public void loadResources(Context context) {
        loadCategoryColors(context);
    }

    @Override
    public void setScrollOffset(float offset) {

    }

    /**
     * Converts the item's grid units to pixels, then runs adjustTitleLeft, drawFrame and
     * drawContent, all of which read the cellRect written here.
     */
    @Override
    public void drawProgram(Canvas canvas, ProgramItem item, float horizontalTimeOffset, float visibleLeft,
            float timeUnitWidth, float channelItemHeight, long currentTime) {
        float actualTimeUnitWidth = timeUnitWidth;
        float actualChannelItemHeight = channelItemHeight;
        float horizontalScrollOffset = horizontalTimeOffset;

        // cellRect
        float top = item.top * actualChannelItemHeight + topPadding;
        float left = item.left * actualTimeUnitWidth + leftPadding;
        cellRect.top = top - horizontalScrollOffset;
        cellRect.left = left - visibleLeft;
        float lineHeight = item.height * actualChannelItemHeight;
        float lineWidth = item.width * actualTimeUnitWidth;
        cellRect.bottom = cellRect.top + lineHeight;
        cellRect.right = cellRect.left + lineWidth;

        // Must follow the cellRect assignments above, since it reads and rewrites cellRect.left.
        adjustTitleLeft(item);

        // This one flag drives the faded text, the hidden reservation icons and the choice of
        // Selected or past category paint.
        boolean isEnded = isEnded(item.program.getStartTime(), item.program.getDuration(), currentTime);

        drawFrame(canvas, item, isEnded);
        drawContent(canvas, item, isEnded);
    }

    /**
     * Measures the title plus padding on both sides and, when the cell starts left of leftPadding,
     * pulls its left edge right so the title stays readable while the cell still ends at its true
     * right edge.
     */
    public final void adjustTitleLeft(ProgramItem item) {
        float titleWidth = 0;
        // One width per char; their sum is the title's rendered width at titlePaint's size.
        float[] textWidths = new float[item.program.getTitle().length()];
        titlePaint.getTextWidths(item.program.getTitle(), textWidths);
        for (int n = 0; n < item.program.getTitle().length(); n++) {
            titleWidth += textWidths[n];
        }

        titleWidth = titleWidth + (horizontalPadding * 2);

        // Example: left -20, right 100, leftPadding 40, title width 80; 80 < 120 so left becomes
        // 40, the width 60 is under 80, so left moves back to 20, leaving exactly 80.
        if (cellRect.left < leftPadding
                && titleWidth < (cellRect.right - cellRect.left)) {
            cellRect.left = leftPadding;

            if (cellRect.width() < titleWidth) {
                cellRect.left = cellRect.right - titleWidth;
            }
        }
    }

    /**
     * Prefers the listing text over the subtitle; when both are null or empty nothing is drawn.
     */
    public final void drawSubtitle(Canvas canvas, ProgramItem item, float currentY, boolean isFaded) {
        String subtitle;
        // currentY is the value drawTitle returns; adding the text size puts this baseline one
        // line below it.
        float startY = currentY + subtitlePaint.getTextSize();
        if (!TextUtils.isEmpty(item.program.getListing())) {
            subtitle = item.program.getListing();
        } else if (!TextUtils.isEmpty(item.program.getSubTitle())) {
            subtitle = item.program.getSubTitle();
        } else {
            return;
        }

        if (isFaded) {
            canvas.drawText(subtitle, cellRect.left + horizontalPadding, startY, subtitleFadedPaint);
        } else {
            canvas.drawText(subtitle, cellRect.left + horizontalPadding, startY, subtitlePaint);
        }
    }

    /**
     * Draws the title and then the subtitle inside a clip, so long text is cut at the cell edge
     * instead of spilling into neighbours.
     */
    public final void drawContent(Canvas canvas, ProgramItem item, boolean isEnded) {
        canvas.save();
        // The clip stops 2 pixels short of the right edge so text ends before the border; save and
        // restore undo the clip for the next cell.
        canvas.clipRect(cellRect.left, cellRect.top, cellRect.right - 2, cellRect.bottom);

        float afterTitleY = drawTitle(canvas, item, isEnded);
        drawSubtitle(canvas, item, afterTitleY, isEnded);

        canvas.restore();
    }

    /**
     * Paints layers in order: white background, category shading, selection nine-patch, then the
     * top and side strips on top.
     */
    public final void drawFrame(Canvas canvas, ProgramItem item, boolean isFaded) {
        // background
        frameRect.top = cellRect.top + topStripHeight;
        frameRect.left = cellRect.left;
        frameRect.bottom = cellRect.bottom;
        frameRect.right = cellRect.right;
        canvas.drawRect(frameRect, frameBackgroundPaint);

        // category shading
        if (item.program != null) {
            // Drawn over the white background; isFaded selects the Selected or past variant of the
            // category paint.
            canvas.drawRect(frameRect, getCategoryPaint(item.category, isFaded));
        }

        if (item == selectedItem) {
            // Inset by edgeWidth on every side so the side strips drawn afterwards stay visible
            // around it.
            selectedBackground.setBounds((int)(frameRect.left + edgeWidth), (int)(frameRect.top + edgeWidth),
                    (int)(frameRect.right - edgeWidth), (int)(frameRect.bottom - edgeWidth));
            selectedBackground.draw(canvas);
        }

        // top strip
        topStripRect.top = cellRect.top;
        topStripRect.left = cellRect.left;
        topStripRect.bottom = topStripRect.top + topStripHeight;
        topStripRect.right = cellRect.right;
        canvas.drawRect(topStripRect, topStripPaint);

        // right strip
        rightStripRect.top = cellRect.top + stripTopOffset;
        rightStripRect.left = cellRect.right - edgeWidth;
        rightStripRect.bottom = rightStripRect.top + stripHeight;
        rightStripRect.right = cellRect.right;
        canvas.drawRect(rightStripRect, rightStripPaint);

        // left strip
        leftStripRect.top = cellRect.top + stripTopOffset;
        leftStripRect.left = cellRect.left;
        leftStripRect.bottom = leftStripRect.top + stripHeight;
        leftStripRect.right = leftStripRect.left + edgeWidth;
        canvas.drawRect(leftStripRect, leftStripPaint);
    }

    /**
     * Draws at most one reservation icon, then the title shifted right by iconSize if an icon was
     * drawn, and returns the y at which the subtitle begins.
     */
    public final float drawTitle(Canvas canvas, ProgramItem item, boolean isFaded) {
        iconRect.left = cellRect.left + horizontalPadding;
        // The icon is an iconSize square, horizontalPadding in from the left and iconTopOffset
        // below the top strip.
        iconRect.top = cellRect.top + topStripHeight + iconTopOffset;
        iconRect.right = iconRect.left + iconSize;
        iconRect.bottom = iconRect.top + iconSize;
        iconSourceRect.left = 0;
        iconSourceRect.top = 0;
        iconSourceRect.right = recordingIcon.getWidth();
        iconSourceRect.bottom = recordingIcon.getHeight();
        float startX = horizontalPadding;
        boolean hasDrawnIcon = false;

        // Draw icon
        if (!isFaded && item.reserved) {
            switch (item.reservationStatus) {
                case REMINDER:
                    drawIcon(canvas, reminderIcon);
                    startX += iconSize;
                    hasDrawnIcon = true;
                    break;
                case WHOLE:
                    drawIcon(canvas, wholeIcon);
                    startX += iconSize;
                    hasDrawnIcon = true;
                    break;
                case PART:
                    drawIcon(canvas, partIcon);
                    startX += iconSize;
                    hasDrawnIcon = true;
                    break;
                case RECORDING:
                    drawIcon(canvas, recordingIcon);
                    startX += iconSize;
                    hasDrawnIcon = true;
                    break;
                default:
                    break;
            }
        }
        // OMAKASE falls to the default branch above, so it is handled here, and only when no other
        // icon was drawn.
        if (!hasDrawnIcon && !isFaded && item.reserved && item.reservationStatus == ReservationStatusType.OMAKASE) {
            drawIcon(canvas, omakaseIcon);
            startX += iconSize;
        }

        // Baseline one text size below the icon's top, so the text starts on the icon's row.
        float startY = cellRect.top + titlePaint.getTextSize() + topStripHeight + iconTopOffset;
        if (isFaded) {
            canvas.drawText(item.program.getTitle(), cellRect.left + startX, startY, titleFadedPaint);
        } else {
            canvas.drawText(item.program.getTitle(), cellRect.left + startX, startY, titlePaint);
        }

        // lineGap is added so drawSubtitle begins a gap below the title baseline.
        return startY + lineGap;
    }

    /**
     * Draws into iconRect using iconSourceRect, so drawTitle must set both before calling this.
     */
    public final void drawIcon(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, iconSourceRect, iconRect, null);
    }

    /**
     * Order matters: text sizes must be read before initPaints applies them, and the paints are
     * set up before the bitmaps are decoded.
     */
    public final void loadDimensions(Context context) {
        edgeWidth = context.getResources().getDimension(R.dimen.epg_line_width);
        topPadding = context.getResources().getDimension(R.dimen.epg_program_top_padding);
        leftPadding = context.getResources().getDimension(R.dimen.epg_program_left_padding) +
                context.getResources().getDimension(R.dimen.epg_channel_left_padding);

        // Fonts
        titleTextSize = context.getResources().getDimension(R.dimen.epg_font_small_size);
        subtitleTextSize = context.getResources().getDimension(R.dimen.epg_font_small_size);
        durationTextSize = context.getResources().getDimension(R.dimen.epg_font_tiny_size);

        // Others
        horizontalPadding = context.getResources().getDimension(R.dimen.epg_program_item_inner_horizontal_padding);
        iconTopOffset = context.getResources().getDimension(R.dimen.epg_program_item_icon_top_offset);
        lineGap = context.getResources().getDimension(R.dimen.epg_program_item_inner_line_gap);
        topStripHeight = context.getResources().getDimension(R.dimen.epg_program_item_top_strip_height);
        stripHeight = context.getResources().getDimension(R.dimen.epg_program_item_side_strip_height);
        stripTopOffset = context.getResources().getDimension(R.dimen.epg_program_item_side_strip_top_offset);
        iconSize = context.getResources().getDimension(R.dimen.epg_icon_size);

        initPaints(context);
        loadBitmaps(context);
    }

    public final void loadBitmaps(Context context) {
        // The cast needs the resource to be a nine-patch drawable.
        selectedBackground = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.bg_epg_selected_square);
        recordingIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_program_recording);
        wholeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_program_whole);
        partIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_program_part);
        omakaseIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_program_omakase);
        reminderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_program_reminder);
    }

    /**
     * The paints are static, so each new renderer reconfigures the paints shared by every instance
     * with its own resources.
     */
    public final void initPaints(Context context) {
        frameBackgroundPaint.setColor(Color.WHITE);
        cellFillPaint.setColor(Color.argb(100, 51, 51, 51));

        movieSelectedPaint.setColor(context.getResources().getColor(R.color.epg_cell_movie_selected, null));

        musicPaint.setColor(context.getResources().getColor(R.color.epg_cell_music, null));
        musicSelectedPaint.setColor(context.getResources().getColor(R.color.epg_cell_music_selected, null));

        sportsPaint.setColor(context.getResources().getColor(R.color.epg_cell_sports, null));
        sportsSelectedPaint.setColor(context.getResources().getColor(R.color.epg_cell_sports_selected, null));

        tvSeriesPaint.setColor(context.getResources().getColor(R.color.epg_cell_tv_series, null));
        tvSeriesSelectedPaint.setColor(context.getResources().getColor(R.color.epg_cell_tv_series_selected, null));
        defaultCategoryPaint.setColor(context.getResources().getColor(R.color.epg_cell_default_category, null));
        defaultCategorySelectedPaint.setColor(context.getResources().getColor(R.color.epg_cell_default_category_selected, null));
        moviePaint.setColor(context.getResources().getColor(R.color.epg_cell_movie, null));

        // Fill color for the top strip drawn by drawFrame.
        topStripPaint.setColor(context.getResources().getColor(R.color.epg_cell_crown, null));

        titlePaint.setColor(darkGray);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setAntiAlias(true);

        titleFadedPaint.setColor(darkGrayFaded);
        titleFadedPaint.setTextSize(titleTextSize);
        titleFadedPaint.setAntiAlias(true);

        subtitlePaint.setColor(mediumGray);
        subtitlePaint.setTextSize(subtitleTextSize);
        subtitlePaint.setAntiAlias(true);

        subtitleFadedPaint.setColor(mediumGrayFaded);
        subtitleFadedPaint.setTextSize(subtitleTextSize);
        subtitleFadedPaint.setAntiAlias(true);

        durationPaint.setColor(mediumGray);
        durationPaint.setTextSize(durationTextSize);
        durationPaint.setAntiAlias(true);

        durationFadedPaint.setColor(mediumGrayFaded);
        durationFadedPaint.setTextSize(durationTextSize);
        durationFadedPaint.setAntiAlias(true);

        rightStripPaint.setColor(context.getResources().getColor(R.color.epg_history, null));
        rightStripPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.epg_line_width));

        leftStripPaint.setColor(context.getResources().getColor(R.color.epg_cell_text, null));
        leftStripPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.epg_line_width));

        loadCategoryColors(context);
    }

    /**
     * Duration is scaled by 1000 to match startTime and currentTime; start 1,000,000 with duration
     * 60 ends at 1,060,000, and the programme counts as ended only when currentTime is greater.
     */
    public final boolean isEnded(long startTime, long duration, long currentTime) {
        return (startTime + duration * 1000L) < currentTime;
    }

    /**
     * A null type always gets the default pair; otherwise stored custom colors take precedence
     * over the built-in category paints.
     */
    public final Paint getCategoryPaint(ProgramCategoryType type, boolean selected) {
        if (type == null) {
            if (selected) {
                return defaultCategorySelectedPaint;
            } else {
                return defaultCategoryPaint;
            }
        }

        // Custom colors replace all categories at once as soon as the map holds any entry.
        if(categoryColors == null || categoryColors.isEmpty()) {
            switch (type) {
                case Movie:
                    if (selected) {
                        return movieSelectedPaint;
                    } else {
                        return moviePaint;
                    }
                case Music:
                    if (selected) {
                        return musicSelectedPaint;
                    } else {
                        return musicPaint;
                    }
                case Sports:
                    if (selected) {
                        return sportsSelectedPaint;
                    } else {
                        return sportsPaint;
                    }
                case TV_Series:
                    if (selected) {
                        return tvSeriesSelectedPaint;
                    } else {
                        return tvSeriesPaint;
                    }
                default:
                    if (selected) {
                        return defaultCategorySelectedPaint;
                    } else {
                        return defaultCategoryPaint;
                    }
            }
        } else {
            return getCustomColorPaint(type, selected);
        }
    }

    /**
     * Recolors one of two shared paints from the stored color ids: the past color when selected is
     * true, the future color otherwise.
     */
    public final Paint getCustomColorPaint(ProgramCategoryType type, boolean selected) {
        // The type must be a key in the map; a missing key yields null and the following getColor
        // call throws NullPointerException.
        EpgColor color = categoryColors.get(type);
        Paint result;
        if(selected) {
            result = customPastPaint;
            result.setColor(context.getResources().getColor(color.getPastColorId(), null));
        } else {
            result = customFuturePaint;
            result.setColor(context.getResources().getColor(color.getFutureColorId(), null));
        }
        return result;
    }

    /**
     * Uses this.context rather than the parameter; the loaded map replaces any earlier one.
     */
    public final void loadCategoryColors(Context context) {
        EpgColorPrefs prefs = new EpgColorPrefs(this.context);
        categoryColors = prefs.loadColors();
    }

    @Override
    public void drawOverlay(Canvas canvas, FloatRect visibleRect) {

    }

    /**
     * Uses the same grid-to-pixel mapping as drawProgram but draws only a fill or the selection
     * nine-patch and a fixed unknown-programme label.
     */
    @Override
    public void drawUnmapped(Canvas canvas, ProgramItem item, float horizontalTimeOffset, float visibleLeft, float timeUnitWidth, float channelItemHeight) {
        float top = item.top * channelItemHeight + topPadding - horizontalTimeOffset;
        cellRect.top = top;
        float left = item.left * timeUnitWidth + leftPadding - visibleLeft;
        cellRect.left = left;
        cellRect.bottom = item.height * channelItemHeight + top;
        cellRect.right = item.width * timeUnitWidth + left;

        // Only the left edge is clamped; unlike drawProgram there is no title-width adjustment,
        // and the check uses the unclamped left.
        if(left < leftPadding) {
            cellRect.left = leftPadding;
        }

        if (item == selectedItem) {
            selectedBackground.setBounds((int)cellRect.left, (int)top, (int)cellRect.right, (int)cellRect.bottom);
            selectedBackground.draw(canvas);
        } else {
            canvas.drawRect(cellRect, cellFillPaint);
        }

        // horizontalPadding doubles as the vertical inset here, so the baseline sits that far plus
        // one text size below the cell top.
        String text = context.getResources().getString(R.string.epg_unknown_program);
        canvas.drawText(
                text,
                cellRect.left + horizontalPadding,
                cellRect.top + horizontalPadding + titlePaint.getTextSize(),
                titlePaint
        );
    }

    /**
     * Passing null clears the selection; the next draw compares each item against this reference.
     */
    @Override
    public synchronized void selectProgram(ProgramItem aItem) {
        selectedItem = aItem;
    }
}
