/*
 * Feeds a ViewPager from a list of tab entries: the page count, each page's fragment and each
 * page's title all come from that list.
 */
package detail.pager;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the caller's list by reference, so getCount and getItem always read that same list.
     */
    public List<TabEntry> pages;

    public DetailPagerAdapter(FragmentManager fm, List<TabEntry> pages) {
        super(fm);
        this.pages = pages;
    }

    public List<TabEntry> getPages() {
        return pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).getFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    /**
     * The empty body keeps the base class from applying any saved fragment states; getItem
     * supplies fragments from pages instead.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Saved pager state is not restored.
    }

}
