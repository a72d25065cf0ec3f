/*
 * Shows up to four thumbnails for a program's trailer and pictures in fixed inflated slots, or
 * hides itself when there is nothing to show. bindProgram decides what each slot holds, loadImage
 * starts an asynchronous fetch through the ImageFetcher given to setImageFetcher, and
 * ImageLoadCallback hands the bitmap and a target link back to the slot. All slots share one click
 * listener, and imageUrls and hasTrailer keep state from the last bind at package visibility.
 * setImageFetcher has to be called before a bind that loads images.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.tvsideview.common.axelspringer.model.AxelspringerProgramInfo;
import com.draratro.tvsideview.common.axelspringer.model.RelatedContentInfo;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.image.ImageFetcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ProgramDetailGalleryLayout extends LinearLayout {
    private static final int MAX_ITEMS = 4;
    /**
     * Titles of each picture of the last bound program, in order; replaced only when that program
     * had more than one picture, otherwise the previous list stays.
     */
    ArrayList<String> imageUrls;
    boolean hasTrailer;
    private final String tag = ProgramDetailGalleryLayout.class.getSimpleName();
    private ViewGroup titleContainer;
    private ArrayList<ProgramDetailGalleryItem> items;
    private ImageFetcher imageFetcher;
    private View.OnClickListener clickListener = new GalleryItemClickListener(this);

    public ProgramDetailGalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DevLog.debug(this.tag, "ProgramDetailGalleryLayout");
        inflate(context, R.layout.detail_gallery, this);
        this.titleContainer = (ViewGroup) findViewById(R.id.detail_gallery_title);
        this.items = new ArrayList<>();
        // Slot order matters: index 0 is the trailer slot when a trailer exists, and the picture
        // loop fills the following slots by position.
        this.items.add((ProgramDetailGalleryItem) findViewById(R.id.detail_gallery_img1));
        this.items.add((ProgramDetailGalleryItem) findViewById(R.id.detail_gallery_img2));
        this.items.add((ProgramDetailGalleryItem) findViewById(R.id.detail_gallery_img3));
        this.items.add((ProgramDetailGalleryItem) findViewById(R.id.detail_gallery_img4));
    }

    public void setImageFetcher(ImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    public void clearImages() {
        for (ProgramDetailGalleryItem item : this.items) {
            item.getImage().setImageDrawable(null);
        }
    }

    /**
     * After this the fetcher is null, so no bind may load an image until setImageFetcher is called
     * again.
     */
    public void release() {
        removeAllViews();
        this.imageFetcher = null;
    }

    public void bindProgram(AxelspringerProgramInfo program) {
        if (program == null) {
            setVisibility(8);
            return;
        }
        int totalItems = 0;
        RelatedContentInfo trailer = null;
        boolean hasPictures = false;
        this.hasTrailer = false;
        ArrayList<RelatedContentInfo> trailers = program.getTrailers();
        if (trailers != null && trailers.size() > 0) {
            trailer = trailers.get(0);
            totalItems = 0 + 1;
            this.hasTrailer = true;
        }
        ArrayList<RelatedContentInfo> pictures = program.getPictures();
        // A single picture is ignored; pictures count only when there are at least two, each
        // adding one item, and only the first trailer adds one.
        if (pictures != null && pictures.size() > 1) {
            totalItems += pictures.size();
            hasPictures = true;
            this.imageUrls = new ArrayList<>();
            for (int i = 0; i < pictures.size(); i++) {
                String url = pictures.get(i).getTitle();
                this.imageUrls.add(url);
            }
        }
        if (!hasPictures && !this.hasTrailer) {
            hideItems();
            setVisibility(8);
            return;
        }
        // Only a trailer with no pictures gives one item; the lower row and slots 1 to 3 are then
        // hidden.
        if (totalItems <= 1) {
            hideExtraItems();
        }
        TextView tv = (TextView) this.titleContainer.findViewById(com.draratro.beamly.R.id.section_header_text);
        tv.setText(com.draratro.beamly.R.string.IDMR_TEXT_DETAIL_INFO_TRAILER_IMAGES);
        setVisibility(0);
        int index = 0;
        if (trailer != null) {
            loadImage(0, this.items.get(0), trailer);
            this.items.get(0).setOnClickListener(this.clickListener);
            index = 0 + 1;
        }
        if (hasPictures) {
            int count = 0;
            // Slot i after the trailer gets picture i minus the trailer offset; slots past
            // totalItems become invisible. Example: a trailer and two pictures give totalItems 3,
            // so slot 0 is the trailer, slots 1 and 2 are pictures 0 and 1, and slot 3 is
            // invisible; with a trailer and five pictures only pictures 0 to 2 fit.
            while (true) {
                int listIndex = count;
                if (index >= 4) {
                    break;
                }
                ProgramDetailGalleryItem item = this.items.get(index);
                if (index >= totalItems) {
                    item.setVisibility(4);
                } else {
                    loadImage(index, item, pictures.get(listIndex));
                    item.setOnClickListener(this.clickListener);
                    count = listIndex + 1;
                }
                index++;
            }
        }
    }

    private void hideItems() {
        Iterator<ProgramDetailGalleryItem> it = this.items.iterator();
        while (it.hasNext()) {
            ProgramDetailGalleryItem item = it.next();
            item.setVisibility(8);
        }
    }

    private void hideExtraItems() {
        LinearLayout belowLayout = (LinearLayout) findViewById(R.id.detail_gallery_bellow);
        if (belowLayout != null) {
            belowLayout.setVisibility(8);
        }
        this.items.get(1).setVisibility(4);
        this.items.get(2).setVisibility(4);
        this.items.get(3).setVisibility(4);
    }

    private void loadImage(int positionIndex, ProgramDetailGalleryItem galleryItem, RelatedContentInfo item) {
        String data;
        if (galleryItem == null) {
            return;
        }
        // A missing item or one without a description gets the default image instead of a fetch.
        if (item == null || TextUtils.isEmpty(item.getDescription())) {
            galleryItem.setDefaultTrailerImage(false);
            return;
        }
        // A picture in slot 0, which happens only when there is no trailer, is fetched by its
        // title; every other case uses the description as the image source.
        if (RelatedContentInfo.ContentType.Picture.equals(item.getType()) && positionIndex == 0) {
            data = item.getTitle();
        } else {
            data = item.getDescription();
        }
        DevLog.debug(this.tag, "image url: " + item.getDescription());
        galleryItem.setType(RelatedContentInfo.ContentType.Trailer.equals(item.getType()));
        // The callback holds the slot weakly, so a fetch that finishes after the view is gone is
        // dropped.
        this.imageFetcher.loadImage(data, galleryItem.getImage(), new ImageLoadCallback(galleryItem, item));
    }

    // Maps a gallery item view id to its position, one lower when shifted.
    final int resolveIndex(int viewId, boolean shift) {
        int index = 0;
        switch (viewId) {
            case R.id.detail_gallery_img2:
                index = 1;
                break;
            case R.id.detail_gallery_img3:
                index = 2;
                break;
            case R.id.detail_gallery_img4:
                index = 3;
                break;
        }
        // Index 0 stays 0 even when shifted, so the result never goes negative; img1 or any other
        // id also gives 0. Example: img3 gives 2, or 1 with shift.
        return (index <= 0 || !shift) ? index : index - 1;
    }

    private static class ImageLoadCallback implements ImageFetcher.OnImageLoadedListener {
        private RelatedContentInfo info;
        private WeakReference<ProgramDetailGalleryItem> itemRef;

        ImageLoadCallback(ProgramDetailGalleryItem item, RelatedContentInfo info) {
            this.itemRef = new WeakReference<>(item);
            this.info = info;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            ProgramDetailGalleryItem item = this.itemRef.get();
            if (item != null) {
                String url = "";
                // The link passed with the bitmap depends on the type: a fixed player address plus
                // the content id for a trailer, the title for a picture, and an empty string for
                // any other type.
                if (RelatedContentInfo.ContentType.Trailer.equals(this.info.getType())) {
                    url = "http://trailers.example/player/trailer.html#!/assetid/" + this.info.getContentId();
                } else if (RelatedContentInfo.ContentType.Picture.equals(this.info.getType())) {
                    url = this.info.getTitle();
                }
                item.showImage(bitmap, url);
            }
        }
    }
}
