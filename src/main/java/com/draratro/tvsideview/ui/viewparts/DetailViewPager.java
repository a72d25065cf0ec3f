/*
 * Draws up to four short texts as faint bitmaps behind a ViewPager's pages and slides them as the
 * user pages. setTexts drops null or empty strings, keeps at most MAX_SLOTS, and renderTexts turns
 * each into an alpha-8 bitmap, cut to a width taken from LAYOUT_TABLE. onDraw places each bitmap
 * using the table row for the orientation and text count, plus the page position reported by
 * onPageScrolled and the page count read in onLayout. One lock guards the texts, bitmaps and color
 * filter between setTexts, the color methods and onDraw. A default gray filter tints the bitmaps
 * until applyColor overrides it. After that, further color calls have no effect.
 */
package com.draratro.tvsideview.ui.viewparts;

import app.drawing.TextBitmapFactory;
import app.drawing.TextPaints;

import app.image.PicassoCacheHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ViewPager that draws the detail texts in its background.
 */
public class DetailViewPager extends ViewPager {

  public static final String TAG = "DetailViewPager";

  /**
   * Text patterns are recorded content, program and recording reminder; isTextPattern returns
   * false for every other pattern.
   */
  public enum DetailPattern {
    PROGRAM_DETAIL, CAST_DETAIL, MUSIC_DISC_DETAIL, VIDEO_DISC_DETAIL, MUSIC_UNLIMITED_DETAIL, VOD_DETAIL, RECORDED_CONTENT_DETAIL, TRACKID_DETAIL, RECORDING_REMINDER_DETAIL

    ;

    public static DetailPattern[] allPatterns() {
      return new DetailPattern[] {
          PROGRAM_DETAIL, CAST_DETAIL, MUSIC_DISC_DETAIL, VIDEO_DISC_DETAIL, MUSIC_UNLIMITED_DETAIL, VOD_DETAIL, RECORDED_CONTENT_DETAIL,
          TRACKID_DETAIL, RECORDING_REMINDER_DETAIL
      };
    }
  }

  /**
   * Caps the number of texts and sizes the matrices and renderedTexts arrays.
   */
  public static final int MAX_SLOTS = 4;

  // need to set with max value of color's alpha channel (8bit)
  public static final int MAX_ALPHA = 255;

  /**
   * Opaque gray applied with SRC_ATOP, tinting the drawn text pixels while keeping their alpha.
   */
  public static final int DEFAULT_COLOR_FILTER = 0xff919191;

  public Context context;

  /**
   * Set to the scaled density in init; text size divides by it and text scale multiplies by it.
   */
  public float scale = 1.0f;

  /**
   * createPaints sizes text as height * 0.3 / scale, and getTextScale divides the table's scale
   * factor by 0.3. The two together give on-screen text about table factor * height high.
   */
  public static final float REFERENCE_SCALE = 0.3f;

  /**
   * layout[orientation][number of texts - 1][i][] = { x_position, y_position, alpha,
   * width factor, text scale }
   */
  public static final float[][][][] LAYOUT_TABLE = {{
      {
        {
            0.1f, 0.4f, 0.1f, 2.0f, 0.4f
        }
      },
      {
          {
              0.0f, 0.25f, 0.1f, 2.2f, 0.4f
          },
          {
              0.1f, 0.5f, 0.08f, 1.3f, 0.35f
          }
      },
      {
          {
              0.05f, 0.15f, 0.1f, 2.0f, 0.4f
          },
          {
              0.15f, 0.35f, 0.08f, 0.9f, 0.35f
          },
          {
              0.0f, 0.55f, 0.09f, 1.3f, 0.4f
          }
      },
      {
          {
              0.0f, 0.25f, 0.1f, 1.8f, 0.4f
          },
          {
              0.2f, 0.35f, 0.08f, 0.8f, 0.4f
          },
          {
              0.1f, 0.55f, 0.07f, 1.4f, 0.4f
          },
          {
              0.15f, 0.65f, 0.09f, 0.6f, 0.4f
          }
      }
  },
  {
      {
        {
          0.1f, 0.3f, 0.1f, 2.0f, 0.4f
        }
      },
      {
          {
              0.0f, 0.1f, 0.1f, 2.0f, 0.4f
          },
          {
              0.1f, 0.36f, 0.08f, 1.2f, 0.4f
          }
      },
      {
          {
              0.05f, 0.05f, 0.1f, 2.0f, 0.4f
          },
          {
              0.15f, 0.3f, 0.08f, 0.8f, 0.4f
          },
          {
              0.0f, 0.5f, 0.09f, 1.4f, 0.4f
          }
      },
      {
          {
              0.0f, 0.05f, 0.1f, 1.8f, 0.4f
          },
          {
              0.2f, 0.25f, 0.08f, 0.8f, 0.4f
          },
          {
              0.1f, 0.45f, 0.07f, 1.4f, 0.4f
          },
          {
              0.15f, 0.55f, 0.09f, 0.6f, 0.4f
          }
      }
  }};

