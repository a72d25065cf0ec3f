/*
 * A swipeable full-screen viewer for a list of image URLs passed in the launching Intent. onCreate
 * fixes the orientation by screen class and reads the URL list and start index from extras. It
 * hands them, with a shared VideoDataManager, to a PagerAdapter. Each page is inflated on demand,
 * and its ImageView is passed to the loader. An ItemImageCallback holding the page weakly then
 * puts in the bitmap and hides the page's progress bar when the load finishes.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draratro.tvsideview.phone.R;
import com.draratro.util.ScreenUtil;

import app.common.core.BaseActivity;
import app.common.core.media.image.VideoDataManager;
import app.common.core.media.image.VideoDataManagerFactory;
import app.common.core.util.log.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProgramDetailGalleryViewerActivity extends BaseActivity {
    public final String TAG = ProgramDetailGalleryViewerActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d(TAG, "onCretae");
        super.onCreate(savedInstanceState);
        // Phone-sized screens are locked to portrait and all others to landscape, before the
        // layout is set.
        if (ScreenUtil.isPhoneScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.detail_gallery_viewer);
        setupToolbar();

        if (P() != null) {
            P().t();
        }

        ViewPager mViewPager = (ViewPager) findViewById(R.id.detail_gallery_viewer);
        Intent intent = getIntent();
        // Without a launching intent there is nothing to page through, so the activity closes
        // before any adapter is created.
        if (intent == null) {
            finish();
            return;
        }
        // Both extra keys are the simple class name followed by "gallery_list" or "gallery_first",
        // so a sender must build exactly these strings. The start index defaults to 0.
        ArrayList<String> galleryList = intent.getStringArrayListExtra(ProgramDetailGalleryViewerActivity.class.getSimpleName() + "gallery_list");
        final int firstPosition = intent.getIntExtra(ProgramDetailGalleryViewerActivity.class.getSimpleName() + "gallery_first", 0);
        VideoDataManager imageLoader = VideoDataManagerFactory.getInstance(this);
        mViewPager.setAdapter(new GalleryPagerAdapter(this, galleryList, imageLoader));
        // This is called after setAdapter so the pager has pages to move to and opens on the
        // requested image instead of the first.
        mViewPager.setCurrentItem(firstPosition);
    }

    @SuppressLint("InflateParams")
    private class GalleryPagerAdapter extends PagerAdapter {
        public ArrayList<String> urls;
        public VideoDataManager imageLoader;
        public LayoutInflater inflater;

        public GalleryPagerAdapter(Context context, ArrayList<String> urls, VideoDataManager imageLoader2) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.urls = urls;
            this.imageLoader = imageLoader2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and then added to the container by hand. The
            // layout itself is returned as the page key, which isViewFromObject compares by
            // equals.
            RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.detail_gallery_viewer_item, null);
            ImageView item = (ImageView) v.findViewById(R.id.detail_gallery_viewer_item_image);
            // The callback gets the whole page layout, not just the ImageView, because it also has
            // to reach the progress bar.
            imageLoader.loadImage(urls.get(position), item, new ItemImageCallback(v));
            container.addView(v);
            return v;
        }

        @Override
        public int getCount() {
            return this.urls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This undoes the addView in instantiateItem. The key object is the page view itself,
            // so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    @SuppressLint("InflateParams")
    private static class ItemImageCallback implements VideoDataManager.BitmapCallback {

        /**
         * The weak reference stops a pending load from keeping a destroyed page in memory. If the
         * page has been collected, onBitmapLoaded returns without doing anything.
         */
        public WeakReference<RelativeLayout> layoutRef;

        public ItemImageCallback(RelativeLayout view) {
            layoutRef = new WeakReference<RelativeLayout>(view);
        }

        @Override
        public void onBitmapLoaded(Bitmap picture) {
            RelativeLayout view = layoutRef.get();
            if (view == null) {
                return;
            }
            ImageView item = (ImageView) view.findViewById(R.id.detail_gallery_viewer_item_image);
            ProgressBar p = (ProgressBar) view.findViewById(R.id.detail_gallery_viewer_item_progressbar);
            if (picture != null) {
                item.setImageBitmap(picture);
            }
            // The progress bar is hidden even when picture is null, so a failed load still stops
            // the spinner and leaves the layout's default image.
            p.setVisibility(View.GONE);
        }
    }
}
