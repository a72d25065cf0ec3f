/*
 * Shows a grid of tappable marking-ID icons, six per row, and keeps track of one selection.
 * setItems inflates one cell per item and puts a weighted transparent spacer after each cell
 * except the last in a row, so the GridLayout needs 11 columns. A click routes to selectItem,
 * which restyles every cell and passes the chosen string to the registered OnSelectListener.
 * itemViews holds only the icon cells, so its indices match items, while the child views also
 * include the spacers. setItems must run before selectItem, selectItemByValue or getSelectedItem,
 * because items and itemViews start out null.
 */
package com.draratro.tvsideview.functions.recording.reservation.select;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.recording.reservation.MarkingIdValues;

import java.util.ArrayList;
import java.util.List;

/**
 * マーキングIDをグリッド上に表示するレイアウト。<br>
 * 一行に6個ずつ表示する。
 */
public class MarkingIdGridLayout extends GridLayout {
    public static final int SELECTED_BACKGROUND_COLOR = Color.WHITE;
    public static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(240, 240, 240);
    public static final int NO_SELECTION_INDEX = -1;

    public static final int ITEM_MARGIN_DP = 8;
    // 行の左端・右端の項目につける余白
    public static final int ITEM_GAP_DP = 5;

    public static final int COLUMN_COUNT = 6;

    /**
     * The same list object passed to setItems. Its indices line up with itemViews and
     * selectedIndex.
     */
    public List<String> items;
    public List<View> itemViews;

    public OnSelectListener selectListener;

    /**
     * Index into items and itemViews, or -1 when nothing is selected. setItems resets it.
     */
    public int selectedIndex = NO_SELECTION_INDEX;

    public MarkingIdGridLayout(Context context) {
        super(context);
    }

    public MarkingIdGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkingIdGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarkingIdGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 選択変更の通知を受けるインターフェース
    public interface OnSelectListener {
        void onSelect(String item);
    }

    // 選択できるマークの項目を設定し、グリッドを作り直す
    public void setItems(List<String> items, LayoutInflater layoutInflater) {
        this.items = items;
        this.itemViews = new ArrayList<>();
        selectedIndex = -1;
        // Six item columns plus five spacer columns between them gives 6 * 2 - 1 = 11 columns per
        // row.
        setColumnCount(COLUMN_COUNT * 2 - 1);

        // Drops the old cells and spacers, so a second call rebuilds the grid instead of appending
        // to it.
        removeAllViews();

        // Both margins are converted from dp to pixels and truncated to int. For example, at
        // density 2.0, 8dp becomes 16px and 5dp becomes 10px.
        int deltaDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_MARGIN_DP, getResources().getDisplayMetrics());
        int deltaDP2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_GAP_DP, getResources().getDisplayMetrics());

        // Icon size in pixels. It is also used as the spacer height, so spacers match the cell
        // rows.
        int iconSize = (int) getResources().getDimension(R.dimen.recchannel_list_item_markingitem_height);

        for (int index = 0; index < this.items.size(); index++) {
            View layout = (ViewGroup) layoutInflater.inflate(R.layout.dialog_favorite_item, null);
            layout.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
            layout.setElevation(0);

            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();

            // Position within the row. Index 6 gives 0 and gets the left gap; index 11 gives 5 and
            // gets the right gap.
            switch (index % COLUMN_COUNT) {
                case 0:
                    // 各列の位置関係が分かるように、左端、中央、右端の項目にマージンを調整する
                    lp.setMargins(deltaDP2, deltaDP, 0, deltaDP);
                    break;
                case (COLUMN_COUNT - 1):
                    lp.setMargins(0, deltaDP, deltaDP2, deltaDP);
                    break;
                default:
                    lp.setMargins(0, deltaDP, 0, deltaDP);
                    break;
            }

            layout.setLayoutParams(lp);
            // Fixed copy of the loop index for the click listener to capture.
            final int position = index;
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });

            ImageView imageView = (ImageView) layout.findViewById(R.id.favorite_item_image);
            imageView.setImageResource(MarkingIdValues.getMarkIconResId(this.items.get(index)));
            imageView.setContentDescription(getContext().getString(MarkingIdValues.getMarkLabelResId(this.items.get(index))));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));

            itemViews.add(layout);
            addView(layout);

            // 列の間をとるため、行の右端以外の項目の後に透明なビューを入れる
            if (index % COLUMN_COUNT != (COLUMN_COUNT - 1)) {
                View view = new View(getContext());
                GridLayout.LayoutParams viewLp = new GridLayout.LayoutParams();
                // Weight 1 together with width 0 makes the spacers share the leftover row width
                // equally, which spreads the cells across the row.
                viewLp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                viewLp.setMargins(0, deltaDP, 0, deltaDP);

                viewLp.width = 0;
                viewLp.height = iconSize;

                view.setLayoutParams(viewLp);
                addView(view);
            }

        }
    }

    /**
     * Ignores positions outside the list, including the -1 that selectItemByValue passes for an
     * unknown value. Otherwise it restyles every cell so exactly one is raised and white. It
     * notifies the listener even when the same position is selected again.
     */
    public void selectItem(int position) {
        int itemSize = itemViews.size();
        if ((position < 0) || (itemSize <= position)) {
            // 範囲外のときは何もしない（例外は投げない）
            return;
        }
        selectedIndex = position;

        for (int index = 0; index < itemSize; index++) {
            View view = itemViews.get(index);
            if (index == selectedIndex) {
                // 選択された項目は浮いて見えるようにする
                view.setElevation(((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics())));
                view.setBackgroundColor(SELECTED_BACKGROUND_COLOR);
            } else {
                view.setElevation(0);
                view.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
            }
        }

        // 変更を呼び出し元に通知する
        if (selectListener != null) {
            selectListener.onSelect(getSelectedItem());
        }
    }

    /**
     * indexOf compares with equals and finds the first match when there are duplicates. A value
     * that is not in the list yields -1, so the previous selection stays.
     */
    public void selectItemByValue(String markingItem) {
        int position = items.indexOf(markingItem);
        selectItem(position);
    }

    /**
     * Returns null when nothing is selected or when the index lies outside items.
     */
    public String getSelectedItem() {
        if ((selectedIndex >= 0) && (items.size() > selectedIndex)) {
            return items.get(selectedIndex);
        }
        return null;
    }

    public interface OnVisibleListener {
        void onVisible();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /**
     * 表示状態にする。非表示から表示に変わるときは、レイアウト完了後にlistenerを一度だけ呼ぶ。
     *
     * @param listener 表示完了時に呼ばれるリスナー
     */
    public void setVisibleWithFinishListener(final OnVisibleListener listener) {
        // Registers the callback only when a listener is given and the grid is not yet visible. If
        // the grid is already visible, the listener is not called.
        if (listener != null && getVisibility() != View.VISIBLE) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes that run while the grid is still hidden are skipped, and the
                    // listener stays registered.
                    if (getVisibility() != View.VISIBLE) {
                        return;
                    }

                    listener.onVisible();

                    // Removing itself after the call makes the callback fire only once.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        // Visibility is set after the observer is registered, so the layout pass that becoming
        // visible triggers reaches it.
        setVisibility(View.VISIBLE);
    }
}
