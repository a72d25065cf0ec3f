/*
 * Mutable series record holding an id and a name, with a converter that copies both fields
 * straight from a Series entity.
 */
package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import com.draratro.csx.meta.entity.video.Series;

public class SeriesInfo {

    public String id;

    public String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class SeriesConverter {
        /**
         * Null input gives null; otherwise id and name are copied as they are, so either may be
         * null in the result.
         */
        public static SeriesInfo from(final Series orig) {
            if (orig == null) {
                return null;
            }
            SeriesInfo dest = new SeriesInfo();
            
            dest.setId(orig.id);
            dest.setName(orig.name);
            return dest;
        }
    }
}
