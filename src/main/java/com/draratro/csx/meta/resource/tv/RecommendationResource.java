/*
 * Declares the recommendation resource, an upsert resource for Recommendation keyed by a
 * recommendation ID path. It adds a lookup by two IDs, a query for delete targets by date, and a
 * delete.
 */
package com.draratro.csx.meta.resource.tv;

import com.draratro.csx.meta.entity.tv.Recommendation;
import com.draratro.csx.meta.resource.UpsertResource;

import rest.client.http.annotation.Path;

import java.util.Date;
import java.util.List;

@Path("/rest/tv/recommendation/{recommendation_id}")
public interface RecommendationResource extends UpsertResource<Recommendation> {

    Recommendation getRecommendationByIdAndType(String targetId, String rId);

    List<Recommendation> getRecommendationDeleteTarget(Date deleteTime);

    int deleteRecommendation(List<String> entity);

}
