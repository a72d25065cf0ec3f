/*
 * Supplies the pages of the programme detail screen. The constructor stores the airing and
 * metadata; the detail page sits at index 0, and its fragment is built once by the base
 * fragmentFactory from the shared arguments, which carry view type DETAIL and, when present, the
 * metadata. The count is 0 without metadata, 2 in the China region and 1 elsewhere, while getItem
 * and getPageTitle answer only the detail index.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.detail2.DetailPagerAdapter;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.util.RegionUtil;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;

import java.util.Objects;

/**
 * 番組情報詳細画面のメインタブ（番組詳細）
 */
public class ProgramDetailPagerAdapter extends DetailPagerAdapter {

    public static final String TAG = "b";

    public ParceAiring airing;

    public MetaProgramInfo programInfo;

    public ProgramDetailPagerAdapter(FragmentManager fragmentManager, Activity activity, Bundle bundle, MetaProgramInfo programInfo, ParceAiring airing) {
        super(fragmentManager, activity, bundle);
        this.airing = airing;
        this.programInfo = programInfo;
    }

    /**
     * Returns the cached fragment when one exists, so the arguments are written only on first
     * creation and later metadata updates do not reach a fragment already built.
     */
    private Fragment createDetailFragment() {
        if (currentFragment != null) {
            return currentFragment;
        }
        arguments.putSerializable("view_type", DetailConfig.ViewType.DETAIL);
        if (programInfo != null) {
            arguments.putSerializable("program_detail_program_info", programInfo);
        }
        currentFragment = fragmentFactory.createFragment(arguments);
        return currentFragment;
    }

    public int getDetailPageIndex() {
        return 0;
    }

    /**
     * Delegates with removeItem false, so passing metadata equal to the current one changes
     * nothing.
     */
    public void setProgramInfo(MetaProgramInfo programInfo) {
        updateProgramInfo(programInfo, false);
    }

    @Override
    public int getCount() {
        // No metadata means no pages, which also keeps getItem from being asked for the detail
        // page.
        if (programInfo == null) {
            return 0;
        }

        if (RegionUtil.isChinaRegion()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Objects.toString(programInfo);
        if (programInfo == null) {
            return null;
        }

        if (position == getDetailPageIndex()) {
            return createDetailFragment();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == getDetailPageIndex()) {
            return activity.getResources().getString(R.string.IDMR_TEXT_TITLE_INFO);
        }
        return null;
    }

    /**
     * Ignores null, and ignores equal metadata unless removeItem is set; otherwise it replaces the
     * stored metadata without notifying the pager.
     */
    public void updateProgramInfo(MetaProgramInfo programInfo, boolean removeItem) {
        if (programInfo == null || (programInfo.equals(this.programInfo) && !removeItem)) {
            return;
        }
        this.programInfo = programInfo;
    }
}
