/*
 * Converts a channel result array into channel wrappers and then sorts them. Each source channel
 * with a non-null id is copied field by field: input URI, attribution, number, short and full
 * names, broadcast languages, ARIB ids, order as rank, and small logo URLs. The finished list is
 * then sorted by ChannelNumAndRankComparator. That comparator puts numeric channel numbers first,
 * then the rest, and rank breaks ties.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.tv.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This is wrapper class for serializing channel from found result
 */
public class MetaGetChannel {

    public List<channel> channels = new ArrayList<>();

    /**
     * An inner, non-static class, so each instance is tied to an enclosing MetaGetChannel and is
     * created as outer.new channel().
     */
    public class channel {
        public List<String> editoriallanguages = new ArrayList<>();
        public List<String> editoriallanguages_code = new ArrayList<>();
        public List<String> origincountries = new ArrayList<>();
        public List<String> origincountries_code = new ArrayList<>();
        public String altnames_n8;
        public String altnames_full;
        public List<String> altnames_alt = new ArrayList<>();
        public List<String> logourls = new ArrayList<>();
        public List<isdb> isdbs = new ArrayList<>();
        /**
         * The converter replaces this default list with a reference to channel.broadcastLanguages.
         * Assigning a list reference does not copy it.
         */
        public List<String> broadcast_languages_codes = new ArrayList<>();
        public boolean haslogo;
        public String copyright;
        public String chnum;
        public AribSection aribSection;
        /**
         * A copy of the source channel's order, or 0 when order is null. It breaks ties between
         * equal channel numbers when sorting.
         */
        public int rank;
        public String id;
        public String gnid;
        public String input;

        public class AribSection {
            public Integer serviceId;
            public Integer originalNetworkId;
            public Integer transportStreamId;
            public Integer remoteControlKeyId;
        }
        public class isdb {
            public String oneTouchKey;
            public String broadcastingType;
        }
    }

    public static class Converter {

        /**
         * Returns an empty wrapper for a null result. Channels without an id are skipped before
         * any other field is read.
         */
        public static MetaGetChannel from(final ResultArray<Channel> found) {
            final MetaGetChannel metaGetChannels = new MetaGetChannel();
            if (found != null) {
                for (final Channel channel : found.items) {
                    if (channel.id == null) {
                        continue;
                    }

                    final channel ch = metaGetChannels.new channel();
                    ch.id = channel.id;

                    ch.input = channel.requestChannelUri;
                    ch.copyright = channel.attribution;
                    ch.chnum = channel.num;
                    ch.altnames_n8 = channel.nameShort;
                    ch.altnames_full = channel.name;

                    ch.broadcast_languages_codes = channel.broadcastLanguages;
                    // Every converted channel gets an AribSection, even when all its ids are null.
                    // Readers can therefore dereference aribSection directly and need only
                    // null-check the individual ids.
                    ch.aribSection = ch.new AribSection();
                    ch.aribSection.serviceId = channel.serviceId;
                    ch.aribSection.originalNetworkId = channel.originalNetworkId;
                    ch.aribSection.transportStreamId = channel.transportStreamId;
                    // The channel carries no remote control key id, so remoteControlKeyId stays
                    // null (not known), as in MetaGetAribChannel.

                    ch.rank = channel.order == null ? 0 : channel.order;

                    final List<com.draratro.csx.meta.entity.tv.ChannelImage> channelImages = channel.images;
                    if (channelImages != null) {
                        for (final com.draratro.csx.meta.entity.tv.ChannelImage channelImage : channelImages) {
                            if (channelImage.size == ImageSizeType.SMALL) {
                                ch.logourls.add(channelImage.url);
                            }
                        }
                    }
                    metaGetChannels.channels.add(ch);
                }

                // sort by channel number, then by rank
                Collections.sort(metaGetChannels.channels, new ChannelNumAndRankComparator());
            }
            return metaGetChannels;
        }

        public static class ChannelNumAndRankComparator implements Comparator<channel> {

            /**
             * Private constructor, so only code within MetaGetChannel can create this comparator.
             */
            private ChannelNumAndRankComparator() {
            }

            /**
             * Channel numbers are parsed with Integer.valueOf. A null or non-numeric chnum throws
             * NumberFormatException, which is caught and places that channel after every numeric
             * one. Example: chnum values "5", "0", "-2" and "abc" sort as "0", "-2", "5", "abc".
             */
            @Override
            public int compare(final channel c1, final channel c2) {
                final int c1rank = c1.rank;
                final int c2rank = c2.rank;
                int c1num;
                int c2num;
                try {
                    c1num = Integer.valueOf(c1.chnum);
                } catch (NumberFormatException e) {
                    // c1 is not numeric at this point. Parsing c2 only tests whether c2 is
                    // numeric: if it is, c1 goes after it.
                    try {
                        Integer.valueOf(c2.chnum);
                        return 1;
                    } catch (NumberFormatException e2) {
                        // both channel numbers are null or non-numeric string
                        if (c1rank > c2rank) {
                            return 1;
                        } else if (c1rank < c2rank) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }
                try {
                    c2num = Integer.valueOf(c2.chnum);
                } catch (NumberFormatException e) {
                    // This is reached only when c1 parsed, so a numeric c1 comes before a
                    // non-numeric c2.
                    return -1;
                }

                // Zero is placed ahead of every other number, negatives included, before the plain
                // ascending comparison runs. When two numbers are equal, the lower rank comes
                // first.
                if (c1num == 0 && c2num != 0) {
                    return -1;
                } else if (c1num != 0 && c2num == 0) {
                    return 1;
                } else {
                    if (c1num > c2num) {
                        return 1;
                    } else if (c1num < c2num) {
                        return -1;
                    } else {
                        if (c1rank > c2rank) {
                            return 1;
                        } else if (c1rank < c2rank) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        }
    }
}
