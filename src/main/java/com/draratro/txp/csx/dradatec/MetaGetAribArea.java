/*
 * Builds a flat list of areas, each an id and a name, from either of two sources: the raw provider
 * array, or a MetaGetServiceProvider that has already been converted. Each converter creates a new
 * wrapper, fills areas in the source order and returns it. When the input is null, the result is
 * an empty wrapper.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.entity.tv.Provider;
import com.draratro.csx.meta.entity.tv.ProviderType;

import java.util.ArrayList;
import java.util.List;

/**
 * This is wrapper class for serializing aribArea from found result
 */
public class MetaGetAribArea {

    public List<AribArea> areas = new ArrayList<>();

    /**
     * AribArea is an inner, non-static class, so each instance is created through an enclosing
     * wrapper, as in ret.new AribArea().
     */
    public class AribArea {
        public String id;
        public String name;
    }

    public static class Converter {

        public static MetaGetAribArea from(Array<Provider> providers) {
            final MetaGetAribArea ret = new MetaGetAribArea();
            if (providers != null) {
                for (final Provider provider : providers.items) {
                    final ProviderType type = provider.type;
                    // Providers whose type is BS or CS are dropped. A null type matches neither,
                    // so a provider with no type is kept.
                    if (type != ProviderType.BS && type != ProviderType.CS) {
                        final AribArea aribArea = ret.new AribArea();
                        aribArea.id = provider.id;
                        aribArea.name = provider.name;
                        ret.areas.add(aribArea);
                    }
                }
            }
            return ret;
        }

        public static MetaGetAribArea from(MetaGetServiceProvider metaGetServiceProvider) {
            final MetaGetAribArea ret = new MetaGetAribArea();
            if (metaGetServiceProvider != null) {
                // This overload applies no type filter, so every service becomes an area.
                // MetaGetServiceProvider.Converter has already skipped providers with a null type.
                for (MetaGetServiceProvider.DradaTecServiceProvider serviceProvider : metaGetServiceProvider.services) {
                    final AribArea aribArea = ret.new AribArea();
                    aribArea.id = serviceProvider.id;
                    aribArea.name = serviceProvider.name;
                    ret.areas.add(aribArea);
                }
            }
            return ret;
        }
    }
}
