/*
 * Adds one ResultStatus per provider to the overall status code of a download; getData fills it
 * from each collected result holder.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.common.FeatureConfiguration.Service.Provider;
import com.draratro.sel.espresso.io.contentFactory.Content.DetailedStatus;
import com.draratro.tvsideview.common.connection.status.ResultStatus;

import java.util.HashMap;
import java.util.Map;

public class TopPicksContent$TopPicsDetailedStatus extends Content.DetailedStatus {

	private static final long serialVersionUID = 1L;
    /**
     * Keyed by provider, so when two results share a provider the later put replaces the earlier
     * one and only one status remains. The capacity of 2 is only a starting size.
     */
    final  Map<FeatureConfiguration.Service.Provider, ResultStatus>
            detailedStatus = new HashMap<FeatureConfiguration.Service.Provider, ResultStatus>(2);

    public TopPicksContent$TopPicsDetailedStatus(int status) {
        super(status);
    }


    public void setDetailedStatus( FeatureConfiguration.Service.Provider provider, ResultStatus status) {
        detailedStatus.put(provider, status);
    }

    public ResultStatus getDetailedStatus( FeatureConfiguration.Service.Provider provider) {
        // Returns null for a provider that never had a status set.
        return detailedStatus.get(provider);
    }

    @Override
    public String toString() {
        return "TopPicsDetailedStatus [detailedStatus=" + detailedStatus
                + ", status=" + getStatus() + "]";
    }



}
