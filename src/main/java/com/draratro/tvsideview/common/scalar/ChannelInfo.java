/*
 * Holds one channel or program entry as a flat set of public fields, filled through the nested
 * ChannelInfoBuilder. The builder either starts empty, with int slots at Integer.MIN_VALUE and
 * references at null, or is seeded from a ProgramItem, RecordedItem or MediaItem. Each seeding
 * constructor maps source fields onto slots whose names differ from the source names, and chained
 * setters or copyFrom can then overwrite slots before build(). build() passes the builder to the
 * ChannelInfo constructor, which reads every slot back through the builder's static getters.
 * Arrays are handed over by reference at each step, so a builder, the objects it builds and a
 * copyFrom source can share array instances.
 */
package com.draratro.tvsideview.common.scalar;

import app.media.AudioInfo;
import app.media.ContentRating;
import app.media.GenreInfo;
import app.media.MediaItem;
import app.media.SubtitleInfo;
import app.model.ProgramItem;
import app.recording.model.RecordedItem;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is public and stays mutable after construction. Nothing here checks or defaults a
 * value, so each field holds exactly what the builder held, including its unset markers:
 * Integer.MIN_VALUE for ints, -2147483648.0 for score, null for references and false for booleans.
 */
public class ChannelInfo {
    public String uri;
    public String title;
    public String code;
    public String description;
    public String channelId;
    public String channelName;
    public int channelNumber;
    public String logoUrl;
    public String thumbnailUrl;
    public double score;
    public int position;
    public int number;
    public int startTime;
    public String subtitle;
    public boolean enabled;
    public boolean visible;
    public String genre;
    public String subGenre;
    public String mainGenre;
    public String tags;
    public String pageUrl;
    public String videoUrl;
    public String extra;
    public int count;
    /**
     * The array fields below are the builder's own array objects, not copies. Changing an element
     * here also changes it in that builder and in any other ChannelInfo built from the same array.
     */
    public String[] actors;
    public String[] staff;
    public String[] imageUrls;
    public String[] lang;
    public String[] langNames;
    public String[] keywords;
    public String[] keywordIds;
    public String[] ratings;
    public int index;
    public String group;
    public boolean locked;
    /**
     * When seeded from a MediaItem this runs parallel to categories: element i of each comes from
     * the same genre entry.
     */
    public Integer[] genreCodes;
    public String[] categories;
    public boolean recorded;
    public String segmentId;
    public String segmentName;
    public boolean hidden;
    public String sourceTag;

    /**
     * Copies each slot one to one through the builder's static getters, with no validation or null
     * handling of the values. A null builder fails with a NullPointerException at the first
     * getter. This constructor is normally reached through ChannelInfoBuilder.build().
     */
    public ChannelInfo(ChannelInfoBuilder builder) {
        this.uri = ChannelInfoBuilder.getUri(builder);
        this.title = ChannelInfoBuilder.getTitle(builder);
        this.code = ChannelInfoBuilder.getCode(builder);
        this.description = ChannelInfoBuilder.getDescription(builder);
        this.channelId = ChannelInfoBuilder.getChannelId(builder);
        this.channelName = ChannelInfoBuilder.getChannelName(builder);
        this.channelNumber = ChannelInfoBuilder.getChannelNumber(builder);
        this.logoUrl = ChannelInfoBuilder.getLogoUrl(builder);
        this.thumbnailUrl = ChannelInfoBuilder.getThumbnailUrl(builder);
        this.score = ChannelInfoBuilder.getScore(builder);
        this.position = ChannelInfoBuilder.getPosition(builder);
        this.number = ChannelInfoBuilder.getNumber(builder);
        this.startTime = ChannelInfoBuilder.getStartTime(builder);
        this.subtitle = ChannelInfoBuilder.getSubtitle(builder);
        this.enabled = ChannelInfoBuilder.isEnabled(builder);
        this.visible = ChannelInfoBuilder.isVisible(builder);
        this.genre = ChannelInfoBuilder.getGenre(builder);
        this.subGenre = ChannelInfoBuilder.getSubGenre(builder);
        this.mainGenre = ChannelInfoBuilder.getMainGenre(builder);
        this.tags = ChannelInfoBuilder.getTags(builder);
        this.pageUrl = ChannelInfoBuilder.getPageUrl(builder);
        this.videoUrl = ChannelInfoBuilder.getVideoUrl(builder);
        this.extra = ChannelInfoBuilder.getExtra(builder);
        this.count = ChannelInfoBuilder.getCount(builder);
        this.actors = ChannelInfoBuilder.getActors(builder);
        this.staff = ChannelInfoBuilder.getStaff(builder);
        this.imageUrls = ChannelInfoBuilder.getImageUrls(builder);
        this.lang = ChannelInfoBuilder.getLang(builder);
        this.langNames = ChannelInfoBuilder.getLangNames(builder);
        this.keywords = ChannelInfoBuilder.getKeywords(builder);
        this.keywordIds = ChannelInfoBuilder.getKeywordIds(builder);
        this.ratings = ChannelInfoBuilder.getRatings(builder);
        this.index = ChannelInfoBuilder.getIndex(builder);
        this.group = ChannelInfoBuilder.getGroup(builder);
        this.locked = ChannelInfoBuilder.isLocked(builder);
        this.genreCodes = ChannelInfoBuilder.getGenreCodes(builder);
        this.categories = ChannelInfoBuilder.getCategories(builder);
        this.recorded = ChannelInfoBuilder.isRecorded(builder);
        this.segmentId = ChannelInfoBuilder.getSegmentId(builder);
        this.segmentName = ChannelInfoBuilder.getSegmentName(builder);
        this.hidden = ChannelInfoBuilder.isHidden(builder);
        this.sourceTag = ChannelInfoBuilder.getSourceTag(builder);
    }

