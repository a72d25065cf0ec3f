/*
 * Base fragment that pushes texts and a background colour into a DetailViewPager assigned by a
 * subclass. It does so only when canShowDetail() passes: the view is alive, the pager is set and
 * the subclass's pattern is a text pattern. showImageWithTexts replaces any previous
 * DetailColorExtractor with one built from the bitmap, and starts its analysis unless the pager's
 * colour is overridden. onDestroyView releases the extractor and drops the pager.
 */
package app.detail2;

import android.graphics.Bitmap;

import com.draratro.tvsideview.functions.LifecycleFragment;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;

import java.util.Arrays;

public abstract class DetailPatternFragment extends LifecycleFragment {
    public abstract DetailViewPager.DetailPattern getDetailPattern();

    public DetailViewPager viewPager;
    public DetailColorExtractor colorExtractor;

    /**
     * setTexts applies the same canShowDetail check, so when that check fails neither the texts
     * nor the colour reach the pager.
     */
    public void setTextsWithColor(int color, String... texts) {
        setTexts(texts);

        if (canShowDetail()) {
            viewPager.setRawColor(color);
        }
    }

    public void showImageWithTexts(Bitmap bitmap, String... texts) {
        if(texts!= null && texts.length > 0) {
            setTexts(texts);
        }

        if (canShowDetail() && bitmap != null) {
            // The previous extractor is released before it is replaced, so only the newest one
            // feeds the pager.
            if (colorExtractor != null) {
                colorExtractor.release();
            }

            // 背景色表示
            colorExtractor = new DetailColorExtractor(bitmap, viewPager);

            if (!viewPager.isColorOverridden()) {
                colorExtractor.startAnalysis();
            }
        }
    }

    public void setTexts(String... texts) {
        if (canShowDetail()) {
            // A null or empty varargs array clears the pager's texts by passing null.
            if (texts == null || texts.length == 0) {
                viewPager.setTexts(null);
            } else {
                viewPager.setTexts(Arrays.asList(texts));
            }
        }
    }

    public boolean canShowDetail() {
        if (isViewDestroyed()) {
            return false;
        }

        if (viewPager == null) {
            return false;
        }

        if (getDetailPattern() == null) {
            return false;
        }

        if (!DetailViewPager.isTextPattern(getDetailPattern())) {
            return false;
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        viewPager = null;

        if (colorExtractor != null) {
            colorExtractor.release();
        }
        colorExtractor = null;

        super.onDestroyView();
    }

}
