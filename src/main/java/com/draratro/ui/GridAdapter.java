package com.draratro.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;

/**
 * <b>Feature:</b> Populate {@link GridView} with data.
 * <p/>
 * Populating {@link GridView} with data is similar to that of
 * {@link android.widget.ListView} and other {@link android.widget.AdapterView}
 * s, by using <br/>
 * <b>GridAdapter</b>. Refer to {@link android.widget.BaseAdapter} for more
 * details on the usage. However various {@link GridView} specific features are
 * included.
 */
public abstract class GridAdapter extends BaseAdapter
{
    /**
     * It is not possible to retrieve an item without its page and position.
     * Use {@link #getItem(int, int)} instead.
     *
     * @param pChildIdx
     * @return Always null.
     */
    @Override
    public Object getItem(int pChildIdx)
    {
        return null;
    }

    /**
     * It is not possible to retrieve an item id without its page and position.
     * Use {@link #getItemId(int, int)} instead.
     *
     * @param pChildIdx
     * @return Always 0.
     */
    @Override
    public long getItemId(int pChildIdx)
    {
        return 0;
    }

    /**
     * Use {@link #getView(int, int, View, ViewGroup)} instead.
     *
     * @param pChildIdx
     * @param pConvertView
     * @param pParent
     * @return Always null.
     */
    @Override
    public View getView(int pChildIdx, View pConvertView, ViewGroup pParent)
    {
        return null;
    }

    /**
     * @return total number of items that gridview contains to display.
     */
    @Override
    public int getCount()
    {
        // Every page counts as full, whatever the data holds: 2 pages of 3 rows by 4 columns gives
        // 24 items.
        return getNumberOfPages() * getNumberOfRows()
                * getNumberOfColumns();
    }

    /**
     * @return total number of Columns that gridview contains to display.
     */
    public abstract int getNumberOfColumns();

    /**
     * @return total number of Rows that gridview contains to display.
     */
    public abstract int getNumberOfRows();

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param pPageIdx  Index of the page whose data should be returned.
     * @param pCellIdx  Position of the item within the current page whose data should
     *                  be returned.
     * @return The data at the specified position.
     */
    public abstract Object getItem(int pPageIdx, int pCellIdx);

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param pPageIdx  Index of the page whose data should be returned.
     * @param pCellIdx  Position of the item within the current page whose data should
     *                  be returned.
     * @return The id of the item at the specified position.
     */
    public abstract long getItemId(int pPageIdx, int pCellIdx);

    /**
     * @param pPageIdx     The current page number
     * @param pCellIdx     Position of the cell within the current page
     * @param pConvertView The old view to reuse, if possible. Note: You should check
     *                     that this view is non-null and of an appropriate type before
     *                     using. If it is not possible to convert this view to display
     *                     the correct data, this method can create a new view.
     * @param pParent      The parent that this view will eventually be attached to.
     * @return Returns an instance of {@link View}
     */
    public abstract View getView(int pPageIdx, int pCellIdx,
                                 View pConvertView, ViewGroup pParent);

    /**
     * Total number of pages in a given {@link GridView}.
     *
     * @return Returns the total number of pages. By default it is 1.
     */
    public int getNumberOfPages()
    {
        // A single page unless overridden, so getCount() is then just rows times columns.
        return 1;
    }

    /**
     * Get instance of a cell.
     *
     * @param pParent  {@link GridView} to which this item belongs.
     * @param pPageIdx Index of the page.
     * @param pCellIdx GridView$Cell index(used to get an item).
     * @return A {@link GridView$Cell} instance associated with the specified
     * position in the data set.
     */
    public GridView$Cell getCell(GridView pParent, int pPageIdx, int pCellIdx)
    {
        // A new GridView$Cell is built on every call; nothing is cached here.
        return new GridView$Cell(pParent, pPageIdx, pCellIdx);
    }