    /**
     * Mutable, chainable builder for ChannelInfo. Its fields are public, so callers may also
     * assign them directly. One builder can build several ChannelInfo objects; each is a snapshot
     * of the scalar slots at build time but shares the builder's arrays.
     */
    public static class ChannelInfoBuilder {
        public String sourceTag;
        public String uri = null;
        public String title = null;
        public String code = null;
        public String description = null;
        public String channelId = null;
        public String channelName = null;
        /**
         * Integer.MIN_VALUE marks an int slot that was never filled. This applies to
         * channelNumber, position, number, startTime, count and index, and lets readers tell an
         * unset slot from a real 0.
         */
        public int channelNumber = Integer.MIN_VALUE;
        public String logoUrl = null;
        public String thumbnailUrl = null;
        /**
         * score is a double but takes the same marker, widened to -2147483648.0. The MediaItem
         * constructor keeps this value when the item has no duration object.
         */
        public double score = Integer.MIN_VALUE;
        public int position = Integer.MIN_VALUE;
        public int number = Integer.MIN_VALUE;
        public int startTime = Integer.MIN_VALUE;
        public String subtitle = null;
        /**
         * For enabled, visible, locked and hidden, false serves as both the unset state and a real
         * false, so the two cannot be told apart after build().
         */
        public boolean enabled = false;
        public boolean visible = false;
        public String genre = null;
        public String subGenre = null;
        public String mainGenre = null;
        public String tags = null;
        public String pageUrl = null;
        public String videoUrl = null;
        public String extra = null;
        public int count = Integer.MIN_VALUE;
        public String[] actors = null;
        public String[] staff = null;
        public String[] imageUrls = null;
        public String[] lang = null;
        public String[] langNames = null;
        public String[] keywords = null;
        public String[] keywordIds = null;
        public String[] ratings = null;
        public int index = Integer.MIN_VALUE;
        public String group = null;
        public boolean locked = false;
        public boolean hidden = false;
        /**
         * These slots rely on Java defaults: null for the arrays and strings, false for recorded.
         * Of the three source constructors, only the MediaItem one sets them.
         */
        public String[] categories;
        public Integer[] genreCodes;
        public boolean recorded;
        public String segmentId;
        public String segmentName;

        /**
         * Starts with every slot at its default; fill it with the setters or copyFrom.
         */
        public ChannelInfoBuilder() {
        }

