/*
 * Holds one EPG program: its title, descriptive metadata, channel, airings, genres and images. For
 * a season entry it also holds child programs and contributor names built from trends replies.
 * Airings arrive through addAiring, which also sets the channel. Season items arrive through
 * seasonItems, which converts each reply entry into a child Program and tags it in its data
 * bundle. When isSeason is true, allAirings, hasAirings and firstAiring read the children's
 * airings instead of the program's own. The Parcel constructor and writeToParcel must list the
 * fields in the same order.
 */
package com.draratro.epg.model;

import android.os.BaseBundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.meta.entity.sakiroku.SeasonContributor;
import com.draratro.sel.espresso.model.TrendsSeasonContributors;
import com.draratro.sel.espresso.model.TrendsSeasonItems;
import com.draratro.sel.espresso.util.DateUtils;
import com.draratro.tvsideview.common.csx.dradatec2.tv.program.ProgramFeedConverter;
import com.draratro.tvsideview.common.epg.ImageUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Program extends EpgObject implements ImageUrl
{

    /**
     * Lets Parcel rebuild programs, including the child programs that writeList stores inside
     * mSeasonItems.
     */
    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    private String mTitle;
    private String mSubtitle;
    /**
     * The program's own airings; each one points back to this program, and the Parcel constructor
     * restores that link.
     */
    private final List<Airing> mAirings = new ArrayList<Airing>();
    private final List<MetaType> mCaptions = new ArrayList<MetaType>();
    private Channel mChannel;
    private final List<Contributor> mContributors = new ArrayList<Contributor>();
    private final List<Genre> mGenres = new ArrayList<Genre>();
    private final List<Image> mImages = new ArrayList<Image>();
    private String mDescription;
    private String mListing;
    private double mPopularity;
    private Ranking mRanking;
    private String mEpisode;
    private String mSeason;
    private int mYear;
    private List<Rating> mRatings = new ArrayList<Rating>();
    private final List<MetaType> mViewingTypes = new ArrayList<MetaType>();
    /**
     * The first-aired window stays 0 until firstAired sets it.
     */
    private long mFirstAiredStart = 0L;
    private long mFirstAiredEnd = 0L;
    /**
     * Child programs of a season entry, filled by seasonItems(TrendsSeasonItems); allAirings reads
     * their airings when isSeason is true.
     */
    private final List<Program> mSeasonItems = new ArrayList<Program>();
    /**
     * Distinct contributor names, kept in the order set by each contributor's order field.
     */
    private final List<String> mSeasonContributors = new ArrayList<String>();
    private ProgramFeed mRecommendations;

    public Program() {
    }

    public Program(Parcel in)
    {
        // Base fields come first because writeToParcel writes super first; every read below must
        // match the write order there field for field, or later fields are read from the wrong
        // bytes.
        super(in);
        in.readList(mAirings, Airing.class.getClassLoader());
        in.readList(mCaptions, MetaType.class.getClassLoader());
        mChannel = in.readParcelable(Channel.class.getClassLoader());
        in.readList(mContributors, Contributor.class.getClassLoader());
        mDescription = in.readString();
        mEpisode = in.readString();
        in.readList(mGenres, Genre.class.getClassLoader());
        in.readList(mImages, Image.class.getClassLoader());
        mListing = in.readString();
        mPopularity = in.readDouble();
        mRanking = in.readParcelable(Ranking.class.getClassLoader());
        in.readList(mRatings, Rating.class.getClassLoader());
        mSeason = in.readString();
        mSubtitle = in.readString();
        mTitle = in.readString();
        in.readList(mViewingTypes, MetaType.class.getClassLoader());
        mYear = in.readInt();
        mFirstAiredStart = in.readLong();
        mFirstAiredEnd = in.readLong();
        in.readList(mSeasonItems, Program.class.getClassLoader());
        in.readList(mSeasonContributors, String.class.getClassLoader());

        // Points each restored airing at this instance, so the links from airing to program hold
        // after unparcelling.
        for (Airing airing : mAirings) {
            airing.program(this);
        }
    }

    public Program(String pk, String title, Channel channel)
    {
        super(pk);

        mChannel = channel;
        mTitle = title;
    }

    public void addAiring(com.draratro.csx.meta.entity.tv.Program program)
    {
        // A null program or a null airing list adds nothing.
        if ((program != null) && (program.airings != null)) {
            for (com.draratro.csx.meta.entity.tv.Airing metaAiring : program.airings) {
                // Airings lacking any of id, start, end or channel are skipped without notice.
                if ((metaAiring.id != null) && (metaAiring.start != null)
                        && (metaAiring.end != null) && (metaAiring.channel != null)) {
                    Airing airing = new Airing();
                    airing.id(metaAiring.id);
                    airing.startTime(metaAiring.start.getTime());
                    airing.endTime(metaAiring.end.getTime());
                    airing.program(this);
                    Channel channel = ProgramFeedConverter.toChannel(metaAiring.channel);
                    channel.id(metaAiring.channelId);
                    // Each accepted airing also replaces the program's channel, so the last
                    // accepted airing decides it; airings on channels A then B leave channel() as
                    // B.
                    channel(channel);
                    airing.channel(channel);
                    // Appends without checking ids, so calling twice with the same reply adds
                    // every airing twice.
                    airings().add(airing);
                }
            }
        }
    }

    public void addGenre(String id, String name) {
        // Pairs with a null id or a null name are dropped.
        if ((id != null) && (name != null)) {
            mGenres.add(new Genre(id, name));
        }
    }

    public List<Airing> airings() {
        return mAirings;
    }

    public Program channel(Channel channel) {
        mChannel = channel;
        return this;
    }

    public Channel channel() {
        return mChannel;
    }

    public Program description(String description) {
        mDescription = description;
        return this;
    }

    public String description() {
        return mDescription;
    }

    public List<Contributor> contributors() {
        return mContributors;
    }

    public List<MetaType> captions() {
        return mCaptions;
    }

    public String listing() {
        return mListing;
    }

    public Program listing(String listing) {
        mListing = listing;
        return this;
    }

    public List<Rating> ratings() {
        return mRatings;
    }

    public List<MetaType> viewingTypes() {
        return mViewingTypes;
    }

    public String episode() {
        return mEpisode;
    }

    public Program episode(String episode) {
        mEpisode = episode;
        return this;
    }

    /**
     * True when the program already holds the genre id1/value1, and, when id2 is given, the
     * sub-genre id2/value2 under it.
     */
    public boolean hasGenre(String id1, String value1, String id2, String value2) {
        for (Genre genre : mGenres) {
            if (equal(id1, genre.id()) && equal(value1, genre.name())) {
                // With no sub-genre id, a top-level match is enough and value2 is ignored.
                if (id2 == null) {
                    return true;
                }
                for (Genre child : genre.children()) {
                    if (equal(id2, child.id()) && equal(value2, child.name())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Null-safe equality: two nulls match, and null against a value does not.
     */
    private static boolean equal(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    /**
     * True only if some image has exactly this size code.
     */
    public boolean hasImage(int size) {
        for (Image image : mImages) {
            if (image.size() == size) {
                return true;
            }
        }
        return false;
    }

    /**
     * Programs recommended with this one (from its detail reply); not parcelled.
     */
    public Program recommendations(ProgramFeed recommendations) {
        mRecommendations = recommendations;
        return this;
    }

    public void firstAired(long firstAiredStart, long firstAiredEnd) {
        mFirstAiredStart = firstAiredStart;
        mFirstAiredEnd = firstAiredEnd;
    }

    public long firstAiredEnd() {
        return mFirstAiredEnd;
    }

    public long firstAiredStart() {
        return mFirstAiredStart;
    }

    public Airing firstAiring() {
        Airing firstAiring = null;

        // Only airings whose end has not passed count, and for a season entry they come from its
        // child programs; the result is null when none remain.
        for (Airing airing : allAirings(true)) {
            // Keeps the smallest airing under Airing's compareTo; on a tie the one earlier in the
            // list stays.
            if ((firstAiring == null) || (firstAiring.compareTo(airing) > 0)) {
                firstAiring = airing;
            }
        }

        return firstAiring;
    }

    public List<Genre> genres() {
        return mGenres;
    }

    @Override
    public String getImageUrl(ImageUrl.Size size)
    {
        // Stays null for a null size or for any size without a case below, which sends the call to
        // the default picker.
        Integer sizeUse = null;

        if (size != null) {
            switch (size) {
                case SMALL:
                    sizeUse = 0;
                    break;
                case MEDIUM:
                    sizeUse = 1;
                    break;
                case LARGE:
                    sizeUse = 2;
                    break;
                case XLARGE:
                    sizeUse = 3;
                    break;
                case THUMBNAIL:
                    sizeUse = 5;
                    break;
            }
        }

        if (sizeUse != null) {
            String imageUrl = null;

            // There is no break, so when several images share the size code the last one in the
            // list wins; the result is null if none match.
            for (Image img : images()) {
                if (img.size() == sizeUse) {
                    imageUrl = img.uri();
                }
            }

            return imageUrl;
        } else {
            // no size requested: fall back to the interface's default selection
            return ImageUrl.ImageUrlUtils.pickBestImageUrl(this);
        }
    }

    public String getThumbnailUrl() {
        String thumbnail = getImageUrl(null);
        // A best image equal to the data entry trends_alt_img_uri is reported as null, meaning no
        // thumbnail.
        if ((thumbnail != null) && (thumbnail.equals(data().getString("trends_alt_img_uri")))) {
            thumbnail = null;
        }
        return thumbnail;
    }


    public List<Image> images() {
        return mImages;
    }

    /**
     * Checks only this program's own airings, by start time, and not the airings of season
     * children; it stops at the first match.
     */
    public boolean isBroadcastToday() {
        boolean isBroadcastToday = false;

        if (airings() != null) {
            for (Airing airing : airings()) {
                if (DateUtils.isBroadcastToday(new Date(airing.startTime()))) {
                    isBroadcastToday = true;
                    break;
                }
            }
        }

        return isBroadcastToday;
    }

    @Override
    public Kind kind() {
        return Kind.PROGRAM;
    }

    public Program popularity(double popularity) {
        mPopularity = popularity;
        return this;
    }

    public double popularity() {
        return mPopularity;
    }

    public Ranking ranking() {
        return mRanking;
    }

    public Program ranking(Ranking ranking) {
        mRanking = ranking;
        return this;
    }

    public String season() {
        return mSeason;
    }

    public Program season(String season) {
        mSeason = season;
        return this;
    }

    public List<String> seasonContributors() {
        return mSeasonContributors;
    }

    /**
     * A program is a season entry when its trends_group data is recording.reminder; its children
     * are tagged recording.reminder.item, so they are not season entries themselves.
     */
    public boolean isSeason() {
        String group = trendsGroup();

        return (group != null) && (group.equals("recording.reminder"));
    }

    public List<Program> seasonItems() {
        return mSeasonItems;
    }

    public void seasonContributors(TrendsSeasonContributors seasonContributors) {
        if (seasonContributors != null) {
            if (seasonContributors.trends_season_contributors != null) {
                // Sorts a copy, so the reply's own list keeps its order; the sort needs every
                // order value to be non-null.
                List<SeasonContributor> contributors = new ArrayList<SeasonContributor>(seasonContributors.trends_season_contributors);

                Collections.sort(contributors, new Comparator<SeasonContributor>() {
                    public int compare(SeasonContributor sc1, SeasonContributor sc2) {
                        return sc1.order.compareTo(sc2.order);
                    }
                });
                for (SeasonContributor contributor : contributors) {
                    String name = contributor.name;
                    // Null names and names already present are skipped, so repeated calls append
                    // only new names and keep the first-seen order.
                    if ((name != null) && (!mSeasonContributors.contains(name)))
                        mSeasonContributors.add(name);
                }
            }
        }
    }

    public void seasonItems(TrendsSeasonItems seasonItems) {
        if (seasonItems != null) {
            List<com.draratro.csx.meta.entity.tv.Program> response = seasonItems.trends_season_items;

            if (response != null) {
                for (com.draratro.csx.meta.entity.tv.Program metaProgram : response) {
                    // Entries for which the converter returns null are dropped.
                    Program program = ProgramFeedConverter.toProgram(metaProgram);
                    if (program != null) {
                        // Attaches the reply's airings to the child; allAirings on the season
                        // entry later reads these.
                        program.addAiring(metaProgram);
                        // Tags the child as a season item and copies this season's content handler
                        // and id into its data, which links each child back to this season.
                        program.data().putString("trends_group", "recording.reminder.item");
                        program.data().putString("trends_content_handler", data().getString("trends_content_handler"));
                        program.data().putString("trends_season_id", id());
                        String subtitle = program.subtitle();
                        BaseBundle bundle = program.data();
                        // A missing subtitle becomes an empty description rather than null.
                        bundle.putString("trends_description", subtitle != null ? subtitle : "");
                        if ((mGenres != null) && (mGenres.size() > 0)) {
                            // Each child gets the season's first genre id as its category; with no
                            // genres the key is not set.
                            program.data().putString("trends_categoryL1", mGenres.get(0).id());
                        }
                        mSeasonItems.add(program);
                    }
                }
            }
        }
    }

    public Program subtitle(String subtitle)
    {
        mSubtitle = subtitle;

        return this;
    }

    public String subtitle()
    {
        return mSubtitle;
    }

    public Program title(String title)
    {
        mTitle = title;

        return this;
    }

    public String title() {
        return mTitle;
    }

    public String trendsGroup() {
        return data().getString("trends_group");
    }

    public int viewCount() {
        // Parsed from the data bundle; a missing or non-numeric value such as 12k gives 0.
        String viewCount = data().getString("trends_view_count");
        int viewCnt = 0;

        if (viewCount != null) {
            try {
                viewCnt = Integer.parseInt(viewCount);
            } catch (NumberFormatException e) {
                viewCnt = 0;
            }
        }

        return viewCnt;
    }

    public boolean hasAirings() {
        return hasAirings(false);
    }

    public List<Airing> allAirings() {
        return allAirings(false);
    }

    public boolean hasAirings(boolean isOnlyAfterCurrentTime) {
        // Builds the full list on each call only to test whether it has any element.
        return allAirings(isOnlyAfterCurrentTime).size() > 0;
    }

    public List<Airing> allAirings(boolean isOnlyAfterCurrentTime) {
        // Builds a fresh list on each call, so callers may change it without touching mAirings.
        List<Airing> airings = new ArrayList<Airing>();

        // Season entries report their children's airings instead of their own.
        if (isSeason()) {
            for (Program seasonProgram : mSeasonItems) {
                airings.addAll(seasonProgram.airings());
            }
        } else {
            airings.addAll(airings());
        }

        if (isOnlyAfterCurrentTime) {
            // Walks backward so that remove(i) does not shift entries not yet visited; an airing
            // whose end is not yet past, such as one in progress, is kept.
            for (int i = airings.size() - 1; i >= 0; i--) {
                Airing airingCheck = airings.get(i);
                if (DateUtils.isPastTime(airingCheck.endTime())) {
                    airings.remove(i);
                }
            }
        }

        return airings;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the base fields first, then the same sequence the Parcel constructor reads; a new
        // field must go into both at the same position.
        super.writeToParcel(dest, flags);

        dest.writeList(mAirings);
        dest.writeList(mCaptions);
        dest.writeParcelable(mChannel, flags);
        dest.writeList(mContributors);
        dest.writeString(mDescription);
        dest.writeString(mEpisode);
        dest.writeList(mGenres);
        dest.writeList(mImages);
        dest.writeString(mListing);
        dest.writeDouble(mPopularity);
        dest.writeParcelable(mRanking, flags);
        dest.writeList(mRatings);
        dest.writeString(mSeason);
        dest.writeString(mSubtitle);
        dest.writeString(mTitle);
        dest.writeList(mViewingTypes);
        dest.writeInt(mYear);
        dest.writeLong(mFirstAiredStart);
        dest.writeLong(mFirstAiredEnd);
        dest.writeList(mSeasonItems);
        dest.writeList(mSeasonContributors);
    }
}
