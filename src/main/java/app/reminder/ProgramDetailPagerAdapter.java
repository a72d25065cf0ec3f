/*
 * Gives the detail pager at most one page, the program detail fragment, which is created once and
 * then cached. The count is 0 while program info is null and 1 otherwise. getItem builds the page
 * lazily from the shared arguments bundle, adding the DETAIL view type and the serialized program
 * info.
 */
package app.reminder;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.detail2.DetailPagerAdapter;

import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;

import java.util.Objects;

public class ProgramDetailPagerAdapter extends DetailPagerAdapter {
    public static final String TAG = "b";
    public MetaProgramInfo programInfo;

    public ProgramDetailPagerAdapter(FragmentManager fragmentManager, Activity activity, Bundle arguments, MetaProgramInfo info) {
        super(fragmentManager, activity, arguments);
        this.programInfo = info;
    }

    /**
     * Once currentFragment exists it is returned unchanged, so later program info never reaches an
     * existing page. The keys are written into the adapter's arguments bundle before
     * fragmentFactory creates the fragment from it.
     */
    private Fragment getOrCreateFragment() {
        Fragment current = this.currentFragment;
        if (current != null) {
            return current;
        }
        this.arguments.putSerializable("view_type", DetailConfig.ViewType.DETAIL);
        if (this.programInfo != null) {
            this.arguments.putSerializable("program_detail_program_info", this.programInfo);
        }
        this.currentFragment = this.fragmentFactory.createFragment(this.arguments);
        return this.currentFragment;
    }

    public void setProgramInfo(MetaProgramInfo info) {
        // Ignores null and equal info, so a null argument can never drop the page count back to 0.
        if (info != null && !info.equals(this.programInfo)) {
            this.programInfo = info;
        }
    }

    @Override
    public int getCount() {
        return this.programInfo == null ? 0 : 1;
    }

    @Override
    public Fragment getItem(int position) {
        Objects.toString(this.programInfo);
        if (this.programInfo == null) return null;
        return getOrCreateFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
