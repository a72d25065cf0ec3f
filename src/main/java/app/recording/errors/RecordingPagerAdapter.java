/*
 * Pager adapter with a single page: the recording detail fragment, which the given factory builds
 * from a copy of the supplied arguments plus the recording service marker. The fragment is created
 * on first request and then cached. The adapter saves no state and reports every page as changed.
 */
package app.recording.errors;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.detail2.DetailFragmentFactory;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.config.DetailConfig;

public class RecordingPagerAdapter extends FragmentStatePagerAdapter
{
    public static final int PAGE_RECORDING = 0;
    public static final int PAGE_LIST = 1;

    public final FragmentActivity activity;
    public final Bundle args;

    public final DetailFragmentFactory factory;
    public Fragment fragment;

    /**
     * Each of activity, factory and args must be non-null; a null one throws NullPointerException
     * with no message.
     */
    public RecordingPagerAdapter(FragmentManager fm, FragmentActivity activity, DetailFragmentFactory factory, Bundle args) throws NullPointerException
    {
        super(fm);
        requireNonNull(activity, null);
        requireNonNull(factory, null);
        requireNonNull(args, null);

        this.activity = activity;
        this.factory = factory;
        this.args = args;
    }

    public void requireNonNull(Object object, String error) throws NullPointerException
    {
        if (object == null)
        {
            throw new NullPointerException(error);
        }
    }

    public final Fragment getOrCreateFragment()
    {
         if (fragment != null)
         {
            return fragment;
         }

        // Copies args so the marker is not written into the caller's bundle; the copy is shallow.
        Bundle createArgs = new Bundle(args);
        createArgs.putSerializable("service", DetailConfig.Service.RECORDING);

        // Cached, so later calls return this instance without calling the factory again.
        fragment = factory.createFragment(createArgs);
        return fragment;
    }

    @Override
    public int getCount()
    {
        // Only PAGE_RECORDING is shown, so the PAGE_LIST cases below are never reached.
        return 1;
    }

    @Override
    public Fragment getItem(int position)
    {
        int type = position;
        Fragment fragment = null;

        switch (type)
        {
            case PAGE_RECORDING:
                fragment = getOrCreateFragment();
                break;

            case PAGE_LIST:
                // Fall through to default behavior
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager recreate its pages on every notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int pos)
    {
        int type = pos;
        String title = null;

        switch (type)
        {
            case PAGE_RECORDING:
                title = activity.getResources().getString(R.string.recording_tab_rec_list);
                break;

            case PAGE_LIST:
                // Fall through to default behavior
            default:
                break;
        }
        // Null for any position other than PAGE_RECORDING.
        return title;
    }

    @Override
    public Parcelable saveState()
    {
        // Returning null saves no fragment state, so nothing is restored for the page.
        return null;
    }

}
