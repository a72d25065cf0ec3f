/*
 * Adapter for a tabbed detail pager that also keeps an arguments Bundle, a memory limit read from
 * DeviceMemConfig, and a factory for building detail fragments. Returning POSITION_NONE from
 * getItemPosition makes a data-change notification rebuild pages rather than reuse them. It also
 * sorts related EPG items by airing start time and supplies a title for the first tab.
 */
package app.detail2;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.epg.EpgRelatedParceItem;
import com.draratro.tvsideview.common.util.DeviceMemConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {
    public Activity activity;
    public Bundle arguments;
    public final int memoryClass;

    public Fragment currentFragment;

    public DetailFragmentFactory fragmentFactory = new DetailFragmentFactory();

    public static final int TAB_FIRST = 0;           // 1st tab
    public static final int TAB_SECOND = 1;          // 2nd tab
    public static final int TAB_THIRD = 2;           // 3rd tab

    public DetailPagerAdapter(FragmentManager fm, Activity activity, Bundle arguments) {
        super(fm);
        this.activity = activity;
        this.arguments = arguments;
        this.memoryClass = DeviceMemConfig.getEntryLimit(activity);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    /**
     * Sorts the list in place; Collections.sort is stable, so items with equal start times keep
     * their input order.
     */
    public void sortByStartTime(ArrayList<EpgRelatedParceItem> programs) {
        Collections.sort(programs, new StartTimeComparator());
    }

    /**
     * Casts both arguments to EpgRelatedParceItem, so it works only on lists of that type, and
     * orders items by the natural compareTo of their airing start times.
     */
    public static class StartTimeComparator implements Comparator<Object> {

        @Override
        public int compare(Object obj1, Object obj2) {
            EpgRelatedParceItem item1 = (EpgRelatedParceItem) obj1;
            EpgRelatedParceItem item2 = (EpgRelatedParceItem) obj2;

            return item1.getAiring().getStartTime().compareTo(item2.getAiring().getStartTime());
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only the first tab has a title; every other position returns null.
        if (position == TAB_FIRST) {
            Resources resources = activity.getResources();
            return resources.getString(R.string.IDMR_TEXT_RELATED_INFO);
        }

        return null;
    }
}
