/*
 * Supplies a view pager with exactly one page, the detail fragment, which is built lazily from the
 * shared argument bundle through the factory and registered with this adapter as its callback.
 * getItem and getPageTitle answer only for position 0 and return null for any other position. The
 * copy constructor rebuilds an adapter on the same fragment manager, activity and bundle and
 * carries over both fragment references. reset drops only cachedFragment and asks the pager to
 * refresh its pages.
 */
package app.detail;

import com.draratro.tvsideview.R;
import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draratro.tvsideview.common.config.DetailConfig;

import app.detail2.DetailFragmentFactory;
import app.detail2.PagerCallback;

public class DetailPagerAdapter extends FragmentStatePagerAdapter implements PagerCallback {

    public static final int PAGE_COUNT = 1;

    public static final int FIRST_POSITION = 0;

    public static final int DEFAULT_POSITION = FIRST_POSITION;

    public final Bundle arguments;

    public Activity activity;

    public FragmentManager fragmentManager;

    public DetailFragmentFactory fragmentFactory;

    public Fragment detailFragment;
    public Fragment cachedFragment;

    /**
     * A fresh factory is created here, so every adapter, including one built by the copy
     * constructor, has its own factory.
     */
    public DetailPagerAdapter(FragmentManager fm, Activity activity, Bundle arguments) {
        super(fm);

        this.fragmentManager = fm;
        this.fragmentFactory = new DetailFragmentFactory();

        this.activity = activity;
        this.arguments = arguments;
    }

    /**
     * The bundle object itself is shared with the source adapter, so a "view_type" written through
     * either adapter is seen by both.
     */
    public DetailPagerAdapter (DetailPagerAdapter adapter) {
        this(adapter.fragmentManager, adapter.activity, adapter.arguments);

        // Reusing the existing fragment keeps getDetailFragment from building a second one for the
        // copy.
        detailFragment = adapter.detailFragment;
        cachedFragment = adapter.cachedFragment;
    }

    @Override
    public void reset() {
        // detailFragment is kept, so the next getItem(0) returns the same instance and does not
        // create a new one.
        cachedFragment = null;
        notifyDataSetChanged();
    }

    public Fragment getDetailFragment() {

        // Memoized: the factory runs at most once per adapter unless detailFragment is set from
        // outside.
        if (detailFragment != null) {
            return detailFragment;
        }

        // Writes into the caller's bundle before the factory reads it, which tells the created
        // fragment to use the detail view type.
        arguments.putSerializable("view_type", DetailConfig.ViewType.DETAIL);

        detailFragment = fragmentFactory.createFragmentWithCallback(arguments, this);

        return detailFragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case FIRST_POSITION:
                return getDetailFragment();
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case FIRST_POSITION:
                return activity.getResources().getString(R.string.IDMR_TEXT_TYPE_DETAILS);
        }

        return null;
    }

}
