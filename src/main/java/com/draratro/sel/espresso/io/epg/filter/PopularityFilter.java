/*
 * Reduces a channel feed to one channel per well-known network and marks each kept channel with a
 * "selected" flag. Display names are normalised, by lowercasing, dropping a trailing HD or p
 * suffix and then a trailing h, before being matched against a fixed key set. Matches are grouped
 * by key, each group is sorted to prefer HD and then Pacific names, and the first entry in each
 * group wins. The result is cached in a static field and returned for every later non-null input
 * until clearCache is called.
 */
package com.draratro.sel.espresso.io.epg.filter;

import com.draratro.epg.model.Channel;
import com.draratro.epg.model.ChannelFeed;
import com.draratro.util.MutablePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PopularityFilter implements Filter<ChannelFeed> {

    /**
     * Shared across all instances; null means no result yet, and it stays null after a feed with
     * no matching channels.
     */
    private static ChannelFeed sPopular;

    private static final Map<String, String> sPopularChannels;
    static {
        // Keys are stored lowercased so they compare directly with lowercased display names; only
        // key membership is used.
        Map<String, String> mapping = new HashMap<>();
        String[] toInsert = {
            "ABCF",
            "ABCNEWS",
            "AETV",
            "AMC",
            "APL",
            "BET",
            "BRAVO",
            "CC",
            "CMTV",
            "CNBC",
            "CNN",
            "COOK",
            "DISN",
            "DSC",
            "E",
            "ESPN",
            "ESPN2",
            "ESPNW",
            "FOOD",
            "FX",
            "HGTVD",
            "HSTRY",
            "LIFE",
            "MNBC",
            "MTV",
            "NGC",
            "NIK",
            "SCI",
            "SPIKE",
            "SYFY",
            "TBS",
            "TCM",
            "TLC",
            "TNT",
            "TOON",
            "TRAV",
            "TVLAND",
            "TWC",
            "USA",
            "VH1"
        };

        for (String key : toInsert) {
            String tmp = key.toLowerCase(Locale.US);
            mapping.put(tmp, tmp);
        }

        sPopularChannels = Collections.unmodifiableMap(mapping);
    }

    public static void clearCache() {
        sPopular = null;
    }

    public String idFor(Channel c) {
        // Channels are told apart by id and number together, so two entries that share an id but
        // differ in number count as distinct.
        return c.id() + ":" + c.number();
    }

    @SuppressWarnings("UnnecessaryBoxing")
    @Override
    public ChannelFeed filter(final ChannelFeed originalFeed) {
        ChannelFeed ret = null;

        if (originalFeed != null) {
            // The cached result is returned whatever originalFeed contains, and the flag is set
            // again on its channels.
            if (sPopular != null) {
                // to fetch data quickly if already performed filter
                for (Channel channel : sPopular.channels()) {
                    channel.data().putBoolean("selected", true);
                }
                ret = sPopular;
            } else {
                List<Channel> toFilter = originalFeed.channels();

                final Map<String, List<MutablePair<String,String>>> mapping = new HashMap<>();
                int max = toFilter.size();
                String matchKey;
                for (int i=0; i < max; i++) {
                    Channel current = toFilter.get(i);
                    if(null != current.displayName()) {
                        // Strips a trailing p, hd, phd or hdp: "CNNHD" becomes "cnn" and "TBSp"
                        // becomes "tbs", while "ESPN2" stays "espn2".
                        matchKey = current.displayName().toLowerCase(Locale.US).replaceAll("(p?(hd)?|(hd)?p?)$", "");

                        if (matchKey.equalsIgnoreCase("spik")) matchKey = "spike"; // spike may be spelled "spik"

                        // look once by assuming that first part of the string is always the channel id
                        boolean keyFound = sPopularChannels.containsKey(matchKey);

                        // now try to handle `h`
                        if (!keyFound) {
                            // The second try drops one trailing h, so "cnnh" matches "cnn".
                            matchKey = matchKey.replaceAll("h$", "");
                            keyFound = sPopularChannels.containsKey(matchKey);
                        }

                        if (keyFound) {
                            // Groups candidates per key as (name, id:number) pairs, so several
                            // feed channels for one network land in one list.
                            List<MutablePair<String,String>> match = mapping.get(matchKey);
                            if (null == match)
                                mapping.put(matchKey, (match = new ArrayList<>()));
                            match.add(new MutablePair<>(current.name(), idFor(current)));
                        }
                    }
                }

                Set<String> dupes = new LinkedHashSet<>(); // ids of the chosen channels
                Map<String, String> refs = new HashMap<>();

                for (Map.Entry<String,List<MutablePair<String,String>>> group : mapping.entrySet()) {
                    if (group.getValue().size() > 0) {
                        // sort the group so that HD and pacific channels rank higher up
                        popularitySort(group.getValue());
                        String id = group.getValue().get(0).second;
                        dupes.add(id);
                        // refs holds the winning ids for lookup, and dupes collects the same ids;
                        // its size tells whether any group produced a winner.
                        refs.put(id, id);
                    }
                }

                if (dupes.size() > 0) {
                    ret = new ChannelFeed();
                    // Walks the original list, so kept channels come out in feed order rather than
                    // key order.
                    for (Channel channel : toFilter) {
                        if (refs.containsKey(idFor(channel))) {
                            channel.data().putBoolean("selected", true);
                            ret.channels().add(channel);
                        }
                    }
                    // Cached only when something matched; with no match null is returned and the
                    // next call filters again.
                    sPopular = ret;
                }
            }

        }

        return ret;
    }

    private void popularitySort(List<MutablePair<String, String>> toSort) {
        Collections.sort(toSort, new Comparator<MutablePair<String, String>>() {
            @Override
            public int compare(MutablePair<String, String> lhs, MutablePair<String, String> rhs) {
                // Sorting uses name() although matching used displayName(). An HD name ranks above
                // a non-HD one, and "pacific" decides only between names equal on HD: "CNN HD"
                // precedes "CNN Pacific", which precedes "CNN".
                boolean leftHD = lhs.first.toLowerCase(Locale.US).contains("hd");
                boolean rightHD = rhs.first.toLowerCase(Locale.US).contains("hd");
                boolean leftPacific = lhs.first.toLowerCase(Locale.US).contains("pacific");
                boolean rightPacific = rhs.first.toLowerCase(Locale.US).contains("pacific");

                return (leftHD && !rightHD) ? -1 :
                       (!leftHD && rightHD) ? 1 :
                       (leftPacific && !rightPacific) ? -1 :
                       (!leftPacific && rightPacific) ? 1 : 0;
            }
        });
    }

}
