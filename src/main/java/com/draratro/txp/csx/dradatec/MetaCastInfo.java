/*
 * Holds a cast member's profile and converts the metadata library's Contributor into it, copying
 * name, birth and death dates and places, biography, images and attribution. A second converter
 * turns a result set of airings into Program entries tied to a given MetaCastInfo, each with its
 * title, subtitle, images and a one-element airing list built from that same airing.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.common.Contributor;
import com.draratro.csx.meta.entity.common.ContributorImage;
import com.draratro.csx.meta.entity.tv.ProgramImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CastInformationに表示スべき項目のペアな番組IDと番組タイトルを含むリストを保持する
 */
public class MetaCastInfo implements Serializable {
    private static final long serialVersionUID = -356639179616455319L;

    /**
     * CastInformationの番組情報を紐づける
     */
    public class Program implements Serializable {
        private static final long serialVersionUID = -465409984003842637L;
        public String id;
        public String title;
        public String subtitle;
        public ImageUrl imageUrl;
        public String image_attribution;
        /**
         * Starts empty; the airing converter adds exactly one entry per program.
         */
        public List<Airing> airing = new ArrayList<Airing>();
    }

    public String id;
    public String name;
    public String birthdate;
    public String birthplace;
    public String deathdate;
    public String deathplace;
    public String biography;
    public ImageUrl imageUrl;
    public String image_attribution;
    public List<MetaRecommendation> recommendations = new ArrayList<MetaRecommendation>();

    public static class Converter {
        /**
         * Returns null for a null contributor; imageUrl stays null when the contributor has no
         * image list, rather than becoming an empty ImageUrl.
         */
        public static MetaCastInfo from(Contributor contributor) {
            if (contributor == null) {
                return null;
            }
            MetaCastInfo castInfo = new MetaCastInfo();
            castInfo.id = contributor.id;
            castInfo.name = contributor.name;
            castInfo.birthdate = contributor.birthDate;
            castInfo.birthplace = contributor.birthPlace;
            castInfo.deathdate = contributor.deathDate;
            castInfo.deathplace = contributor.deathPlace;
            castInfo.biography = contributor.biography;
            final List<ContributorImage> images = contributor.images;
            if (images != null) {
                castInfo.imageUrl = ImageUrl.Converter.from(images);
            }
            castInfo.image_attribution = contributor.attribution;
            return castInfo;
        }

        /**
         * Returns an empty list, never null, when the result set, its items or the cast info is
         * missing. Each airing yields its own Program, so three airings of one show give three
         * Programs with one Airing each. The programs are returned but not added to metaCastInfo.
         */
        public static List<Program> from(ResultArray<com.draratro.csx.meta.entity.tv.Airing> resultArray, MetaCastInfo metaCastInfo) {
            List<Program> dradaTecProgramsFormDetail = new ArrayList<Program>();
            if (resultArray == null || resultArray.items == null || metaCastInfo == null) {
                return dradaTecProgramsFormDetail;
            }
            for (com.draratro.csx.meta.entity.tv.Airing programAiring : resultArray.items) {
                // AiringからProgramクラスのインスタンスを生成する
                final Program program = metaCastInfo.new Program();
                // The Program ID is the airing's ID, not the underlying program's; the same value
                // goes into the Airing's uuid below.
                program.id = programAiring.id;
                final com.draratro.csx.meta.entity.tv.Program tvProgram = programAiring.program;
                program.title = tvProgram.name;
                program.subtitle = tvProgram.subtitle;
                final List<ProgramImage> images = tvProgram.images;
                if (images != null) {
                    program.imageUrl = com.draratro.txp.csx.dradatec.ImageUrl.Converter.from(images);
                }
                program.image_attribution = programAiring.program.getAttribution();
                // Airingクラスのインスタンスを生成し、Programクラスのインスタンスに追加する
                final Airing airing = new Airing();
                airing.starttimeDate = programAiring.start;
                airing.channelid = programAiring.channelId;
                airing.channelname = programAiring.getChannelName();
                airing.duration = programAiring.getDuration();
                airing.uuid = programAiring.id;
                program.airing.add(airing);
                dradaTecProgramsFormDetail.add(program);
            }
            return dradaTecProgramsFormDetail;
        }
    }
}
