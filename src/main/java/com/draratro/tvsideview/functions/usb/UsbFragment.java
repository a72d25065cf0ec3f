/*
 * Adds a USB panel to the dashboard view. During setUpView, after the base class setup, a panel is
 * built with the USB function title and a UsbContentListener, then handed to the controller. The
 * service id string identifies this function to the base class.
 */
package com.draratro.tvsideview.functions.usb;

import android.os.Bundle;
import android.view.View;

import com.draratro.beamly.R;
import com.draratro.tvsideview.functions.homenetwork.BaseViewManageFragment;
import com.draratro.tvsideview.functions.homenetwork.view.PanelView;
import com.draratro.tvsideview.functions.homenetwork.view.listener.ManageListener;

public class UsbFragment extends BaseViewManageFragment {

    private final ManageListener listener = new UsbContentListener(this);

    @Override
    protected void setUpView(View view, Bundle savedInstanceState) {
        super.setUpView(view, savedInstanceState);

        String title = getString(R.string.IDMR_TEXT_DASHBOARD_FUNC_USB);

        PanelView panelView = new ViewItemBuilder.Builder(this.getActivity(), this.getController())
                .setListener(this.listener)
                .setTitle(title)
                .build();

        getController().addPanelView(panelView);
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:usb";
    }
}
