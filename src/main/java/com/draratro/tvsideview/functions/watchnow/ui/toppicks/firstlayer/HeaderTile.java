/*
 * Header card that shows a fixed text as a section header; it takes no action listener, and bind
 * only copies the text into the holder's title view.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.R;

public class HeaderTile extends CardItem {

    public String text;

    /**
     * コンストラクターです。各メンバーを初期化します。
     *
     * @param text     セクションのタイトルのテキストです。
     * @param viewType ViewType を表す ID を指定します。
     */
    public HeaderTile(String text, int viewType) {
        // No item action listener is passed, as the header has no user action.
        super(viewType);
        this.text = text;
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_TITLE_E;
    }

    public static HeaderHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.watchnow_top_picks_header, parent, false);
        return new HeaderHolder(view);
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public HeaderHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.cell_item_title);
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position, boolean showLoadingAnimation) {
        HeaderHolder h = (HeaderHolder) holder;

        // A null text leaves the TextView empty.
        h.title.setText(text);
    }

}
