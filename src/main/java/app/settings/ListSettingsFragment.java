/*
 * Base for settings pages shown as a list. A subclass names an XML resource through getListKey,
 * and on loadData and on each onResume the page parses that resource into items, lets updateItem
 * adjust each one, moves some into visibleItems and binds the rest to a fresh adapter. Row clicks
 * reach onItemSelected unless the row's item is disabled.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.tvsideview.R;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import ui.widgets.ItemListAdapter;
import ui.widgets.ListItem;
import ui.widgets.ListItemXmlParser;

public abstract class ListSettingsFragment extends SettingsItemFragment implements AdapterView.OnItemClickListener {
    public ItemListAdapter adapter;
    public ListView listView;
    public List<ListItem> items;
    public ArrayList<ListItem> visibleItems;

    public abstract int getListKey();

    public abstract void onItemSelected(ListItem listItem);

    public boolean useGridLayout() {
        return false;
    }

    @Override
    public void loadData() {
        reloadItems();
    }

    public abstract void updateItem(ListItem listItem);

    public void addItem(ListItem item) {
        this.visibleItems.add(item);
    }

    public void showSettingsTab(String fragmentTag) {
        // Does nothing unless this page sits inside a SettingsBaseFragment, which then switches
        // its content to the given tag.
        if (getParentFragment() == null || !(getParentFragment() instanceof SettingsBaseFragment)) {
            return;
        }
        ((SettingsBaseFragment) getParentFragment()).showContent(fragmentTag);
    }

    public void reloadItems() {
        // The order matters: removeHiddenItems reads the list loadItems fills, and bindAdapter
        // hands over what is left.
        loadItems(getListKey());
        removeHiddenItems();
        bindAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the container's views before inflating; attachToRoot is false, so the fragment
        // manager adds the returned view.
        if (container != null) {
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.fragment_listview, container, false);
        this.listView = (ListView) view.findViewById(R.id.listview);
        this.listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.getTag() instanceof ListItem) {
            ListItem item = (ListItem) view.getTag();
            if (!item.isDisabled()) {
                onItemSelected(item);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadItems();
    }

    public final void loadItems(int resId) {
        // Key 0 gives an empty list instead of parsing.
        if (resId == 0) {
            this.items = new ArrayList<>();
        } else {
            this.items = ListItemXmlParser.parseItems(getActivity(), resId);
        }
    }

    public final void bindAdapter() {
        // Returns when detached; listView must already exist, which holds because loadData runs
        // from onActivityCreated, after onCreateView.
        if (getActivity() == null) {
            return;
        }
        if (useGridLayout()) {
            int flags = 0;
            if (getActivity() != null && !ScreenUtil.isPhoneScreen(getActivity())) {
                flags = 1;
            }
            // layout resource of a single item
            this.adapter = new ItemListAdapter(getActivity(), this.items, R.layout.list_settings_fragment_layout1, flags != 0);
        } else {
            this.adapter = new ItemListAdapter(getActivity(), this.items);
        }
        this.listView.setAdapter(this.adapter);
    }

    public final void removeHiddenItems() {
        this.visibleItems = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            ListItem item = this.items.get(i);
            // updateItem runs on each item before its isDividerVisible check, so the check sees
            // the subclass's changes.
            updateItem(item);
            if (item.isDividerVisible()) {
                this.visibleItems.add(item);
            }
        }
        // List.remove(Object) drops the first element equal to each moved item, so the bound list
        // keeps only items that did not pass the check.
        for (ListItem item2 : this.visibleItems) {
            this.items.remove(item2);
        }
    }
}
