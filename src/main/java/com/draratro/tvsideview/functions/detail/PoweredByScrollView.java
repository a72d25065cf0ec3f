/*
 * Shows an attribution logo or text in two places at once: an overlay inserted into the scrolled
 * content and a footer added to the container around it. After each layout pass, onLayout shows
 * only one of them: the overlay when the content overflows, the footer otherwise. loadLogo first
 * creates both copies if needed, then asks ImageLoader for the image. LogoLoadCallback holds the
 * view weakly and, when the load ends, shows the bitmap in both logo views or falls back to text.
 * The four widget fields are the shared state, and every display method writes the same content
 * into both copies.
 */
package com.draratro.tvsideview.functions.detail;

import app.image.ImageLoader;
import app.detail2.ProgramDisplayUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.txp.csx.dradatec.ImageUrl;

import java.lang.ref.WeakReference;

public class PoweredByScrollView extends GracenoteScrollView {
    public ImageView overlayLogo;
    public TextView overlayText;
    public ImageView footerLogo;
    public TextView footerText;

    // Holds the view weakly so a pending image load does not keep it alive.
    public static class LogoLoadCallback implements ImageLoader.BitmapCallback {
        /**
         * Once the view has been collected this reference returns null, and onBitmap then does
         * nothing.
         */
        public WeakReference<PoweredByScrollView> viewRef;
        public String fallbackText;

        public LogoLoadCallback(PoweredByScrollView view, String fallbackText) {
            this.viewRef = new WeakReference<>(view);
            this.fallbackText = fallbackText;
        }

        @Override
        public void onBitmap(Bitmap image) {
            // A null referent means the view went away before the load finished, so the result is
            // dropped.
            PoweredByScrollView view = this.viewRef.get();
            if (view != null) {
                // A bitmap goes to both logo views and hides both text views, so the overlay and
                // the footer always match. A null bitmap shows the fallback text instead.
                if (image != null) {
                    PoweredByScrollView.getFooterLogo(view).setImageBitmap(image);
                    PoweredByScrollView.getFooterLogo(view).setVisibility(View.VISIBLE);
                    PoweredByScrollView.getFooterText(view).setVisibility(View.GONE);
                    PoweredByScrollView.getOverlayLogo(view).setImageBitmap(image);
                    PoweredByScrollView.getOverlayLogo(view).setVisibility(View.VISIBLE);
                    PoweredByScrollView.getOverlayText(view).setVisibility(View.GONE);
                    return;
                }
                PoweredByScrollView.showFallbackText(view, this.fallbackText);
            }
        }
    }

    /**
     * Static accessors that let LogoLoadCallback reach the four widgets of the view it holds.
     */
    public static ImageView getFooterLogo(PoweredByScrollView view) {
        return view.footerLogo;
    }

    public static TextView getFooterText(PoweredByScrollView view) {
        return view.footerText;
    }

    public static ImageView getOverlayLogo(PoweredByScrollView view) {
        return view.overlayLogo;
    }

    public static TextView getOverlayText(PoweredByScrollView view) {
        return view.overlayText;
    }

    public static void showFallbackText(PoweredByScrollView view, String fallbackText) {
        view.showText(fallbackText);
    }

    public PoweredByScrollView(Context context) {
        super(context);
    }

    public PoweredByScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PoweredByScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addChildView() {
        // This layout is inserted into the scrolled content, and onLayout shows it only when that
        // content overflows.
        View childView = inflateView(R.layout.gracenote_overlay_layout);
        this.childView = childView;
        if (getChildOfGnScrollView().findViewById(R.id.detail_program_separator_line) != null) {
            // ALIGN_PARENT_RIGHT and BELOW put the overlay at the right, under the separator line.
            // Without a separator, addView's default parameters apply.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, getChildOfGnScrollView().getId());
            lp.addRule(RelativeLayout.BELOW, getChildOfGnScrollView().findViewById(R.id.detail_program_separator_line).getId());
            childView.setLayoutParams(lp);
        }
        getChildOfGnScrollView().addView(childView);
        // The overlay and footer layouts use the same logo and text ids, so each lookup is scoped
        // to its own inflated root.
        this.overlayText = (TextView) this.childView.findViewById(R.id.program_gracenote_logo_text);
        this.overlayLogo = (ImageView) this.childView.findViewById(R.id.program_gracenote_logo);
        this.needsLayout = true;
    }

    @Override
    public void addParentView() {
        // The footer layout is added to the container around the scroll view and sized to fill it.
        View parentView = inflateView(R.layout.gracenote_overlay_footer_layout);
        this.parentView = parentView;
        getParentOfGnScrollView().addView(parentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.footerText = (TextView) this.parentView.findViewById(R.id.program_gracenote_logo_text);
        this.footerLogo = (ImageView) this.parentView.findViewById(R.id.program_gracenote_logo);
        this.needsLayout = true;
    }

    public void loadLogo(ImageLoader imageLoader, ImageUrl imageUrl, String fallbackText) {
        // Both copies are inflated on first use. If any one of the four widgets is still null,
        // both layouts are added again.
        if (this.footerLogo == null || this.overlayLogo == null || this.footerText == null || this.overlayText == null) {
            addParentView();
            addChildView();
        }
        // A null URL, or one that resolves to an empty string, skips loading and shows
        // fallbackText at once. Otherwise the callback chooses between logo and text when the load
        // completes.
        if (imageUrl != null) {
            String urlString = ProgramDisplayUtils.getImageUrlString(imageUrl);
            if (TextUtils.isEmpty(urlString)) {
                showText(fallbackText);
            } else {
                imageLoader.loadWithCallback(urlString, this.footerLogo, new LogoLoadCallback(this, fallbackText));
            }
        } else {
            showText(fallbackText);
        }
    }

    /**
     * Unlike showText, this inflates both copies when needed and always makes the text views
     * visible. resourceId must name a string resource.
     */
    public void showTextResource(int resourceId) {
        if (this.footerLogo == null || this.overlayLogo == null || this.footerText == null || this.overlayText == null) {
            addParentView();
            addChildView();
        }
        this.footerLogo.setVisibility(View.GONE);
        this.overlayLogo.setVisibility(View.GONE);
        this.footerText.setText(resourceId);
        this.footerText.setVisibility(View.VISIBLE);
        this.overlayText.setText(resourceId);
        this.overlayText.setVisibility(View.VISIBLE);
    }

    /**
     * Expects the four widgets to exist already, as they do after loadLogo, because this method
     * does not inflate them. A null or empty text hides the logos and the texts alike, so nothing
     * is shown.
     */
    public final void showText(String text) {
        View view = this.footerLogo;
        int i = View.GONE;
        view.setVisibility(i);
        this.overlayLogo.setVisibility(i);
        if (TextUtils.isEmpty(text)) {
            this.footerText.setVisibility(i);
            this.overlayText.setVisibility(i);
            return;
        }
        this.footerText.setText(text);
        this.footerText.setVisibility(View.VISIBLE);
        this.overlayText.setText(text);
        this.overlayText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isContentOverflowing()) {
            this.parentView.setVisibility(View.GONE);
            this.childView.setVisibility(View.VISIBLE);
            return;
        }
        this.parentView.setVisibility(View.VISIBLE);
        this.childView.setVisibility(View.GONE);
    }
}
