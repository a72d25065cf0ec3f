/*
 * A card item that holds an optional medium banner and an optional promotion banner card, and
 * hands work to whichever one fits. The card type it reports decides which view holder the list
 * creates. bind then forwards to the held card whose holder class matches. The promotion card
 * exists only when promotion is enabled at construction. The choice between the two cards follows
 * the state of the shared PromotionBannerSelector singleton.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import promotion.banner.PromotionBannerSelector;

public class CompositeAdvertising extends CardItem {
    public static final String TAG = "d";
    public MediumBannerAdvertising mediumAdvertising;
    public PromotionBannerCard bannerAdvertising;

    public CompositeAdvertising(@NonNull Context context, int position, CardItem.ItemActionListener listener, MediumBannerAdvertising mediumAdvertising, boolean promotionEnabled) {
        super(position, listener);
        this.mediumAdvertising = mediumAdvertising;
        // Without promotion, bannerAdvertising stays null, so getCardItemType never reports the
        // promotion card's type.
        if (promotionEnabled) {
            bannerAdvertising = new PromotionBannerCard(context, position, listener);
        }
    }

    public static CompositeViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.tvsv2_top_picks_rec_ad_composite, parent, false);
        return new CompositeViewHolder(v);
    }

    @Override
    public void bind(RecyclerView.ViewHolder vh, int position, boolean isDragging) {
        if (vh instanceof PromotionBannerCard.BannerViewHolder) {
            bannerAdvertising.bind(vh, position, isDragging);
        } else if (vh instanceof MediumBannerAdvertising.MediumBannerViewHolder) {
            mediumAdvertising.bind(vh, position, isDragging);
        } else {
            // Any other holder, such as CompositeViewHolder, does no binding here; it only asks
            // the selector to pick a banner if none is selected yet.
            PromotionBannerSelector.getInstance().reselectIfUnselected();
        }
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        // The checks run in order. With no promotion card the result is the medium type, or the
        // hybrid type if medium is also null. With promotion but no selection yet, it is the
        // hybrid type. Once a selection exists, a null selected banner falls back to the medium
        // type when medium exists; otherwise the promotion card's type is used.
        if (bannerAdvertising == null) {
            return mediumAdvertising != null ? mediumAdvertising.getCardItemType() : TileFactory.CardItemType.CARD_ITEM_ADG_PROMOTION_HYBRID_BANNER;
        }
        if (!PromotionBannerSelector.getInstance().isSelected()) {
            return TileFactory.CardItemType.CARD_ITEM_ADG_PROMOTION_HYBRID_BANNER;
        }
        return (PromotionBannerSelector.getInstance().getSelectedBanner() == null && mediumAdvertising != null) ? mediumAdvertising.getCardItemType() : bannerAdvertising.getCardItemType();
    }

    public static class CompositeViewHolder extends RecyclerView.ViewHolder {

        public CompositeViewHolder(View itemView) {
            super(itemView);
        }
    }
}
