/*
 * Holds extra fields of a work and exposes several Work fields as its own JSON properties by
 * delegating to the linked work. Each getter returns null, or false for premium, when no work is
 * linked. Each setter first creates an empty Work if needed, so values bound before the real Work
 * exists still have somewhere to go. Work's JSON constructor later copies the public fields of
 * that placeholder onto the real Work and links the two.
 */
package com.draratro.csx.meta.entity.video;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Content;
import com.draratro.csx.meta.Identifier;
import com.draratro.csx.meta.entity.Score;
import com.draratro.csx.meta.entity.SupplierCredit;

import java.util.Date;
import java.util.List;

public class WorkDetail extends Identifier {

    private static final long serialVersionUID = 5578092985744441800L;

    public String language;

    public String rating;

    public String ratingType;

    @JsonIgnore
    public Integer totalSeason;

    @JsonIgnore
    public Integer seasonNum;

    public String description;

    public Integer totalEpisode;

    public WorkContributor uploader; // アップロードユーザ

    public String price; // 作品価格

    public String rentalPrice; // レンタル価格

    public String region; // リージョン

    public SupplierCredit supplierCredit;

    /**
     * Left out of JSON because Work.detail points back here, and following both links would loop.
     */
    @JsonIgnore
    public Work work;

    @JsonIgnore
    public Integer rank; // 作品 順位

    @JsonIgnore
    public String deepLinkId; // ディープリンク情報

    @JsonIgnore
    public String workId;

    //////////////
    // 移譲用
    //////////////
    public String getAttribution() {
        // Typed as Content because attribution is declared there, not on Work.
        Content thisContent = this.work;
        if (thisContent == null)
        	return null;
        return thisContent.attribution;
    }
    public void setAttribution(String attribution) {
        if (this.work == null)
        	this.work = new Work();
        this.work.attribution = attribution;
    }

    public String getBundleName() {
        Work thisWork = this.work;
        if (thisWork == null)
        	return null;
        return thisWork.bundleName;
    }
    public void setBundleName(String bundleName) {
        if (this.work == null)
        	this.work = new Work();
        this.work.bundleName = bundleName;
    }

    public String getContentType() {
        Work thisWork = this.work;
        if (thisWork == null)
        	return null;
        return thisWork.contentType;
    }
    public void setContentType(String contentType) {
        if (this.work == null)
        	this.work = new Work();
        // An empty or null value is skipped, so the Work default "generic-vod" remains, although
        // the Work has still been created.
        if (TextUtils.isEmpty(contentType))
        	return;
        this.work.contentType = contentType;
    }

    public List<WorkContributor> getContributors() {
        Work thisWork = this.work;
        if (thisWork == null)
        	return null;
        return thisWork.contributors;
    }
    /**
     * Work leaves contributors out of its own JSON, so this pair is the JSON path for them; studio
     * is handled the same way.
     */
    public void setContributors(List<WorkContributor> contributors) {
        if (this.work == null)
        	this.work = new Work();
        this.work.contributors = contributors;
    }

    public Date getEndTime() {
        Work thisWork = this.work;
        if (thisWork == null)
        	return null;
        return thisWork.endTime;
    }
    public void setEndTime(Date endTime) {
        if (this.work == null)
        	this.work = new Work();
        this.work.endTime = endTime;
    }

    public Date getExpireDate() {
        Work thisWork = this.work;
        if (thisWork == null)
        	return null;
        return thisWork.expireDate;
    }
    public void setExpireDate(Date expireDate) {
        if (this.work == null)
        	this.work = new Work();
        this.work.expireDate = expireDate;
    }

    /**
     * Returns false rather than null when no work is linked, because premium is a primitive.
     */
    public boolean getPremium() {
        Work thisWork = this.work;
        if (thisWork == null)
        	return false;
        return thisWork.premium;
    }
    public void setPremium(boolean premium) {
        if (this.work == null)
        	this.work = new Work();
        this.work.premium = premium;
    }

    public List<Score> getScores() {
        Work thisWork = this.work;
        if (thisWork == null)
        	return null;
        return thisWork.scores;
    }
    /**
     * The list is stored as given, not copied, so later changes by the caller show up in the work.
     */
    public void setScores(List<Score> score) {
        if (this.work == null)
        	this.work = new Work();
        this.work.scores = score;
    }

    public Date getStartTime() {
        Work thisWork = this.work;
        if (thisWork == null)
        	return null;
        return thisWork.startTime;
    }
    public void setStartTime(Date startTime) {
        if (this.work == null)
        	this.work = new Work();
        this.work.startTime = startTime;
    }

    public Studio getStudio() {
        Work thisWork = this.work;
        if (thisWork == null)
        	return null;
        return thisWork.studio;
    }
    public void setStudio(Studio studio) {
        if (this.work == null)
        	this.work = new Work();
        this.work.studio = studio;
    }

    public Date getUploadDate() {
        Work thisWork = this.work;
        if (thisWork == null)
        	return null;
        return thisWork.uploadDate;
    }
    public void setUploadDate(Date uploadDate) {
        if (this.work == null)
        	this.work = new Work();
        this.work.uploadDate = uploadDate;
    }
}
