/*
 * Converts a channel result array into ARIB channel wrappers. The channels are first sorted by
 * their order value, and those without a service id are then dropped. Each remaining channel gets
 * one ARIB section holding its name, number and network ids, plus the URLs of its small images.
 * The sort runs on found.items itself, so the caller's list is reordered as a side effect.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.tv.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MetaGetAribChannel {

    public List<AribChannel> channels = new ArrayList<>();

    public class AribChannel {
        public String id;
        public String gnid;
        /**
         * The field is a list, but the converter adds exactly one section to each channel.
         */
        public List<AribSection> arib = new ArrayList<>();
        public String copyright;
        public List<String> logourls = new ArrayList<>();

        public class AribSection {
            public String aribName;
            public String aribChNum;
            public int aribServiceId;
            public int aribTransportStreamId;
            public int aribOriginalNetworkId;
            public int aribRemoteControlKeyId;
        }
    }

    public static class Converter {

        /**
         * Returns an empty wrapper when the result or its items list is null. Sorting happens
         * before filtering, so skipped channels are sorted too.
         */
        public static MetaGetAribChannel from(final ResultArray<Channel> found) {
            final MetaGetAribChannel metaGetAribChannel = new MetaGetAribChannel();
            if (found != null) {
                final List<Channel> channels = found.items;
                if (channels != null) {

                    // sort channels by order attribute
                    Collections.sort(channels, new ChannelOrderComparator());

                    for (final Channel channel : channels) {
                        if (channel.serviceId == null) {
                            // if channel.serviceId is null, skip this channel
                            continue;
                        }

                        final AribChannel aribChannel = metaGetAribChannel.new AribChannel();
                        aribChannel.id = channel.id;
                        // gnid is filled with the same channel id as id. No other source value is
                        // mapped to it.
                        aribChannel.gnid = channel.id;

                        final AribChannel.AribSection aribSection = aribChannel.new AribSection();
                        aribSection.aribName = channel.name;
                        aribSection.aribChNum = channel.num;
                        // serviceId is an Integer that was checked for null above, so unboxing it
                        // into the int field cannot fail here.
                        aribSection.aribServiceId = channel.serviceId;
                        // A null network or transport stream id leaves the int field at its
                        // default of 0. The channel carries no remote control key id, so
                        // aribRemoteControlKeyId stays 0 (not known).
                        if (channel.originalNetworkId != null) aribSection.aribOriginalNetworkId = channel.originalNetworkId;
                        if (channel.transportStreamId != null) aribSection.aribTransportStreamId = channel.transportStreamId;
                        aribChannel.arib.add(aribSection);

                        final List<com.draratro.csx.meta.entity.tv.ChannelImage> channelImages = channel.images;
                        if (channelImages != null) {
                            for (final com.draratro.csx.meta.entity.tv.ChannelImage channelImage : channelImages) {
                                // Only SMALL images become logo URLs. A channel with several small
                                // images gets all of them, in the order they appear in its image
                                // list.
                                if (channelImage.size == ImageSizeType.SMALL) {
                                    aribChannel.logourls.add(channelImage.url);
                                }
                            }
                        }
                        metaGetAribChannel.channels.add(aribChannel);
                    }
                }
            }
            return metaGetAribChannel;
        }

        /**
         * Sorts ascending by the order field and puts null channels last. For example, channels
         * with orders 3, 1 and a null channel sort as 1, 3, null. Collections.sort is stable, so
         * channels with equal orders keep their relative input order.
         */
        public static class ChannelOrderComparator implements Comparator<Channel> {
            @Override
            public int compare(final Channel c1, final Channel c2) {
                if (c1 == null && c2 == null) {
                    return 0;
                } else if (c1 == null) {
                    return 1;
                } else if (c2 == null) {
                    return -1;
                } else {
                    if (c1.order > c2.order) {
                        return 1;
                    } else if (c1.order < c2.order) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }
}
