/*
 * Lays out adapter-supplied views as a vertically scrolling sequence of sections, where each
 * section is a fixed grid of cells whose row types come from ROW_TYPES and whose sizes are built
 * from the view width. setAdapter records the section order and row counts. The first onLayout
 * then computes slots, cells, section heights, scroll range, section starts and snap positions,
 * and later layouts only add or remove rows at the edges. Rows are numbered globally across
 * sections; each row is one view or a pair of views, recycled through scrap lists keyed by row
 * type. Touch drags call scrollBy, which shifts children and requests layout when space opens, and
 * a release starts a fling or a snap driven by a Scroller and a posted runnable.
 */
package com.draratro.tvsideview.functions.watchnow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Children are kept in row order, with a paired row's second view directly after its first; the
 * trimming, recycling and filling code all count on that ordering.
 */
public class DuxListView extends ViewGroup {
    /**
     * Row type codes used in ROW_TYPES and as scrap keys; TYPE_0 and TYPE_16 rows carry a single
     * view and get no gap against neighbours, every other type carries two views.
     */
    private static final int TYPE_0 = 0;
    private static final int TYPE_1 = 1;
    private static final int TYPE_2 = 2;
    private static final int TYPE_3 = 3;
    private static final int TYPE_4 = 4;
    private static final int TYPE_5 = 5;
    private static final int TYPE_6 = 6;
    private static final int TYPE_7 = 7;
    private static final int TYPE_8 = 8;
    private static final int TYPE_9 = 9;
    private static final int TYPE_10 = 10;
    private static final int TYPE_11 = 11;
    private static final int TYPE_12 = 12;
    private static final int TYPE_13 = 13;
    private static final int TYPE_14 = 14;
    private static final int TYPE_15 = 15;
    private static final int TYPE_16 = 16;
    private static final int TYPE_17 = 17;

    /**
     * Slot ids, used as indexes into slots; SLOT_PARTS mixes these with TYPE_ constants of equal
     * value, so the same number can serve as a slot id and as a row type.
     */
    public static final int PART_0 = 0;
    public static final int PART_1 = 1;
    public static final int PART_2 = 2;
    public static final int PART_3 = 3;
    public static final int PART_4 = 4;
    public static final int PART_5 = 5;
    public static final int PART_6 = 6;
    public static final int PART_7 = 7;
    public static final int PART_8 = 8;
    public static final int PART_9 = 9;
    public static final int PART_10 = 10;
    private static final int PART_11 = 11;

    /**
     * Slot ids to create for each section, indexed by section number like ROW_TYPES; createSlots
     * builds them in array order, so a slot whose size is read from another (PART_3 from PART_2,
     * PART_8 from PART_7, TYPE_13 from TYPE_12) must come after it in its entry.
     */
    private static final int[][] SLOT_PARTS = { { PART_1 }, { PART_2, PART_3, PART_4 }, { PART_5 }, { PART_6 },
            { PART_7, PART_8, PART_9 }, { PART_10 }, { PART_11 }, { TYPE_12, TYPE_13, TYPE_14 }, { TYPE_15 }, { TYPE_16 }, { PART_4 } };

    /**
     * Row types of each section in row order, indexed by section number; the inner length is the
     * section's row count. Every section except index 9 has ten rows starting with TYPE_0, while
     * index 9 has a single TYPE_16 row. Row indexes must stay below 256 for findCellIndex's
     * packing.
     */
    private static final int[][] ROW_TYPES = {
            { TYPE_0, TYPE_1,  TYPE_1,  TYPE_1,  TYPE_1,  TYPE_1,  TYPE_1,  TYPE_1,  TYPE_1,  TYPE_1 },
            { TYPE_0, TYPE_2,  TYPE_3,  TYPE_3,  TYPE_4,  TYPE_4,  TYPE_4,  TYPE_4,  TYPE_4,  TYPE_4 },
            { TYPE_0, TYPE_5,  TYPE_5,  TYPE_5,  TYPE_5,  TYPE_5,  TYPE_5,  TYPE_5,  TYPE_5,  TYPE_5 },
            { TYPE_0, TYPE_6,  TYPE_6,  TYPE_6,  TYPE_6,  TYPE_6,  TYPE_6,  TYPE_6,  TYPE_6,  TYPE_6 },
            { TYPE_0, TYPE_7,  TYPE_8,  TYPE_8,  TYPE_9,  TYPE_9,  TYPE_9,  TYPE_9,  TYPE_9,  TYPE_9 },
            { TYPE_0, TYPE_10, TYPE_10, TYPE_10, TYPE_10, TYPE_10, TYPE_10, TYPE_10, TYPE_10, TYPE_10 },
            { TYPE_0, TYPE_11, TYPE_11, TYPE_11, TYPE_11, TYPE_11, TYPE_11, TYPE_11, TYPE_11, TYPE_11 },
            { TYPE_0, TYPE_12, TYPE_13, TYPE_13, TYPE_14, TYPE_14, TYPE_14, TYPE_14, TYPE_14, TYPE_14 },
            { TYPE_0, TYPE_15, TYPE_15, TYPE_15, TYPE_15, TYPE_15, TYPE_15, TYPE_15, TYPE_15, TYPE_15 },
            { TYPE_16 },
            { TYPE_0, PART_4,  PART_4,  PART_4,  PART_4,  PART_4,  PART_4,  PART_4,  PART_4,  PART_4 },
    };

    /**
     * Values for flingState; STATE_0 is the only one assigned in this class.
     */
    private static final int STATE_0 = 0;
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;

    /**
     * Units for computeCurrentVelocity: 1000 yields pixels per second.
     */
    private static final int VELOCITY_UNITS = 1000;
    /**
     * Touch states: TOUCH_0 idle, TOUCH_1 after a down event, TOUCH_2 once movement passes touch
     * slop.
     */
    private static final int TOUCH_0 = 0;
    private static final int TOUCH_1 = 1;
    private static final int TOUCH_2 = 2;
    /**
     * Smallest fling speed magnitude, in pixels per second, that fling will use; slower nonzero
     * speeds are raised to it.
     */
    private static final int FLING_LIMIT = 2000;

    private static final String TAG = DuxListView.class.getSimpleName();

    private int touchState = TOUCH_0;

