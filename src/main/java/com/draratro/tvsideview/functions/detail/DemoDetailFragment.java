/*
 * Shows a fixed demo program detail page built from a bundled JSON resource. onCreate parses the
 * resource and packs the program's id, title and first airing into an argument bundle.
 * onCreateView, which runs later, reads that airing back, sets up tracking, builds the pager
 * adapter and opens the pager on one page with paging and header touches disabled. The program
 * info, its raw text and the bundle are shared fields, so onCreate must fill them before the view
 * is created.
 */
package com.draratro.tvsideview.functions.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.common.util.StreamUtils;
import com.draratro.tvsideview.functions.DetailViewPagerBaseFragment;
import com.draratro.tvsideview.functions.detail.ui.DetailTabsView;
import com.draratro.tvsideview.functions.detail.ui.DetailsPagerTabStrip;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.DetailViewPager;
import com.draratro.txp.csx.dradatec.Airing;
import com.draratro.txp.csx.dradatec.DradaTecClient;
import com.draratro.txp.csx.dradatec.MetaProgramInfo;

import java.io.IOException;
import java.io.InputStream;

public class DemoDetailFragment extends DetailViewPagerBaseFragment {
    static final String TAG = DemoDetailFragment.class.getSimpleName();
    DetailPagerAdapter adapter;
    Bundle detailArgs;
    private int startPage;
    private MetaProgramInfo programInfo = null;
    private ParceAiring airing;
    String programInfoText;

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
                             Bundle aSavedInstanceState) {
        // Page 1 matches the tab that DetailTabsView selects. With its default titles, that is the
        // detail information tab, between related contents and the social tab.
        startPage = 1;
        View view = super.onCreateView(aInflater, aContainer, aSavedInstanceState);

        final ViewPager pager = getViewPager();

        // This is read back from the bundle built in onCreate, so it is the first airing of the
        // parsed program.
        airing = (ParceAiring) detailArgs.getParcelable("program_detail_airing_key");

        setupTracking();

        createAdapter();

        setupPager(view, pager);

        hideLoading();

        getContentView().setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);

        disableTouch(view.findViewById(R.id.pager_header));

        return view;
    }

    private void setupPager(final View view, final ViewPager pager) {
        DetailTabsView detailTabs = getDetailTabsView();
        // The same header id holds either a DetailTabsView or a DetailsPagerTabStrip, depending on
        // usesTabsView. The cast used here must match the view that is actually in the layout, or
        // it throws.
        if (usesTabsView()) {
            detailTabs = (DetailTabsView) view
                    .findViewById(R.id.pager_header);
        } else {
            ((DetailsPagerTabStrip) view.findViewById(R.id.pager_header)).setTabSwitchEnabled(false);
        }
        pager.setAdapter(adapter);
        if (detailTabs != null) {
            detailTabs.setViewPager(pager);
        }
        analyticsTracker.refresh();
        if (detailTabs != null) {
            detailTabs.setVisibility(View.VISIBLE);
        }
        adapter.setDetailArgs(detailArgs);
        adapter.setProgramInfo(programInfo);

        // The pager switches without animation, then paging is locked so the user stays on this
        // page.
        pager.setCurrentItem(startPage, false);
        ((DetailViewPager)pager).setPagingEnabled(false);
    }

    // Makes all touchable children of the view inert for the demo.
    public static void disableTouch(View view) {
        if (view == null) {
            return;
        }
        TouchBlocker blocker = new TouchBlocker();
        for (View v : view.getTouchables()) {
            v.setClickable(false);
            v.setOnTouchListener(blocker);
        }
    }
    private void setupTracking() {
        analyticsTracker.reset();
        analyticsTracker.setScreenId(25);
        analyticsTracker.disableRecordButton();
        analyticsTracker.disableFavoriteButton();
        analyticsTracker.disableShareButton();
        setupTrackingTarget();

        disableTouch(analyticsTracker.getHeaderView());
    }
    private void setupTrackingTarget() {
        analyticsTracker.clearTarget();
        analyticsTracker.setTargetName("BRAVIA");
    }

    /**
     * Needs a non-null program with at least one airing. A null from loadProgramInfo or an empty
     * airing list throws here. Only the first airing's start time, duration and channel are kept.
     */
    Bundle buildArguments(MetaProgramInfo programInfo) {
        Bundle args = new Bundle();
        args.putString("program_detail_airing_id_key", programInfo.id);
        args.putString("program_detail_title_key", programInfo.title);
        Airing airing = programInfo.airings.get(0);
        args.putParcelable("program_detail_airing_key",
                new ParceAiring(airing.starttime, airing.duration, airing.channelid, null));
        return args;
    }

    MetaProgramInfo loadProgramInfo() {
        MetaProgramInfo programInfo = null;
        InputStream jsonIn = null;
        try {
            jsonIn = getResources().openRawResource(R.raw.program_info);
            // The raw text is kept alongside the parsed result because createAdapter passes it to
            // the adapter.
            programInfoText = StreamUtils.readString(jsonIn);
            programInfo = DradaTecClient.parseMetaProgramInfo(programInfoText);
        } catch (IOException e) {
            DevLog.e(TAG, e.toString());
        } finally {
            // Runs on both success and failure. After an IOException, the method returns null.
            StreamUtils.closeQuietly(jsonIn);
        }
        return programInfo;
    }
    private void createAdapter() {
        adapter = new DetailPagerAdapter(getChildFragmentManager(), detailType, detailArgs, programInfo, airing);
        adapter.programInfoText = programInfoText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        programInfo = loadProgramInfo();
        detailArgs = buildArguments(programInfo);
    }
}