        /**
         * Maps the common head of a program entry: the uri is normalized, then fields go into
         * slots with different names, e.g. title into code, dispNum into description and
         * channelName into subtitle. The title slot stays null here and in the other two source
         * constructors. Slots from genre onward keep their defaults, so every array slot stays
         * null. A null program throws NullPointerException on the first access.
         */
        public ChannelInfoBuilder(ProgramItem program) {
            // Uses normalizeUri rather than setUri, so every seeded builder gets the 4K8K scheme
            // rewrite.
            normalizeUri(program.uri);
            this.code = program.title;
            this.description = program.dispNum;
            this.channelId = program.originalDispNum;
            this.channelName = program.tripletStr;
            this.channelNumber = program.programNum; // channelNumber
            this.logoUrl = program.programMediaType;
            this.thumbnailUrl = program.startDateTime;
            this.score = program.durationSec; // score
            this.position = program.index; // position
            this.number = program.fileSizeByte;
            this.startTime = program.directRemoteNum;
            this.subtitle = program.channelName;
            // isProtected becomes enabled and isAlreadyPlayed becomes visible, both copied
            // straight across.
            this.enabled = program.isProtected;
            this.visible = program.isAlreadyPlayed; // visible
        }

        /**
         * Applies the same head mapping as the ProgramItem constructor, plus the recording's flat
         * fields: three visibility values, codec and audio arrays, subtitle and parental arrays,
         * size, creation time and the user-content flag. Arrays are assigned as they are, so a
         * slot is null when the recording's array is null and shares the recording's array
         * otherwise.
         */
        public ChannelInfoBuilder(RecordedItem program) {
            normalizeUri(program.uri);
            this.code = program.title;
            this.description = program.dispNum;
            this.channelId = program.originalDispNum;
            this.channelName = program.tripletStr;
            this.channelNumber = program.programNum; // channelNumber
            this.logoUrl = program.programMediaType;
            this.thumbnailUrl = program.startDateTime;
            this.score = program.durationSec; // score
            this.position = program.index; // position
            this.number = program.fileSizeByte;
            this.startTime = program.directRemoteNum;
            this.subtitle = program.channelName;
            this.enabled = program.isProtected;
            this.visible = program.isAlreadyPlayed; // visible
            // The three visibility values fill genre, subGenre and mainGenre in that order. The
            // MediaItem constructor fills the same three slots from its nested visibility object.
            this.genre = program.visibility;
            this.subGenre  = program.channelSurfingVisibility;
            this.mainGenre = program.epgVisibility;
            this.tags = program.productId;
            this.pageUrl = program.contentType; // pageUrl
            this.videoUrl = program.storageUri; // videoUrl
            this.extra = program.videoCodec; // extra
            this.count = program.chapterCount; // count
            // Audio codecs, frequencies and channels go to actors, staff and imageUrls. These
            // arrays line up by index only as far as the recording's own arrays do.
            this.actors = program.audioCodecs;
            this.staff =program.audioFrequencies;
            this.imageUrls = program.audioChannels;
            this.lang = program.subtitleLanguages;
            this.langNames = program.subtitleTitles;
            // Rating values, rating systems and countries go to keywords, keywordIds and ratings
            // respectively. The MediaItem constructor builds the same split from ContentRating
            // entries.
            this.keywords = program.parentalRatings;
            this.keywordIds = program.parentalSystems;
            this.ratings = program.parentalCountries;
            this.index = program.sizeMB;
            this.group = program.createdTime;
            this.locked = program.userContentFlag;
        }

