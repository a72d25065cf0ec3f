/*
 * Holds a service provider region's id, name and order, converted from Area entities one at a time
 * or from a whole array.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.entity.tv.Area;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * サービスプロバイダのリージョン情報を格納するクラス<br>
 *     % 国・東京・土浦といった自分の住んでいる地域を特定する
 */
public class MetaServiceProviderRegion {
	public String id;

    public String name;

    public Integer order;

    public static class Converter {
        /**
         * Copies id, name and order directly; a null area gives null.
         */
        public static MetaServiceProviderRegion from(Area a) {
            if (a == null) return null;

            MetaServiceProviderRegion mspr = new MetaServiceProviderRegion();
            mspr.name = a.name;
            mspr.id = a.id;
            mspr.order = a.order;
            return mspr;
        }

        /**
         * A null array gives an empty list, and any area that converts to null is left out, so the
         * list can be shorter than the array.
         */
        public static List<MetaServiceProviderRegion> from(Array<Area> ra) {
            List<MetaServiceProviderRegion> meta = new ArrayList<MetaServiceProviderRegion>();

            if (ra != null) {
                for(Area a: ra.items) {
                    MetaServiceProviderRegion mspr = MetaServiceProviderRegion.Converter.from(a);
                    if (mspr != null) meta.add(mspr);
                }
            }

            return meta;
        }
    }
}
