/*
 * Holds one EPG airing with its program's title, synopsis, score, images and categories, and
 * converts the metadata library's airing entities into it. Conversion copies the airing's ID,
 * start and duration first, then fills the program fields only when the airing has a program, so
 * an airing without one yields an object with those fields unset.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.Array;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.csx.meta.entity.tv.ProgramDetail;
import com.draratro.csx.meta.entity.tv.ProgramGenre;
import com.draratro.csx.meta.entity.tv.ProgramImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * EPGの番組情報
 */
public class MetaEpgAiring {

    /** EPGの番組情報の概要保持するクラス */
    public class Synopsis {
        public String shorts;
        public String longs;
    }

    public String id;
    public Date starttime;
    public int duration;
    public String title;
    public String subTitle;
    public String score;
    public String title_language;
    public String programId;
    /**
     * Created with the object and never replaced; the converter writes into this same instance.
     */
    public Synopsis synopsis = new Synopsis();
    public ImageUrl imageUrl;
    /**
     * Starts empty and is replaced only when the program has a genre list.
     */
    public List<MetaCategory> categories = new ArrayList<MetaCategory>();

    public static class Converter {

        /**
         * @param source Program#detailが無い場合でも例外は発生しない。
         */
        public static MetaEpgAiring from(com.draratro.csx.meta.entity.tv.Airing source) {
            if (source == null) {
                return null;
            }
            MetaEpgAiring metaEpgAiring = new MetaEpgAiring();
            metaEpgAiring.id = source.id;
            metaEpgAiring.starttime = source.start;
            metaEpgAiring.duration = source.getDuration();
            final Program program = source.program;
            if (program == null) {
                return metaEpgAiring;
            }
            metaEpgAiring.title = program.name;
            metaEpgAiring.subTitle = program.subtitle;
            // String.valueOf turns the rank into text, so a rank of 7 becomes 7 as a string.
            metaEpgAiring.score = String.valueOf(program.rank);
            Synopsis synopsis = metaEpgAiring.synopsis;
            synopsis.shorts = program.summary;
            metaEpgAiring.programId = program.id;
            ProgramDetail programDetail = program.detail;
            if (programDetail != null) {
                // The long synopsis comes from the detail's description; with no detail it stays
                // null while the short summary is still set.
                synopsis.longs = programDetail.description;
            }
            List<ProgramGenre> genres = program.genres;
            if (genres != null) {
                metaEpgAiring.categories = MetaCategory.Converter.from(genres);
            }
            final List<ProgramImage> images = program.images;
            if (images != null) {
                metaEpgAiring.imageUrl = ImageUrl.Converter.from(images);
            }
            return metaEpgAiring;
        }

        /**
         * @param sources 渡された配列の要素からのみ変換する。
         */
        public static List<MetaEpgAiring> from(Array<com.draratro.csx.meta.entity.tv.Airing> sources) {
            List<MetaEpgAiring> list = new ArrayList<MetaEpgAiring>();
            if (sources != null) {
                for (com.draratro.csx.meta.entity.tv.Airing source : sources.items) {
                    list.add(MetaEpgAiring.Converter.from(source));
                }
            }
            return list;
        }
    }
}