  public static final int FLAG_ZERO = 0;

  public static final int FLAG_ONE = 1;

  public static final int FLAG_TWO = 1;

  public static final int FLAG_THREE = 2;

  public static final int FLAG_FOUR = 3;

  public static final int DEFAULT_ORIENTATION = 0;

  /**
   * First index of LAYOUT_TABLE: init sets 0 when the screen is narrower than tall, 1 otherwise.
   */
  public int orientation = DEFAULT_ORIENTATION;

  public int counter;

  public static final int FLAG_FIVE = 4;

  // logging is disabled
  public static void log(String string) {
  }

  /**
   * Two entries give two paints; slots alternate between them: 0,1,0,1.
   */
  public static final int[] SLOT_INDEXES = new int[] {
      0, 1
  };

  // initialized in #createPaints(int)
  public Paint[] paints;

  public PicassoCacheHolder imageCache;

  /**
   * One entry per text slot; entries are nulled by clearTexts.
   */
  public RenderedText[] renderedTexts;

  /**
   * Together with pageOffset this forms the fractional page position used by onDraw.
   */
  public int currentPage = 0;

  public float pageOffset = 0.0f;

  public class RenderedText {

    public Bitmap bitmap;

    public int width;
  }

  public Matrix[] matrices;

  public Paint paint;

  public final int getPaintIndex(int slot) {
    // Example: slot 3 with two paints uses paint 1.
    return slot % SLOT_INDEXES.length;
  }

  public final float getTextScale(int slot, int numText) {
    // Example: table factor 0.4 and scale 2.0 give 0.4 * 2.0 / 0.3, about 2.67.
    return LAYOUT_TABLE[orientation][numText - 1][slot][4] * scale / REFERENCE_SCALE;
  }

  public int pageCount;

  public boolean colorOverridden = false;
  public boolean pagingEnabled = true;

  public PorterDuffColorFilter colorFilter;

  public String[] texts;

  /**
   * Guards texts, renderedTexts, colorFilter and paint between setTexts, the color methods and
   * onDraw.
   */
  public Lock lock;

  public Point screenSize;

  public PointF textSize;

  @Override
  public void setCurrentItem(int i) {
    // Clears the scroll fraction so the next draw does not mix the new page with a stale offset.
    pageOffset = 0;
    log("setCurrentItem(item = " + i + " ) " + " pos= " + currentPage);
    super.setCurrentItem(i);
  }

  @Override
  public void setCurrentItem(int i, boolean smoothScroll) {
    pageOffset = 0;
    log("setCurrentItem(item = " + i + ", smoothScroll = " + smoothScroll + " ) pos= " + currentPage + ", childCount= " + getChildCount());
    super.setCurrentItem(i, smoothScroll);
  }

  public DetailViewPager(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public DetailViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  public static boolean isTextPattern(DetailPattern pattern) {
    switch (pattern) {
      case RECORDED_CONTENT_DETAIL:
      case PROGRAM_DETAIL:
      case RECORDING_REMINDER_DETAIL:
        return true;
      default:
        return false;
    }
  }

  public boolean edgeTouchActive;

  /**
   * Any DOWN is consumed, and the flag is set only when it lands in the left or right padding.
   * MOVE events are then consumed while the flag stays set. UP and CANCEL clear the flag and
   * return false.
   */
  public boolean handleEdgeTouch(MotionEvent ev) {

    final int action = ev.getAction() & MotionEvent.ACTION_MASK;

    switch (action) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        edgeTouchActive = false;
        break;
      case MotionEvent.ACTION_DOWN:
        if (ev.getX() < getPaddingLeft() || ev.getX() > getWidth() - getPaddingRight()) {
          edgeTouchActive = true;
        }
        return true;
      case MotionEvent.ACTION_MOVE:
        if (edgeTouchActive) {
          return true;
        }
        break;
    }

    return false;
  }

  public void onReset() {
  }

  /**
   * The array is kept and only its entries are cleared. Once texts is null, setTexts accepts a new
   * list again.
   */
  public void clearTexts() {
    texts = null;
    for (int i = 0; i < renderedTexts.length; i++) {
      renderedTexts[i] = null;
    }
  }

  public final void clearPaints() {
    paints = null;
  }

