/*
 * Builds recommendation entries from a page of airings, with one entry per distinct program id and
 * every airing of that program attached to it. Converter.from groups airings through a map keyed
 * by program id. createRecommendation copies the program's id, titles and image once per id, and
 * each airing then adds an Airing whose start time is also written out as UTC text.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.csx.meta.entity.tv.ProgramImage;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 *
 * コンテンツに関するおすすめ情報<br>
 *
 */
public class MetaRecommendation implements Serializable {
    /**
     * シリアライズ用ID
     */
    private static final long serialVersionUID = 5777961399530178454L;
    /** MetaFrontのプログラムID */
    public String id;
    /** 番組タイトル */
    public String title;
    /** 副題、サブタイトル */
    public String subTitle;
    /**
     * 放送情報
     */
    public List<Airing> airings = new ArrayList<Airing>();

    /** 番組画像URL */
    public ImageUrl imageUrl;

    public static class Converter {
        /**
         * Creates an entry with an empty airing list; the caller appends the airings, so this runs
         * once per program id.
         */
        private static MetaRecommendation createRecommendation(Program program) {
            MetaRecommendation mr = new MetaRecommendation();

            mr.id = program.id;
            mr.title = program.name;
            mr.subTitle = program.subtitle;

            /* copy the image url of the program */
            if (program.images != null) {
                mr.imageUrl = ImageUrl.Converter.from(program.images);
            }
            return mr;
        }

        public static List<MetaRecommendation> from(ResultArray<com.draratro.csx.meta.entity.tv.Airing> ra) {

            List<MetaRecommendation> recs = new ArrayList<MetaRecommendation>();

            // A null page, null items or no items give an empty list.
            if (ra != null && ra.items != null && ra.items.size() != 0) {
                // Maps each program id to its entry so repeat airings reuse it, while recs keeps
                // first-seen order; e.g. airings of P1, P2, P1 give [P1 with two airings, P2 with
                // one].
                Map<String, MetaRecommendation> id2recommendation =
                        new HashMap<String, MetaRecommendation>();

                for (com.draratro.csx.meta.entity.tv.Airing a : ra.items) {
                    Program program = a.program;
                    MetaRecommendation mr = id2recommendation.get(program.id);

                    // not created yet, create a new one
                    if (mr == null) {
                        mr = createRecommendation(program);
                        id2recommendation.put(program.id, mr);
                        recs.add(mr);
                    }

                    Airing air = new Airing();

                    air.uuid = a.id;
                    air.starttimeDate = a.start;
                    air.duration = a.getDuration();
                    air.channelid = a.channelId;
                    air.channelname = a.getChannelName();
                    // The 'Z' is a quoted literal rather than a zone pattern, so the formatter is
                    // set to UTC to make the written time actually be UTC.
                    final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    air.starttime = dateFormat.format(a.start);
                    mr.airings.add(air);
                }
            }
            return recs;
        }
    }
}
