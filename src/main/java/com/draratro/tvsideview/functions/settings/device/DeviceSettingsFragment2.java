/*
 * Builds the settings page that lists devices. The views are created once in onCreateView.
 * updateVisibility rebuilds the container on every onResume and loadData call, asking
 * DeviceSettingsHelper to add regular device entries and then IR device entries. If neither adds
 * anything, the page shows help text and a button to the unregistered-device screen. That button
 * and the action-bar item both open SettingsDetailedActivity with the same detail tag.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.settings.SettingsItemFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;

import ui.widgets.HelpTextLayout;

public class DeviceSettingsFragment2 extends SettingsItemFragment {
    public static final String TAG = "j";

    public LinearLayout container;
    public LinearLayout unregisteredButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            container.removeAllViews();
        }

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_device_settings, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.container);
        container.setOrientation(LinearLayout.VERTICAL);

        unregisteredButton = (LinearLayout) view.findViewById(R.id.btn_unregistered_devices);
        unregisteredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent subIntent = new Intent(getActivity(), SettingsDetailedActivity.class);
                subIntent.putExtra("settings_tag_detail_activity", "settings_detail_unreg_devices");
                getActivity().startActivity(subIntent);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the menu already holds, so only the registration item remains.
        menu.clear();
        MenuItem item = menu.add(0, R.id.register_remotex_menu, 0, R.string.STRID_unreg_device_title);
        item.setIcon(R.drawable.actionbar_ic_add);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // This title replaces the one passed to add, so the item shows
        // STRID_btn_device_registration.
        item.setTitle(getActivity().getString(R.string.STRID_btn_device_registration));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.register_remotex_menu) {
            Intent subIntent = new Intent(getActivity(), SettingsDetailedActivity.class);
            subIntent.putExtra("settings_tag_detail_activity", "settings_detail_unreg_devices");
            startActivity(subIntent);
        }

        // Returns true for every item, so any selection is reported as handled, even for ids other
        // than the registration item.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void loadData() {
        updateVisibility();
    }

    public final void updateVisibility() {
        // Returns early when the fragment is detached or when loadData runs before onCreateView
        // has set up the views.
        if (getActivity() == null){
            return;
        }

        if (container == null || unregisteredButton == null) {
            return;
        }

        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // The button is hidden first and shown again only when both populate calls report no
        // entries.
        unregisteredButton.setVisibility(View.GONE);
        boolean hasData = DeviceSettingsHelper.populateDeviceList(getActivity(), container);
        // The non-short-circuit |= always runs the IR call. For example, if the first call returns
        // false and this one returns true, hasData becomes true and the help text is skipped.
        hasData |= DeviceSettingsHelper.populateIrDeviceList(getActivity(), container);
        if (!hasData) {
            container.addView(new HelpTextLayout(getActivity()));
            unregisteredButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getFragmentTag() {
        return "settings_content_device";
    }

    @Override
    public int getTitleResId() {
        return R.string.STRID_devices_title;
    }
}
