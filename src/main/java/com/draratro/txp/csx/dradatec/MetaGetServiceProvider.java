/*
 * Converts a provider array into service provider entries. The providers are first sorted in place
 * by their order value, and those with a null type are then skipped. Each remaining provider keeps
 * its id, name, city and the string value of its type. A null array gives an empty wrapper.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.entity.tv.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MetaGetServiceProvider {

    public List<DradaTecServiceProvider> services = new ArrayList<>();

    public class DradaTecServiceProvider {
        public String id;
        public String name;
        public String type;
        public String city;
    }

    public static class Converter {

        public static MetaGetServiceProvider from(final Array<Provider> providers) {
            final MetaGetServiceProvider ret = new MetaGetServiceProvider();
            if (providers != null) {

                // need sort
                Collections.sort(providers.items, new Comparator<Provider>() {
                    @Override
                    public int compare(final Provider provider1, final Provider provider2) {
                        // Sorts ascending by order. If either provider or either order is null,
                        // the pair is reported as equal. Equality is tested with intValue() so
                        // that the two numbers are compared rather than the Integer objects.
                        // Sorting providers.items also reorders the caller's list.
                        if (provider1 != null && provider2 != null
                                && provider1.order != null
                                && provider2.order != null) {
                            if (provider1.order > provider2.order) return 1;
                            else if (provider1.order.intValue() == provider2.order.intValue()) return 0;
                            else return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                for (final Provider provider : providers.items) {
                    // Skipping providers with a null type keeps the value() call below from
                    // dereferencing null.
                    if (provider.type == null) {
                        continue;
                    }
                    final DradaTecServiceProvider serviceProvider = ret.new DradaTecServiceProvider();
                    serviceProvider.id = provider.id;
                    serviceProvider.name = provider.name;
                    serviceProvider.city = provider.city;
                    // The type is stored as its value() string rather than as the ProviderType
                    // object.
                    serviceProvider.type = provider.type.value();

                    ret.services.add(serviceProvider);
                }
            }
            return ret;
        }
    }
}
