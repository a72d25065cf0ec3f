/*
 * A large ADG banner card for the top picks list that asks for the rectangle frame size. Each bind
 * inflates a fresh layout and attaches the ad view into its container. It then uses the ad receive
 * state to show the live ad, a fallback image in the notice area, or nothing at all. The context
 * is held weakly, so bind does nothing once that context is gone.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.socdm.d.adgeneration.ADG;

import java.lang.ref.WeakReference;

public class LargeBannerAdvertising extends AdgBannerAdvertising {
    public static final String TAG = "b";
    public static final String DEFAULT_SPOT_ID = "48549";
    @NonNull
    public final WeakReference<Context> contextRef;

    public LargeBannerAdvertising(@NonNull Context context, int position, CardItem.ItemActionListener listener) {
        this(context, position, listener, null);
    }

    public LargeBannerAdvertising(@NonNull Context context, int position, CardItem.ItemActionListener listener, String spotId) {
        // A null spotId falls back to DEFAULT_SPOT_ID.
        super(context, position, listener, (spotId == null) ? DEFAULT_SPOT_ID : spotId);
        // Weak, so the card does not keep the context alive; bind returns early once it has been
        // collected.
        contextRef = new WeakReference<>(context);
    }

    public static LargeBannerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.tvsv2_top_picks_1st_ad_base, parent, false);
        return new LargeBannerViewHolder(v);
    }

    @Override
    public void configure(@NonNull Context context, @NonNull ADG adg) {
        // Asks for the ADG RECT frame size, while the medium card asks for LARGE.
        adg.setAdFrameSize(ADG.AdFrameSize.RECT);
    }

    @Override
    public void bind(RecyclerView.ViewHolder vh, int position, boolean isDragging) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        LargeBannerViewHolder holder = (LargeBannerViewHolder) vh;

        // Inflated with a null parent, so the root's XML layout params are ignored and addView
        // later supplies default ones.
        LinearLayout profileLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tvsv2_top_picks_1st_ad_log_notice, null);
        // For layout of ads
        RelativeLayout adLayout = profileLayout.findViewById(R.id.tvsv2_title_ad_layout);
        // If there's no ADG container and no image provided, don't show the card item
        FrameLayout adContainer = adLayout.findViewById(R.id.adg_container);
        FrameLayout adgTags = profileLayout.findViewById(R.id.tvsv2_top_picks_1st_ad_notice_layout);

        boolean hasImageProvider = isAvailable(context);
        // Clearing first stops layouts from earlier binds of a recycled holder from piling up.
        holder.container.removeAllViews();
        // Attached before the state switch, so the ad view sits in its container even in states
        // where that container is hidden.
        attach(adContainer);
        switch (getReceiveAdState()) {
            case RECEIVE_AD:
                adgTags.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                break;
            // ERROR_STOP with no image provider hides the whole inflated layout. With a provider,
            // it falls through into default and shows the fallback image.
            case ERROR_STOP:
                if (!hasImageProvider) {
                    profileLayout.setVisibility(View.GONE);
                    break;
                }
            // Every state other than RECEIVE_AD, and ERROR_STOP with an image, ends here: the
            // notice area is shown, the ad container is gone, and the fallback image is drawn only
            // if one is available.
            default:
                adgTags.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.GONE);
                if (hasImageProvider) {
                    showFallbackImage(adgTags);
                }
        }
        holder.container.addView(profileLayout);
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_LARGE_SIZED_ADVERTISING;
    }

    /**
     * The inflated root must itself be a FrameLayout, since the constructor casts itemView to it.
     */
    public static class LargeBannerViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        public LargeBannerViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }
}