        /**
         * Unpacks a MediaItem whose data sits in nested objects and string flags. Each optional
         * object is null-checked. Every list-backed slot (actors, staff, imageUrls, lang,
         * langNames, keywords, keywordIds, ratings, categories, genreCodes) is always set, to an
         * empty array when the source is null. Element i of parallel slots comes from one source
         * entry, e.g. audioInfo [{codec a, channel c, frequency f}] gives actors [a], imageUrls
         * [c], staff [f].
         */
        public ChannelInfoBuilder(MediaItem program) {
            normalizeUri(program.uri);
            this.code = program.title;
            this.description = program.dispNum;
            this.channelId = program.originalDispNum;
            this.channelName = program.tripletStr;
            this.channelNumber = program.programNumber; // channelNumber
            this.logoUrl = program.programMediaType;
            this.thumbnailUrl = program.startDateTime;
            // Without a duration object, score keeps its -2147483648.0 default.
            if (program.duration != null) {
                this.score = program.duration.durationSec; // score
            }
            this.position = program.index; // position
            this.number = program.fileSizeByte;
            this.startTime = program.directRemoteNum;
            this.subtitle = program.channelName;
            // These flags arrive as strings. TextUtils.equals accepts null, and only the exact
            // lowercase "true" yields true, so "TRUE", "1" or null all map to false.
            this.enabled = TextUtils.equals("true", program.isProtected);
            this.visible = TextUtils.equals("true", program.isAlreadyPlayed); // visible
            // When visibility is absent, genre, subGenre and mainGenre stay null.
            if (program.visibility != null) {
                this.genre = program.visibility.visibility;
                this.subGenre  = program.visibility.channelSurfing;
                this.mainGenre = program.visibility.epg;
            }
            this.tags = program.productId;
            this.pageUrl = program.contentType; // pageUrl
            this.videoUrl = program.storageUri; // videoUrl
            // Only the first video entry's codec is kept. A null or empty videoInfo leaves extra
            // null.
            if (program.videoInfo != null && program.videoInfo.length > 0) {
                this.extra = program.videoInfo[0].codec; // extra
            }
            this.count = program.chapterCount; // count

            // One pass fills three lists in step, so index i in each refers to the same AudioInfo.
            // A null element in audioInfo throws when audio.codec is read.
            final List<String> actors = new ArrayList<>();
            final List<String> staff = new ArrayList<>();
            final List<String> images = new ArrayList<>();
            if (program.audioInfo != null) {
                for (AudioInfo audio : program.audioInfo) {
                    actors.add(audio.codec);
                    images.add(audio.channel);
                    staff.add(audio.frequency);
                }
            }
            // toArray with an exactly sized array fills and returns that array. With no audio info
            // the result is a zero-length array, not null.
            this.actors = actors.toArray(new String[actors.size()]);
            // Sized from actors, which always has the same length as staff because each loop pass
            // adds to both lists.
            this.staff = staff.toArray(new String[actors.size()]);
            this.imageUrls = images.toArray(new String[images.size()]);

            // Subtitle language and title go to lang and langNames, aligned by index.
            final List<String> langs = new ArrayList<>();
            final List<String> langNames = new ArrayList<>();
            if (program.subtitleInfo != null) {
                for (SubtitleInfo subtitle : program.subtitleInfo) {
                    langs.add(subtitle.language);
                    langNames.add(subtitle.title);
                }
            }
            this.lang = langs.toArray(new String[langs.size()]);
            this.langNames = langNames.toArray(new String[langNames.size()]);

            // Each ContentRating adds one element to each of the three lists, which keeps rating,
            // system and country aligned.
            final List<String> ratings = new ArrayList<>();
            final List<String> ratingSystems = new ArrayList<>();
            final List<String> ratingCountries = new ArrayList<>();
            if (program.parentalInfo != null) {
                for (ContentRating rating : program.parentalInfo) {
                    ratings.add(rating.rating);
                    ratingSystems.add(rating.system);
                    ratingCountries.add(rating.country);
                }
            }
            this.keywords = ratings.toArray(new String[ratings.size()]);
            this.keywordIds = ratingSystems.toArray(new String[ratingSystems.size()]);
            this.ratings = ratingCountries.toArray(new String[ratingCountries.size()]);
            // sizeMb and createdTime reuse the index and group slots, matching the RecordedItem
            // mapping.
            this.index = program.sizeMb;
            this.group = program.createdTime;
            this.locked = program.userContentFlag;

            // Genre ids and canonical genre strings are gathered in step, so categories[i] belongs
            // to the entry whose id is genreCodes[i].
            final List<Integer> codes = new ArrayList<>();
            final List<String> names = new ArrayList<>();
            if (program.broadcastGenreInfo != null) {
                for (GenreInfo info : program.broadcastGenreInfo) {
                    codes.add(info.genreId);
                    names.add(info.androidCanonicalGenre);
                }
            }
            this.categories = names.toArray(new String[names.size()]);
            this.genreCodes = codes.toArray(new Integer[codes.size()]);
            // recorded is true only when recordingInfo exists and its isRecording string is
            // exactly "true". The && short-circuits, so a missing recordingInfo is never
            // dereferenced.
            this.recorded = program.recordingInfo != null && TextUtils.equals("true", program.recordingInfo.isRecording);

            // The description object's summary and detail go to segmentId and segmentName; without
            // it both stay null. This is separate from the description slot, which already holds
            // dispNum.
            if (program.description != null) {
                this.segmentId = program.description.summary;
                this.segmentName = program.description.detail;
            }
        }