    /**
     * Use this method to get the UI view that should be applied when a cell is
     * selected in {@link GridView}.
     *
     * @param pPageIdx
     *        Index of the page where selected cell shows user data
     * @param pCellIdx
     *        Index of the selected cell
     * @param pConvertView
     *        A previously inflated View item, passed by {@link GridView}
     * @param pParent
     *        Parent GridView
     *
     * @return Returns a {@link View} with a frame highlighting selected item.
     *         By default, it returns a {@link BoxView} with a highlight colored
     *         stroke.
     */
    public View getSelectionOverlayView(int pPageIdx, int pCellIdx,
                                        View pConvertView, ViewGroup pParent)
    {
        // return an overlay image
        BoxView vRetValue;
        Context vCtx = pParent.getContext();
        SelectionOverlayViewHolder vTag;

        // Styling is applied only when a new overlay is built; a reused view keeps the stroke,
        // fill and alpha it was given then.
        if (pConvertView == null)
        {
            vRetValue = new BoxView(vCtx);
            vRetValue.setStrokeWidth(6f);
            vRetValue.setStrokeColor(vCtx.getResources().getColor(
                    R.drawable.ux_light_highlight));
            // Zero is a fully transparent fill, so only the stroke frames the cell and the content
            // stays visible.
            vRetValue.setFillColor(0);
            // The frame is drawn at three-quarters opacity over the cell.
            ViewHelper.setAlpha(vRetValue, 0.75f);

            // The holder points back at its own view, so a later call can recover it from the tag
            // alone.
            vTag = new SelectionOverlayViewHolder(vRetValue);
            vRetValue.setTag(vTag);
        }
        else
        {
            // re-use
            vTag = (SelectionOverlayViewHolder) pConvertView.getTag();
        }

        // On reuse this is the box stored in the convert view's tag, not a new view.
        return vTag.boxView;
    }

    /**
     * Use this method to get the UI view that should be applied when a cell is
     * selected in {@link GridView}.
     *
     * @param pPageIdx
     *        Index of the page where selected cell shows user data
     * @param pCellIdx
     *        Index of the selected cell
     * @param pConvertView
     *        A previously inflated View item, passed by {@link GridView}
     * @param pParent
     *        Parent GridView
     *
     * @return Returns a {@link View} with a frame highlighting selected item.
     */
    View getWrappedSelectionOverlayView(int pPageIdx, int pCellIdx,
                                        View pConvertView, ViewGroup pParent)
    {
        // wrap selection overlay in a frame layout
        FrameLayout vRetValue = new FrameLayout(pParent.getContext());
        // The convert view goes straight to the inner overlay, so it must be an earlier overlay,
        // never this wrapping frame.
        vRetValue.addView(getSelectionOverlayView(pPageIdx, pCellIdx,
                pConvertView, pParent));
        // The fixed id lets the wrapper be found by id within its parent.
        vRetValue.setId(R.id.ux_gridview_selection_overlay);
        return vRetValue;
    }

    /**
     * Use this method to return custom cell size.
     * <p/>
     * By default, it returns grid cell-size for all cells in the grid.
     *
     * @param pPageIdx
     *        Index of current page
     * @param pCellIdx
     *        Index of current GridView$Cell
     * @param pParent
     *        GridView to which this item belongs
     *
     * @return Returns cell-size
     */
    public ScrollView.Size getCellSize(GridView pParent, int pPageIdx, int pCellIdx)
    {
        // By default every cell has the grid's uniform cell size; override to size cells one by
        // one.
        return pParent.getCellSize();
    }

    /**
     * Cached reference to inflated views
     */
    static final class SelectionOverlayViewHolder
    {
        /**
         * Constructor
         *
         * @param pView Reference of a View instance.
         */
        SelectionOverlayViewHolder(BoxView pView)
        {
            // Holds the overlay so reuse needs only the tag, with no view lookup.
            boxView = pView;
        }

        BoxView boxView;
    }
}
