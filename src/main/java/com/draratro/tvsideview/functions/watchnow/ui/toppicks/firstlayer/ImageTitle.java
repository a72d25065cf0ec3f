/*
 * Section title card with an optional small image beside the title. bind hands the title and image
 * views to the section, and while no image is cached it also passes a callback. When the section
 * delivers an image, the callback sizes the image view to the title text height, notifies the
 * listener with the view type and caches the drawable, so later binds show it and pass no
 * callback.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.tvsideview.R;

public class ImageTitle extends CardItem {

    public TopPicksSection section;
    /**
     * Cached header image; null until the section's callback delivers one.
     */
    public Drawable drawable;

    public ImageTitle(TopPicksSection section, int viewType, ItemActionListener listener) {
        super(viewType, listener);
        this.section = section;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position, boolean showLoadingAnimation) {
        ImageTitleHolder h = (ImageTitleHolder) holder;
        // Shows the cached image first; with none cached this clears any image left in a reused
        // holder.
        h.image.setImageDrawable(drawable);
        section.bindHeader(h.title.getContext(),
                                  h.title,
                                  h.image,
                                  drawable == null ?
                                          new TopPicksSection.HeaderImageCallback() {
                                              @Override
                                              public void onImageReady(Drawable imageDrawable) {
                                                  // Example: a title text size of 42.6 px gives an
                                                  // image height of 42 px, since the cast truncates.
                                                  float textSize = h.title.getTextSize();
                                                  ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) h.image.getLayoutParams();
                                                  lp.height = (int) textSize;
                                                  lp.bottomMargin = 0;
                                                  h.image.setLayoutParams(lp);
                                                  listener.onAction(getViewType());
                                                  drawable = imageDrawable;
                                              }
                                          } : null);

        // タイトルタイルの画像はデフォルトで画像無しなので、画像が無い間は非表示とする
        if (h.image.getDrawable() == null) {
            // bindHeader may already have set an image, so visibility is decided after it.
            h.image.setVisibility(View.GONE);
        }
    }

    @Override
    public TileFactory.CardItemType getCardItemType() {
        return TileFactory.CardItemType.CARD_ITEM_TITLE_A_WITH_IMAGE;
    }

    public static ImageTitleHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.watchnow_top_picks_title_a_with_image, parent, false);
        return new ImageTitleHolder(view);
    }

    public static class ImageTitleHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;

        public ImageTitleHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.cell_item_title);
            image = itemView.findViewById(R.id.cell_item_image);
        }
    }

}
