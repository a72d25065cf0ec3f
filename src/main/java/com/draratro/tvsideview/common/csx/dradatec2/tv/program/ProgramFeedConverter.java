/*
 * Converts meta-service TV entities into the epg model types Program, Channel, Image, Genre and
 * Ranking. The three feed builders walk a ResultArray, map each item's program with toProgram,
 * attach a Ranking whose rank is also set as popularity, and append the result to a new
 * ProgramFeed. The two airing-based builders also build a Channel and one epg Airing that links
 * that program and channel. A null array or a null items list yields an empty feed, not null.
 */
package com.draratro.tvsideview.common.csx.dradatec2.tv.program;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.ImageSizeType;
import com.draratro.csx.meta.entity.Rank;
import com.draratro.csx.meta.entity.tv.Airing;
import com.draratro.csx.meta.entity.tv.ChannelImage;
import com.draratro.csx.meta.entity.tv.ProgramGenre;
import com.draratro.csx.meta.entity.tv.ProgramImage;
import com.draratro.epg.model.Channel;
import com.draratro.epg.model.Genre;
import com.draratro.epg.model.Image;
import com.draratro.epg.model.Program;
import com.draratro.epg.model.ProgramFeed;
import com.draratro.epg.model.Ranking;

import java.util.List;

public final class ProgramFeedConverter {

    public enum RankingType {
        MOST_VIEWING,
        MOST_POPULAR,
        MOST_RECORD_RESERVED;
        /**
         * Returns a new array holding all three constants on each call.
         */
        public static RankingType[] allTypes() {
            return new RankingType[] {MOST_VIEWING, MOST_POPULAR, MOST_RECORD_RESERVED};
        }
    }

    /**
     * Each Rank<Airing> becomes one Program carrying exactly one airing, ranked through toRanking.
     * The rank's item, the airing's program, channel, start and end must all be non-null:
     * toProgram and toChannel return null for null input, and the calls after them would then
     * throw.
     */
    public static ProgramFeed toRankedAiringFeed(ResultArray<Rank<Airing>> orig) {
        ProgramFeed ret = new ProgramFeed();
        if (orig != null && orig.items != null) {
            for (Rank<Airing> rank : orig.items) {
                Airing airing = rank.item;
                Program program = toProgram(airing.program);
                Ranking ranking = toRanking(rank, RankingType.MOST_VIEWING);
                program.ranking(ranking);
                // Popularity mirrors the rank, so a Rank with order 3 gives rank 3 and popularity
                // 3, and a null order gives 0 for both.
                program.popularity(ranking.rank());

                Channel channel = toChannel(airing.channel);
                // The airing's channelId replaces the id that toChannel copied from the nested
                // channel.
                channel.id(airing.channelId);
                program.channel(channel);

                com.draratro.epg.model.Airing cur = new com.draratro.epg.model.Airing();
                cur.id(airing.id);
                // Start and end become epoch milliseconds through Date.getTime.
                cur.startTime(airing.start.getTime());
                cur.endTime(airing.end.getTime());
                cur.program(program);
                cur.channel(channel);
                program.airings().add(cur);

                ret.programs().add(program);
            }
        }
        return ret;
    }

    /**
     * Same shape as toRankedAiringFeed, but the source has no rank, so every program gets rank -1
     * and popularity -1, which sets them apart from ranked results that start at 0 or more.
     */
    public static ProgramFeed toAiringFeed(ResultArray<Airing> orig) {
        ProgramFeed ret = new ProgramFeed();
        if (orig != null && orig.items != null) {
            for (Airing airing : orig.items) {
                Program program = toProgram(airing.program);
                Ranking ranking = new Ranking();
                ranking.rank(-1L);
                program.ranking(ranking);
                program.popularity(ranking.rank());

                Channel channel = toChannel(airing.channel);
                channel.id(airing.channelId);
                program.channel(channel);

                com.draratro.epg.model.Airing cur = new com.draratro.epg.model.Airing();
                cur.id(airing.id);
                cur.startTime(airing.start.getTime());
                cur.endTime(airing.end.getTime());
                cur.program(program);
                cur.channel(channel);
                program.airings().add(cur);

                ret.programs().add(program);
            }
        }
        return ret;
    }

