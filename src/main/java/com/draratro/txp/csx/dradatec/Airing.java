/*
 * Holds a serializable copy of one TV airing (ID, channel, start and length) and converts the
 * metadata library's Airing entities into it, one at a time or as a list.
 */
package com.draratro.txp.csx.dradatec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 番組検索時のAiring情報
 */
public class Airing implements Serializable {
    private static final long serialVersionUID = -2286647929629050719L;
    public String uuid;
    public String channelid;
    public String channelname;

    public String starttime;
    public Date starttimeDate;
    public int duration;

    public static class Converter {
        /**
         * Returns null for a null input, which lets the list converter drop it; the start Date is
         * assigned by reference from the entity.
         */
        public static Airing from(com.draratro.csx.meta.entity.tv.Airing airing) {
            if (airing == null) {
                return null;
            }
            Airing program = new Airing();
            program.uuid = airing.id;
            program.channelid = airing.channelId;
            program.channelname = airing.getChannelName();
            program.starttimeDate = airing.start;
            program.duration = airing.getDuration();
            return program;
        }

        /**
         * Never returns null: a null list gives an empty list, and an input of [a, null, b] gives
         * [A, B] with the null element skipped.
         */
        public static List<Airing> from(List<com.draratro.csx.meta.entity.tv.Airing> resultArray) {
            List<Airing> programArray = new ArrayList<Airing>();
            if (resultArray != null) {
                for (com.draratro.csx.meta.entity.tv.Airing airing : resultArray) {
                    final Airing program = from(airing);
                    if (program != null) {
                        programArray.add(program);
                    }
                }
            }
            return programArray;
        }
    }

}
