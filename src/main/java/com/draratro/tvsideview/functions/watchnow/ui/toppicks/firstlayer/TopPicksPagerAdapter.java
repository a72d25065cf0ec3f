/*
 * Feeds a ViewPager with one top-picks fragment per service in a ResultArray, keeping the tabs in
 * service order. updateServices rebuilds the tab list but reuses an earlier tab object, and with
 * it its fragment, whenever its category matches a service id. getItem creates a tab's fragment
 * once and caches it on the tab.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class TopPicksPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = "P";
    public ArrayList<TopPicksTab> tabs;
    public int offset = 0;
    public final WeakReference<Context> contextRef;

    /**
     * Because super is not called, saved fragment state is never restored here, and the fragments
     * come from the tabs instead.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public TopPicksPagerAdapter(Context context, FragmentManager fm, ResultArray<Service> services) {
        super(fm);
        this.contextRef = new WeakReference(context);
        this.tabs = new ArrayList();
        updateServices(services);
    }

    /**
     * Returns -1 for an empty id, a null list or no matching category.
     */
    public int indexOfTab(String tabId) {
        if (!(this.tabs == null || TextUtils.isEmpty(tabId))) {
            for (int i = 0; i < this.tabs.size(); i++) {
                if (tabId.equals(this.tabs.get(i).getCategory())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A null result resets offset only, leaving the tabs and the pager untouched.
     */
    public void updateServices(ResultArray<Service> services) {
        this.offset = 0;
        if (services != null) {
            String name;
            int i;
            HashMap<String, TopPicksTab> hashTabs = new HashMap();
            if (this.tabs == null) {
                this.tabs = new ArrayList();
            } else {
                for (TopPicksTab tab : this.tabs) {
                    if (tab.getCategory() != null) {
                        hashTabs.put(tab.getCategory(), tab);
                    }
                }
                this.tabs.clear();
            }
            i = 0;
            for (Service service : services.items) {
                name = service.name;
                TopPicksTab tab2 = hashTabs.get(service.id);
                // A match that was already placed in this pass, for example through a repeated
                // service id, is not reused a second time; a fresh tab is made instead.
                if (tab2 == null || this.tabs.contains(tab2)) {
                    // The string built from the service's index, e.g. dux.TopPicksTab2Content for
                    // the third service, carries the prefix that TopPicksServiceHelper.update
                    // matches feeds against.
                    tab2 = new TopPicksTab("dux.TopPicksTab" + i + "Content", name, service.id);
                    if (!this.tabs.contains(tab2)) {
                        this.tabs.add(tab2);
                    }
                } else {
                    this.tabs.add(tab2);
                }
                i++;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (this.tabs == null) {
            return 0;
        }
        return this.tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (this.tabs == null) {
            return null;
        }
        TopPicksTab tab = this.tabs.get(position);
        if (tab.getFragment() == null) {
            // The index passed on is the pager position minus offset, which updateServices resets
            // to 0.
            int _position = position - this.offset;
            tab.setFragment(TopPicksFragment2.newInstance(tab.getKey(), tab.getTitle(), _position));
        }
        return tab.getFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (this.tabs == null) {
            return "";
        }
        return this.tabs.get(position).getTitle();
    }
}
