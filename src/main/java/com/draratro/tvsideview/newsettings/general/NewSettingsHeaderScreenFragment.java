/*
 * Builds the list of settings sections from R.xml.settings_header, hiding rows that do not apply
 * and highlighting the open section. currentTag records the open section: it starts from the
 * fragment arguments, openSection updates it, and bindItem maps it back to an item key through
 * mapTagToContent to mark that row selected. onResume reloads every row, so the hidden and
 * selected states are worked out again each time the screen returns.
 */
package com.draratro.tvsideview.newsettings.general;

import android.content.Context;
import android.os.Bundle;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.alarm.WatchlistAlarmUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.newsettings.SettingsTitlableListScreenFragment;
import com.draratro.tvsideview.newsettings.channels.ChannelSettings;
import com.draratro.tvsideview.newsettings.common.SettingsItem;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.DeviceRecordLoader;
import com.draratro.tvsideview.util.RecordCategory;

import java.util.Iterator;
import java.util.List;

public class NewSettingsHeaderScreenFragment extends SettingsTitlableListScreenFragment {
    /**
     * A section fragment tag such as "settings_content_general"; when it is null, no row is marked
     * selected.
     */
    String currentTag;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // Restores the highlighted section from the opener's argument; stays null when the
            // argument is absent.
            this.currentTag = getArguments().getString("settings_current_fragment_tag");
            if (this.currentTag == null) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadItems();
        // Set again on each resume, so returning from a section restores the settings title.
        getSherlockActivity().getSupportActionBar().setTitle(R.string.IDMR_TEXT_SETTINGS_TITLE_SETTINGS_STRING);
    }

    @Override
    protected void openSection(String tag) {
        super.openSection(tag);
        this.currentTag = tag;
    }

    /**
     * Reverses the tag choice in onItemSelected: "settings_content_channel" gives "channel".
     * Unknown tags and null give null, which no item key equals.
     */
    private String mapTagToContent(String tag) {
        if (tag != null) {
            if (tag.equals("settings_content_header")) {
                return "header";
            }
            if (tag.equals("settings_content_general")) {
                return "general";
            }
            if (tag.equals("settings_content_channel")) {
                return "channel";
            }
            if (tag.equals("settings_content_social")) {
                return "social";
            }
            if (tag.equals("settings_content_css")) {
                return "css";
            }
            if (tag.equals("settings_content_device")) {
                return "device";
            }
            if (tag.equals("settings_content_device_channel_settings")) {
                return "devicechannelsettings";
            }
            if (tag.equals("settings_content_about")) {
                return "about";
            }
            if (tag.equals("settings_content_watchlist")) {
                return "watchlist";
            }
            return null;
        }
        return null;
    }

    @Override
    protected boolean usesHeaderLayout() {
        return true;
    }

    @Override
    protected void bindItem(SettingsItem item) {
        if (item.getKey().equals("channel")) {
            // The channel row is hidden only when the country has no channel list and there are no
            // device settings records; with at least one record it stays visible.
            String countryCode = ChannelSettings.getCountryCode();
            if (!ChannelSettings.isChannelListSupported((Context) getActivity(), countryCode) && !filterHiddenItems()) {
                addHiddenItem(item);
            }
        }
        // The Watch Now row is hidden when the application reports that feature disabled.
        if (item.getKey().equals("watchnow") && getActivity() != null && ((TvSideView) getActivity().getApplication()).isWatchNowDisabled()) {
            addHiddenItem(item);
        }
        if (item.getKey().equals("mykeyword") && getActivity() != null) {
            addHiddenItem(item);
        }
        if (item.getKey().equals("watchlist") && getActivity() != null && !WatchlistAlarmUtil.isWatchlistSupported(getActivity())) {
            addHiddenItem(item);
        }
        if (item.getKey().equals("social")) {
            String countryCode = ChannelSettings.getCountryCode();
            if (countryCode != null && countryCode.equals("cn")) {
                addHiddenItem(item);
            }
        }
        // A null record list hides the device channel settings row. An empty list keeps it,
        // whereas filterHiddenItems treats an empty list as no records.
        if (item.getKey().equals("devicechannelsettings") && DeviceRecordLoader.getDeviceRecords(getActivity(), RecordCategory.DEVICESETTINGS) == null) {
            addHiddenItem(item);
        }
        if (item.getKey().equals(mapTagToContent(this.currentTag))) {
            item.setSelected(true);
        }
    }

    private boolean filterHiddenItems() {
        // True only when at least one device settings record exists.
        List<DeviceRecord> records = DeviceRecordLoader.getDeviceRecords(getActivity(), RecordCategory.DEVICESETTINGS);
        return records != null && !records.isEmpty();
    }

    @Override
    protected int getItemsResId() {
        return R.xml.settings_header;
    }

    @Override
    protected void onItemSelected(SettingsItem item) {
        if (item.getKey().equals("general")) {
            openSection("settings_content_general");
        }
        if (item.getKey().equals("channel")) {
            openSection("settings_content_channel");
        }
        if (item.getKey().equals("social")) {
            openSection("settings_content_social");
        }
        if (item.getKey().equals("css")) {
            openSection("settings_content_css");
        }
        if (item.getKey().equals("device")) {
            openSection("settings_content_device");
        }
        if (item.getKey().equals("devicechannelsettings")) {
            openSection("settings_content_device_channel_settings");
        }
        if (item.getKey().equals("about")) {
            openSection("settings_content_about");
        }
        if (item.getKey().equals("watchlist")) {
            openSection("settings_content_watchlist");
        }
        // The highlight moves even for a row that opens no section: every row is unselected, the
        // tapped one is marked, and the adapter redraws. items and adapter are inherited from the
        // base class.
        Iterator<SettingsItem> it = this.items.iterator();
        while (it.hasNext()) {
            it.next().setSelected(false);
        }
        item.setSelected(true);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public int getTitleResId() {
        // Returns 0; onResume sets the action bar title directly instead.
        return 0;
    }
}
