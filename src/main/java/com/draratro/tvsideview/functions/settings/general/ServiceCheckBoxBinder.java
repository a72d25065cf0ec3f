/*
 * Binds and reads back a two-column grid of genre-service check boxes for a ServiceListView.
 * populateServiceRows hides the status text and runs a TopPicksLoader on a one-off worker thread.
 * The loader posts a ServiceRowBuilder, which fills the table through bindServiceCheckBox and
 * makes the status text visible again. collectSelectedIds walks the same table, mapping each row
 * and column back to a position in the service array, and treats a visible status text as the sign
 * that the rows are built.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.tvsideview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceCheckBoxBinder {
    public static final String TOP_PICKS_TAB_ID = "service://tvsideview/toppicks/tab?type=top";
    public static final String FAVORITE_GENRE_ID = "service://tv?type=favorite-genre";

    public interface ServiceListView {
        void onServiceToggled();
        TextView getStatusText();
        Service[] getServices();
        void setServices(Service[] serviceList);
        TableLayout getServiceTable();
    }

    /**
     * The id is returned only when the box is checked and the position lies inside the array;
     * otherwise the result is null. Example: the right cell of the last row when the array length
     * is odd.
     */
    public static String getCheckedServiceId(TableRow row, int checkBoxId, Service[] services, int position) {
        String serviceId = null;
        if (((CheckBox) row.findViewById(checkBoxId)).isChecked() && position < services.length) {
            serviceId = services[position].id;
        }
        return serviceId;
    }
    /**
     * The result is null, not an empty list, when there are no services or the status text is
     * hidden, that is, before ServiceRowBuilder has finished. Callers read null as "keep the
     * stored selection".
     */
    public static List<String> collectSelectedIds(ServiceListView listener) {
        final Service[] services = listener.getServices();
        List<String> checkedIds = null;
        if ((services != null) && (listener.getStatusText().getVisibility() == View.VISIBLE)) {
            ArrayList<String> generatedIds = new ArrayList<String>();
            // Only TableRow children are read, but the index i counts every child, so the i * 2
            // mapping holds only while the table contains rows alone.
            for (int i = 0; i < listener.getServiceTable().getChildCount(); i++) {
                View childView = listener.getServiceTable().getChildAt(i);
                if (childView instanceof TableRow) {
                    TableRow row = (TableRow) childView;
                    // Each row holds two services: left is index i * 2, right is i * 2 + 1.
                    String serviceId = getCheckedServiceId(row, R.id.profile_setting_service_left, services, i * 2);
                    if (serviceId != null) {
                        generatedIds.add(serviceId);
                    }
                    serviceId = getCheckedServiceId(row, R.id.profile_setting_service_right, services, i * 2 + 1);
                    if (serviceId != null) {
                        generatedIds.add(serviceId);
                    }
                }
            }
            checkedIds = generatedIds;
        }
        return checkedIds;
    }
    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a Looper thread,
     * normally the main thread, and the rows are built there. shutdown() still lets the queued
     * loader run, then ends the worker thread.
     */
    public static void populateServiceRows(LayoutInflater inflater, ServiceListView listener, List<String> checkedServiceIds) {
        listener.getStatusText().setVisibility(View.GONE);
        final Handler handler = new Handler();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new TopPicksLoader(listener, handler, inflater, checkedServiceIds));
        executor.shutdown();
    }
    /**
     * An index past the end of the array hides and unchecks the box. When i is in range,
     * checkedServiceIds must not be null, because contains is called on it.
     */
    public static void bindServiceCheckBox(CheckBox cb, Service[] services, int i, List<String> checkedServiceIds, final ServiceListView listener) {
        if (services.length <= i) {
            cb.setVisibility(View.GONE);
            cb.setChecked(false);
        } else {
            Service service = services[i];
            cb.setText(service.name);
            cb.setChecked(checkedServiceIds.contains(service.id));
            cb.setVisibility(View.VISIBLE);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onServiceToggled();
                }
            });
        }
    }
}
