/*
 * Builds a settings list screen from an item list the subclass picks, and shows it inside a
 * SettingsFragment. Each reload loads the items, lets prepareItem adjust them, drops the hidden
 * ones and binds the rest to the ListView. Both onResume and refresh reload, so the list is
 * rebuilt each time. Clicks on enabled rows go to onItemSelected.
 */
package com.draratro.tvsideview.functions.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.functions.settings.component.SettingsItem;
import com.draratro.tvsideview.functions.settings.component.SettingsItemAdapter;
import com.draratro.tvsideview.functions.settings.component.SettingsItemFactory;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class SettingsTitlableListScreenFragment extends SettingsTitlableScreenFragment implements AdapterView.OnItemClickListener {
    protected List<SettingsItem> items;
    protected SettingsItemAdapter adapter;
    protected TextView titleText;
    protected ListView listView;

    /**
     * Holds the items removed by the latest reload. It is created only in removeHiddenItems, so it
     * is null until reload has run once.
     */
    private ArrayList<SettingsItem> hiddenItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clears views left in the container before inflating. attachToRoot is false, so the
        // framework adds the returned view itself.
        if (container != null) {
            container.removeAllViews();
        }

        View view = inflater.inflate(R.layout.settings_top, container, false);
        listView = (ListView) view.findViewById(R.id.settings_item_list);
        listView.setOnItemClickListener(this);

        titleText = (TextView) view.findViewById(R.id.settings_text);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only rows whose view tag is a SettingsItem respond to clicks.
        if (view.getTag() instanceof SettingsItem) {
            final SettingsItem item = (SettingsItem) view.getTag();
            if (item.isDisabled()) {
                // onクリックの無視
            } else {
                onItemSelected(item);
            }
        }
    }

    /**
     * 親の SettingsFragment で指定の設定画面を表示する
     */
    protected void navigateToSetting(String nextSubTag) {
        // Does nothing unless this fragment is nested in a SettingsFragment.
        if (getParentFragment() != null && getParentFragment() instanceof SettingsFragment) {
            ((SettingsFragment) getParentFragment()).showScreen(nextSubTag);
        }
    }

    /**
     * 項目選択
     */
    protected abstract void onItemSelected(SettingsItem item);

    /**
     * リストのアイテムを読み込む際のリストIDを返す（0 の場合は空のリスト）
     */
    protected abstract int getListId();

    public void reload() {
        // Order matters: prepareItem must run on the freshly loaded items before they are
        // filtered, and the adapter sees only what remains.
        loadItems(getListId());
        removeHiddenItems();
        bindAdapter();
    }

    /**
     * Needs reload to have run first, because hiddenItems is null before that. The next reload
     * replaces this list.
     */
    protected void addHiddenItem(SettingsItem setItem) {
        hiddenItems.add(setItem);
    }

    protected SettingsItem findItemByKey(String key) {

        // Searches only the visible items and returns the first key match, or null if none
        // matches.
        for (SettingsItem item : items) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }

        return null;
    }

    /**
     * 表示前に各項目を準備する
     */
    protected abstract void prepareItem(SettingsItem item);

    private void loadItems(int itemListId) {
        if (itemListId == 0) {
            items = new ArrayList<SettingsItem>();
        } else {
            items = SettingsItemFactory.createItems(getActivity(), itemListId);
        }
    }

    private void removeHiddenItems() {
        hiddenItems = new ArrayList<SettingsItem>();

        // Hidden items are collected first and removed in a second loop, because removing by index
        // mid-loop would shift the list and skip the next item.
        for (int i = 0; i < items.size(); i++) {
            final SettingsItem item = items.get(i);

            prepareItem(item);
            if (item.isHidden()) {
                hiddenItems.add(item);
            }
        }

        // 表示する項目のみ
        for (SettingsItem item : hiddenItems) {
            items.remove(item);
        }
    }

    private void bindAdapter() {
        // When detached, listView keeps its previous adapter.
        if (getActivity() == null) {
            return;
        }

        // Subclasses opt into the header layout by overriding hasHeaderLayout. The tablet flag is
        // true when ScreenUtil reports a non-phone screen.
        if (hasHeaderLayout()) {
            final boolean isTablet = getActivity() != null && !ScreenUtil.isPhoneScreen(getActivity());
            adapter = new SettingsItemAdapter(getActivity(), items, R.layout.new_settings_item_header, isTablet);
        } else {
            adapter = new SettingsItemAdapter(getActivity(), items);
        }

        listView.setAdapter(adapter);
    }

    protected boolean hasHeaderLayout() {
        return false;
    }

    @Override
    protected void refresh() {
        reload();
    }

}