  /**
   * The order matters: scale is read before createPaints divides by it, clearPaints forces
   * createPaints to rebuild, and the lock exists before resetColorFilter takes it.
   */
  public final void init() {
    imageCache = new PicassoCacheHolder(context);
    screenSize = new Point();
    TextPaints.getScreenSize(context, screenSize);
    scale = TextPaints.getScaledDensity(context);
    clearPaints();
    createPaints(screenSize.y);
    lock = new ReentrantLock();

    matrices = new Matrix[MAX_SLOTS];
    for (int i = 0; i < MAX_SLOTS; i++) {
      matrices[i] = new Matrix();
    }
    textSize = new PointF();
    renderedTexts = new RenderedText[MAX_SLOTS];
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setFilterBitmap(true);
    colorFilter = null;
    Point point = new Point();
    TextPaints.getScreenSize(context, point);
    // Orientation is fixed from the screen size at construction; nothing shown updates it later.
    if (point.x < point.y) {
      orientation = FLAG_ZERO;
    }
    else {
      orientation = FLAG_ONE;
    }
    resetColorFilter();
  }

  public boolean isColorOverridden() {
    return colorOverridden;
  }

  public final boolean hasTexts() {
    return texts != null;
  }

  /**
   * Needs non-null texts and paints; setTexts calls it while holding the lock.
   */
  public final void renderTexts(int height) {
    int numTexts = texts.length;
    for (int i = 0; i < numTexts; i++) {

      // calculate necessary size of texts.
      float maxSizeH = LAYOUT_TABLE[orientation][numTexts - 1][i][3] * height;
      int paintIndex = getPaintIndex(i);
      TextPaints.measureSize(texts[i], paints[paintIndex], textSize);
      log("  got text size : w = " + textSize.x + ", h = " + textSize.y);

      // width of texts must be equal or less than item's width
      float ratio = textSize.x * getTextScale(i, numTexts) / maxSizeH;
      String renderTexts;
      if (ratio > 1.0f) {
        int numChars = (int)(texts[i].codePointCount(0, texts[i].length()) / ratio);
        int offset = texts[i].offsetByCodePoints(0, numChars);

        renderTexts = texts[i].substring(0, offset);
      }
      else {
        renderTexts = texts[i];
      }

      // White with table-given alpha: 0.1 * 255 = 25.5, truncated to 25.
      int argb = Color.argb((int)(LAYOUT_TABLE[orientation][numTexts - 1][i][2] * 255f), MAX_ALPHA, MAX_ALPHA, MAX_ALPHA);
      paints[paintIndex].setColor(argb);
      renderedTexts[i] = new RenderedText();
      renderedTexts[i].bitmap = TextBitmapFactory.createAlpha8TextBitmap(renderTexts, paints[paintIndex]);

      renderedTexts[i].width = renderedTexts[i].bitmap.getWidth();
      // The cache key combines tag, paint color, rendered text and bitmap width.
      String key = TAG + paints[paintIndex].getColor() + renderTexts + renderedTexts[i].width;
      imageCache.cacheBitmap(key, renderedTexts[i].bitmap);
    }
  }

  public final void createPaints(int height) {
    // Builds paints only when none exist, so clearPaints must run first to rebuild them.
    if (paints == null) {
      paints = new Paint[SLOT_INDEXES.length];
      // Example: height 1920 and scale 3.0 give a text size of 192.
      int desiredTextSize = (int)(height * REFERENCE_SCALE / scale);

      for (int i = 0; i < SLOT_INDEXES.length; i++) {
        paints[i] = TextPaints.findPaintForWidth(desiredTextSize, i);
        paints[i].setTextAlign(Paint.Align.LEFT);
        paints[i].setFilterBitmap(true);
      }
    }
  }

  public void resetColorFilter() {

    // Skipped once applyColor has set its own color.
    if (isColorOverridden()) {
      return;
    }

    lock.lock();
    try {
      colorFilter = new PorterDuffColorFilter(DEFAULT_COLOR_FILTER, PorterDuff.Mode.SRC_ATOP);
      paint.setColorFilter(colorFilter);
    } finally {
      lock.unlock();
    }

    invalidate();
  }

