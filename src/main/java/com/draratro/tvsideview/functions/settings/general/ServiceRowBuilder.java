/*
 * Runs on the loader's Handler thread and fills the service table. For every pair of services it
 * inflates one row, adds it to the table, and binds the left box to index i and the right box to i
 * + 1. Showing the status text at the end marks the rows as ready, which collectSelectedIds checks
 * before reading them.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TableRow;

import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.tvsideview.R;

public class ServiceRowBuilder implements Runnable {
    public final TopPicksLoader loader;
    public final Service[] services;

    public ServiceRowBuilder(TopPicksLoader loader, Service[] services) {
        this.loader = loader;
        this.services = services;
    }
    
    @Override
    public void run() {
        // Steps by two. With five services the rows cover indexes 0–1, 2–3 and 4–5, and
        // bindServiceCheckBox hides the box for index 5.
        for (int i = 0; i < services.length; i+=2) {
            TableRow view = (TableRow) loader.inflater.inflate(R.layout.profile_setting_favorite_list_item, null);
            loader.listener.getServiceTable().addView(view);
            CheckBox cb1 = (CheckBox) view.findViewById(R.id.profile_setting_service_left);
            ServiceCheckBoxBinder.bindServiceCheckBox(cb1, services, i, loader.list, loader.listener);
            cb1 = (CheckBox) view.findViewById(R.id.profile_setting_service_right);
            ServiceCheckBoxBinder.bindServiceCheckBox(cb1, services, i + 1, loader.list, loader.listener);
        }
        loader.listener.getStatusText().setVisibility(View.VISIBLE);
    }
}