    public DuxListView(Context context) {
        super(context);
        init();
    }

    public DuxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors: caches touch configuration and density, reads the status bar
     * height and creates the Scroller used by fling and snap.
     */
    private void init() {
        viewConfiguration = ViewConfiguration.get(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        initStatusBarHeight();

        this.scroller = new Scroller(getContext());
    }

    public DuxAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Returns every child to scrap and resets scroll and fling state, so the next layout refills
     * from row 0. Snap positions are rebuilt at once only when geometry already exists, since
     * computeSnapPositions reads the cell and height data that firstLayout produces.
     */
    public void refresh() {
        recycleChildren();
        resetState();

        if (this.layoutReady) {
            computeSnapPositions();
        }
    }

    /**
     * The adapter must be non-null, as getSectionOrder is called on it directly. All children and
     * scrap are dropped and layoutReady is cleared so the next onLayout rebuilds geometry. Row
     * ends are computed here because onLayout returns early while lastSectionEnd is 0; a null or
     * empty section order leaves columnEnds empty, so nothing is laid out.
     */
    public void setAdapter(DuxAdapter adapter) {
        this.adapter = adapter;

        removeAllViewsInLayout();
        clearScrap();
        resetState();

        this.sectionOrder = this.adapter.getSectionOrder();
        if (this.sectionOrder != null && this.sectionOrder.size() > 0) {
            this.layoutReady = false;
            computeColumnEnds();
            requestLayout();
        } else {
            this.layoutReady = false;
            this.columnEnds.clear();
        }
    }

    /**
     * Builds the snap table in content coordinates. Each section gets a type 0 entry at its start.
     * A section taller than the view also gets a type 1 entry at the top of its second row of
     * cells, but only when the rest of the section from there is still taller than the view.
     * Entries are added in section order and so ascend, which updateScrollPosition's binary search
     * needs; there are at most two per section, hence the doubled array size.
     */
    private void computeSnapPositions() {
        final int SIZE = this.sectionOrder.size();
        this.snapPositions = new int[SIZE << 1];
        this.snapTypes = new int[SIZE << 1];
        this.snapCount = 0;

        for (int i = 0; i < SIZE; i++) {
            final int SECTION = this.sectionOrder.get(i);
            final int COLUMN_START = this.columnStarts.get(i);
            final int HEIGHT = this.columnHeights[SECTION];
            final Cell[] CELLS = this.cells[SECTION];
            int top = CELLS[0].top;
            int pos = top;
            this.snapPositions[this.snapCount] = COLUMN_START + top;
            this.snapTypes[this.snapCount++] = 0;

            if (HEIGHT > this.viewHeight) {
                // Finds the first cell lower than the section's first cell, which is the start of
                // the second row; if there is none, pos stays at top.
                for (Cell c : CELLS) {
                    if (c.top > top) {
                        pos = c.top;
                        break;
                    }
                }

                // Worked example with viewHeight 1000, section height 1800 and a second row at
                // 600: fromTop is 1800 - 600 = 1200, which is above 1000, so a type 1 snap is
                // added at the section start plus 600. With the second row at 900, fromTop is 900
                // and only the type 0 snap exists.
                int fromTop = HEIGHT - (pos - top);

                if (fromTop > this.viewHeight) {
                    this.snapPositions[this.snapCount] = COLUMN_START + pos;
                    this.snapTypes[this.snapCount++] = 1;
                }
            }
        }
    }

    /**
     * Locates a content position among the snaps: upperIndex is the snap at or just after it and
     * lowerIndex the one before, clamped to 0. The search covers only the first snapCount - 1
     * entries. Example with snaps 0, 600, 1800, 3000: 900 gives upper 2 and lower 1, unmatched;
     * 600 gives upper 1 and lower 0, matched; 3500 gives upper 3 and lower 2, and is matched
     * because it lies beyond snap 3.
     */
    private void updateScrollPosition(int offset) {
        int index = Arrays.binarySearch(this.snapPositions, 0, this.snapCount - 1, offset);

        if (index >= 0) {
            this.scrollPosition.matched = true;
            this.scrollPosition.upperIndex = index;
            this.scrollPosition.lowerIndex = index > 0 ? index - 1 : 0;
        } else {
            this.scrollPosition.matched = false;
            // Turns binarySearch's negative result back into the insertion point, computed as
            // -(index) - 1.
            index = -index;
            index--;
            int lower = index - 1;
            this.scrollPosition.upperIndex = index < this.snapCount ? index : -1;
            this.scrollPosition.lowerIndex = lower >= 0 ? lower : 0;

            if (offset > this.snapPositions[index]) {
                this.scrollPosition.matched = true;
            }
        }
    }

    /**
     * Moves every child into scrap, starting from the first shown row and taking one or two views
     * per row according to that row's type. removeView is used here rather than
     * removeViewInLayout, so each removal requests a layout.
     */
    private void recycleChildren() {
        int i = this.firstChildRow;

        while (true) {
            View child = getChildAt(0);

            if (child == null) {
                break;
            }

            int rowType = getRowType(i);
            boolean key2 = hasSecondChild(rowType);
            View view2 = null;

            removeView(child);

            // After the first view is removed, a pair's second view has moved to index 0.
            if (key2) {
                view2 = getChildAt(0);
                removeView(view2);
            }

            addToScrap(child, view2, rowType);

            i++;
        }
    }

    /**
     * Clears touch, scroll and fling state. snapCount drops to 0, so snap positions must be
     * recomputed before the next fling or snap, and removeCallbacks stops any posted fling or snap
     * runnable.
     */
    private void resetState() {
        this.touchState = TOUCH_0;
        this.touchY = 0;
        this.pendingScroll = 0;
        this.scrollOffset = 0;
        this.firstChildRow = 0;
        this.lastChildRow = 0;

        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }

        removeCallbacks(this.flingRunnable);

        this.snapCount = 0;
        this.flingState = STATE_0;
    }

    /**
     * Empties every scrap list and then the map, so later fills pass null to the adapter instead
     * of a view to reuse.
     */
    private void clearScrap() {
        for (int i = 0; i < this.scrapViews.size(); i++) {
            this.scrapViews.get(this.scrapViews.keyAt(i)).clear();
        }

        this.scrapViews.clear();
    }