        /**
         * Each static accessor takes the builder as an argument and returns one slot unchanged.
         * The ChannelInfo constructor reads every slot through them. The array getters return the
         * builder's own array instances.
         */
        public static int getIndex(ChannelInfoBuilder builder) {
            return builder.index;
        }

        public static String getGroup(ChannelInfoBuilder builder) {
            return builder.group;
        }

        public static boolean isLocked(ChannelInfoBuilder builder) {
            return builder.locked;
        }

        public static Integer[] getGenreCodes(ChannelInfoBuilder builder) {
            return builder.genreCodes;
        }

        public static String[] getCategories(ChannelInfoBuilder builder) {
            return builder.categories;
        }

        public static boolean isRecorded(ChannelInfoBuilder builder) {
            return builder.recorded;
        }

        public static String getSegmentId(ChannelInfoBuilder builder) {
            return builder.segmentId;
        }

        public static String getSegmentName(ChannelInfoBuilder builder) {
            return builder.segmentName;
        }

        public static String getChannelId(ChannelInfoBuilder builder) {
            return builder.channelId;
        }

        public static boolean isHidden(ChannelInfoBuilder builder) {
            return builder.hidden;
        }

        public static String getSourceTag(ChannelInfoBuilder builder) {
            return builder.sourceTag;
        }

        public static String getChannelName(ChannelInfoBuilder obj) {
            return obj.channelName;
        }

        public static int getChannelNumber(ChannelInfoBuilder obj) {
            return obj.channelNumber;
        }

        public static String getLogoUrl(ChannelInfoBuilder obj) {
            return obj.logoUrl;
        }

        public static String getThumbnailUrl(ChannelInfoBuilder obj) {
            return obj.thumbnailUrl;
        }

        public static double getScore(ChannelInfoBuilder obj) {
            return obj.score;
        }

        /**
         * The uri is already rewritten if it came through normalizeUri, but stored verbatim if it
         * came from setUri or copyFrom.
         */
        public static String getUri(ChannelInfoBuilder obj) {
            return obj.uri;
        }

        public static String getTitle(ChannelInfoBuilder obj) {
            return obj.title;
        }

        public static int getPosition(ChannelInfoBuilder obj) {
            return obj.position;
        }

        public static int getNumber(ChannelInfoBuilder obj) {
            return obj.number;
        }

        public static int getStartTime(ChannelInfoBuilder obj) {
            return obj.startTime;
        }

        public static String getSubtitle(ChannelInfoBuilder obj) {
            return obj.subtitle;
        }

        public static boolean isEnabled(ChannelInfoBuilder obj) {
            return obj.enabled;
        }

        public static boolean isVisible(ChannelInfoBuilder obj) {
            return obj.visible;
        }

        public static String getGenre(ChannelInfoBuilder obj) {
            return obj.genre;
        }

        public static String getSubGenre(ChannelInfoBuilder obj) {
            return obj.subGenre;
        }

        public static String getMainGenre(ChannelInfoBuilder obj) {
            return obj.mainGenre;
        }

        public static String getTags(ChannelInfoBuilder obj) {
            return obj.tags;
        }

        /**
         * For seeded builders, code holds the source item's title.
         */
        public static String getCode(ChannelInfoBuilder obj) {
            return obj.code;
        }

        public static String getPageUrl(ChannelInfoBuilder obj) {
            return obj.pageUrl;
        }

        public static String getVideoUrl(ChannelInfoBuilder obj) {
            return obj.videoUrl;
        }

        public static String getExtra(ChannelInfoBuilder obj) {
            return obj.extra;
        }

        public static int getCount(ChannelInfoBuilder obj) {
            return obj.count;
        }

