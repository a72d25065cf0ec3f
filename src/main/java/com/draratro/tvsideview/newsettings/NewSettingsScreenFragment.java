/*
 * Shows a list of setting items, loaded from an XML resource, in a ListView; subclasses supply the
 * resource and per-item behaviour. On every resume, reloadItems loads the items, lets the subclass
 * prepare each one (set checked or disabled, or mark it for removal), drops the marked items, and
 * binds a fresh SettingsAdapter. A tap on a row whose view tag is an enabled SettingsItem is
 * passed to onItemSelected. Subclasses may call reloadItems again after changing a setting.
 */
package com.draratro.tvsideview.newsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.newsettings.common.SettingsAdapter;
import com.draratro.tvsideview.newsettings.common.SettingsItem;
import com.draratro.tvsideview.newsettings.common.SettingsItemLoader;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.List;

public abstract class NewSettingsScreenFragment extends SherlockFragment implements AdapterView.OnItemClickListener, Refreshable {

    protected ListView listView;
    protected SettingsAdapter adapter;
    protected List<SettingsItem> items;

    private ArrayList<SettingsItem> removedItems;

    protected abstract int getXmlResId();

    protected abstract void prepareItem(SettingsItem item);

    protected abstract void onItemSelected(SettingsItem item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears views already in the container. The layout is inflated with attachToRoot false,
        // so the fragment framework does the attaching.
        if (container != null) {
        	container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.settings_top, container, false);
        listView = ((ListView)view.findViewById(R.id.settings_item_list));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Items are rebuilt on each resume, so checked and disabled states pick up settings
        // changed while the screen was paused.
        reloadItems();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Rows tagged with something other than a SettingsItem, and disabled items, ignore taps.
        if (view.getTag() instanceof SettingsItem) {
            SettingsItem item = (SettingsItem) view.getTag();
            if (!item.isDisabled()) {
                onItemSelected(item);
            }
        }
    }

    /**
     * Items must exist before they can be prepared and filtered, and the adapter is built last so
     * that it only sees the filtered list.
     */
    protected void reloadItems() {
        loadItems(getXmlResId());
        removeHiddenItems();
        setupAdapter();
    }

    /**
     * Only meaningful from prepareItem. removedItems is created at the start of each
     * removeHiddenItems pass and is applied only by that pass.
     */
    protected void markForRemoval(SettingsItem item) {
        removedItems.add(item);
    }

    /**
     * Runs a linear scan and returns the first item whose key equals itemId, or null when there is
     * none. An item with a null key throws.
     */
    protected SettingsItem findItem(String itemId) {
        SettingsItem result = null;

        for (SettingsItem item : items) {
            if (item.getKey().equals(itemId)) {
                result = item;
                break;
            }
        }
        return result;
    }

    private void loadItems(int xmlResId) {
        // A resource id of 0 gives an empty list instead of calling the loader.
        if (xmlResId == 0) {
            items = new ArrayList<SettingsItem>();
        } else {
            items = SettingsItemLoader.load(getActivity(), xmlResId);
        }
    }

    // prepareItem() may mark items for removal; they are dropped after all items were prepared
    private void removeHiddenItems() {
        removedItems = new ArrayList<SettingsItem>();
        for (int i = 0; i < items.size(); i++) {
            prepareItem(items.get(i));
        }

        // Marked items are removed in a second loop, so items is not modified while it is being
        // prepared. List.remove drops the first equal element.
        for (SettingsItem item : removedItems) {
            items.remove(item);
        }

    }

    private void setupAdapter() {
        // When detached from an activity, no adapter is built and the list keeps its previous
        // adapter.
        if (getActivity() != null) {
            if (this.usesHeaderLayout()) {
                boolean isNewLayout = (getActivity() != null && !(((TvSideView) getActivity().getApplication()).isLegacyLayout()));
                adapter = new SettingsAdapter(getActivity(), items, R.layout.new_settings_item_header, isNewLayout);
            } else {
                adapter = new SettingsAdapter(getActivity(), items);
            }
            listView.setAdapter(adapter);
        }
    }

    /**
     * Subclasses return true to get the header row layout.
     */
    protected boolean usesHeaderLayout() {
        return false;
    }

    protected void openChildScreen(String parentFilePath) {
        // Navigation is delegated to the parent SettingsFragment. Nothing happens under any other
        // parent.
        if (getParentFragment() != null && (getParentFragment() instanceof SettingsFragment)) {
            ((SettingsFragment)getParentFragment()).openScreen(parentFilePath);
        }
    }

}
