/*
 * Holds one TV program's metadata in serializable form, built from the metadata client's Program
 * and Airing entities by the nested Converter. Converter.from(Program, Map) copies the plain
 * fields first. It fills the synopsis detail, contributors and rating only when the program has
 * detail, and hands genres, images and airings to other converters. The page and airing overloads
 * both end in that method, and the airing one passes its own ratings. The helper getters then read
 * the filled categories and contributors to build display strings, and return null when those
 * lists are empty.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.Image;
import com.draratro.csx.meta.entity.SupplierCredit;
import com.draratro.csx.meta.entity.common.ContributorImage;
import com.draratro.csx.meta.entity.tv.Program;
import com.draratro.csx.meta.entity.tv.ProgramContributor;
import com.draratro.csx.meta.entity.tv.ProgramDetail;
import com.draratro.csx.meta.entity.tv.ProgramGenre;
import com.draratro.csx.meta.entity.tv.ProgramImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 番組情報を格納するクラス<br>
 * MetaFrontからの取得データより生成される<br>
 * <br>
 *
 */
public class MetaProgramInfo implements Serializable {
    /**
     * Key of the rating code inside the nested rating map found under RATING_KEY.
     */
    public static final String CODE_KEY = "code";
    /**
     * Key under which a ratings map holds the nested map for this rating system; only this system
     * is read into rating.
     */
    public static final String RATING_KEY = "FCC-TVPG (USA)";
    private static final String TAG = MetaProgramInfo.class.getSimpleName();

    /**
     * シリアライズ用ID
     */
    private static final long serialVersionUID = 5486889184911340118L;
    /** MetaFrontのプログラムID */
    public String id;
    /** 番組タイトル */
    public String title;
    /** 副題、サブタイトル */
    public String subtitle;
    /**
     * 番組タイトルの言語
     */
    public String title_language;
    /** 公式スコア */
    public String score;
    /** 番組レーティング */
    public String rating = "";
    /** 開始時間 */
    public long firstAiredStart = 0;
    /** 終了時間 */
    public long firstAiredEnd = 0;
    /** シノプシス情報 */
    public Synopsis synopsis = new Synopsis();
    /** 分類情報 */
    public List<MetaCategory> categories = new ArrayList<MetaCategory>();
    /** 出演者情報 */
    public List<Contributor> contributors = new ArrayList<Contributor>();
    /** おすすめ情報 */
    public List<MetaRecommendation> recommendations = new ArrayList<MetaRecommendation>();
    /** 放送情報 */
    public List<Airing> airings = new ArrayList<Airing>();
    /** 番組画像URL */
    public ImageUrl imageUrl;
    /** 提供画像URL */
    public ImageUrl supplierImageUrl;
    /** 著作権情報 */
    public String copyright;

    /**
     * Inner (non-static) class, so each instance belongs to an owning MetaProgramInfo; the short
     * text comes from the program summary and the long text from its detail description.
     */
    public class Synopsis implements Serializable {

        private static final long serialVersionUID = -5131250882676779612L;
        /** 短文シノプシス */
        public String shorts;
        /** 長文シノプシス */
        public String longs;
        /** シノプシスの言語 */
        public String language;
    }

    /**
     * Inner class created once per ProgramContributor with ret.new Contributor(); type holds the
     * contributor's role, and imageUrl stays null when the source has no images.
     */
    public class Contributor implements Serializable {
        private static final long serialVersionUID = 1174412897929367972L;
        /**
         * ID
         */
        public String id;
        /**
         * 出演者名
         */
        public String name;
        /**
         * 区分
         */
        public String type;
        /**
         * キャラクター名
         */
        public String character;
        /**
         * 画像URL
         */
        public ImageUrl imageUrl;
    }

    /**
     * ソーシャル情報: the program's Facebook page, TV portal page and Twitter hashtag.
     */
    public class Social implements Serializable {

        private static final long serialVersionUID = 1L;

        public String facebookPage;

        public String tvPortalUrl;

        public String twitterHashTag;
    }

    /** ソーシャル情報; null when the reply has none. */
    public Social social;

    public class Recommendation implements Serializable {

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
    }

