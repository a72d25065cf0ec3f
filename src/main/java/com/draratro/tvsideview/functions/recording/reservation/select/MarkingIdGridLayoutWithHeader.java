/*
 * Pairs a MarkingIdGridLayout with a header that shows the current choice. setup looks up its
 * child views by id, so it must run after they exist and before setEnabled, selectItem or
 * getSelectedItem. A selection in the grid flows through OnSelectListener into setHeader, which
 * switches between the mark icon and an "unset" label. Tapping the header opens the grid, choosing
 * "NONE" first if nothing is selected. Disabling the layout hides the grid and passes the enabled
 * state down to the header views.
 */
package com.draratro.tvsideview.functions.recording.reservation.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.recording.reservation.MarkingIdValues;

import java.util.List;

/**
 * 字幕などのマークを表示したグリッド型マークと選択中項目を表示したヘッダーが入ったレイアウト。
 */
public class MarkingIdGridLayoutWithHeader extends LinearLayout {
    public LinearLayout headerContainer;
    public TextView headerText;
    public ImageView headerImage;
    // 未設定時のヘッダーラベル
    public TextView emptyText;

    public MarkingIdGridLayout gridLayout;
    public MarkingIdGridLayout.OnVisibleListener visibleListener;

    /**
     * Static entry point called by the grid's select callback.
     */
    public static void updateHeader(MarkingIdGridLayoutWithHeader markingLayout, String newItem) {
        markingLayout.setHeader(newItem);
    }

    private void setHeader(String newItem) {
        int textVisibility;
        int imageVisibility;
        // There are three cases. A mark other than "NONE" shows the icon, "NONE" shows the empty
        // label, and null hides both.
        if (newItem != null && !"NONE".equals(newItem)) {
            // マークが選択されているときは画像を表示する
            textVisibility = View.GONE;
            imageVisibility = View.VISIBLE;
        } else if (newItem != null) {
            // NONEのときは未設定のラベルを表示する
            textVisibility = View.VISIBLE;
            imageVisibility = View.GONE;
        } else {
            textVisibility = View.GONE;
            imageVisibility = View.GONE;
        }

        headerImage.setVisibility(imageVisibility);
        // Copies this layout's enabled state so the header follows setEnabled.
        headerImage.setEnabled(isEnabled());
        emptyText.setVisibility(textVisibility);
        emptyText.setEnabled(isEnabled());

        // The icon and its description are set in all three cases, including null, from whatever
        // MarkingIdValues returns.
        headerImage.setImageResource(MarkingIdValues.getMarkIconResId(newItem));
        headerImage.setContentDescription(getContext().getString(MarkingIdValues.getMarkLabelResId(newItem)));


    }

    public MarkingIdGridLayoutWithHeader(Context context) {
        super(context);
    }

    public MarkingIdGridLayoutWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkingIdGridLayoutWithHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarkingIdGridLayoutWithHeader(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void setup(List<String> items, LayoutInflater layoutInflater) {
        headerContainer = (LinearLayout) findViewById(R.id.marking_item_header_container);
        headerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setGridVisibility(View.VISIBLE);
            }
        });
        headerText = (TextView) findViewById(R.id.favorite_panel_header_icon_text);
        headerImage = (ImageView) findViewById(R.id.favorite_panel_header_icon);
        emptyText = (TextView) findViewById(R.id.favorite_panel_header_empty_text);

        gridLayout = (MarkingIdGridLayout) findViewById(R.id.favorite_panel_6grid);
        // The grid is built before the listener is attached. The header then updates only on later
        // selections.
        gridLayout.setItems(items, layoutInflater);
        gridLayout.setOnSelectListener(new MarkingIdGridLayout.OnSelectListener() {
            @Override
            public void onSelect(String item) {
                MarkingIdGridLayoutWithHeader.updateHeader(MarkingIdGridLayoutWithHeader.this, item);
            }
        });

    }

    public void selectItem(String markingItem) {
        gridLayout.selectItemByValue(markingItem);
    }

    public String getSelectedItem() {
        return gridLayout.getSelectedItem();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        headerContainer.setEnabled(enabled);
        headerText.setEnabled(enabled);
        // Reapplies the header so the icon and empty label pick up the new enabled state.
        setHeader(gridLayout.getSelectedItem());

        if (!enabled) {
            setGridVisibility(View.GONE);
        }
    }

    /**
     * Makes the grid visible through the one-shot path, so visibleListener fires after layout. Any
     * other visibility value is applied directly.
     */
    public void setGridVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // Choosing "NONE" also updates the header through the grid listener. If "NONE" is not
            // among the items, indexOf returns -1 and nothing is selected.
            if (gridLayout.getSelectedItem() == null) {
                selectItem("NONE");
            }
            gridLayout.setVisibleWithFinishListener(visibleListener);
            return;
        }
        gridLayout.setVisibility(visibility);
    }

    public void setOnVisibleListener(MarkingIdGridLayout.OnVisibleListener listener) {
        visibleListener = listener;
    }

}
