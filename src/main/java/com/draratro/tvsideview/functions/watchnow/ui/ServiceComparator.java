/*
 * Orders service names by their index in a fixed list, from broadcast first to youtube last.
 * serviceRank maps each name to that index, and compare subtracts the two ranks. Any name not in
 * the list throws IllegalArgumentException.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ServiceComparator implements Comparator<String> {
    public static final String[] serviceOrder = new String[] {
        "broadcast",
        "recordings",
        "bbc",
        "youtube"
    };

    public static final Map<String, Integer> serviceRank =
            new HashMap<String, Integer>() {
                private static final long serialVersionUID = 1L;
                {
                    // This works because serviceOrder is declared above serviceRank, so it is
                    // already set when this static initializer runs.
                    for (int i = 0; i < getServiceOrder().length; ++i) {
                        put(getServiceOrder()[i], i);
                    }
                }
            };

    /**
     * @return the serviceOrder
     */
    public static String[] getServiceOrder() {
        return serviceOrder;
    }

    @Override
    public int compare(String service1, String service2) {

        if (!serviceRank.containsKey(service1) ||
                !serviceRank.containsKey(service2)) {
            throw new IllegalArgumentException();
        }

        // For example, compare("bbc", "broadcast") gives 2 - 0 = 2, so bbc sorts after broadcast;
        // ranks stay within 0..3, so the subtraction cannot overflow.
        return serviceRank.get(service1) - serviceRank.get(service2);
    }
}
