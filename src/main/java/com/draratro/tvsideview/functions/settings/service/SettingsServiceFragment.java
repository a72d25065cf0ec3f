/*
 * Shows a checkable list of the functions from the hosting launcher activity, where each row shows
 * and toggles whether that service is enabled in ServiceSettings. onCreate creates the settings
 * store, registers a change listener and builds an empty list with its adapter, and onViewCreated
 * attaches that adapter. reload and bindAdapter clear the list and rebuild it from the activity's
 * FunctionList. Tapping a row flips its check and writes the new value to the store, and a
 * reported change finds the row with that key and rereads its state.
 */
package com.draratro.tvsideview.functions.settings.service;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.draratro.beamly.R;
import com.draratro.tvsideview.functions.FunctionItem;
import com.draratro.tvsideview.functions.FunctionList;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.ServiceSettings;
import com.draratro.tvsideview.functions.settings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.functions.settings.list.SettingsItemAdapter;
import com.draratro.tvsideview.functions.settings.list.SettingsItem;

import java.util.ArrayList;

public class SettingsServiceFragment extends SettingsTitlableListScreenFragment {

    /**
     * Created in onCreate. Rows read their checked state from it and toggles are written to it;
     * the null checks cover calls made before onCreate.
     */
    ServiceSettings serviceStore;

    // Refreshes the matching row when a stored service setting changes
    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            updateServiceState(key);
        }
    };

    @Override
    protected void prepareItem(SettingsItem settingsItem) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceStore = new ServiceSettings(getActivity());
        serviceStore.registerOnChangeListener(prefListener);
        // The adapter wraps this same list instance, so bindAdapter can clear and refill it in
        // place and then notify.
        items = new ArrayList<SettingsItem>();
        adapter = new SettingsItemAdapter(getActivity(), items);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listView comes from the superclass; the adapter is attached only when that view exists.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        titleText.setText(R.string.IDMR_TEXT_MSG_SERVICE_SETTINGS);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_SERVICE_SETTINGS;
    }

    @Override
    public String getContentKey() {
        return "settings_content_service";
    }

    @Override
    protected void reload() {
        bindAdapter();
    }

    @Override
    protected int getListId() {
        return 0;
    }

    @Override
    protected void onItemSelected(SettingsItem item) {

        //マーク状態を反転
        boolean f = !item.isChecked();
        item.setChecked(f);

        //内部的なデータ変更を反映
        if (serviceStore != null) {
            // The row id is the FunctionItem id set in loadServices, so the key written here is
            // the one updateServiceState looks up.
            serviceStore.setEnabled(item.getId(), f);
        }
    }

    public boolean removeHiddenItems() {
        // Only reports whether there are no rows (a null or empty list counts as none); it changes
        // nothing.
        return items == null || items.isEmpty();
    }

    public void bindAdapter() {
        // Before onCreate both are null, so a reload at that point does nothing.
        if ((items == null) || (adapter == null)) {
            return;
        }

        // Clearing first keeps repeated reloads from duplicating rows.
        items.clear();

        loadServices();

        adapter.notifyDataSetChanged();
    }

    private void loadServices() {
        // Rows come only from a LauncherActivity host; any other host, or no activity, leaves the
        // list empty.
        if (getActivity() instanceof LauncherActivity) {
            LauncherActivity ac = (LauncherActivity) getActivity();

            FunctionList list = ac.getFunctionList();
            if (list != null) {
                if (items == null) {
                    return;
                }

                for (FunctionItem item : list) {
                    SettingsItem i = new SettingsItem();
                    i.setCheckable(true);
                    i.setShowArrow(false);
                    String key = item.getId();
                    i.setId(key);
                    if (serviceStore != null) {
                        // With no store, the row keeps the SettingsItem default checked state.
                        i.setChecked(serviceStore.isEnabled(key));
                    }
                    i.setTitle(item.getName().toString());
                    items.add(i);
                }
            }
        }

    }

    private void updateServiceState(String id) {
        if ((serviceStore == null) || (items == null) || (adapter == null)) {
            return;
        }

        for (SettingsItem item : items) {
            // Only the first row with this id is updated. A key that matches no row leaves every
            // row unchanged, but the adapter is still notified.
            if (item.getId().equals(id)) {
                item.setChecked(serviceStore.isEnabled(id));
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

}