    /**
     * Unlike the airing feeds, no Channel is built here; addAiring is handed the source meta
     * program, and rankingType goes to toRanking.
     */
    public static ProgramFeed toRankedProgramFeed(ResultArray<Rank<com.draratro.csx.meta.entity.tv.Program>> orig, RankingType rankingType) {
        ProgramFeed ret = new ProgramFeed();
        if (orig != null && orig.items != null) {
            for (Rank<com.draratro.csx.meta.entity.tv.Program> rank : orig.items) {
                com.draratro.csx.meta.entity.tv.Program program = rank.item;
                Program cur = ProgramFeedConverter.toProgram(program);
                Ranking ranking = ProgramFeedConverter.toRanking(rank, rankingType);
                cur.ranking(ranking);
                cur.popularity(ranking.rank());
                cur.addAiring(program);
                ret.programs().add(cur);
            }
        }
        return ret;
    }

    /**
     * Copies id, name as title and subtitle, then appends images and genres in source order; a
     * null images or genres list is skipped, and a null genre entry is appended as null because
     * toGenre returns null for it.
     */
    public static Program toProgram(com.draratro.csx.meta.entity.tv.Program orig) {
        if (orig == null) {
            return null;
        }
        Program ret = new Program();
        ret.id(orig.id);
        ret.title(orig.name);
        ret.subtitle(orig.subtitle);

        if (orig.images != null) {
            for (ProgramImage img : orig.images) {
                Image cur = toImage(img);
                ret.images().add(cur);
            }
        }

        if (orig.genres != null) {
            for (ProgramGenre origtest : orig.genres) {
                Genre cur = toGenre(origtest);
                ret.genres().add(cur);
            }
        }
        return ret;
    }

    /**
     * nameShort becomes the display name and num the channel number; images are converted the same
     * way as program images.
     */
    public static Channel toChannel(com.draratro.csx.meta.entity.tv.Channel orig) {
        if (orig == null) {
            return null;
        }
        Channel ret = new Channel();
        ret.id(orig.id);
        ret.name(orig.name);
        ret.displayName(orig.nameShort);
        ret.number(orig.num);
        if (orig.images != null) {
            for (ChannelImage img : orig.images) {
                Image cur = toImage(img);
                ret.images().add(cur);
            }
        }
        return ret;
    }

    /**
     * orig must be non-null, and its size goes through toImageSize, which throws on a null size.
     */
    public static <T extends com.draratro.csx.meta.entity.Image> Image toImage(T orig) {
        Image ret = new Image();
        ret.uri(orig.url);
        ret.size(toImageSize(orig.size));
        return ret;
    }

    /**
     * SMALL to XLARGE map to 0 to 3 and THUMBNAIL to 5, so no constant maps to 4. A null size
     * throws NullPointerException when the switch runs, and any constant not listed falls through
     * to IllegalArgumentException.
     */
    public static int toImageSize(ImageSizeType imageSize) {
        switch (imageSize) {
            case SMALL:
                return 0;
            case MEDIUM:
                return 1;
            case LARGE:
                return 2;
            case XLARGE:
                return 3;
            case THUMBNAIL:
                return 5;
        }
        throw new IllegalArgumentException();
    }

    public static Genre toGenre(ProgramGenre orig) {
        if (orig == null) {
            return null;
        }
        return new Genre(orig.genreId, orig.name);
    }

    /**
     * Returns null when the rank or its item is null. A missing order or score falls back to 0, so
     * a rank with order null and score 12 gives rank 0 and score 12.
     */
    public static Ranking toRanking(Rank<?> orig, RankingType type) {
        if (orig == null || orig.item == null) {
            return null;
        }
        Ranking ret = new Ranking();
        Integer order = orig.order;
        ret.rank(order != null ? order : 0);
        ret.score(orig.score != null ? orig.score : 0);
        return ret;
    }
}
