/*
 * Lets the user switch content search services on and off. onActivityCreated starts a fetch that
 * reports to searchListener. initCssServices merges a service list with the XML defaults into
 * cssProvider, and reloadList turns each service into a checkable row and replaces the spinner. A
 * click flips a service's enabled flag and mirrors it into the row data and its checkbox, and
 * onDestroyView saves cssProvider before clearing every view reference.
 */
package com.draratro.tvsideview.newsettings.general;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.tvsideview.common.css.CssService;
import com.draratro.tvsideview.common.css.CssServiceList;
import com.draratro.tvsideview.common.css.CssServiceStore;
import com.draratro.tvsideview.functions.search.CssServiceFetcher;
import com.draratro.tvsideview.functions.search.CssServiceListMerger;
import com.draratro.tvsideview.functions.search.CssServiceListener;
import com.draratro.tvsideview.newsettings.SettingsTitlableScreenFragment;
import com.draratro.tvsideview.newsettings.common.SettingsItem;
import com.draratro.tvsideview.newsettings.common.SettingsItemAdapter;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewSettingsCSSFragment extends SettingsTitlableScreenFragment implements AdapterView.OnItemClickListener {
    /**
     * Null until initCssServices runs and again after onDestroyView; clicks while it is null are
     * ignored.
     */
    private CssServiceList cssProvider;
    private View emptyView;
    private List<SettingsItem> items;
    private ListView listView;
    private ProgressBar progressBar;
    private final CssServiceListener searchListener = new CssSearchListener(this);

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Views already in the container are removed first; the inflated view is not attached here
        // (false).
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        View inflate = layoutInflater.inflate(R.layout.new_settings_css_fragment, viewGroup, false);
        this.listView = (ListView) inflate.findViewById(android.R.id.list);
        this.listView.setOnItemClickListener(this);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.progress);
        // Until rows exist, the ListView shows the progress bar as its empty view, so it serves as
        // a loading spinner.
        this.listView.setEmptyView(this.progressBar);
        this.emptyView = inflate.findViewById(R.id.empty);
        // 8 is View.GONE: the no-services view stays hidden until populateAdapter makes it the
        // list's empty view.
        this.emptyView.setVisibility(8);
        ((TextView) inflate.findViewById(R.id.css_message)).setText(R.string.IDMR_TEXT_CSS_SERVICE_EDIT_MESSAGE);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        // Saving must come before cssProvider is cleared below. If the view goes away before any
        // list was merged, null is what gets passed to save.
        persistServices();
        this.listView = null;
        this.items = null;
        this.progressBar = null;
        this.emptyView = null;
        this.cssProvider = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new CssServiceFetcher(activity).fetch(this.searchListener);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (view.getTag() instanceof SettingsItem) {
            SettingsItem item = (SettingsItem) view.getTag();
            if (item.isCheckable()) {
                String key = item.getKey();
                if (key != null && this.cssProvider != null) {
                    CssService service = this.cssProvider.find(key);
                    if (service != null) {
                        // The new state is the inverse of the row's check mark, so a checked row
                        // disables its service. The service's resulting flag is then written to
                        // both the item at position and the visible checkbox, keeping model, row
                        // data and view in step.
                        service.setEnabled(!item.isChecked());
                        this.items.get(position).setChecked(service.isEnabled());
                        ((CheckBox) view.findViewById(R.id.settings_item_checkbox)).setChecked(service.isEnabled());
                    }
                }
            }
        }
    }

    final void initCssServices(CssServiceList services) {
        // The merged result, not the list passed in, becomes cssProvider.
        CssServiceListMerger merger = new CssServiceListMerger(getActivity(), R.xml.css_service_list);
        merger.merge(services);
        this.cssProvider = merger.getMergedList();
    }

    final void reloadList() {
        // Rows must be rebuilt first, because populateAdapter hands the current items list to the
        // new adapter.
        buildItems();
        populateAdapter();
    }

    private void populateAdapter() {
        if (this.listView != null) {
            // Skipped once the view is gone. Switching the empty view from the progress bar to
            // emptyView means an empty result now shows the message instead of a spinner.
            this.listView.setAdapter(new SettingsItemAdapter(getActivity(), this.items));
            this.listView.setEmptyView(this.emptyView);
            this.progressBar.setVisibility(8);
        }
    }

    private void persistServices() {
        CssServiceStore store = new CssServiceStore(getActivity());
        if (store != null) {
            store.save(this.cssProvider);
        }
    }

    protected void buildItems() {
        // Each call replaces all rows: one checkable row per service, in cssProvider's order and
        // keyed by service id so that onItemClick can find the service again. cssProvider must be
        // non-null here.
        this.items = new ArrayList<>();
        Iterator<CssService> it = this.cssProvider.iterator();
        while (it.hasNext()) {
            CssService next = it.next();
            boolean enabled = next.isEnabled();
            String serviceId = next.getId();
            String name = next.getName();
            String description = next.getDescription();
            SettingsItem settingsItem = new SettingsItem();
            settingsItem.setTitle(name);
            settingsItem.setKey(serviceId);
            settingsItem.setIconResId(-777);
            settingsItem.setDescription(description);
            settingsItem.setCheckable(true);
            settingsItem.setChecked(enabled);
            this.items.add(settingsItem);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.IDMR_TEXT_TOOLBAR_FUNC_CSS;
    }
}
