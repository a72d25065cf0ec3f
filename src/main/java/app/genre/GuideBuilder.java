/*
 * Turns the rows fetched for one genre row into lookup tables of ConvertedGenre keyed by numeric
 * channel id, one table per category value, plus a flat list holding them all. buildMaps fetches
 * the rows, parses each row's day range into start and end Dates, and hands the row to a builder
 * method chosen by its category. It then labels the result, stamps the dates and files it under
 * its category's table. The two seen-id lists are instance state read and written by the analog
 * and digital builders and are cleared at the start of every buildMaps call.
 */
package app.genre;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GuideBuilder {

    private static final String jPrefix = "j";
    /**
     * Category values matched against GuideEntry.category in buildMaps; a row with any other
     * category is skipped.
     */
    private static final String airType = "air";
    private static final String bsdType = "bsd";
    private static final String cse2Type = "cse2";
    private static final String cshdType = "cshd";
    private static final String bsd4k8kType = "bsd4k8k";
    private static final String csd4k8kType = "csd4k8k";

    // Channel ids already added, so each one is added only once per build
    private final List<String> seenChannelIds = new ArrayList<>();
    /**
     * Plays the same role for analog entries. It is kept apart from seenChannelIds so that one air
     * row can still produce both a digital and an analog entry.
     */
    private final List<String> seenAirChannelIds = new ArrayList<>();


    /**
     * Result of one buildMaps call. Each ById map is a LinkedHashMap keyed by the decoded channel
     * id, so iteration follows the order in which each id was first put. allEntries holds the same
     * objects, not copies.
     */
    public static class GuideMaps {
        public Map<Integer, ConvertedGenre> analogById;
        public Map<Integer, ConvertedGenre> digitalById;
        public Map<Integer, ConvertedGenre> bsById;
        public Map<Integer, ConvertedGenre> cse2ById;
        public Map<Integer, ConvertedGenre> cshdById;
        public Map<Integer, ConvertedGenre> bsd4k8kById;
        public Map<Integer, ConvertedGenre> csd4k8kById;
        public List<ConvertedGenre> allEntries;
    }

    /**
     * For non-air categories, a later row whose id is already in the map replaces the earlier
     * entry but keeps its position. For air, the first row with a given id wins, because later
     * ones build nothing.
     */
    public GuideMaps buildMaps(int genreRow) {
        GuideMaps result = new GuideMaps();
        result.analogById = new LinkedHashMap<>();
        result.digitalById = new LinkedHashMap<>();
        result.bsById = new LinkedHashMap<>();
        result.cse2ById = new LinkedHashMap<>();
        result.cshdById = new LinkedHashMap<>();
        result.bsd4k8kById = new LinkedHashMap<>();
        result.csd4k8kById = new LinkedHashMap<>();
        result.allEntries = new ArrayList<>();

        // Clearing here makes every call start with no ids seen. Without it, a second call on the
        // same instance would skip every air channel built by the first.
        seenChannelIds.clear();
        seenAirChannelIds.clear();

        // A new GenreRowLoader fetches the rows on each call, so nothing is cached at this level.
        List<GuideEntry> rows = new GenreRowLoader().fetch(genreRow);
        for (GuideEntry entry : rows) {
            String type = entry.category;

            Date startDate = null;
            if (entry.startDate != null) {
                // The entry holds only a day, so six zeros are appended to make the first second
                // of that day: an eight-digit day d becomes d + "000000" and parses as local
                // midnight.
                String tmp = entry.startDate + "000000";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                try {
                    // Text that does not fit the pattern leaves startDate null; the row is still
                    // built, just without a start bound.
                    startDate = sdf.parse(tmp);
                } catch (ParseException e) {
                    e.getMessage();
                }
            }

            Date endDate = null;
            if (entry.endDate != null) {
                // Appending 235959 makes the end bound the last whole second of the day, so the
                // range covers full days in the default time zone.
                String tmp = entry.endDate + "235959";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                try {
                    endDate = sdf.parse(tmp);
                } catch (ParseException e) {
                    e.getMessage();
                }
            }

            // One air row yields up to two entries, each in its own map: a digital one with
            // typeCode 2, and an analog one whose type is overwritten to 1.
            if (airType.equals(type)) {
                ConvertedGenre digital = buildDigitalEntry(entry);
                if (digital != null) {
                    digital.startDate = startDate;
                    digital.endDate = endDate;
                    // Integer.decode honours prefixes, so "0x10" becomes 16 and a leading zero
                    // means octal ("010" becomes 8). Text that is not a number throws
                    // NumberFormatException out of buildMaps.
                    Integer id = Integer.decode(digital.channelId);
                    digital.label = "\u5730\u30c7\u30b8";
                    result.digitalById.put(id, digital);
                }
                ConvertedGenre analog = buildAnalogEntry(entry);
                if (analog != null) {
                    analog.startDate = startDate;
                    analog.endDate = endDate;
                    Integer id = Integer.decode(analog.channelId);
                    analog.label = "\u30a2\u30ca\u30ed\u30b0";
                    // type code 1 marks analog entries
                    analog.type = 1;
                    result.analogById.put(id, analog);
                }
            } else if (bsdType.equals(type)) {
                // bsd and bsd4k8k rows share buildBsdEntry; only the category decides which map
                // and label they get.
                ConvertedGenre bs = buildBsdEntry(entry);
                if (bs != null) {
                    bs.startDate = startDate;
                    bs.endDate = endDate;
                    Integer id = Integer.decode(bs.channelId);
                    bs.label = "\uff22\uff33";
                    result.bsById.put(id, bs);
                }
            } else if (cse2Type.equals(type)) {
                // cse2, cshd and csd4k8k rows all go through buildCseEntry, so these entries carry
                // genre fields with special set to true.
                ConvertedGenre cs = buildCseEntry(entry);
                if (cs != null) {
                    cs.startDate = startDate;
                    cs.endDate = endDate;
                    Integer id = Integer.decode(cs.channelId);
                    cs.label = "\uff23\uff33";
                    result.cse2ById.put(id, cs);
                }
            } else if (cshdType.equals(type)) {
                ConvertedGenre csh = buildCseEntry(entry);
                if (csh != null) {
                    csh.startDate = startDate;
                    csh.endDate = endDate;
                    Integer id = Integer.decode(csh.channelId);
                    csh.label = "\u30b9\u30ab\u30d1\u30fc\uff01\uff28\uff24";
                    result.cshdById.put(id, csh);
                }
            } else if (bsd4k8kType.equals(type)) {
                ConvertedGenre bs4k = buildBsdEntry(entry);
                if (bs4k != null) {
                    bs4k.startDate = startDate;
                    bs4k.endDate = endDate;
                    Integer id = Integer.decode(bs4k.channelId);
                    bs4k.label = "\uff14\uff2b\uff22\uff33";
                    result.bsd4k8kById.put(id, bs4k);
                }
            } else if (csd4k8kType.equals(type)) {
                ConvertedGenre cs4k = buildCseEntry(entry);
                if (cs4k != null) {
                    cs4k.startDate = startDate;
                    cs4k.endDate = endDate;
                    Integer id = Integer.decode(cs4k.channelId);
                    cs4k.label = "\uff14\uff2b\uff23\uff33";
                    result.csd4k8kById.put(id, cs4k);
                }
            }
        }

        // allEntries is filled only after every row has been processed, so it holds the final map
        // values. The order is analog, digital, bs, cse2, cshd, bsd4k8k, then csd4k8k, each in its
        // map's order.
        for (ConvertedGenre item : result.analogById.values()) {
            result.allEntries.add(item);
        }
        for (ConvertedGenre item : result.digitalById.values()) {
            result.allEntries.add(item);
        }
        for (ConvertedGenre item : result.bsById.values()) {
            result.allEntries.add(item);
        }
        for (ConvertedGenre item : result.cse2ById.values()) {
            result.allEntries.add(item);
        }
        for (ConvertedGenre item : result.cshdById.values()) {
            result.allEntries.add(item);
        }
        for (ConvertedGenre item : result.bsd4k8kById.values()) {
            result.allEntries.add(item);
        }
        for (ConvertedGenre item : result.csd4k8kById.values()) {
            result.allEntries.add(item);
        }

        return result;
    }

    /**
     * Returns null for an id this method has already seen during the current build. The type from
     * typeCode is 2 here; buildMaps replaces it with 1 and also sets the label and dates.
     */
    private ConvertedGenre buildAnalogEntry(GuideEntry entry) {
        String channelId = entry.channelId;
        String channelName = entry.channelName;
        int type = typeCode(entry.category);

        if (seenAirChannelIds.contains(channelId)) {
            return null;
        }
        seenAirChannelIds.add(channelId);

        ConvertedGenre out = new ConvertedGenre();
        out.channelId = channelId;
        out.channelName = channelName;
        out.type = type;

        out.label = null;
        out.genre = null;
        out.shortGenre = null;
        out.genreCode = null;
        out.special = null;
        out.extra1 = null;
        out.extra2 = null;
        out.extra3 = null;
        return out;
    }

    /**
     * Works like buildAnalogEntry but tracks ids in seenChannelIds, which only this method reads.
     */
    private ConvertedGenre buildDigitalEntry(GuideEntry entry) {
        String channelId = entry.channelId;
        String channelName = entry.channelName;
        int type = typeCode(entry.category);

        if (seenChannelIds.contains(channelId)) {
            return null;
        }
        seenChannelIds.add(channelId);

        ConvertedGenre out = new ConvertedGenre();
        out.channelId = channelId;
        out.channelName = channelName;
        out.type = type;

        out.label = null;
        out.genre = null;
        out.shortGenre = null;
        out.genreCode = null;
        out.special = null;
        out.extra1 = null;
        out.extra2 = null;
        out.extra3 = null;
        return out;
    }

    /**
     * Has no duplicate check: every call builds a fresh entry with only id, name and type set, and
     * any null field stays null.
     */
    private ConvertedGenre buildBsdEntry(GuideEntry entry) {
        String channelId = entry.channelId;
        String channelName = entry.channelName;
        int type = typeCode(entry.category);

        ConvertedGenre out = new ConvertedGenre();
        out.channelId = channelId;
        out.channelName = channelName;
        out.type = type;

        out.label = null;
        out.genre = null;
        out.shortGenre = null;
        out.genreCode = null;

        out.special = null;
        out.extra1 = null;
        out.extra2 = null;
        out.extra3 = null;
        return out;
    }

    /**
     * Fills genre with the row's genre name, genreCode with the code from genreCode, and
     * shortGenre with the first three characters of that code.
     */
    private ConvertedGenre buildCseEntry(GuideEntry entry) {
        String channelId = entry.channelId;
        String channelName = entry.channelName;
        int type = typeCode(entry.category);
        String genreName = entry.genre;

        String code = genreCode(genreName);
        // Every code genreCode returns has four characters, so substring(0, 3) cannot fail: "0x6f"
        // gives "0x6". An unknown genre gives null for both fields.
        String shortCode = (code != null) ? code.substring(0, 3) : null;

        ConvertedGenre out = new ConvertedGenre();
        out.channelId = channelId;
        out.channelName = channelName;
        out.type = type;

        out.label = null;
        out.genreCode = code;
        out.shortGenre = shortCode;
        out.special = true;
        out.genre = genreName;

        out.extra1 = null;
        out.extra2 = null;
        out.extra3 = null;

        return out;
    }

    /**
     * Matches exactly and is case-sensitive; null or any unlisted name gives null.
     */
    private String genreCode(String genre) {
        if ("movie".equals(genre)) {
            return "0x6f";
        } else if ("sport".equals(genre)) {
            return "0x1f";
        } else if ("pubsports".equals(genre)) {
            return "0x1a";
        } else if ("entertainment".equals(genre)) {
            return "0x5f";
        } else if ("music".equals(genre)) {
            return "0x4f";
        } else if ("foreigndrama".equals(genre)) {
            return "0x31";
        } else if ("japandrama".equals(genre)) {
            return "0x30";
        } else if ("anime".equals(genre)) {
            return "0x7f";
        } else if ("documentary".equals(genre)) {
            return "0x88";
        } else if ("news".equals(genre)) {
            return "0x0f";
        } else if ("hobby".equals(genre)) {
            return "0xaf";
        } else if ("shopping".equals(genre)) {
            return "0x24";
        } else if ("guide".equals(genre)) {
            return "0x27";
        } else if ("education".equals(genre)) {
            return "0xab";
        } else if ("foreignlang".equals(genre)) {
            return "0xca";
        } else if ("ppv".equals(genre)) {
            return "0xcb";
        } else if ("adult".equals(genre)) {
            return "0xcc";
        }
        return null;
    }

    /**
     * The same numbers select the maps in GuideCache.getEntry, which adds 1 for analog. An unknown
     * or null category gives -1.
     */
    public int typeCode(String type) {
        if ("air".equals(type)) {
            return 2;
        } else if ("bsd".equals(type)) {
            return 3;
        } else if ("cse2".equals(type)) {
            return 4;
        } else if ("cshd".equals(type)) {
            return 5;
        } else if ("bsd4k8k".equals(type)) {
            return 23;
        } else if ("csd4k8k".equals(type)) {
            return 24;
        }
        return -1;
    }
}
