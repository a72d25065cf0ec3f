/*
 * Groups EPG airings by channel. Each map entry becomes a Channel whose id is the map key and
 * whose airings are converted by MetaEpgAiring.Converter. The channel list follows the map's entry
 * iteration order. A null map gives an empty wrapper.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.HashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is wrapper class for serializing MetaGetGridProgram
 */
public class MetaGetGridProgram {

    public List<Channel> channels = new ArrayList<>();

    public class Channel {
        public String id;
        public List<MetaEpgAiring> airings = new ArrayList<>();
    }

    public static class Converter {

        public static MetaGetGridProgram from(final HashMap<String, Array<com.draratro.csx.meta.entity.tv.Airing>> epgResult) {
            final MetaGetGridProgram gridProgram = new MetaGetGridProgram();
            if (epgResult != null) {
                for (Map.Entry<String, Array<com.draratro.csx.meta.entity.tv.Airing>> entry : epgResult.entrySet()) {
                    final Channel channel = gridProgram.new Channel();
                    channel.id = entry.getKey();
                    // The default empty list is replaced by whatever MetaEpgAiring.Converter.from
                    // returns for this entry's array.
                    channel.airings = MetaEpgAiring.Converter.from(entry.getValue());
                    gridProgram.channels.add(channel);
                }
            }
            return gridProgram;
        }
    }
}
