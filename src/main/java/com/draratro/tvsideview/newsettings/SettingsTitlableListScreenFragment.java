/*
 * Lists a settings screen's items in a ListView, rebuilding them on every resume: items are loaded
 * from the subclass's resource id, each is bound by the subclass, hidden ones are dropped, and a
 * fresh adapter is installed. Clicks on enabled items go to the subclass's onItemSelected.
 * openSection lets a list switch the parent settings fragment to another section.
 */
package com.draratro.tvsideview.newsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.newsettings.common.SettingsItem;
import com.draratro.tvsideview.newsettings.common.SettingsItemAdapter;
import com.draratro.tvsideview.newsettings.common.SettingsItemLoader;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public
abstract class SettingsTitlableListScreenFragment extends SettingsTitlableScreenFragment
    implements AdapterView.OnItemClickListener
{
    /**
     * Visible items only; hidden ones are removed during each reload.
     */
    protected ListView listView;
    protected List<SettingsItem> items;
    /**
     * Rebuilt on each reload; items added while bindItem runs are removed along with those marked
     * hidden.
     */
    private ArrayList<SettingsItem> hiddenItems;

    protected SettingsItemAdapter adapter;

    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        if (container != null) {
            // Clears the container's existing views before inflating; the inflated view is not
            // attached here, since returning it attaches it.
            container.removeAllViews();
        }
        View v = inflater.inflate(R.layout.settings_top, container, false);
        listView = (ListView) v.findViewById(R.id.settings_item_list);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public
    void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made on screens opened from this list.
        reloadItems();
    }

    @Override
    public
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the row view's tag, not from the position, and disabled items ignore
        // the click.
        if (view.getTag() instanceof SettingsItem) {
            SettingsItem item = (SettingsItem) view.getTag();
            if (!item.isDisabled()) {
                onItemSelected(item);
            }
        }
    }

    public
    void reloadItems() {
        // The order matters: bindItem must see each loaded item before the hidden ones are
        // removed, and the adapter must get the filtered list.
        loadItems(getItemsResId());
        filterHiddenItems();
        updateAdapter();
    }

    protected abstract
    int getItemsResId();

    protected abstract
    void onItemSelected(SettingsItem item);

    protected abstract
    void bindItem(SettingsItem item);

    protected
    void addHiddenItem(SettingsItem item) {
        hiddenItems.add(item);
    }

    /**
     * Searches only the visible items in order and returns the first with an equal key, or null
     * when none matches.
     */
    protected
    SettingsItem findItem(String key) {
        for (SettingsItem item : items) {
            if (item.getKey().equals(key))
                return item;
        }
        return null;
    }

    private
    void loadItems(int itemsResId) {
        // A resource id of 0 gives an empty list, so the screen shows no items.
        if (itemsResId == 0) {
            items = new ArrayList<SettingsItem>();
        } else {
            items = SettingsItemLoader.load(getActivity(), itemsResId);
        }
    }

    private
    void filterHiddenItems() {
        hiddenItems = new ArrayList<SettingsItem>();

        for (int i = 0; i < items.size(); i++) {
            SettingsItem item = items.get(i);
            bindItem(item);

            if (item.isHidden())
                hiddenItems.add(item);
        }

        for (SettingsItem hiddenItem : hiddenItems) {
            // Removal is by equality, so each hidden entry removes the first matching item from
            // the list.
            items.remove(hiddenItem);
        }
    }

    private
    void updateAdapter() {
        // A fragment that is not attached to an activity keeps its old adapter, because the
        // adapter needs a context.
        if (getActivity() == null)
            return;

        if (usesHeaderLayout()) {
            // The tablet flag, passed only to the header-style adapter, is true when the
            // application reports it is not a phone.
            boolean isTablet = getActivity() != null && !(((TvSideView)getActivity().getApplication()).isPhone());
            adapter = new SettingsItemAdapter(getActivity(), items, R.layout.new_settings_item_header, isTablet);


        } else {
            adapter = new SettingsItemAdapter(getActivity(), items);

        }
        listView.setAdapter(adapter);
    }

    protected
    boolean usesHeaderLayout() {
        return false;
    }

    protected void openSection(String sectionTag) {
        // Does nothing unless this list sits directly inside a SettingsFragment.
        if (getParentFragment() != null && (getParentFragment() instanceof SettingsFragment)) {
            SettingsFragment settingsFragment = (SettingsFragment) getParentFragment();
            settingsFragment.showContent(sectionTag);
        }
    }
}
