/*
 * Mutable holder for recommendation details: a category, a reason type and a free-text reason
 * value. Each starts null and is stored exactly as passed to its setter, with no checks. Only the
 * reason value accessors carry @Override for IRecommendedParam. TvProgramBase keeps one of these
 * as its recommended parameters.
 */
package com.draratro.csx.enclave.client.util.actionlog.tv.content;

import com.draratro.csx.bda.format.actionlog.tv.content.IRecommendedParam;

public class RecommendedParamBase implements IRecommendedParam {

    private CategoryType categoryType = null;
    private ReasonType reasonType = null;
    private String reasonValue = null;

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(CategoryType categoryType) {
        this.categoryType = categoryType;
    }

    public ReasonType getReasonType() {
        return reasonType;
    }

    public void setReasonType(ReasonType reasonType) {
        this.reasonType = reasonType;
    }

    @Override
    public String getReasonValue() {
        return reasonValue;
    }

    @Override
    public void setReasonValue(String reasonValue) {
        this.reasonValue = reasonValue;
    }

}
