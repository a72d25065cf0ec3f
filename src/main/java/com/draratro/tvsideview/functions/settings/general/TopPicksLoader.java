/*
 * Worker task that finds the favorite-genre service and passes its genre list to the screen. It
 * finds the top-picks tab in the cached tab list and looks the service up in the TopPicksTabList
 * cache for that tab. If the cache lacks it, it falls back to scanning that tab's service list
 * obtained with a new Response. The genre services are stored on the listener from this worker
 * thread, and a ServiceRowBuilder is then posted to the Handler to build the rows.
 */
package com.draratro.tvsideview.functions.settings.general;

import android.os.Handler;
import android.view.LayoutInflater;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.txp.csx.dradatec.Response;

import java.util.List;

public class TopPicksLoader implements Runnable {
    public final ServiceCheckBoxBinder.ServiceListView listener;
    public final Handler handler;
    public final LayoutInflater inflater;
    public final List list;
    public TopPicksLoader(ServiceCheckBoxBinder.ServiceListView listener, Handler handler, LayoutInflater inflater, List list) {
        this.listener = listener;
        this.handler = handler;
        this.inflater = inflater;
        this.list = list;
    }
    /**
     * A linear scan comparing each id with FAVORITE_GENRE_ID, skipping null ids. A null list or no
     * match gives null.
     */
    private Service getFavoriteGenresService(Response resp, int tabIndex) {
        ResultArray<Service> serviceList = TopPicksTabList.getInstance().getServiceListByTab(resp, true, tabIndex);
        if(serviceList != null){
            for(int index = 0; index < serviceList.size(); index++){
                Service service = serviceList.get(index);
                if(service.id != null && service.id.equals(ServiceCheckBoxBinder.FAVORITE_GENRE_ID)){
                    return service;
                }
            }
        }
        return null;
    }
    /**
     * Returns the position of the first cached tab whose id equals TOP_PICKS_TAB_ID, or -1 when
     * there is no cache or no such tab.
     */
    private int getRecoIndex() {
        ResultArray<Service> array = TopPicksTabList.getInstance().getCachedTabList();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                String id = array.get(i).id;
                if(id != null && id.equals(ServiceCheckBoxBinder.TOP_PICKS_TAB_ID)) {
                    return i;
                }
            }
        }
        return -1;
    }
    @Override
    public void run() {
        Response resp = new Response();
        int recoIndex = getRecoIndex();
        // If the tab is not found, no rows are built and the status text stays hidden, so
        // collectSelectedIds returns null and saving keeps the stored genres.
        if (recoIndex == -1) {
            return;
        }
        Service service = TopPicksTabList.getInstance().getServiceById(ServiceCheckBoxBinder.FAVORITE_GENRE_ID, recoIndex);
        if (service == null) {
            service = getFavoriteGenresService(resp, recoIndex);
        }
        // The same early exit applies when neither the cache nor the scan finds the service.
        if (service == null) {
            return;
        }
        final Service[] services = service.getGenreServices();
        // Set on this worker thread before the post. Until the builder shows the status text,
        // collectSelectedIds still returns null.
        listener.setServices(services);
        handler.post(new ServiceRowBuilder(this, services));
    }
}
