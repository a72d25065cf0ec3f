package app.channel;

import androidx.core.util.Pair;

import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Picks one channel per favorite network from a channel list. It then marks, lists or tests for
 * those channels together with playable ones.
 */
public class FavoriteChannelFilter {
    /**
     * Lowercased names of the networks whose channels are marked as favorites, each mapped to itself.
     */
    public static final Map<String, String> NAME_ALIASES;

    static {
        // Network names whose channels are marked as favorites.
        String[] FAVORITENAMES = new String[] {
                "ABC", "ABCF", "ABCNEWS", "AETV", "AMC", "APL", "BET", "BRAVO", "CC", "CMTV",
                "CBS", "CNBC", "CNN", "COOK", "DISN", "DSC", "E", "ESPN", "ESPN2", "ESPNW", "FOOD",
                "FOX", "FX", "HGTVD", "HBO", "HSTRY", "LIFE", "MNBC", "MTV", "NBC", "NGC", "NIK",
                "SCI", "SPIKE", "SYFY", "TBS", "TCM", "TLC", "TNT", "TOON", "TRAV", "TRUTV", "TVLAND",
                "TWC", "USA", "VH1"
        };

        // The names are stored lowercased so that lowercased channel names can be looked up.
        Map<String, String> names = new HashMap<>();
        for (String n : FAVORITENAMES) {
            String lowerCaseName = Strings.toLowerCaseEngCheck(n);
            names.put(lowerCaseName, lowerCaseName);
        }
        NAME_ALIASES = Collections.unmodifiableMap(names);
    }

    /**
     * Removes at most one trailing "h", so "amch" becomes "amc". A null name throws.
     */
    public static String stripTrailingH(String name) {
        if (name.endsWith("h")) {
            return name.substring(0, name.length() - 1);
        } else {
            return name;
        }
    }

    /**
     * Removes at most one suffix. "phd" and "hdp" are tested before "hd" and "p" so that they go
     * whole: "espnphd" becomes "espn", not "espnp", and "abchdp" becomes "abc". Any trailing "p"
     * goes too, so "foxp" becomes "fox".
     */
    public static String stripHdSuffix(String name) {
        int stripCount = 0;

        // Strips one of the suffixes "phd", "hdp", "hd" or "p"
        String toStrip = name;
        if (toStrip.endsWith("phd")) {
            stripCount = 3;
        } else if (toStrip.endsWith("hdp")) {
            stripCount = 3;
        } else if (toStrip.endsWith("hd")) {
            stripCount = 2;
        } else if (toStrip.endsWith("p")) {
            stripCount = 1;
        }
        return toStrip.substring(0, toStrip.length() - stripCount);
    }

    /**
     * Groups the channels whose names match a favorite network and picks the preferred channel
     * of each group.
     *
     * @param channels the channels to process
     * @return a map whose keys and values are the keys of the picked channels (see
     * {@link #channelKey(EpgChannel)}), or null if no channel was picked or a channel has no
     * display name
     */
    public final HashMap<String, String> buildFavoriteMap(EpgChannelList channels) {
        if (channels == null) {
            return null;
        }

        // matched network name -> pairs of channel name and channel key
        HashMap<String, List<Pair<String, String>>> map = new HashMap<>();

        // A single channel without a display name discards all matches, and the method returns
        // null.
        for (EpgChannel epgChannel : channels) {
            String epgName = epgChannel.getDisplayName();

            if (epgName == null) {
                return null; // Give up!
            }

            String channelNameLc = Strings.toLowerCaseEngCheck(epgName);
            channelNameLc = stripHdSuffix(channelNameLc);
            String matchingName = channelNameLc;

            // "spik" is looked up as "spike"
            if (channelNameLc.equalsIgnoreCase("spik")) {
                matchingName = "spike";
            }

            boolean match = NAME_ALIASES.containsKey(matchingName);
            // "cnnhd" already became "cnn" above, but "tnth" only matches after dropping the "h".
            if (!match) {
                // retry without a trailing "h"
                String legacyName = stripTrailingH(matchingName);
                match = NAME_ALIASES.containsKey(legacyName);
                if (match) {
                    matchingName = legacyName;
                }
            }

            // Group the channel under the matched network name.
            if (match) {
                List<Pair<String, String>> chs = map.get(matchingName);
                if (chs == null) {
                  chs = new ArrayList<>();
                  map.put(matchingName, chs);
                }
                // build a pair with the channel name AND the channel key
                Pair<String, String> pair = new Pair<String, String>(epgChannel.getName(),
                        channelKey(epgChannel));
                // The sort reads the first element, getName(), not the display name that was
                // matched.
                chs.add(pair);
            }
        }

        Set<String> set = new LinkedHashSet<String>();
        HashMap<String, String> filter = new HashMap<String, String>();

        // keep the key of the preferred channel of each group
        Set<Map.Entry<String, List<Pair<String, String>>>> maps = map.entrySet();
        // Each group contributes one key on its own, so HashMap iteration order does not change
        // the result.
        for (Map.Entry<String, List<Pair<String, String>>> entry : maps) {
            // If the group is empty don't do anything
            if (entry.getValue().size() > 0) {
                sortByHdAndPacific(entry.getValue());
                // Only the first key after sorting is kept. The other channels in the group count
                // only if they are playable.
                String epgName = entry.getValue().get(0).second;
                set.add(epgName);
                filter.put(epgName, epgName);
            }
        }

        // set only records whether anything was picked. An empty result gives null, the same as
        // null input.
        if (set.size() > 0) {
            return filter;
        }

        return null; // This means don't apply filter
    }

