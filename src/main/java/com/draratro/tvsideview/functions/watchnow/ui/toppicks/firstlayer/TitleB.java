/*
 * Draws a title card with one button, and that button either reports a tab keyword to a listener
 * or opens one of two full-screen fragments. Which action runs is fixed when the card is built,
 * through the two constructors and the linkTo field. When bind is called, the optional presenter
 * fills in the title and button text, and a new click listener is attached that reads linkTo,
 * tabName and tabListener only when the user taps.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.keyword.KeywordFragment;
import app.recording3.GenreTabFragment;

import com.draratro.sel.espresso.EspressoApp;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.LauncherActivity;

public class TitleB extends CardItem {
    public static final String TAG = TitleB.class.getSimpleName();
    /**
     * Optional; when null, bind leaves the title and button text as the layout inflated them.
     */
    public TopPicksSection presenter;

    public Drawable drawable;

    public boolean selected;

    public TopPicksSectionedGridControllerHelper.TitleListener tabListener;

    /**
     * Chooses the button's action; read when the button is tapped, not when the card is bound, so
     * changing it afterwards changes later taps.
     */
    public LinkTo linkTo;

    /**
     * Only the first constructor sets this, so cards made with an explicit LinkTo keep it null.
     */
    public String tabName;

    public enum LinkTo {
        TabNum,
        RecContent,
        KeywordContent,
        ;

        /**
         * Returns a new array in declaration order, matching values().
         */
        public static LinkTo[] getAll() {
            return new LinkTo[]{
                    TabNum,
                    RecContent,
                    KeywordContent,};
        }
    }

    /**
     * Builds a card whose button passes tabName to tabListener.onKeywordChanged; selected always
     * starts true.
     */
    public TitleB(TopPicksSection presenter, int position, String tabName,
                  ItemActionListener listener,
                  TopPicksSectionedGridControllerHelper.TitleListener tabListener) {
        super(position, listener);
        this.presenter = presenter;
        this.selected = true;
        this.tabListener = tabListener;
        this.tabName = tabName;
        this.linkTo = LinkTo.TabNum;
    }

    /**
     * For RecContent or KeywordContent no tab name is needed; with TabNum the tap would pass a
     * null name to the listener.
     */
    public TitleB(TopPicksSection presenter, int position, LinkTo linkTo,
                  ItemActionListener listener,
                  TopPicksSectionedGridControllerHelper.TitleListener tabListener) {
        super(position, listener);
        this.presenter = presenter;
        this.selected = true;
        this.tabListener = tabListener;
        this.linkTo = linkTo;
    }

    public static class TitleBViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public Button button;

        public TitleBViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_category);
            button = view.findViewById(R.id.btn_category);
        }
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_TITLE_B;
    }

    public static TitleBViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.top_picks_title_b, parent, false);
        return new TitleBViewHolder(view);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position, boolean selected) {
        // The holder must have come from createViewHolder; any other holder type throws
        // ClassCastException here.
        TitleBViewHolder p = (TitleBViewHolder) holder;

        if (this.presenter != null) {
            this.presenter.bindTitle(p.titleView.getContext(), p.titleView);
            this.presenter.bindButtonText(p.button);
        }

        // setOnClickListener replaces any earlier listener, so a recycled holder runs this card's
        // action and not the action of the card it showed before.
        p.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (linkTo) {
                    case TabNum: {
                        // tabListener is dereferenced without a check, so TabNum cards need a
                        // non-null listener.
                        tabListener.onKeywordChanged(tabName);
                        break;
                    }
                    case RecContent: {
                        // The current activity is looked up at tap time and cast to
                        // LauncherActivity; if there is none the tap does nothing.
                        LauncherActivity act = (LauncherActivity) EspressoApp.getActivity();
                        if (act != null) {
                            act.showFragment(new GenreTabFragment(), null);
                        }
                        break;
                    }
                    case KeywordContent: {
                        LauncherActivity act = (LauncherActivity) EspressoApp.getActivity();
                        if (act != null) {
                            act.showFragment(new KeywordFragment(), null);
                        }
                        break;
                    }
                }
            }
        });
    }

    public TopPicksSection getPresenter() {
        return this.presenter;
    }
}
