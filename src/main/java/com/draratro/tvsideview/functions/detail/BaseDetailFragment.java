/*
 * Shows header texts, a colour and a background bitmap in a DetailViewPager for detail screens.
 * Every write to the pager first passes isPagerReady, which needs a live view, a non-null pager
 * and a supported pattern from the subclass's getDetailPattern. showBitmap keeps a single
 * BackgroundImageLoader at a time and cancels the old one before making a new one. onDestroyView
 * drops the pager and cancels the loader before the base teardown runs.
 */
package com.draratro.tvsideview.functions.detail;

import android.graphics.Bitmap;

import com.draratro.tvsideview.functions.BaseForAllDetailsFragment;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;

import java.util.Arrays;

/**
 * 詳細画面系Fragmentの基本機能
 */
public abstract class BaseDetailFragment extends BaseForAllDetailsFragment
{

    /**
     * Null until assigned. It is set back to null in onDestroyView, so isPagerReady fails from
     * then on.
     */
    private DetailViewPager pager;

    /**
     * Holds the latest background loader so that a newer bitmap, or destroying the view, can
     * cancel it.
     */
    private BackgroundImageLoader backgroundLoader;

    protected abstract DetailViewPager.DetailPattern getDetailPattern();

    public void setTexts(String... texts)
    {
        if(isPagerReady())
        {
            // Both a null array and an empty one reach the pager as null, not as an empty list.
            // For example, setTexts() passes null.
            if (texts == null || texts.length == 0)
            {
                pager.setTexts(null);
            }
            else
            {
                pager.setTexts(Arrays.asList(texts));
            }
        }
    }

    /**
     * @param color Color in RGB format
     * @param texts Array of text to go into header fields
     */
    protected void setTextsWithColor(int color, String... texts)
    {
        // The texts go first. The colour is applied only while the pager is still ready.
        setTexts(texts);
        if(isPagerReady())
        {
            pager.setRawColor(color);
        }
    }

    /**
     * Bitmapをつかって背景を変化させるメソッドです。
     * このメソッドは必ずUIスレッドから呼び出してください
     *
     * @param bitmap 背景にするBitmap
     * @param texts  テキスト。テキストを反映させたくない場合は、未指定にしてください。
     */
    public void showBitmap(final Bitmap bitmap, final String... texts)
    {
        // With no texts given, the header text already shown stays as it is.
        if (null != texts && texts.length > 0)
        {
            setTexts(texts);
        }

        if(isPagerReady() && bitmap != null)
        {
            if(backgroundLoader != null)
            {
                // Cancels the earlier load so that an older bitmap cannot replace this newer one.
                backgroundLoader.cancel();
            }

            backgroundLoader = new BackgroundImageLoader(bitmap, pager);
            // While the pager is animating, the new loader is stored but not started here.
            if(!pager.isAnimating())
            {
                backgroundLoader.start();
            }
        }
    }

    protected boolean isPagerReady()
    {
        return !isViewDestroyed() && pager != null && getDetailPattern() != null && DetailViewPager.isSupportedPattern(getDetailPattern());
    }

    @Override
    public void onDestroyView()
    {
        // Cleared before the base teardown, so isPagerReady is false for any later call.
        pager = null;

        if(backgroundLoader != null)
        {
            backgroundLoader.cancel();
        }
        backgroundLoader = null;


        super.onDestroyView();
    }
}