    /**
     * Id "7" and number "4" give "7:4". Channels that share id and number share a key, so all of
     * them match.
     */
    public final String channelKey(EpgChannel epgChannel) {
        // build the key out of the id and number
        return epgChannel.getChannelId() + ":" + epgChannel.getChannelNum();
    }

    /**
     * True if at least one channel is a picked favorite or playable. When buildFavoriteMap returns
     * null, playable channels are not checked and the result is false.
     */
    public boolean hasFavorite(EpgChannelList channels) {
        boolean b = false;
        HashMap<String, String> favorites = buildFavoriteMap(channels);
        if (favorites != null) {
            for (EpgChannel ch : channels) {
                if (favorites.containsKey(channelKey(ch)) || ch.getPlayable()) {
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    /**
     * Marks picked favorites and playable channels in place. When the map is null, nothing is
     * marked.
     */
    public void markFavorites(EpgChannelList channels) {
        HashMap<String, String> favorites = buildFavoriteMap(channels);
        if (favorites != null) {
            for (EpgChannel ch : channels) {
                if (favorites.containsKey(channelKey(ch)) || ch.getPlayable()) {
                    ch.setFavorite(true);
                }
            }
        }
    }

    /**
     * Returns null, not an empty list, when nothing is picked. Otherwise the list has at least one
     * channel, since every picked key comes from an input channel. Matched channels are also
     * marked in place.
     */
    public EpgChannelList filterFavorites(EpgChannelList channels) {
        EpgChannelList list = null;
        HashMap<String, String> favorites = buildFavoriteMap(channels);

        if (favorites != null) {
            list = new EpgChannelList();
            for (EpgChannel ch : channels) {
                if (favorites.containsKey(channelKey(ch)) || ch.getPlayable()) {
                    ch.setFavorite(true);
                    list.add(ch);
                }
            }
        }

        return list;
    }

    /**
     * Sorts the items in a list so that HD and Pacific channels come first.
     *
     * @param list the list. Each pair contains the channel name and the channel key
     */
    public final void sortByHdAndPacific(List<Pair<String, String>> list) {
        Collections.sort(list, new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> l, Pair<String, String> r) {
                boolean lHd = false;
                boolean rHd = false;
                boolean lPac = false;
                boolean rPac = false;

                // compare the lowercased names
                String lName = Strings.toLowerCaseEngCheck(l.first);
                String rName = Strings.toLowerCaseEngCheck(r.first);

                if (lName.contains("hd")) {
                    lHd = true;
                }
                if (rName.contains("hd")) {
                    rHd = true;
                }

                if (lName.contains("pacific")) {
                    lPac = true;
                }
                if (rName.contains("pacific")) {
                    rPac = true;
                }

                if (!lHd && !lPac) {
                    return (rHd || rPac) ? 1 : 0;
                } else {
                    if (lHd && !rHd) {
                        return -1;
                    } else {
                        if (!lHd && rHd) {
                            return 1;
                        } else {
                             if (lPac) {
                                return -1;
                            } else {
                                if (rPac) {
                                    return 1;
                                }
                            }
                        }
                    }
                }

                return 0;
            }
        });
    }
}