        public static String[] getActors(ChannelInfoBuilder obj) {
            return obj.actors;
        }

        public static String[] getStaff(ChannelInfoBuilder obj) {
            return obj.staff;
        }

        public static String[] getImageUrls(ChannelInfoBuilder obj) {
            return obj.imageUrls;
        }

        public static String[] getLang(ChannelInfoBuilder obj) {
            return obj.lang;
        }

        public static String[] getLangNames(ChannelInfoBuilder obj) {
            return obj.langNames;
        }

        public static String[] getKeywords(ChannelInfoBuilder obj) {
            return obj.keywords;
        }

        /**
         * For seeded builders, description holds dispNum, not the MediaItem description object.
         */
        public static String getDescription(ChannelInfoBuilder obj) {
            return obj.description;
        }

        public static String[] getKeywordIds(ChannelInfoBuilder obj) {
            return obj.keywordIds;
        }

        public static String[] getRatings(ChannelInfoBuilder obj) {
            return obj.ratings;
        }

        /**
         * Like every setter below, this stores the given value or reference without checks and
         * returns this so calls can be chained before build().
         */
        public ChannelInfoBuilder setLang(String[] lang) {
            this.lang = lang;
            return this;
        }

        public ChannelInfoBuilder setLangNames(String[] langNames) {
            this.langNames = langNames;
            return this;
        }

        public ChannelInfoBuilder setCode(String code) {
            this.code = code;
            return this;
        }

        public ChannelInfoBuilder setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        /**
         * Stores the uri verbatim. Unlike normalizeUri, it applies no scheme rewrite, and it can
         * be chained.
         */
        public ChannelInfoBuilder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        /**
         * A null uri clears the slot. Otherwise replaceAll rewrites every occurrence of each old
         * scheme, not just a leading one, e.g. "tv:isdbs3cs..." becomes "tv:isdbcs4k8k...". The
         * patterns contain no regex metacharacters, so they match literally. Being final, the
         * constructors' calls cannot reach a subclass override. It returns void, so it cannot be
         * chained.
         */
        public final void normalizeUri(String uri) {
            if (uri == null) {
                this.uri = null;
                return;
            }
            // Rewrite the isdbs3bs/isdbs3cs URI schemes to their 4K8K names
            uri = uri.replaceAll("tv:isdbs3bs", "tv:isdbbs4k8k")
                    .replaceAll("tv:isdbs3cs", "tv:isdbcs4k8k");
            this.uri = uri;
        }

        public ChannelInfoBuilder setLocked(boolean locked) {
            this.locked = locked;
            return this;
        }

        public ChannelInfoBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public ChannelInfoBuilder setGenre(String genre) {
            this.genre = genre;
            return this;
        }

        /**
         * Each call creates a new ChannelInfo from the current slots. The builder stays usable
         * afterwards, and later setter calls reach instances already built only through shared
         * arrays.
         */
        public ChannelInfo build() {
            return new ChannelInfo(this);
        }

        /**
         * Overwrites every slot with the matching ChannelInfo field, including uri without
         * re-normalizing, so copyFrom(info).build() reproduces info's values. Follow it with
         * setters to derive a modified copy. info must be non-null.
         */
        public ChannelInfoBuilder copyFrom(ChannelInfo info) {
            this.uri = info.uri;
            this.title = info.title;
            this.code = info.code;
            this.description = info.description;
            this.channelId = info.channelId;
            this.channelName = info.channelName;
            this.channelNumber = info.channelNumber;
            this.logoUrl = info.logoUrl;
            this.thumbnailUrl = info.thumbnailUrl;
            this.score = info.score;
            this.position = info.position;
            this.number = info.number;
            this.startTime = info.startTime;
            this.subtitle = info.subtitle;
            this.enabled = info.enabled;
            this.visible = info.visible;
            this.genre = info.genre;
            this.subGenre = info.subGenre;
            this.mainGenre = info.mainGenre;
            this.tags = info.tags;
            this.pageUrl  = info.pageUrl;
            this.videoUrl = info.videoUrl;
            this.extra = info.extra;
            this.count = info.count;
            // Array references are copied, not the arrays themselves, so this builder and info
            // share them.
            this.actors = info.actors;
            this.staff = info.staff;
            this.imageUrls = info.imageUrls;
            this.lang = info.lang;
            this.langNames = info.langNames;
            this.keywords = info.keywords;
            this.keywordIds = info.keywordIds;
            this.ratings = info.ratings;
            this.index = info.index;
            this.group = info.group;
            this.locked = info.locked;
            this.genreCodes = info.genreCodes;
            this.categories = info.categories;
            this.recorded = info.recorded;
            this.segmentId = info.segmentId;
            this.segmentName = info.segmentName;
            this.hidden = info.hidden;
            // sourceTag and hidden are carried over here even though no source constructor sets
            // them.
            this.sourceTag = info.sourceTag;
            return this;
        }

