/*
 * A medium ADG banner card that asks for the LARGE frame size and, in phone portrait layout,
 * scales the ad to the screen width. bind picks one of two layouts by orientation and attaches the
 * ad with a scale ratio. Like the large card, it then uses the receive state to show the ad or a
 * fallback image, or to hide the card. getDensityScale supplies that ratio by comparing the usable
 * window width with a 320 dp base width.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.socdm.d.adgeneration.ADG;
import com.draratro.util.ScreenUtil;

import java.lang.ref.WeakReference;

public class MediumBannerAdvertising extends AdgBannerAdvertising {
    public static final String TAG = "c";
    public static final String DEFAULT_SPOT_ID = "48548";
    /**
     * The base ad width in dp; getDensityScale converts it to pixels and divides the screen width
     * by it.
     */
    public static final float BASE_WIDTH_DP = 320;
    @NonNull
    public final WeakReference<Context> contextRef;

    public MediumBannerAdvertising(@NonNull Context context, int position, CardItem.ItemActionListener listener) {
        this(context, position, listener, null);
    }

    public MediumBannerAdvertising(@NonNull Context context, int position, CardItem.ItemActionListener listener, String spotId) {
        // A null spotId falls back to DEFAULT_SPOT_ID.
        super(context, position, listener, (spotId == null) ? DEFAULT_SPOT_ID : spotId);
        contextRef = new WeakReference<>(context);
    }

    public static MediumBannerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.tvsv2_top_picks_1st_ad_base, parent, false);
        return new MediumBannerViewHolder(v);
    }

    @Override
    public void configure(@NonNull Context context, @NonNull ADG adg) {
        adg.setAdFrameSize(ADG.AdFrameSize.LARGE);
    }

    @Override
    public void bind(RecyclerView.ViewHolder vh, int position, boolean isDragging) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        MediumBannerViewHolder holder = (MediumBannerViewHolder) vh;

        RelativeLayout profileLayout;
        float scaleRatio;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Phone portrait uses the notice layout and scales the ad to the screen. Every other case
        // uses the plain phone layout with a ratio of 1.
        if (ScreenUtil.isPhoneScreenPortrait(context)) {
            profileLayout = (RelativeLayout) inflater.inflate(R.layout.tvsv2_top_picks_rec_ad_phone_notice, null);
            scaleRatio = getDensityScale(context);
        } else {
            profileLayout = (RelativeLayout) inflater.inflate(R.layout.tvsv2_top_picks_rec_ad_phone, null);
            scaleRatio = 1f;
        }
        // Here the ad container is a LinearLayout, unlike the FrameLayout in the large card, and
        // both layouts must give it this id.
        LinearLayout adLayout = profileLayout.findViewById(R.id.adg_container);
        // If there's no ADG container and no image provided, don't show the card item
        FrameLayout adgTags = profileLayout.findViewById(R.id.tvsv2_top_picks_1st_ad_notice_layout);

        boolean hasImageProvider = isAvailable(context);
        // Clearing first stops layouts from earlier binds of a recycled holder from piling up.
        holder.container.removeAllViews();
        // Attached before the state switch with the portrait ratio, or 1 outside phone portrait,
        // so it is in place even while hidden.
        attachWithScale(adLayout, scaleRatio);
        switch (getReceiveAdState()) {
            case RECEIVE_AD:
                adgTags.setVisibility(View.GONE);
                adLayout.setVisibility(View.VISIBLE);
                break;
            // ERROR_STOP with no image provider hides the whole layout. With a provider, it falls
            // through into default and shows the fallback.
            case ERROR_STOP:
                if (!hasImageProvider) {
                    profileLayout.setVisibility(View.GONE);
                    break;
                }
            // Every state other than RECEIVE_AD, and ERROR_STOP with an image, shows the notice
            // area, hides the ad, and draws the fallback image only when one is available.
            default:
                adgTags.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.GONE);
                if (hasImageProvider) {
                    showFallbackImage(adgTags);
                }
        }
        holder.container.addView(profileLayout);
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_MEDIUM_SIZED_ADVERTISING;
    }

    /**
     * Returns the usable screen width divided by the base width in pixels. For example, at density
     * 3.0 the base is 320 × 3 = 960 px, so a 1080 px wide window gives 1080 / 960 = 1.125.
     */
    public final float getDensityScale(@NonNull Context context) {
        // Ratio of the usable screen width to the base ad width
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float scale = metrics.density;
        float baseWidth = BASE_WIDTH_DP * scale;
        Point screenSize;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API level VANILLA_ICE_CREAM, the window bounds are reduced by the navigation bar
        // and cutout insets, counted even when those bars are hidden. Earlier levels use
        // Display.getSize instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Exclude navigation bar and display cutout insets from the window bounds.
            WindowMetrics currentMetrics = windowManager.getCurrentWindowMetrics();
            Rect bounds = currentMetrics.getBounds();
            Insets insets = currentMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            // For example, bounds 1080 px wide with a 126 px navigation bar on the right and no
            // side cutout leave 954 px.
            int excludeHW = insets.right + insets.left;
            int excludeVH = insets.top + insets.bottom;
            screenSize = new Point(bounds.width() - excludeHW, bounds.height() - excludeVH);
        } else {
            screenSize = new Point();
            windowManager.getDefaultDisplay().getSize(screenSize);
        }
        return (float) screenSize.x / baseWidth;
    }

    /**
     * The inflated root must itself be a FrameLayout, since the constructor casts itemView to it.
     */
    public static class MediumBannerViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        public MediumBannerViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView;
        }
    }
}
