/*
 * Holds one process-wide GuideMaps built by GuideBuilder and answers lookups by type code and
 * channel id. The first lookup builds the maps from row 0 unless load was called first, and any
 * later load replaces them for every caller.
 */
package app.genre;

import java.util.Date;
import java.util.List;

public class GuideCache {

    /**
     * Null until the first load; getEntries and getEntry load row 0 when they find it null.
     */
    private static GuideBuilder.GuideMaps maps;
    private static final int DEFAULT_INDEX = 0;

    public static void load(int genreRow) {
        GuideBuilder builder = new GuideBuilder();
        maps = builder.buildMaps(genreRow);
    }

    public static List<ConvertedGenre> getEntries() {
        if (maps == null) {
            load(DEFAULT_INDEX);
        }
        return maps.allEntries;
    }

    public static ConvertedGenre getEntry(int type, Integer channelId) {
        if (maps == null) {
            load(DEFAULT_INDEX);
        }
        // 1 is analog, the others are the codes from GuideBuilder.typeCode()
        if (1 == type) {
            return maps.analogById.get(channelId);
        } else if (2 == type) {
            return maps.digitalById.get(channelId);
        } else if (3 == type) {
            return maps.bsById.get(channelId);
        } else if (4 == type) {
            return maps.cse2ById.get(channelId);
        } else if (5 == type) {
            return maps.cshdById.get(channelId);
        } else if (23 == type) {
            return maps.bsd4k8kById.get(channelId);
        } else if (24 == type) {
            return maps.csd4k8kById.get(channelId);
        }
        return null;
    }

    public static String getChannelName(int type, Integer channelId) {
        ConvertedGenre item = getEntry(type, channelId);
        if (item != null) {
            return item.channelName;
        }
        return null;
    }

    /**
     * Returns the name only when timestamp falls strictly between the entry's start and end, so a
     * timestamp equal to either bound gives null. If timestamp or either date is null, the name is
     * returned with no time check.
     */
    public static String getChannelNameAt(int type, String channelId, Date timestamp) {
        // Text that is not a number throws NumberFormatException here, before any lookup or load.
        Integer id = Integer.decode(channelId);
        ConvertedGenre item = getEntry(type, id);
        if (item != null) {
            if (timestamp != null && item.startDate != null && item.endDate != null) {
                long ts = timestamp.getTime();
                long start = item.startDate.getTime();
                long end = item.endDate.getTime();
                if ((start < ts) && (ts < end)) {
                    return item.channelName;
                }
            } else {
                return item.channelName;
            }
        }
        return null;
    }

    public static String getNameByText(int type, String channelId) {
        Integer id = Integer.decode(channelId);
        return getChannelName(type, id);
    }
}