        public ChannelInfoBuilder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * Replaces only categories and leaves genreCodes as it is, so set both when the two must
         * stay index-aligned.
         */
        public ChannelInfoBuilder setCategories(String[] genres) {
            this.categories = genres;
            return this;
        }

        /**
         * In seeded builders, imageUrls lines up with actors and staff by index, so replacing it
         * alone can break that alignment.
         */
        public ChannelInfoBuilder setImageUrls(String[] images) {
            this.imageUrls = images;
            return this;
        }

        public ChannelInfoBuilder setActors(String[] actors) {
            this.actors = actors;
            return this;
        }

        public ChannelInfoBuilder setStaff(String[] staff) {
            this.staff = staff;
            return this;
        }

        public ChannelInfoBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public ChannelInfoBuilder setSubGenre(String subGenre) {
            this.subGenre = subGenre;
            return this;
        }

        public ChannelInfoBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public ChannelInfoBuilder setPageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public ChannelInfoBuilder setGroup(String group) {
            this.group = group;
            return this;
        }

        public ChannelInfoBuilder setSegmentName(String segmentName) {
            this.segmentName = segmentName;
            return this;
        }

        public ChannelInfoBuilder setSegmentId(String segmentId) {
            this.segmentId = segmentId;
            return this;
        }

        public ChannelInfoBuilder setStartTime(int startTime) {
            this.startTime = startTime;
            return this;
        }

        public ChannelInfoBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Passing -2147483648.0 restores the unset marker that the builder starts with.
         */
        public ChannelInfoBuilder setScore(double score) {
            this.score = score;
            return this;
        }

        public ChannelInfoBuilder setMainGenre(String mainGenre) {
            this.mainGenre = mainGenre;
            return this;
        }

        public ChannelInfoBuilder setNumber(int number) {
            this.number = number;
            return this;
        }

        public ChannelInfoBuilder setGenreCodes(Integer[] genreCodes) {
            this.genreCodes = genreCodes;
            return this;
        }

        public ChannelInfoBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public ChannelInfoBuilder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public ChannelInfoBuilder setRecorded(boolean recorded) {
            this.recorded = recorded;
            return this;
        }

        public ChannelInfoBuilder setSourceTag(String sourceTag) {
            this.sourceTag = sourceTag;
            return this;
        }

        public ChannelInfoBuilder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public ChannelInfoBuilder setRatings(String[] ratings) {
            this.ratings = ratings;
            return this;
        }

        public ChannelInfoBuilder setKeywords(String[] keywords) {
            this.keywords = keywords;
            return this;
        }

        public ChannelInfoBuilder setKeywordIds(String[] keywordIds) {
            this.keywordIds = keywordIds;
            return this;
        }

        public ChannelInfoBuilder setTags(String tags) {
            this.tags = tags;
            return this;
        }

        public ChannelInfoBuilder setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        /**
         * Accepts any int, including Integer.MIN_VALUE, which matches the unset marker.
         */
        public ChannelInfoBuilder setChannelNumber(int channelNumber) {
            this.channelNumber = channelNumber;
            return this;
        }

        public ChannelInfoBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ChannelInfoBuilder setIndex(int index) {
            this.index = index;
            return this;
        }

        public ChannelInfoBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ChannelInfoBuilder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        /**
         * For builders seeded from a RecordedItem or MediaItem, videoUrl holds storageUri.
         */
        public ChannelInfoBuilder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

    }
}
