/*
 * Merges a configured block of extra services into a caller's service list, placing it next to an
 * existing service found by id and keeping only the entries that are supported by the given
 * version. An insertBelow anchor takes precedence over insertAbove, and with no anchor, or an
 * anchor whose id is not found, the block is appended at the end.
 */
package com.draratro.csx.meta.entity.sakiroku;

import com.draratro.csx.meta.Entity;
import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;

import java.util.ArrayList;
import java.util.List;

public class AdditionalTopService extends Entity {

    public String domain;
    public String insertAbove;
    public String insertBelow;
    public List<Service> services;

    /**
     * Returns the first position whose id equals the given id, or -1 when none matches.
     */
    private static int getIndex(ResultArray<Service> services, String id) {
        for (int i = 0; i < services.items.size(); i++) {
            if (services.items.get(i).id.equals(id)) {
                return i;
            }
        }

        return -1;
    }

    public void addService(ResultArray<Service> rootServices, String version) {
        int index = -1;
        if (insertBelow != null) {
            index = getIndex(rootServices, insertBelow);
            if (index != -1) {
                // Moves the insertion point just past the anchor: an anchor at index 2 gives
                // insertion at index 3.
                index++;
            }
        } else if (insertAbove != null) {
            index = getIndex(rootServices, insertAbove);
        }

        if (index == -1) {
            index = rootServices.items.size();
        }

        List<Service> supportedServices = new ArrayList<>();
        for (Service service : services) {
            if (service.isSupported(version)) {
                supportedServices.add(service);
            }
        }
        rootServices.addAll(index, supportedServices);
    }

}
