/*
 * Base class for search result rows. Each row wraps one SearchResultItem and offers final bind
 * helpers that subclasses call from bind(view, pos), filling a title, subtitle, marking icon,
 * thumbnail and description into views looked up by id. bindThumbnail stores the bound position in
 * the view's tag, so a late bitmap from ThumbnailCallback is dropped once the row has been reused.
 * release drops the image loader, then calls the onRecycle hook.
 */
package app.css.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.functions.recording.reservation.MarkingIdValues;
import com.draratro.tvsideview.util.ChannelNameDescriptions;

import java.lang.ref.WeakReference;

public abstract class BaseResultItem {
    /**
     * Set by the constructor and cleared by release. Once it is null, bindThumbnail never starts
     * an asynchronous fetch and shows thumbnailUri instead.
     */
    public ImageLoader imageLoader;
    public final SearchResultItem item;
    /**
     * Parsed once from ItemData.imageUrl. bindThumbnail shows it as the placeholder during a fetch
     * and as the last fallback.
     */
    public final Uri thumbnailUri;

    public static class ItemData {
        public boolean enabled;
        public boolean flagged;
        public String imageUrl;
        public String label;
    }

    public static class ThumbnailCallback implements ImageLoader.BitmapCallback {
        /**
         * Held weakly so that a pending image load does not keep a discarded row view alive.
         */
        public WeakReference<ImageView> imageRef;
        public int position;

        public ThumbnailCallback(ImageView view, int position) {
            this.imageRef = new WeakReference<>(view);
            this.position = position;
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            ImageView view = this.imageRef.get();
            if (view == null || bitmap == null) return;
            // bindThumbnail set this tag. Example: a row bound at position 4 starts a load, then
            // is scrolled away and rebound at position 9. The tag now reads 9 while this callback
            // holds 4, so the stale bitmap is dropped.
            Integer tag = (Integer) view.getTag();
            // Skip the bitmap if the view has since been reused for another position
            if (tag != this.position) return;

            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setImageBitmap(bitmap);
        }
    }

    public BaseResultItem(SearchResultItem item, ItemData data, ImageLoader loader) {
        this.item = item;
        this.thumbnailUri = Uri.parse(data.imageUrl);
        this.imageLoader = loader;
    }

    public abstract void bind(View view, int pos);

    public abstract int getViewType();

    public final SearchResultItem getItem() {
        return this.item;
    }

    public final boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

    public final boolean hasDrawable(Drawable drawable) {
        return drawable != null;
    }

    public final boolean isAvailable() {
        return true;
    }

    public void onRecycle() {
    }

    /**
     * Clears the loader before running the subclass hook, so any later bind skips asynchronous
     * loads.
     */
    public final void release() {
        this.imageLoader = null;
        onRecycle();
    }

    /**
     * Starts hidden and shows only a device alias. The item's URL is used as a device UUID, and
     * text appears only when that UUID is registered with the RemoteClientManager and its record
     * has a non-empty alias.
     */
    public final void bindTitle(View view, int titleViewId) {
        TextView titleView = view.findViewById(titleViewId);
        if (titleView == null || this.item == null) return;

        titleView.setVisibility(View.GONE);

        TvSideViewApplication tvSideViewApplication = (TvSideView) view.getContext().getApplicationContext();
        RemoteClientManager m = tvSideViewApplication.getRemoteClientManager();
        String deviceUuid = this.item.getUrl();
        if (!TextUtils.isEmpty(deviceUuid) && m.isRegistered(deviceUuid)) {
            DeviceRecord deviceRecord = tvSideViewApplication.getRemoteClientManager().getRecord(deviceUuid);
            String deviceName = deviceRecord.getClientAliasName();
            if (!TextUtils.isEmpty(deviceName)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(deviceName);
            }
        }
    }

    /**
     * The icon comes from the XsrsUuid of the RecContentInfo tag. A resource id of 0 hides the
     * view, and so does any other kind of tag.
     */
    public final void bindMarkingIcon(View view) {
        ImageView iconView = view.findViewById(R.id.marking_icon);
        if (iconView == null) return;
        if (item != null && item.getTag() instanceof RecContentInfo) {
            int iconResId = MarkingIdValues.getMarkIconResId(((RecContentInfo) item.getTag()).getXsrsUuid());
            iconView.setImageResource(iconResId);
            Context context = view.getContext().getApplicationContext();
            if (context != null)
                iconView.setContentDescription(context.getString(MarkingIdValues.getMarkLabelResId(((RecContentInfo) item.getTag()).getXsrsUuid())));
            iconView.setVisibility(iconResId != 0 ? View.VISIBLE : View.GONE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public final void bindSubtitle(View view, int subViewId) {
        TextView subtitleView = view.findViewById(subViewId);
        if (subtitleView == null) return;
        String text = item.getDescription();
        // A null or empty description hides the view rather than showing blank text.
        if (TextUtils.isEmpty(text)) {
            subtitleView.setVisibility(View.GONE);
            return;
        }

        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(text);
        ChannelNameDescriptions.setChannelContentDescription(view.getContext(), subtitleView, text);
    }

    /**
     * Precedence is an android.resource URI in the item's note, then the item's drawable, then a
     * fetch of the note string through the loader, else thumbnailUri. The default program icon is
     * set first so a reused row never shows its previous image.
     */
    public final void bindThumbnail(View view, int thumbViewId, int position) {
        ImageView thumbnailView = view.findViewById(thumbViewId);
        if (thumbnailView == null) return;

        thumbnailView.setTag(position);
        thumbnailView.setImageResource(R.drawable.common_square_icons_home_default_program);
        thumbnailView.setVisibility(View.VISIBLE);

        Uri resourceUri = null;
        String imageUrl = item.getNote();
        Drawable image = item.getImage();
        if (imageUrl != null) {
            resourceUri = Uri.parse(imageUrl);
        }

        if (resourceUri != null && "android.resource".equals(resourceUri.getScheme())) {
            thumbnailView.setImageURI(resourceUri);
            thumbnailView.setVisibility(View.VISIBLE);
        } else if (hasDrawable(image)) {
            thumbnailView.setImageDrawable(image);
            thumbnailView.setVisibility(View.VISIBLE);
        } else if (hasText(imageUrl) && this.imageLoader != null) {
            thumbnailView.setImageURI(thumbnailUri);
            this.imageLoader.loadWithCallback(imageUrl, thumbnailView, new ThumbnailCallback(thumbnailView, position));
        } else {
            thumbnailView.setImageURI(thumbnailUri);
            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the item's label. A null or empty label becomes an empty string, so the view's old
     * text is replaced.
     */
    public void bindDescription(View view, int descViewId) {
        TextView descriptionView = view.findViewById(descViewId);
        String desc = item.getLabel();
        if (TextUtils.isEmpty(desc))
            desc = "";
        descriptionView.setText(desc);
    }
}