    /**
     * Joins every category's idStr with commas and no spaces, e.g. two categories with ids 10 and
     * 20 give "10,20"; returns null, not an empty string, when the list is null or empty.
     */
    public String getCategoriesIds() {
        if (categories == null || categories.size() == 0)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < categories.size(); i++) {
            sb.append(categories.get(i).category.idStr);
            if (i < categories.size() - 1)
                sb.append(",");
        }
        return sb.toString();
    }

    /**
     * カテゴリ
     *
     * @return タグの最初の要素を取得する
     */
    public String getCategory() {
        if (categories == null || categories.size() == 0)
            return null;
        // Only the first category's value is returned, in the list order produced from the genres.
        return categories.get(0).category.value;
    }

    /**
     * サブカテゴリ
     *
     * @return 常にnull
     */
    public String getSubCategory() {
        if (categories == null || categories.size() == 0)
            return null;
        return null;
    }

    /**
     * Joins contributor names in list order and skips null or empty names, so no doubled delimiter
     * appears; e.g. names A, empty, B with ", " give "A, B". Returns null only for a null or empty
     * list, and an empty string when every name is skipped.
     */
    public String joinedContributorNames(String delimiter) {
        if (contributors == null || contributors.size() == 0) {
            return null;
        }
        boolean firstName = true;
        StringBuilder sb = new StringBuilder();
        for (Contributor c : contributors) {
            String name = c.name;
            if (name == null || name.isEmpty())
                continue;
            if (firstName) {
                firstName = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(name);
        }
        return sb.toString();
    }

    public static class Converter {
        /**
         * Converts a page of programs and passes no ratings, so each program falls back to its
         * first airing's ratings; a null page or null items give an empty list, and programs that
         * convert to null are left out.
         */
        public static List<MetaProgramInfo> from(ResultArray<Program> pa) {
            List<MetaProgramInfo> meta = new ArrayList<MetaProgramInfo>();
            if (pa != null && pa.items != null) {
                for (Program p : pa.items) {
                    if (MetaProgramInfo.Converter.from(p, null) != null)
                        meta.add(MetaProgramInfo.Converter.from(p, null));
                }
            }
            return meta;

        }

        /**
         * Converts an airing's program and hands the airing's own ratings to from(Program, Map) so
         * they take precedence; returns null when the airing or its program is missing.
         */
        public static MetaProgramInfo from(com.draratro.csx.meta.entity.tv.Airing a) {
            if (a == null || a.program == null) {
                return null;
            }
            return MetaProgramInfo.Converter.from(a.program, a.ratings);
        }

        /**
         * Builds one MetaProgramInfo from a program, or returns null for a null program; ratings,
         * when given, is the preferred rating map, and score is the program rank turned into text.
         */
        public static MetaProgramInfo from(Program p, Map ratings) {
            if (p == null)
                return null;
            MetaProgramInfo ret = new MetaProgramInfo();
            ret.id = p.id;
            ret.title = p.name;
            ret.subtitle = p.subtitle;
            ret.score = String.valueOf(p.rank);
            ret.copyright = p.attribution;
            // shorts シノプシス 短文
            ret.synopsis.shorts = p.summary;
            // The supplier image, long synopsis, contributors and rating are all filled only
            // inside this block, so a program without detail keeps an empty contributor list and a
            // rating of "".
            if (p.detail != null) {
                if (p.detail.supplierCredit != null) {
                    if (p.detail.supplierCredit.images != null) {
                        ret.supplierImageUrl = ImageUrl.Converter.from(p.detail.supplierCredit.images);
                    }
                }
                // longs シノプシス 長文
                ret.synopsis.longs = p.detail.description;
                if (p.detail.program.contributors != null) {
                    for (ProgramContributor m : p.detail.program.contributors) {
                        Contributor c = ret.new Contributor();

                        c.id = m.contributorId;
                        c.name = m.name;
                        c.type = m.role;
                        c.character = m.characterName;
                        if (m.images != null) {
                            c.imageUrl = ImageUrl.Converter.from(m.images);
                        }
                        ret.contributors.add(c);
                    }
                }
                // rating 編成情報取得結果からの指定があればそちらを採用する
                Map diRatings = ratings;
                // Without explicit ratings, the first airing's ratings are used; later airings are
                // not consulted.
                if (diRatings == null && p.airings != null && !p.airings.isEmpty()) {
                    diRatings = p.airings.get(0).ratings;
                }
                if (diRatings != null) {
                    // Takes the nested map under RATING_KEY and reads its CODE_KEY entry, e.g.
                    // {RATING_KEY: {"code": "X"}} gives rating "X". A missing inner map leaves
                    // rating unchanged, a missing code sets it to null, and a failed cast is
                    // caught so rating keeps its earlier value.
                    try {
                        Map tvpg = (Map) diRatings.get(RATING_KEY);
                        if (tvpg != null) {
                            ret.rating = (String) tvpg.get(CODE_KEY);
                        }
                    } catch (ClassCastException e) {
                        // 不正な形式のレーティングは無視する
                    }
                }
            }
            // この中ではgetcategories()は使わない genresに依存する
            if (p.genres != null) {
                // Replaces the initial empty list; without genres, categories stays empty and the
                // category getters return null.
                ret.categories = MetaCategory.Converter.from(p.genres);
            }
            if (p.images != null) {
                ret.imageUrl = ImageUrl.Converter.from(p.images);
            }
            if (p.airings != null) {
                // Replaces the initial empty airing list only when the program carries airings.
                ret.airings = Airing.Converter.from(p.airings);
            }
            return ret;
        }
    }
}
