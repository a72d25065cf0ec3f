/*
 * Backs a FragmentStatePagerAdapter with a list of PageItem entries, each giving the fragment and
 * title for one page. updateItems swaps the list contents. getItemPosition always returns
 * POSITION_NONE, so the pager drops and recreates every page when the data changes. When a
 * GenreTabFragment is instantiated, its genre tab is copied from the fragment held by the matching
 * item. The base class may hand back a restored fragment rather than the one that getItem
 * returned.
 */
package app.pager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import app.recording.genretab.GenreTabFragment;

public class RecordPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = "a";

    public FragmentManager fragmentManager;
    public ArrayList<PageItem> items;
    public Context context;
    public int previousCount = 0;

    public RecordPagerAdapter(FragmentManager fm, ArrayList<PageItem> items, Context context) {
        super(fm);
        // Copies the caller's elements into a new ArrayList, so later changes to the caller's list
        // do not reach the adapter.
        this.items = new ArrayList<PageItem>();
        fragmentManager = fm;
        this.items.addAll(items);
        this.context = context;
    }

    public List<PageItem> getItems() {
        return items;
    }

    /**
     * Saves the old size in previousCount, then clears and refills the list while holding its
     * lock.
     */
    public void updateItems(List<PageItem> items, int limit) {
        synchronized (this.items) {
            this.previousCount = this.items.size();
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public final void initFragment(GenreTabFragment comp, int position)
    {
        // The item at position must hold a GenreTabFragment, or the cast throws.
        comp.setGenreTab(((GenreTabFragment) items.get(position).getFragment()).getGenreTab());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A position past the end falls back to the fragment of the first item.
        if (items.size() == 0 || position >= items.size()) {
            fragment = items.get(0).getFragment();
        }else{
            fragment = items.get(position).getFragment();
        }
        return fragment;
    }
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the items only on phone screens and only for positions in range.
        // Otherwise the base class title is used, which is null by default.
        if (!ScreenUtil.isPhoneScreen(context)) {
            return super.getPageTitle(position);
        }
        if (items.size() == 0 || position >= items.size()) {
            return super.getPageTitle(position);
        }
        return items.get(position).getTitle();
    }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
    	Object component;
    	component = super.instantiateItem(container, position);

    	if ( component instanceof GenreTabFragment ) {

     		initFragment((GenreTabFragment) component, position);
     	}

    	return component;
     }
}
