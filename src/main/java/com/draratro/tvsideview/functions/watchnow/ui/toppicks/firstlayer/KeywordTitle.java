/*
 * Title card for the keyword section whose button opens a keyword registration screen. bind fills
 * the title from the section when one is set and wires the button to create a KeywordFragment and
 * show it through the current activity taken from EspressoApp.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.keyword.KeywordFragment;
import com.draratro.sel.espresso.EspressoApp;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.LauncherActivity;

/**
 * keywordのタイトル部分を表します。
 */

public class KeywordTitle extends CardItem {
    /**
     * May be null; bind then leaves the title as inflated.
     */
    public TopPicksSection section;
    public TopPicksSectionedGridControllerHelper.TitleListener titleListener;

    public KeywordTitle(TopPicksSection section, int viewType, ItemActionListener listener, TopPicksSectionedGridControllerHelper.TitleListener titleListener) {
        super(viewType, listener);
        this.section = section;
        this.titleListener = titleListener;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position, boolean showLoadingAnimation) {
        KeywordTitleHolder h = (KeywordTitleHolder) holder;
        if (section != null) {
            section.bindTitle(h.title.getContext(), h.title);
        }
        // Set on each bind because holders are reused across cards.
        h.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no current activity the click does nothing; otherwise the activity must be
                // a LauncherActivity, or the cast throws ClassCastException.
                if (EspressoApp.getActivity() != null) {
                    KeywordFragment keywordFragment = new KeywordFragment();
                    ((LauncherActivity) EspressoApp.getActivity()).showFragment(keywordFragment, null);
                }
            }
        });
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_TITLE_KEYWORD_BEFORE_REGISTER;
    }

    public static KeywordTitleHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.watchnow_top_picks_title_keyword, parent, false);
        return new KeywordTitleHolder(view);
    }

    public static class KeywordTitleHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Button button;

        public KeywordTitleHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.cell_item_title);
            // Both ids must exist in the inflated layout; a missing button would make the next
            // line throw.
            button = itemView.findViewById(R.id.btn_keyword_register);
            // ボタンにタッチ時に立体的になるのを無効化
            button.setStateListAnimator(null);
        }
    }

}
