/*
 * Section title card with a reset button: bind fills the title from the section and makes the
 * button call the title listener's onReset. Holder creation matches the other title cards, with
 * title and button found by id.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.R;

/**
 * おすすめの番組のタイトル部分を表します。
 */

public class TitleC extends CardItem {
    /**
     * 種類を表すラベル文字列です。
     */
    public static final String LABEL = "C";
    public TopPicksSection section;

    /**
     * Read only in the click handler, so it must be non-null by the time the button is clicked.
     */
    public TopPicksSectionedGridControllerHelper.TitleListener titleListener;

    public TitleC(TopPicksSection section, int viewType, ItemActionListener listener, TopPicksSectionedGridControllerHelper.TitleListener titleListener) {
        super(viewType, listener);
        this.section = section;
        this.titleListener = titleListener;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position, boolean showLoadingAnimation) {
        TitleCHolder h = (TitleCHolder) holder;
        // section is used without a null check, so it must be set when the card is built.
        section.bindTitle(h.title.getContext(), h.title);
        // Set on every bind because holders are reused across cards.
        h.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleListener.onReset();
            }
        });
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_TITLE_C;
    }

    /**
     * セクションを返します。
     *
     * @return セクション
     */
    public TopPicksSection getSection() {
        return section;
    }

    public static TitleCHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.watchnow_top_picks_title_c, parent, false);
        return new TitleCHolder(view);
    }

    public static class TitleCHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Button button;

        public TitleCHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title_text);
            button = itemView.findViewById(R.id.title_btn);
        }
    }

}
