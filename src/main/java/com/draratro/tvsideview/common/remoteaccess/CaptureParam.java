/*
 * Holds the settings for a capture request: which service sets it covers, the capture type, and
 * extra string key/value parameters. Two shared unmodifiable sets give the common service-set
 * choices, DLF only or ALL. Both constructors fix captureType to HOMENETWORK, and all fields stay
 * public and changeable afterwards.
 */
package com.draratro.tvsideview.common.remoteaccess;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CaptureParam {

    /**
     * DLFのみのservice-set.
     */
    public static final Set<ServiceSet> dlfOnlyServices = Collections.unmodifiableSet(new HashSet<ServiceSet>() {

        private static final long serialVersionUID = -3262811084272597554L;

        {
            add(ServiceSet.DLF);
        }
    });

    /**
     * ALLのservice-set.
     */
    public static final Set<ServiceSet> allServices = Collections.unmodifiableSet(new HashSet<ServiceSet>() {

        private static final long serialVersionUID = 1119446566611333134L;

        {
            add(ServiceSet.ALL);
        }
    });

    public Set<ServiceSet> serviceSet;
    public CaptureType captureType;
    public Map<String, String> extraParams;

    public CaptureParam(Set<ServiceSet> serviceSet) {
        captureType = CaptureType.HOMENETWORK;
        extraParams = new HashMap<String, String>();
        // The set is stored by reference, not copied, so passing dlfOnlyServices or allServices
        // shares that unmodifiable set.
        this.serviceSet = serviceSet;
    }

    public CaptureParam(Set<ServiceSet> serviceSet, Map<String, String> extraParams) {
        captureType = CaptureType.HOMENETWORK;
        this.extraParams = new HashMap<String, String>();
        this.serviceSet = serviceSet;
        // A null map keeps the fresh empty one, so extraParams is never null after construction. A
        // non-null map is kept by reference, so later changes by the caller show through here.
        if (extraParams != null) {
            this.extraParams = extraParams;
        }
    }
}