  public void applyColor(int color, int alpha) {

    if (isColorOverridden()) {
      return;
    }

    lock.lock();
    // Moves alpha into the top byte and keeps the color's low 24 bits: color 0x123456 with alpha
    // 255 gives 0xFF123456.
    int argb = (alpha << 24) + (color & (MAX_ALPHA << 16 | MAX_ALPHA << 8 | MAX_ALPHA));
    try {
      colorFilter = new PorterDuffColorFilter(argb, PorterDuff.Mode.SRC_ATOP);
      paint.setColorFilter(colorFilter);
    } finally {
      lock.unlock();
    }
    // From here on, both resetColorFilter and applyColor return early.
    colorOverridden = true;

    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // tryLock keeps drawing from waiting on setTexts. If the lock is busy, this frame shows the
    // pages without texts, and the invalidate at the end of setTexts asks for a redraw.
    if (!lock.tryLock()) {
      return;
    }

    try {
      if (texts != null) {
        int numTexts = texts.length;
        for (int i = 0; i < numTexts; i++) {
          float textScale = getTextScale(i, numTexts);

          float pageDistance = width;

          // Free horizontal room left after the scaled bitmap fills part of one page width.
          float space = pageDistance - (renderedTexts[i].width * textScale);

          final float SPACE_THRESHOLD = 1f;

          float relativeShift = space * SPACE_THRESHOLD;

          // 3 pages or more share the same shift per page
          if (pageCount > FLAG_THREE) relativeShift = space * (1 / (float)(pageCount));

          float pagePosition = currentPage + pageOffset;

          float xPos = pagePosition * relativeShift;
          float yPos = 0.0f;

          // Continuing the example at page position 1.5 with x factor 0.1: 1.5*120 + 1.5*1080 +
          // 0.1*1080 = 1908.
          xPos = xPos + pagePosition * pageDistance + LAYOUT_TABLE[orientation][numTexts - 1][i][0] * pageDistance;

          yPos = LAYOUT_TABLE[orientation][numTexts - 1][i][1] * height;

          matrices[i].reset();

          // *** bitmap scaling ***
          matrices[i].setScale(textScale, textScale);

          // *** translate into position ***
          matrices[i].postTranslate(xPos, yPos);

          // draw each text
          canvas.drawBitmap(renderedTexts[i].bitmap, matrices[i], paint);
        }
      }
    } finally {
      lock.unlock();
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    if (!pagingEnabled) {
      return false;
    }

    // With no pages, gestures are never intercepted.
    if (pageCount == 0) {
      return false;
    }

    return super.onInterceptTouchEvent(e);
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    try {
      super.onLayout(changed, left, top, right, bottom);
    } catch (IllegalStateException e) {
      // ignored
    }

    log("onLayout(changed = " + changed + ") :  ltrb = ( " + left + ", " + top + ", " + right + ", " + bottom + " )");

    // The cast throws ClassCastException for any other adapter type.
    FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter)getAdapter();

    if (adapter == null) {
      return;
    }

    // Refreshed on each layout; onDraw and onInterceptTouchEvent read it.
    pageCount = adapter.getCount();

    int i = getCurrentItem();
    log("  onLayout(changed = " + changed + " ) " + ": currentItem = " + i + ", numPage = " + pageCount);
    currentPage = i;

    pageOffset = 0;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    if (positionOffsetPixels == 0) {
      log("onPageScrolled(pos= " + position + ", positionOffset= " + positionOffset + " ) ");
    }
    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    // Stores the scroll position, and invalidate redraws the texts so they follow the drag.
    currentPage = position;
    pageOffset = positionOffset;
    invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // With paging off, every touch is ignored, including the edge handling.
    if (!pagingEnabled) {
      return false;
    }
    if (handleEdgeTouch(ev)) {
      return true;
    }
    return super.onTouchEvent(ev);
  }

  public void setPagingEnabled(boolean enabled) {
    pagingEnabled = enabled;
  }

  public void setRawColor(int color) {
    applyColor(color, MAX_ALPHA);
  }

  public void setTexts(List<String> textList) {

    // Once texts exist, later lists are ignored until clearTexts; a null list therefore only
    // clears when nothing is set.
    if (hasTexts()) {
      return;
    }

    lock.lock();
    try {
      if (textList == null) {
        clearTexts();
        return;
      }

      int textListSize = textList.size();

      for (int i = 0; i < textList.size(); i++) {
        if (textList.get(i) == null || TextUtils.isEmpty(textList.get(i))) {
          textListSize--;
        }
      }

      // Example: 6 items with one empty give 5, capped to 4 slots.
      texts = new String[Math.min(textListSize, MAX_SLOTS)];

      int j = 0;
      for (int i = 0; i < textList.size() && j < texts.length; i++) {
        if (textList.get(i) != null && !TextUtils.isEmpty(textList.get(i))) {
          texts[j] = textList.get(i);
          j++;
        }
      }

      // Rendered against screen height, not the view's own height.
      renderTexts(screenSize.y);
    } finally {
      lock.unlock();
    }

    invalidate();
  }

}
