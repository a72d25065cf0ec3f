/*
 * Page-change listener that tells the fragment at a newly selected ViewPager position that it has
 * become visible; scroll callbacks are ignored.
 */
package app.ui.pager;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draratro.tvsideview.functions.LifecycleFragment;

public class FragmentPageChangeListener implements ViewPager.OnPageChangeListener {
    public final PagerAdapter pagerAdapter;

    public FragmentPageChangeListener(PagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The adapter must be a FragmentStatePagerAdapter whose items are LifecycleFragment instances,
     * or the casts throw ClassCastException; a null adapter skips the call.
     */
    @Override
    public void onPageSelected(int i) {
        PagerAdapter pagerAdapter = this.pagerAdapter;
        if (pagerAdapter != null) {
            ((LifecycleFragment) ((FragmentStatePagerAdapter) pagerAdapter).getItem(i)).onBecomeVisible();
        }
    }
}