    /**
     * Reads the platform's status_bar_height dimension when that resource exists; otherwise
     * statusBarHeight stays 0. Only slot 0 subtracts it.
     */
    private void initStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            this.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * Converts dp to pixels and adds 0.5 so that the callers' int casts round to nearest: with
     * density 1.5, dp(1) is 2.0 and casts to 2.
     */
    private float dp(int dp) {
        return dp * density + 0.5F;
    }

    /**
     * Creates slot 0 from the full width. Then, for each section in order, it creates the slots
     * listed in SLOT_PARTS, skipping those already built, so a slot shared by sections is made
     * once. Must run after viewWidth, gap and statusBarHeight are set. Slots are never cleared, so
     * across setAdapter only null entries are filled.
     */
    private void createSlots() {
        // Worked example with viewWidth 1080 and density 3: dp(6) is 18.5, so halfWidth_3 is
        // 530.75 cast to 530. dp(10) is 30.5, so thirdWidth_13 is 349. halfHeight_15 is dp(40) =
        // 120.5 cast to 120, and height_2 is 540 - 15.5 = 524.5 cast to 524.
        int halfWidth_3 = (int) ((this.viewWidth - dp(PART_6)) / 2.0F);

        int thirdWidth_13 = (int) ((this.viewWidth - dp(TYPE_10)) / 3.0F);

        int halfHeight_15 = (int) dp(40);
        int height_2 = (int) (this.viewWidth / 2.0F - dp(PART_5));

        // Slot 0 gets the full width plus three quarters and two thirds of the width, each less
        // the status bar height; with width 1080 and a status bar of 72, those come to 738 and
        // 648.
        this.slots[0] = new Slot(this, this.viewWidth, (int) (0.75F * this.viewWidth) - this.statusBarHeight, (int) (this.viewWidth * 2.0F / 3.0F) - this.statusBarHeight, 0);

        for (Integer section : this.sectionOrder) {
            for (int id : SLOT_PARTS[section]) {
                if (this.slots[id] == null) {
                    int width;
                    int height;

                    switch (id) {
                        case PART_1:
                            this.slots[id] = new Slot(this, thirdWidth_13, (int) (0.75F * thirdWidth_13), halfHeight_15, TOUCH_1);
                            break;
                        case PART_2:
                            width = (int) (this.viewWidth * 32.0F / 45.0F);
                            this.slots[id] = new Slot(this, width, (int) (0.75F * width), halfHeight_15, TOUCH_1);
                            break;
                        case PART_3:
                            width = (int) (this.viewWidth * 13.0F / 45.0F - dp(PART_6));
                            // Twice this value plus gap and halfHeight_15 matches slot PART_2's
                            // height, so PART_2 must already exist; PART_8 and TYPE_13 follow the
                            // same rule. With viewWidth 1080, PART_2 is 768 by 576, and with gap
                            // 12 and halfHeight_15 120 this gives (576 - 12 - 120) / 2 = 222.
                            height = (this.slots[PART_2].height - this.gap - halfHeight_15) / 2;
                            this.slots[id] = new Slot(this, width, height, halfHeight_15, TOUCH_1);
                            break;
                        case PART_4:
                            this.slots[id] = new Slot(this, halfWidth_3, (int) (0.75F * halfWidth_3), halfHeight_15, TOUCH_1);
                            break;
                        case PART_5:
                            this.slots[id] = new Slot(this, halfWidth_3, (int) (0.75F * halfWidth_3), height_2, TOUCH_2);
                            break;
                        case PART_6:
                            this.slots[id] = new Slot(this, thirdWidth_13, (int) (0.5625F * thirdWidth_13), halfHeight_15, TOUCH_1);
                            break;
                        case PART_7:
                            width = (int) (this.viewWidth * 131.0F / 180.0F);
                            this.slots[id] = new Slot(this, width, (int) (0.5625F * width), halfHeight_15, TOUCH_1);
                            break;
                        case PART_8:
                            width = (int) (this.viewWidth * 23.0F / 90.0F);
                            height = (this.slots[PART_7].height - this.gap - halfHeight_15) / 2;
                            this.slots[id] = new Slot(this, width, height, halfHeight_15, TOUCH_1);
                            break;
                        case PART_9:
                            this.slots[id] = new Slot(this, halfWidth_3, (int) (0.5625F * halfWidth_3), halfHeight_15, TOUCH_1);
                            break;
                        case PART_10:
                            this.slots[id] = new Slot(this, halfWidth_3, (int) (0.5625F * halfWidth_3), height_2, TOUCH_2);
                            break;
                        case PART_11:
                            this.slots[id] = new Slot(this, thirdWidth_13, thirdWidth_13, halfHeight_15, TOUCH_1);
                            break;
                        case TYPE_12:
                            width = (int) (this.viewWidth * 251.0F / 360.0F);
                            this.slots[id] = new Slot(this, width, width, halfHeight_15, TOUCH_1);
                            break;
                        case TYPE_13:
                            width = (int) (this.viewWidth * 103.0F / 360.0F);
                            height = (this.slots[TYPE_12].height - this.gap - halfHeight_15) / 2;
                            this.slots[id] = new Slot(this, width, height, halfHeight_15, TOUCH_1);
                            break;
                        case TYPE_14:
                            this.slots[id] = new Slot(this, halfWidth_3, halfWidth_3, halfHeight_15, TOUCH_1);
                            break;
                        case TYPE_15:
                            this.slots[id] = new Slot(this, halfWidth_3, halfWidth_3, height_2, TOUCH_2);
                            break;
                        case TYPE_16:
                            this.slots[id] = new Slot(this, this.viewWidth, (int) (this.viewWidth * 173.0F / 360.0F), TOUCH_0, TOUCH_0);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs whenever layoutReady is false. Heights read the cells, scroll range and section starts
     * read the heights, and snaps read starts, heights and cells, so this call order must be kept.
     */
    private void firstLayout() {
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        // Spacing in pixels for dp values 1, 10 and 4, set before createSlots and createCells,
        // which read gap, smallGap and edgeMargin.
        this.smallGap = (int) dp(PART_1);
        this.edgeMargin = (int) dp(TYPE_10);
        this.gap = (int) dp(PART_4);

        createSlots();
        createCells();
        computeColumnHeights();
        computeMaxScroll();
        computeColumnStarts();
        computeSnapPositions();

        this.layoutReady = true;
    }

    /**
     * Total row count over all sections, or 0 before any section order is set; fillDown stops at
     * it, and onLayout skips layout while it is 0.
     */
    private int lastSectionEnd() {
        return this.columnEnds.isEmpty() ? 0 : this.columnEnds.get(this.columnEnds.size() - 1);
    }

    /**
     * Rows of TYPE_0 or TYPE_16 touch their neighbours; every other pair of types is separated by
     * gap.
     */
    private int gapBetween(int currentType, int nextType) {
        if (currentType == TYPE_0 || nextType == TYPE_0 ||
                currentType == TYPE_16 || nextType == TYPE_16) {
            return 0;
        }
        else {
            return this.gap;
        }
    }

    /**
     * True only when currentPart is TYPE_3, TYPE_8 or TYPE_13 and currentRowType is TYPE_2;
     * createNextCell uses it to decide whether a wrapped cell keeps the current cell's left edge.
     */
    boolean isSplit(int currentRowType, int currentPart) {
        return (currentPart == TYPE_3 || currentPart == TYPE_8 || currentPart == TYPE_13) && currentRowType == TYPE_2;
    }

    /**
     * Places the cell after current in the same section, with coordinates relative to the section
     * top. Once current's outer right edge reaches the right margin, the next cell starts below
     * current's outer bottom plus the gap; otherwise it sits to the right at the same top. Example
     * with viewWidth 1080 and edgeMargin 30: a cell ending at 1060 passes 1050 and wraps, while
     * one ending at 530 puts the next at 530 plus gap.
     */
    private Cell createNextCell(int section, Cell current) {
        final int part = current.index;
        final int endX = current.getOuterRight();
        final int nextType = ROW_TYPES[section][part + 1];
        int gap = gapBetween(current.type, nextType);
        int top;
        int left;

        if (endX >= this.viewWidth - this.edgeMargin) {
            top = gap + current.getOuterBottom();
            left = isSplit(part, current.type) ? current.left : this.smallGap;
        } else {
            left = endX + gap;
            top = current.top;
        }

        return new Cell(this, top, left, part + 1, nextType, 0);
    }

    /**
     * Builds each section's cells in row order, the first at 0,0 and each later one from the one
     * before. A section's cells are built once and kept, even across setAdapter, so they are not
     * recomputed for a later width.
     */
    private void createCells() {
        for (Integer section : this.sectionOrder) {
            Cell current = null;

            if (this.cells[section] == null) {
                this.cells[section] = new Cell[ROW_TYPES[section].length];
            } else {
                continue;
            }

            for (int j = 0, l = ROW_TYPES[section].length; j < l; ++j) {
                final int partType = ROW_TYPES[section][j];

                if (j == 0) {
                    current = new Cell(this, 0, 0, 0, partType, 0);
                } else {
                    current = createNextCell(section, current);
                }

                this.cells[section][j] = current;
            }
        }
    }

    /**
     * A section's height is taken as its last cell's outer bottom; heights are stored by section
     * number, not by position in the order.
     */
    private void computeColumnHeights() {
        for (Integer section : this.sectionOrder) {
            Cell cell = this.cells[section][ROW_TYPES[section].length - 1];
            this.columnHeights[section] = cell.getOuterBottom();
        }
    }

    /**
     * Scroll range is the total height of all listed sections less the view height, floored at 0:
     * sections of 1800 and 900 in a 1000-high view give 1700. It stays 0 without an adapter, and a
     * section listed twice counts twice.
     */
    private void computeMaxScroll() {
        this.maxScroll = 0;

        if (this.adapter != null) {
            int coulmnHeightSum = 0;

            for (Integer section : this.sectionOrder) {
                coulmnHeightSum += this.columnHeights[section];
            }

            this.maxScroll = coulmnHeightSum - viewHeight;

            if (this.maxScroll < 0) {
                this.maxScroll = 0;
            }
        }
    }

    /**
     * Running row totals per order position: order [2, 9, 0] gives 10, 11, 21, so row 10 is the
     * single row of section 9.
     */
    private void computeColumnEnds() {
        this.columnEnds.clear();

        int end = 0;

        for (Integer section : this.sectionOrder) {
            end += ROW_TYPES[section].length;
            this.columnEnds.add(end);
        }
    }

    /**
     * Running height totals per order position, giving each section's starting y in content
     * coordinates; the first is always 0.
     */
    private void computeColumnStarts() {
        this.columnStarts.clear();

        int heightSum = 0;

        for (Integer section : this.sectionOrder) {
            this.columnStarts.add(heightSum);
            heightSum += this.columnHeights[section];
        }
    }

    /**
     * Maps a global row to a packed int: section number from bit 16 up, row within the section in
     * bits 8 to 15, and position in sectionOrder in the low 8 bits, which holds only for fewer
     * than 256 order entries. With order [2, 9, 0], row 12 falls in the third entry, which ends at
     * 21 and starts at 11, giving (0 << 16) + (1 << 8) + 2 = 258. A row past the end returns 0,
     * which decodes as section 0, row 0, first position.
     */
    private int findCellIndex(int row) {
        int i = 0;
        int l = this.columnEnds.size();

        for (; i < l; ++i) {
            int columnEnd = this.columnEnds.get(i);

            if (row < columnEnd) {
                int section = this.sectionOrder.get(i);
                int prevRows = columnEnd - ROW_TYPES[section].length;
                return (section << 16) + ((row - prevRows) << 8) + i;
            }
        }

        return 0;
    }

    /**
     * Returns the cached cell for a row after storing the section's start, shifted by
     * scrollOffset, in its offsetY, so cell coordinates plus offsetY give view coordinates. The
     * Cell object is shared, so offsetY holds only the last lookup's value.
     */
    private Cell getCell(int row) {
        int cellIndex = findCellIndex(row);
        Cell cell = cells[(cellIndex >> 16) & 0xFFFF][(cellIndex >> 8) & 0xFF];
        cell.offsetY = this.scrollOffset + this.columnStarts.get(cellIndex & 0xFF);
        return cell;
    }

    /**
     * Shifts every child by offset and reports whether new rows may be needed; at least one child
     * must be attached. Content moving up (negative offset) needs no fill while the last child's
     * bottom is still at least viewHeight - gap. Content moving down needs none while the first
     * child's top is at or above 0.
     */
    private boolean offsetChildren(int offset) {
        boolean scrollable = true;
        int len = getChildCount();

        for (int i = 0; i < len; i++) {
            getChildAt(i).offsetTopAndBottom(offset);
        }

        if (offset < 0) {
            if (getChildAt(len - 1).getBottom() >= this.viewHeight - this.gap) {
                scrollable = false;
            }
        } else {
            if (getChildAt(0).getTop() <= 0) {
                scrollable = false;
            }
        }

        invalidate();
        return scrollable;
    }

    /**
     * Fills the shared childState for the last attached row: its row number, its type, whether it
     * is a pair, and the child index of its first view, one or two from the end.
     */
    private ChildState obtainChildState() {
        int count = getChildCount();
        this.childState.row = this.lastChildRow;

        int type = getRowType(this.childState.row);
        this.childState.rowType = type;
        this.childState.hasSecond = hasSecondChild(type);

        if (this.childState.hasSecond) {
            this.childState.childIndex = count - 2;
        } else {
            this.childState.childIndex = count - 1;
        }

        return this.childState;
    }

    private int getRowType(int row) {
        int cellIndex = findCellIndex(row);
        return ROW_TYPES[(cellIndex >> 16) & 0xFFFF][(cellIndex >> 8) & 0xFF];
    }

    /**
     * TYPE_0 and TYPE_16 rows are single views; every other type pairs a first and a second view.
     */
    private boolean hasSecondChild(int type) {
        return type != TYPE_0 && type != TYPE_16;
    }

    /**
     * Stores first views under rowType and second views under rowType << 8, so type 4 uses keys 4
     * and 1024; for the types used here the two key ranges do not overlap.
     */
    private void addToScrap(View first, View second, int rowType) {
        List<View> scrap = this.scrapViews.get(rowType);
        List<View> secondScrap = this.scrapViews.get(rowType << 8);

        if (scrap == null) {
            scrap = new ArrayList<View>();
            this.scrapViews.append(rowType, scrap);

            if (second != null) {
                secondScrap = new ArrayList<View>();
                this.scrapViews.append(rowType << 8, secondScrap);
            }
        }

        scrap.add(first);

        if (second != null) {
            secondScrap.add(second);
        }
    }

    /**
     * Removes rows from the top while they lie above the view by at least gap, testing a pair's
     * second view or a single row's only view, and sends them to scrap. firstChildRow advances
     * once per row so row types stay aligned with children. removeViewInLayout does not request
     * another layout during onLayout.
     */
    private void removeTopChildren() {
        while (true) {
            View first = getChildAt(0);

            if (first == null) {
                break;
            }

            int row = getRowType(this.firstChildRow);
            View second = null;
            boolean removable = false;

            if (hasSecondChild(row)) {
                second = getChildAt(1);

                if (second != null && second.getBottom() <= -this.gap) {
                    removable = true;
                }
            } else {
                if (first.getBottom() <= -this.gap) {
                    removable = true;
                }
            }

            if (!removable) {
                break;
            }

            removeViewInLayout(first);

            if (second != null) {
                removeViewInLayout(second);
            }

            this.firstChildRow++;

            addToScrap(first, second, row);
        }
    }

    /**
     * Removes rows from the bottom while the last row's first view starts at least gap below the
     * view, stepping lastChildRow back and sending the views to scrap.
     */
    private void removeBottomChildren() {
        while (true) {
            int count = getChildCount();

            if (count <= 0) {
                break;
            }

            ChildState state = obtainChildState();
            View first = getChildAt(state.childIndex);

            if (first.getTop() < this.viewHeight + this.gap) {
                break;
            }

            View second = null;

            if (state.hasSecond) {
                second = getChildAt(state.childIndex + 1);
            }

            removeViewInLayout(first);

            if (second != null) {
                removeViewInLayout(second);
            }

            this.lastChildRow--;

            addToScrap(first, second, state.rowType);
        }
    }

    /**
     * Drops rows scrolled out at either end; relayout calls it before filling, so the freed views
     * are in scrap for reuse.
     */
    private void trimChildren() {
        removeTopChildren();
        removeBottomChildren();
    }

    /**
     * Adds a child at position without requesting layout and measures it at exactly width by
     * height; OR-ing EXACTLY with the size gives the same spec as MeasureSpec.makeMeasureSpec for
     * sizes that fit the spec's size bits.
     */
    private void attachChild(View child, int width, int height, int position) {
        ViewGroup.LayoutParams params = child.getLayoutParams();

        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.height = height;
            params.width = width;
        }

        addViewInLayout(child, position, params, true);

        child.measure(MeasureSpec.EXACTLY | width, MeasureSpec.EXACTLY | height);
    }

    /**
     * The second view goes right after the first, so the pair stays adjacent.
     */
    private void attachCell(View first, View second, Cell cell, int position) {
        attachChild(first, cell.getWidth(), cell.getHeight(), position);

        if (second != null) {
            attachChild(second, cell.getSecondWidth(), cell.getSecondHeight(), position + 1);
        }
    }

    /**
     * Adds rows above the first attached one, counting row down and inserting each at index 0,
     * until a cell's top reaches 0 or above with its left inside the edge margin, or row passes 0.
     * Views come from scrap for the cell's type and are bound by the adapter. When
     * updateScrollPosition is true, only one row is added. Nothing is done when the first child
     * already sits at or above the top with its left inside the margin.
     */
    private void fillUp(int row, boolean updateScrollPosition) {
        int childCount = getChildCount();

        if (childCount > 0) {
            View first = getChildAt(0);

            if (first.getTop() > 0 || first.getLeft() >= this.edgeMargin) {
            } else {
                return;
            }
        }

        while (row >= 0) {
            Cell cell = getCell(row);
            List<View> scrap = this.scrapViews.get(cell.type);
            View first = null;
            View second = null;

            if (scrap != null && !scrap.isEmpty()) {
                first = scrap.remove(0);
            }

            first = this.adapter.getView(row, first, this, cell.getWidth(), cell.getHeight());

            if (cell.hasSecond()) {
                scrap = this.scrapViews.get(cell.type << 8);

                if (scrap != null && !scrap.isEmpty()) {
                    second = scrap.remove(0);
                }

                second = this.adapter.getSecondView(row, second, this, cell.getSecondWidth(), cell.getSecondHeight());
            }

            // Position 0 puts first and then second at the front, keeping the pair in order ahead
            // of the existing rows.
            attachCell(first, second, cell, 0);

            this.firstChildRow = row;

            first.layout(cell.left, cell.top + cell.offsetY,
                    cell.getRight(), cell.getBottom() + cell.offsetY);

            if (cell.hasSecond()) {
                second.layout(cell.secondLeft, cell.secondTop + cell.offsetY,
                        cell.getSecondRight(), cell.getSecondBottom() + cell.offsetY);
            }

            if (updateScrollPosition || cell.top + cell.offsetY <= 0 && cell.left < this.edgeMargin) {
                break;
            }

            row--;
        }
    }

    /**
     * Mirror of fillUp. It appends rows from row onward until a cell's outer bottom reaches the
     * view bottom while its outer right reaches the right margin, or until the last row. It
     * returns early when the last child already reaches both. onLayout calls it with 0 to build
     * the first screen.
     */
    private void fillDown(int row, boolean updateScrollPosition) {
        int childCount = getChildCount();

        if (childCount > 0) {
            View last = getChildAt(childCount - 1);

            if (last.getBottom() >= this.viewHeight && last.getRight() > this.viewWidth - this.edgeMargin) {
                return;
            }
        }

        final int end = lastSectionEnd();

        while (row < end) {
            Cell cell = getCell(row);
            List<View> scrap = this.scrapViews.get(cell.type);
            View first = null;
            View second = null;

            if (scrap != null && !scrap.isEmpty()) {
                first = scrap.remove(0);
            }

            first = this.adapter.getView(row, first, this, cell.getWidth(), cell.getHeight());

            if (cell.hasSecond()) {
                scrap = this.scrapViews.get(cell.type << 8);

                if (scrap != null && !scrap.isEmpty()) {
                    second = scrap.remove(0);
                }

                second = this.adapter.getSecondView(row, second, this, cell.getSecondWidth(), cell.getSecondHeight());
            }

            // getChildCount as the position appends after all attached rows.
            attachCell(first, second, cell, getChildCount());

            this.lastChildRow = row;

            first.layout(cell.left, cell.top + cell.offsetY,
                    cell.getRight(), cell.getBottom() + cell.offsetY);

            if (cell.hasSecond()) {
                second.layout(cell.secondLeft, cell.secondTop + cell.offsetY,
                        cell.getSecondRight(), cell.getSecondBottom() + cell.offsetY);
            }

            // Example with viewHeight 1000 and viewWidth 1080: a cell ending at y 1010 but at x
            // 530 does not stop the loop, since its right edge is short of the margin.
            if (updateScrollPosition
                    || cell.getOuterBottom() + cell.offsetY >= this.viewHeight
                            && cell.getOuterRight() >= this.viewWidth - this.edgeMargin) {
                break;
            }

            row++;
        }
    }

    /**
     * Negative offset means content moved up, so rows are added after lastChildRow; otherwise they
     * are added before firstChildRow.
     */
    private void relayout(int offset) {
        trimChildren();

        if (offset < 0) {
            fillDown(this.lastChildRow + 1, false);
        } else {
            fillUp(this.firstChildRow - 1, false);
        }
    }

    /**
     * Takes the given sizes whatever the mode; children are measured as they are attached.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int wms = MeasureSpec.getSize(widthMeasureSpec);
        final int hms = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(wms, hms);
    }

    /**
     * Skips layout without an adapter or rows. Geometry is computed until layoutReady is set. With
     * no children the first screen is filled from row 0; otherwise only a pending scroll from
     * scrollBy is applied and then cleared, so a layout with nothing pending leaves children where
     * they are.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null || lastSectionEnd() == 0) {
            return;
        }

        if (!this.layoutReady) {
            firstLayout();
        }

        if (getChildCount() == 0) {
            fillDown(0, false);
        } else {
            if (this.pendingScroll != 0) {
                relayout(this.pendingScroll);
                this.pendingScroll = 0;
            }
        }
    }

    /**
     * A down is watched but not taken, so children still receive it. A move past touch slop
     * returns true, so this view takes over the gesture, and any other action resets touch state.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(event);
            default:
                resetTouch();
                return false;
        }
    }

    /**
     * With no children nothing is handled. TOUCH_1 moves may promote to TOUCH_2 through startDrag,
     * and TOUCH_2 moves scroll by the change in y since the previous event. Returning true for
     * handled events keeps the gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchState == TOUCH_1) {
                    startDrag(event);
                }
                if (this.touchState == TOUCH_2) {
                    if (this.velocityTracker != null) {
                        this.velocityTracker.addMovement(event);
                    }

                    int y = (int) event.getY();

                    // A positive delta (finger moving down) raises scrollOffset toward 0; scrollBy
                    // clamps the result.
                    if (y != this.touchY) {
                        scrollBy(y - this.touchY);
                        this.touchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a drag has a tracker; a tap release just resets. A speed under 50 pixels
                // per second snaps, and anything faster flings.
                if (this.touchState == TOUCH_2 && this.velocityTracker != null) {
                    this.velocityTracker.addMovement(event);
                    this.velocityTracker.computeCurrentVelocity(VELOCITY_UNITS);

                    int velocity = (int) this.velocityTracker.getYVelocity();
                    boolean scrollUp = event.getY() < this.touchDownY;

                    if (Math.abs(velocity) < 50) {
                        snapToNearest();
                    } else {
                        // Forces the velocity's sign to match the overall drag direction: negative
                        // when the finger ended above its start, positive otherwise. An upward
                        // drag ending with a +300 flick becomes -300.
                        if (scrollUp && velocity > 0 || !scrollUp && velocity < 0) {
                            velocity = -velocity;
                        }

                        fling(velocity, scrollUp);
                    }
                }
                resetTouch();
                break;
            default:
                resetTouch();
                break;
        }

        return true;
    }

    /**
     * A down cancels a running fling or snap and records the start y, which ACTION_UP compares
     * with to find the drag direction.
     */
    private void onTouchDown(MotionEvent event) {
        removeCallbacks(this.flingRunnable);
        this.touchY = (int) event.getY();
        this.touchDownY = this.touchY;
        this.touchState = TOUCH_1;
    }

    /**
     * Returns the tracker to its pool and goes idle.
     */
    private void resetTouch() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }

        this.touchState = TOUCH_0;
    }

    /**
     * Starts a drag once y has moved by touch slop from touchY, with a cleared tracker seeded by
     * this event, and returns whether the drag started. touchY is not updated, so the first scroll
     * in onTouchEvent includes the slop distance.
     */
    private boolean startDrag(MotionEvent event) {
        if (Math.abs(((int) event.getY()) - touchY) >= this.viewConfiguration.getScaledTouchSlop()) {
            if (this.velocityTracker == null) {
                this.velocityTracker = VelocityTracker.obtain();
                this.velocityTracker.clear();
            } else {
                this.velocityTracker.clear();
            }

            this.velocityTracker.addMovement(event);
            this.touchState = TOUCH_2;
            return true;
        }

        return false;
    }

    /**
     * Picks a target from the snap table and animates to it. The Scroller's fling is run only to
     * read its natural duration and distance for this velocity and is then aborted; the actual
     * motion is a startScroll of dy, run by the posted runnable.
     */
    private void fling(int velocityY, boolean scrollUp) {
        int duration;

        // Raises any nonzero speed below 2000 to 2000 in its own direction, so -800 becomes -2000;
        // zero is left as is.
        if (velocityY > 0 && velocityY < FLING_LIMIT) {
            velocityY = FLING_LIMIT;
        } else if (velocityY < 0 && velocityY > -FLING_LIMIT) {
            velocityY = -FLING_LIMIT;
        }

        this.scroller.fling(0, 0, 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);

        int flingDuration = this.scroller.getDuration();
        int flingDist = this.scroller.getFinalY();

        this.scroller.abortAnimation();

        this.flingState = STATE_0;

        // SCROLL_POS is the distance scrolled down the content, matching snapPositions, and endY
        // is the target in the same terms. flingDist has the velocity's sign, so SCROLL_POS -
        // flingDist lies further down the content when scrolling up.
        final int SCROLL_POS = -this.scrollOffset;
        int endY = 0;

        updateScrollPosition(SCROLL_POS);

        final int LOWER_TYPE = this.snapTypes[this.scrollPosition.lowerIndex];
        final int UPPER_TYPE = this.snapTypes[this.scrollPosition.upperIndex];
        final int LOWER_POS = this.snapPositions[this.scrollPosition.lowerIndex];
        final int UPPER_POS = this.snapPositions[this.scrollPosition.upperIndex];


        // With a match whose upper bound is the last snap, an upward fling runs freely. A downward
        // one returns to that snap if past it, goes to the one before if exactly on it, and
        // otherwise runs freely.
        if (this.scrollPosition.matched && this.scrollPosition.upperIndex == this.snapCount - 1) {
            if (scrollUp) {
                endY = SCROLL_POS - flingDist;
            } else {
                if (SCROLL_POS > UPPER_POS) {
                    endY = UPPER_POS;
                } else if (SCROLL_POS == UPPER_POS) {
                    endY = LOWER_POS;
                } else {
                    endY = SCROLL_POS - flingDist;
                }
            }
        }
        else if (scrollUp) {
            // Scrolling up from between a section's start and its inner snap stops at the inner
            // snap.
            if (LOWER_TYPE == 0 && UPPER_TYPE == 1) {
                endY = UPPER_POS;
            } else if (UPPER_TYPE == 0) {
                // The next snap is a section start. If it is more than a screen away the fling
                // runs, capped so that start comes no further than the bottom edge: with
                // SCROLL_POS 1000, UPPER_POS 3000 and viewHeight 1000, end is -1000, a flingDist
                // of -1500 is cut to -1000, and endY is 2000. Within a screen, the fling goes
                // straight to that start.
                int end = UPPER_POS - SCROLL_POS;

                if (end > this.viewHeight) {
                    end = (this.viewHeight + SCROLL_POS - UPPER_POS);
                    flingDist = flingDist < end ? end : flingDist;
                    endY = SCROLL_POS - flingDist;
                } else {
                    endY = UPPER_POS;
                }
            }
        }

        else {

            // Scrolling down from below an inner snap returns to the section start before it.
            if (UPPER_TYPE == 1) {
                endY = LOWER_POS;
            } else if (UPPER_TYPE == 0) {
                // When the next section start is within a screen, it is aligned with the bottom
                // edge. Otherwise the fling is capped at the lower snap: with SCROLL_POS 2500,
                // LOWER_POS 2000 and flingDist 1200, the cap is 500 and endY is 2000.
                int end = UPPER_POS - SCROLL_POS;

                if (end < this.viewHeight) {
                    endY = UPPER_POS - this.viewHeight;
                } else {
                    end = (SCROLL_POS - LOWER_POS);
                    flingDist = flingDist > end ? end : flingDist;
                    endY = SCROLL_POS - flingDist;
                }
            }
        }

        // dy is SCROLL_POS - endY, the change in scrollOffset. The duration scales the natural
        // fling time by the share of the natural distance actually travelled, times 1.75: dy
        // -1000, flingDuration 1000 and flingDist -1500 give 1166 ms. With no natural distance a
        // fixed 750 ms is used, and Math.abs keeps the duration non-negative.
        int dy = -endY - this.scrollOffset;
        if (flingDist != 0) {
        	 duration = (int) (dy * flingDuration * 1.75F) / flingDist;
        }
        else {
            duration = 750;
        }

        this.scroller.startScroll(0, 0, 0, dy, Math.abs(duration));

        // The field is shared with snapToNearest and is created only while null.
        if (this.flingRunnable == null) {
            this.flingRunnable = new FlingRunnable(this);
        }

        post(this.flingRunnable);
    }

    /**
     * Settles the view after a slow release when it lies between snaps; matched positions and
     * other type pairs are left alone. Between a section start and its inner snap, it goes to the
     * nearer one. When the next snap is a section start, it moves there if it is under half a
     * screen away, aligns it with the bottom edge if it is within a full screen, and otherwise
     * stays. With viewHeight 1000, a start 400 ahead is reached, one 800 ahead moves back 200, and
     * one 1500 ahead causes no move.
     */
    private void snapToNearest() {
        this.flingState = STATE_0;

        final int SCROLL_POS = -this.scrollOffset;
        int endY = -1;

        updateScrollPosition(SCROLL_POS);

        if (!this.scrollPosition.matched) {
            final int LOWER_TYPE = this.snapTypes[this.scrollPosition.lowerIndex];
            final int UPPER_TYPE = this.snapTypes[this.scrollPosition.upperIndex];
            final int LOWER_POS = this.snapPositions[this.scrollPosition.lowerIndex];
            final int UPPER_POS = this.snapPositions[this.scrollPosition.upperIndex];


            if (LOWER_TYPE == 0 && UPPER_TYPE == 1) {
                if (UPPER_POS - SCROLL_POS < SCROLL_POS - LOWER_POS) {
                    endY = UPPER_POS;
                } else {
                    endY = LOWER_POS;
                }
            } else if (LOWER_TYPE == 1 && UPPER_TYPE == 0) {
                if (UPPER_POS - SCROLL_POS < this.viewHeight / 2) {
                    endY = UPPER_POS;
                } else {
                    if (UPPER_POS - SCROLL_POS <= this.viewHeight) {
                        endY = UPPER_POS - this.viewHeight;
                    }
                }
            } else if (LOWER_TYPE == 0 && UPPER_TYPE == 0) {
                if (UPPER_POS - SCROLL_POS < this.viewHeight / 2) {
                    endY = UPPER_POS;
                } else {
                    if (UPPER_POS - SCROLL_POS <= this.viewHeight) {
                        endY = UPPER_POS - this.viewHeight;
                    }
                }
            }

            if (endY != -1) {
                // Animates over 750 ms by the difference between the target and the current
                // position.
                this.scroller.startScroll(0, 0, 0, -endY - this.scrollOffset, 750);

                if (this.flingRunnable == null) {
                    this.flingRunnable = new SnapRunnable(this);
                }

                post(this.flingRunnable);
            }
        }
    }

    /**
     * Moves content by offset, clamped so scrollOffset stays between -maxScroll and 0, records the
     * applied amount as pendingScroll and lays out; it returns whether anything moved. With
     * maxScroll 2000 and scrollOffset -1900, an offset of -300 would give -2200, so only -100 is
     * applied.
     */
    final boolean scrollBy(int offset) {
        boolean b = false;
        int newOffset = this.scrollOffset + offset;

        if (newOffset > 0) {
            offset = -this.scrollOffset;
        } else if (newOffset < -this.maxScroll) {
            offset = -this.maxScroll - this.scrollOffset;
        }

        this.pendingScroll = offset;
        this.scrollOffset += offset;

        if (this.pendingScroll != 0) {
            layoutAfterScroll();
            b = true;
        }

        return b;
    }

    /**
     * Children are shifted at once. A layout pass, which consumes pendingScroll through relayout,
     * is requested only when offsetChildren reports space to fill; otherwise pendingScroll stays
     * set until a later layout pass.
     */
    private void layoutAfterScroll() {
        boolean fillSpace = offsetChildren(this.pendingScroll);

        if (fillSpace) {
            requestLayout();
        }
    }

    /**
     * The adapter
     */
    private DuxAdapter adapter;

    /**
     * The section order
     */
    private ArrayList<Integer> sectionOrder;

    /**
     * The flag for layout process
     */
    private boolean layoutReady;

    /**
     * To hold scrapped views
     */
    private final SparseArray<List<View>> scrapViews = new SparseArray<List<View>>();

    /**
     * To hold slots
     */
    final Slot[] slots = new Slot[17];

    /**
     * All the cells in current adapter
     */
    private final Cell[][] cells = new Cell[ROW_TYPES.length][];

    /**
     * The height of each section
     */
    private final int[] columnHeights = new int[ROW_TYPES.length];

    /**
     * The end rows of each section
     */
    private final ArrayList<Integer> columnEnds = new ArrayList<Integer>();

    /**
     * The top position of each section
     */
    private final ArrayList<Integer> columnStarts = new ArrayList<Integer>();

    /**
     * Child state for internal use
     */
    private final ChildState childState = new ChildState(this);

    /**
     * To keep track of the scroll position
     */
    private ScrollPosition scrollPosition = new ScrollPosition(this);

    /**
     * To pending scroll offset
     */
    private int pendingScroll;

    /**
     * The scroll offset
     */
    private int scrollOffset;

    /**
     * The max scroll value
     */
    private int maxScroll;

    /**
     * The view width
     */
    private int viewWidth;

    /**
     * The view height
     */
    private int viewHeight;

    /**
     * First and last global row attached as children, kept in step by the fill, trim and recycle
     * code.
     */
    private int firstChildRow;
    private int lastChildRow;
    private ViewConfiguration viewConfiguration;
    /**
     * y at ACTION_DOWN, used to decide the drag direction on release.
     */
    private int touchDownY;
    /**
     * y of the last handled move, the reference for scroll deltas.
     */
    private int touchY;
    private VelocityTracker velocityTracker;
    /**
     * Holds a FlingRunnable or SnapRunnable that is posted after a scroller animation starts and
     * removed on touch down and reset.
     */
    private Runnable flingRunnable;
    private float density;
    /**
     * smallGap is the left edge for wrapped cells that do not keep the current left, edgeMargin
     * the right-side threshold for wrapping and fill stops, and gap the space between cells and
     * the trimming tolerance.
     */
    private int smallGap;
    private int edgeMargin;
    private int gap;
    private int statusBarHeight;

    /**
     * Package-private; fling and snapToNearest start its scrolls before posting the runnable.
     */
    Scroller scroller;

    /**
     * Ascending snap positions in content coordinates, with matching types: 0 for a section start
     * and 1 for a second-row snap in a tall section. Only the first snapCount entries are valid.
     */
    private int[] snapPositions;
    private int[] snapTypes;
    private int snapCount;
    /**
     * Package-private; set to STATE_0 whenever a fling or snap starts or state is reset.
     */
    int flingState;

}
