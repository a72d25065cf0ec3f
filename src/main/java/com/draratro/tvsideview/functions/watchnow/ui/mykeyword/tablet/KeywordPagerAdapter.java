/*
 * Supplies one TrendPageFragment for each section name held by UiServiceHelperTablet, caching
 * created pages by position so that getItem returns the same instance when asked again.
 */
package com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.tvsideview.functions.watchnow.ui.ServicePagerAdapter;

import java.util.WeakHashMap;

public class KeywordPagerAdapter extends ServicePagerAdapter {
    public static final String TAG = "d";
    /**
     * Keys are held weakly, so an entry can vanish; getItem then builds a new page.
     */
    public final WeakHashMap<Integer, Fragment> fragments = new WeakHashMap<>();

    public KeywordPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public String getItemTag(int containerId, int position) {
        // The tag is built from the position, not from the container id.
        return TrendPageFragment.class.getSimpleName() + position;
    }

    @Override
    public String getPageTitle(int position) {
        return null;
    }

    public void clearFragments() {
        for (Fragment fragment : this.fragments.values()) {
            // Each removal is committed on its own with state loss allowed. The map is emptied
            // afterwards.
            this.fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        this.fragments.clear();
    }

    /**
     * Zero pages while the helper or its section names are missing.
     */
    @Override
    public int getCount() {
        if (UiServiceHelperTablet.getInstance() == null || UiServiceHelperTablet.getInstance().getSectionNames() == null) {
            return 0;
        }
        return UiServiceHelperTablet.getInstance().getSectionNames().size();
    }

    @Override
    public Fragment getItem(int position) {
        // Looks the page up by position; a miss creates it through newInstance and stores it.
        Fragment fragment = this.fragments.get(Integer.valueOf(position));
        if (fragment == null) {
            fragment = TrendPageFragment.newInstance(position);
            this.fragments.put(Integer.valueOf(position), fragment);
        }
        return fragment;
    }
}
