/*
 * Lighter record of a video Work than the detailed one, built from the same Work entity. Its
 * converter copies only the id and the name, so every other field stays null and both lists stay
 * empty until they are filled through setters and add methods. The genre and related-item lists
 * are final, start empty and are handed out by their getters without copying.
 */
package com.draratro.tvsideview.common.csx.dradatec.gnproxy;

import com.draratro.csx.meta.entity.video.Work;
import com.draratro.txp.csx.dradatec.ImageUrl;

import java.util.ArrayList;
import java.util.List;

public class WorkSummary {

    /**
     * The converter fills this from the Work's id; it does not touch sourceId.
     */
    public String id;
    
    public String sourceId;

    public String name;

    public String originalName;

    public String category;

    public ImageUrl imageUrl;

    public String description;

    public String tagline;

    public SeasonInfo seasonInfo;

    public SeriesInfo seriesInfo;

    /**
     * Final and created empty, so getGenres never returns null; the getter hands back this same
     * list, so callers can change its contents.
     */
    public final List<WorkGenreInfo> genres = new ArrayList<WorkGenreInfo>();

    public final List<RelatedItemInfo> relatedItems = new ArrayList<RelatedItemInfo>();

    /**
     * Appends as given, with no null or duplicate check.
     */
    public void addRelatedItem(final RelatedItemInfo entry) {
        relatedItems.add(entry);
    }

    public void addGenre(final WorkGenreInfo entry) {
        genres.add(entry);
    }

    public String getDescription() {
        return description;
    }

    public List<RelatedItemInfo> getRelatedItems() {
        return relatedItems;
    }

    public List<WorkGenreInfo> getGenres() {
        return genres;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public ImageUrl getImageUrl() {
        return imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getTagline() {
        return tagline;
    }

    public SeasonInfo getSeasonInfo() {
        return seasonInfo;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setImageUrl(ImageUrl imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSeasonInfo(SeasonInfo seasonInfo) {
        this.seasonInfo = seasonInfo;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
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

    public static class WorkSummaryConverter {
        public static WorkSummary from(final Work orig) {
            // Null input gives null; otherwise the new summary carries only id and name, and
            // either may be null.
            if (orig == null) {
                return null;
            }
            WorkSummary dest = new WorkSummary();
    
            dest.setId(orig.id);
            dest.setName(orig.name);
    
            return dest;
        }
    }

}
