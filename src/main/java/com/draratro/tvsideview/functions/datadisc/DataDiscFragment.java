/*
 * Builds the data disc screen from the fragment arguments: a title panel, then a device panel for
 * the given device UUID and function, wired to a DataDiscListener. The arguments must be present,
 * and when the pelnera flag is set, stopPelneRa is called after the panels are added. When the
 * base class reports it is not loading, isLoading pops the back stack, and it always returns true.
 */
package com.draratro.tvsideview.functions.datadisc;

import android.os.Bundle;
import android.view.View;

import com.draratro.beamly.R;
import com.draratro.tvsideview.functions.homenetwork.BaseViewManageFragment;
import com.draratro.tvsideview.functions.homenetwork.view.DevicePanel;
import com.draratro.tvsideview.functions.homenetwork.view.ManagePanel;
import com.draratro.tvsideview.functions.homenetwork.view.PanelView;
import com.draratro.tvsideview.functions.homenetwork.view.TitlePanel;

/**
 * データディスク機能全般を制御するクラス
 *
 */
public class DataDiscFragment extends BaseViewManageFragment {

    /**
     * Argument keys read in onSetupView; a missing function reads as 0 from getInt, and pelnera
     * defaults to false.
     */
    public static final String KEY_FUNCTION = "function";

    public static final String KEY_UUID = "uuid";

    public static final String KEY_NAME = "name";

    public static final String KEY_PELNERA = "pelnera";

    private static final String TAG = DataDiscFragment.class.getSimpleName();

    private final ManagePanel.ManageListener listener = new DataDiscListener(this);

    @Override
    protected void onSetupView(View view, Bundle savedInstanceState) {
        super.onSetupView(view, savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            // Without arguments there is no device or function to show, so setup fails at once.
            throw new IllegalArgumentException(TAG + " function is empty. do nothing.");
        }
        int function=args.getInt(KEY_FUNCTION);
        String mDevideUuid = args.getString(KEY_UUID);
        String mDeviceName = args.getString(KEY_NAME);
        boolean isPelneRa = args.getBoolean(KEY_PELNERA, false);

        String title=getString(R.string.IDMR_TEXT_DASHBOARD_FUNC_DISC);

        PanelView title2 = new TitlePanel.Builder(getActivity(), getController())
                .setTitle(title)
                .build();
        getController().addPanel(title2);
        PanelView panel = new DevicePanel.Builder(getActivity(), getController(),mDevideUuid, function)
                .setListener(listener)
                .setTitle(mDeviceName)
                .build();
        getController().addPanel(panel);
        if (isPelneRa) {
            stopPelneRa();
        }
    }

    @Override
    public boolean supportsRefresh() {
        return false;
    }

    @Override
    public boolean isLoading() {
        // Whenever the base fragment is not loading, the back stack is popped; either way the
        // caller is told loading is in progress.
        if (!super.isLoading()) {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    public void onCrumbSelected(int level) {
        // Selecting the root crumb also leaves this screen after the base class handles it.
        if (level == 0) {
            super.onCrumbSelected(0);
            goBack();
        } else {
            super.onCrumbSelected(level);
        }
    }

    @Override
    protected String getFunctionKey() {
        return "service:sony.com:tvsideview:discinfo";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Content counts as shown exactly when isPelneRaActive reports true.
     */
    public boolean isContentShown() {
        return isPelneRaActive();
    }
}
