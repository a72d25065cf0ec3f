/*
 * Section title card showing the section's title and a button that passes this card's keyword to
 * the title listener. createHolder inflates the layout and finds the title and button views; bind
 * fills them from the section each time a holder is reused.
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

public class GenreTitle extends CardItem {
    /**
     * 種類を表すラベル文字列です。
     */
    public static final String LABEL = "D";
    public TopPicksSection section;
    public TopPicksSectionedGridControllerHelper.TitleListener titleListener;
    public String keyword;

    public GenreTitle(TopPicksSection section, int viewType, String section_keyword, ItemActionListener listener, TopPicksSectionedGridControllerHelper.TitleListener titleListener) {
        super(viewType, listener);
        this.section = section;
        this.titleListener = titleListener;
        this.keyword = section_keyword;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position, boolean showLoadingAnimation) {
        // The holder must come from createHolder; bind casts it without a check.
        GenreTitleHolder h = (GenreTitleHolder) holder;
        // section is not null-checked here, so it must be set when the card is built.
        section.bindTitle(h.title.getContext(), h.title);
        // Set on every bind because the holder may have shown another card before; the keyword is
        // read at click time.
        h.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleListener.onKeywordChanged(keyword);
            }
        });
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_TITLE_D;
    }

    /**
     * セクションを返します。
     *
     * @return セクション
     */
    public TopPicksSection getSection() {
        return section;
    }

    public static GenreTitleHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.watchnow_top_picks_title_d, parent, false);
        return new GenreTitleHolder(view);
    }

    public static class GenreTitleHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Button button;

        public GenreTitleHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title_text);
            button = itemView.findViewById(R.id.title_btn);
        }
    }

}
