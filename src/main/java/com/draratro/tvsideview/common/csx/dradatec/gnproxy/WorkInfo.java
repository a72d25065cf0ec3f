/*
 * Holds the detailed view of one video Work and builds it from the Work entity. WorkConverter.from
 * copies the scalar fields directly and takes the episode total, attribution, rating and cast from
 * the optional detail block. It turns genres, season, series and images into their info types
 * through their own converters, and fromArray applies from to each item of a ResultArray. The
 * three lists are final, start empty and are returned by their getters without copying, so callers
 * share the instance's own lists.
 */
package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.video.Season;
import com.draratro.csx.meta.entity.video.Series;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.csx.meta.entity.video.WorkContributor;
import com.draratro.csx.meta.entity.video.WorkGenre;
import com.draratro.csx.meta.entity.video.WorkImage;
import com.draratro.txp.csx.dradatec.ImageUrl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkInfo {

    public String supplierId;
    public String name;
    public String originalName;
    public String subtitle;
    public Date releaseDate;
    /**
     * Filled by the converter from the entity's releaseDate2 field, separately from the Date kept
     * in releaseDate.
     */
    public String releaseDateText;
    public int duration;
    public String attribution;
    public ImageUrl imageUrl;
    public String summary;
    public String shortSynopsis;
    public WorkRatingInfo ratingInfo;
    public SeasonInfo seasonInfo;
    public String episode;
    public String totalEpisode;
    public SeriesInfo seriesInfo;
    /**
     * WorkConverter does not set index, sequence or count; they stay 0 unless a caller uses their
     * setters.
     */
    public int index;
    public int sequence;
    public int count;
    
    /**
     * Final and created empty, so an instance built without the converter still has non-null
     * lists; entries are appended through the add methods.
     */
    public final List<CastEntry> contributors = new ArrayList<CastEntry>();
    public final List<RelatedItemInfo> relatedItems = new ArrayList<RelatedItemInfo>();
    public final List<WorkGenreInfo> genres = new ArrayList<WorkGenreInfo>();

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setReleaseDateText(String releaseDateText) {
        this.releaseDateText = releaseDateText;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public void setImageUrl(ImageUrl imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setShortSynopsis(String shortSynopsis) {
        this.shortSynopsis = shortSynopsis;
    }

    public void setRatingInfo(WorkRatingInfo ratingInfo) {
        this.ratingInfo = ratingInfo;
    }

    public void setSeasonInfo(SeasonInfo seasonInfo) {
        this.seasonInfo = seasonInfo;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setTotalEpisode(String totalEpisode) {
        this.totalEpisode = totalEpisode;
    }

    public void setSeriesInfo(SeriesInfo seriesInfo) {
        this.seriesInfo = seriesInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Appends as given, with no null or duplicate check; the converter skips null entries itself
     * before calling this.
     */
    public void addContributor(final CastEntry entry) {
        contributors.add(entry);
    }

    public void addRelatedItem(final RelatedItemInfo entry) {
        relatedItems.add(entry);
    }

    public void addGenre(final WorkGenreInfo entry) {
        genres.add(entry);
    }

    public int getSequence() {
        return sequence;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the live list, so changes made through it show up in this instance.
     */
    public List<CastEntry> getContributors() {
        return contributors;
    }

    public String getReleaseDateText() {
        return releaseDateText;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public int getDuration() {
        return duration;
    }

    public List<RelatedItemInfo> getRelatedItems() {
        return relatedItems;
    }

    public List<WorkGenreInfo> getGenres() {
        return genres;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getAttribution() {
        return attribution;
    }

    public ImageUrl getImageUrl() {
        return imageUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getShortSynopsis() {
        return shortSynopsis;
    }

    public WorkRatingInfo getRatingInfo() {
        return ratingInfo;
    }

    public SeasonInfo getSeasonInfo() {
        return seasonInfo;
    }

    public String getEpisode() {
        return episode;
    }

    public String getTotalEpisode() {
        return totalEpisode;
    }

    public SeriesInfo getSeriesInfo() {
        return seriesInfo;
    }

    public String getName() {
        return name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public static class WorkConverter {
        /**
         * Null input gives null. Fields whose source is absent stay null or 0, and the lists stay
         * empty.
         */
        public static WorkInfo from(final Work orig) {
            if (orig == null) {
                return null;
            }
            WorkInfo dest = new WorkInfo();

            dest.setSupplierId(orig.supplierId);

            dest.setName(orig.name);
            dest.setDuration(orig.duration);
            dest.setReleaseDate(orig.releaseDate);
            dest.setReleaseDateText(orig.releaseDate2);
            dest.setSummary(orig.summary);
            dest.setEpisode(orig.episode);
            
            // The detail block is optional. Without it, totalEpisode, rating info and contributors
            // stay unset, and attribution can still come from the images branch below.
            if (orig.detail != null) {
                // String.valueOf turns the total-episode value into text, so 12 becomes "12".
                dest.setTotalEpisode(String.valueOf(orig.detail.totalEpisode));
                dest.setAttribution(orig.detail.getAttribution());
                // The rating converter reads rating and rating type from this same detail object.
                dest.setRatingInfo(WorkRatingInfo.WorkRatingConverter.from(orig.detail));
                
                List<WorkContributor> contributors = orig.detail.getContributors();
                if (contributors != null) {
                    for (WorkContributor contributor : contributors) {
                        // Contributors for which the cast converter returns null are skipped, so
                        // the result can be shorter than the source list.
                        CastEntry entry = CastEntry.CastEntryConverter.from(contributor);
                        if (entry != null) {
                            dest.addContributor(entry);
                        }
                    }
                }
                
            }

            List<WorkGenre> genres = orig.genres;
            if (genres != null) {
                for (WorkGenre genre : genres) {
                    // Each genre is flattened on its own. A null element gives null from the
                    // converter and is skipped.
                    WorkGenreInfo genreInfo = WorkGenreInfo.WorkGenreConverter.from(genre);
                    if (genreInfo != null) {
                        dest.addGenre(genreInfo);
                    }
                }
            }
            
            Season season = orig.season;
            if (season != null) {
                // Season and series are converted only when present; otherwise seasonInfo and
                // seriesInfo stay null.
                SeasonInfo seasonInfo = SeasonInfo.SeasonConverter.from(season);
                dest.setSeasonInfo(seasonInfo);
            }
            
            Series series = orig.series;
            if (series != null) {
                SeriesInfo seriesInfo = SeriesInfo.SeriesConverter.from(series);
                dest.setSeriesInfo(seriesInfo);
            }

            List<WorkImage> images = orig.images;
            if (images != null) {
                // Image URLs are built from the whole images list in one call. Attribution is then
                // set again from the work's own field, so whenever images is non-null this value
                // replaces the one taken from detail, even when it is null.
                dest.setImageUrl(ImageUrl.Converter.from(images));
                dest.setAttribution(orig.attribution);
            }

            return dest;
        }

        /**
         * Returns a non-null list, which is empty when the array or its items are null. Items go
         * through from in order, so a null Work becomes a null element at the same position.
         */
        public static List<WorkInfo> fromArray(final ResultArray<Work> origAry) {
            List<WorkInfo> entryAry = new ArrayList<WorkInfo>();
            if (origAry != null) {
                List<Work> orgEntryAry = origAry.items;
                if (orgEntryAry != null) {
                    for (Work orig : orgEntryAry) {
                        entryAry.add(from(orig));
                    }
                }
            }
            return entryAry;
        }
    }

}
