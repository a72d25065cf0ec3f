/*
 * Hosts the demo program guide. It shows the guide surface, hides the broadcast area, shows the
 * demo now-watching bar, and drives the surface's engine. The engine is taken from the surface
 * view and gets the shared listener before initialize is called with the activity and surface
 * holder. It is released and unhooked when the view is destroyed. The surface's z-order is reset
 * to not-on-top on each resume, and callers can toggle it.
 */
package com.draratro.tvsideview.functions.epg;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.epg.parts.DemoNowWatchingBar;
import com.draratro.tvsideview.functions.epg.view.EpgSurfaceView;
import com.draratro.tvsideview.phone.R;
import com.draratro.txp.data.epg.DateTimeUtils;

import java.util.Calendar;

public class DemoEpgFragment extends FunctionFragment {

    private EpgSurfaceView epgSurfaceView;
    EpgEngine epgEngine;

    private final EpgEventListener engineListener = new EpgEventHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.improved_epg_fragment;
    }

    @Override
    protected void onViewReady(View aConvertView, Bundle aSavedInstanceState) {
        super.onViewReady(aConvertView, aSavedInstanceState);

        setupEpgSurface(aConvertView);

        hideBroadcastArea(aConvertView);

        DemoNowWatchingBar demoNowWatchingBar = (DemoNowWatchingBar) aConvertView.findViewById(R.id.demo_now_watching_bar);
        demoNowWatchingBar.setVisibility(View.VISIBLE);
    }

    static long defaultStartTime() {
        Calendar cal = Calendar.getInstance();
        // Month 0 is January, so this sets 12:00 local time on the first day of year 2100. Seconds
        // and milliseconds are not cleared and keep the current clock's values. Subtracting four
        // hours gives 08:00 that day, and that value is then passed to the hour helper along with
        // 4.
        cal.set(2100, 0, 1, 12, 0);
        long time = cal.getTimeInMillis() - 4 * 60 * 60 * 1000;
        cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        time = DateTimeUtils.utcHourTimeInMilis(cal, 4);
        return time;
    }

    private void setupEpgSurface(View aConvertView) {

        epgSurfaceView = (EpgSurfaceView) aConvertView.findViewById(R.id.surface_view_epg);
        epgSurfaceView.setVisibility(View.VISIBLE);
        epgSurfaceView.setOnEpgSurfaceViewEventListener(new EpgSurfaceListener(this));

        epgEngine = epgSurfaceView.getEpgEngine();
        epgEngine.addListener(engineListener);
        epgEngine.initialize(getActivity(), epgSurfaceView.getHolder());
    }

    private void hideBroadcastArea(View aConvertView) {
        LinearLayout broadcastArea = (LinearLayout) aConvertView.findViewById(R.id.broadcast_area);
        broadcastArea.setVisibility(View.GONE);
    }

    @Override
    protected void onViewDestroyed(View aConvertView) {
        super.onViewDestroyed(aConvertView);

        // The engine is null when the view is destroyed before setupEpgSurface has assigned it.
        if (epgEngine != null) {
            epgEngine.release();
            epgEngine.removeListener(engineListener);
        }
    }

    @Override
    protected int getTabIndex() {
        return 1;
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:improvedepg";
    }

    @Override
    protected boolean isSurfaceEnabled() {
        return true;

    }

    @Override
    public void onResume() {
        super.onResume();

        epgSurfaceView.setZOrderOnTop(false);
        epgSurfaceView.requestLayout();
    }

    public void setSurfaceOnTop(boolean onTop) {

        epgSurfaceView.setZOrderOnTop(onTop);
        epgSurfaceView.requestLayout();
    }

}
