/*
 * Parses program metadata JSON into model objects. parseMetaProgramInfo walks the top-level text
 * fields, synopsis, contributors, recommendations with their nested airings, categories, airings
 * and social links, handing categories to parseCategories and image blocks to parseImageUrls.
 * Every read is guarded by hasValue, so absent and JSON-null keys leave the model's defaults
 * untouched. parseCategories and parseImageUrls pass JSONException up to their caller, while
 * parseMetaProgramInfo catches it, logs it and returns whatever it had filled in by then.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.tvsideview.common.util.DebugLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DradaTecClient {

    /**
     * True only for a non-null object whose key exists with a non-null value; for example
     * {"title":null} gives false for "title", just as a missing key or a null object does.
     */
    public static boolean hasValue(JSONObject jsonobject, String name) {
        if (null == jsonobject) {
            return false;
        }

        if (jsonobject.has(name) && !jsonobject.isNull(name)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends one MetaCategory per array entry to outCategory without clearing it first, so an
     * entry with neither "category" nor "subcategory" still adds a category with both parts unset.
     * A non-numeric "id" makes getInt throw JSONException, leaving the entries added before it in
     * the list.
     */
    public static void parseCategories(JSONObject object, List<MetaCategory> outCategory) throws JSONException {
        if (hasValue(object, "categories")) {
            JSONArray categoriesArray = object.getJSONArray("categories");

            JSONObject cateObj;
            for (int i = 0; i <categoriesArray.length(); i++) {
                cateObj = categoriesArray.getJSONObject(i);
                MetaCategory category = new MetaCategory();
                JSONObject cateObj2;
                if (hasValue(cateObj, "category")) {
                    cateObj2 = cateObj.getJSONObject("category");
                    // CategoryObject is an inner class, so it is created through the owning
                    // MetaCategory instance.
                    category.category = category.new CategoryObject();

                    if (hasValue(cateObj2, "id")) {
                        category.category.id = cateObj2.getInt("id");
                    }

                    if (hasValue(cateObj2, "value")) {
                        category.category.value = cateObj2.getString("value");
                    }
                }

                if (hasValue(cateObj, "subcategory")) {
                    cateObj2 = cateObj.getJSONObject("subcategory");
                    category.subcategory = category.new CategoryObject();

                    if (hasValue(cateObj2, "id")) {
                        category.subcategory.id = cateObj2.getInt("id");
                    }

                    if (hasValue(cateObj2, "value")) {
                        category.subcategory.value = cateObj2.getString("value");
                    }
                }

                outCategory.add(category);
            }
        }
    }

    /**
     * Returns null when the key is absent or JSON null; otherwise it builds an ImageUrl from the
     * nested object and then sets its xlarge and thumbnail URLs to null, so those two are null
     * whatever the JSON held.
     */
    public static ImageUrl parseImageUrls(String key, JSONObject parseObject) throws JSONException {
        ImageUrl imageUrl = null;
        if (hasValue(parseObject, key)) {
            JSONObject imageUrlsObj = parseObject.getJSONObject(key);
            imageUrl = new ImageUrl(imageUrlsObj);
            imageUrl.setXlargeUrl(null);
            imageUrl.setThumbnailUrl(null);
        }

        return imageUrl;
    }

    /**
     * Never returns null: a JSONException, from unparsable text or a wrongly typed field, is
     * logged and the partly filled object is returned. Fields are read in order, so a non-numeric
     * airing "duration", for example, keeps everything read before it and leaves all later fields,
     * including "social", at their defaults.
     */
    public static MetaProgramInfo parseMetaProgramInfo(String result) {
        MetaProgramInfo epiInfo = new MetaProgramInfo();

        try {
            JSONObject json = new JSONObject(result);
            if (hasValue(json, "id")) {
                epiInfo.id =  json.getString("id");
            }

            if (hasValue(json, "title")) {
                epiInfo.title = json.getString("title");
            }

            if (hasValue(json, "title_language")) {
                epiInfo.title_language = json.getString("title_language");
            }

            if (hasValue(json, "subtitle")) {
                epiInfo.subtitle = json.getString("subtitle");
            }

            if (hasValue(json, "score")) {
                epiInfo.score = json.getString("score");
            }

            JSONObject synopsisObj;
            if (hasValue(json, "synopsis")) {
                // Synopsis keys are written into the synopsis object epiInfo already holds rather
                // than into a new one.
                synopsisObj = json.getJSONObject("synopsis");
                if (hasValue(synopsisObj, "short")) {
                    epiInfo.synopsis.shorts = synopsisObj.getString("short");
                }

                if (hasValue(synopsisObj, "long")) {
                    epiInfo.synopsis.longs = synopsisObj.getString("long");
                }

                if (hasValue(synopsisObj, "language")) {
                    epiInfo.synopsis.language = synopsisObj.getString("language");
                }
            }

            epiInfo.imageUrl = parseImageUrls("image_urls", json);
            if (hasValue(json, "copyright")) {
                epiInfo.copyright = json.getString("copyright");
            }

            JSONArray contributorsArray;
            if (hasValue(json, "contributors")) {
                contributorsArray = json.getJSONArray("contributors");

                JSONObject contributorsObj;
                for (int i = 0; i < contributorsArray.length(); i++) {
                    contributorsObj = contributorsArray.getJSONObject(i);
                    // Contributor is an inner class of MetaProgramInfo, hence the epiInfo.new
                    // form; each contributor gets its own image URLs from its own "image_urls"
                    // block.
                    MetaProgramInfo.Contributor contributor = epiInfo.new Contributor();

                    if (hasValue(contributorsObj, "id")) {
                        contributor.id = contributorsObj.getString("id");
                    }

                    if (hasValue(contributorsObj, "name")) {
                        contributor.name = contributorsObj.getString("name");
                    }

                    if (hasValue(contributorsObj, "type")) {
                        contributor.type = contributorsObj.getString("type");
                    }

                    if (hasValue(contributorsObj, "character")) {
                        contributor.character = contributorsObj.getString("character");
                    }

                    contributor.imageUrl = parseImageUrls("image_urls", contributorsObj);

                    epiInfo.contributors.add(contributor);
                }
            }

            if (hasValue(json, "recommendations")) {
                // The contributors array variable is reused here for recommendations and later for
                // the top-level airings.
                contributorsArray = json.getJSONArray("recommendations");

                JSONArray airingsArray;
                JSONObject recommendObj;
                JSONObject airingsObj;
                for (int i = 0; i < contributorsArray.length(); i++) {
                    recommendObj = contributorsArray.getJSONObject(i);
                    MetaRecommendation recommendation = new MetaRecommendation();

                    if (hasValue(recommendObj, "id")) {
                        recommendation.id = recommendObj.getString("id");

                    }

                    if (hasValue(recommendObj, "title")) {
                        recommendation.title = recommendObj.getString("title");
                    }

                    if (hasValue(recommendObj, "subtitle")) {
                        recommendation.subTitle = recommendObj.getString("subtitle");
                    }

                    // Recommendation airings read starttime, duration and channelid, but not the
                    // uuid that the top-level airings below also read.
                    if (hasValue(recommendObj, "airing")) {
                        airingsArray = recommendObj.getJSONArray("airing");

                        for (int j = 0; j < airingsArray.length(); j++) {
                            airingsObj = airingsArray.getJSONObject(j);
                            Airing airing = new Airing();

                            if (hasValue(airingsObj, "starttime")) {
                                airing.starttime = airingsObj.getString("starttime");
                            }

                            if (hasValue(airingsObj, "duration")) {
                                // getInt throws JSONException for a value that is not numeric,
                                // which ends the whole parse at this point.
                                airing.duration = airingsObj.getInt("duration");
                            }

                            if (hasValue(airingsObj, "channelid")) {
                                airing.channelid = airingsObj.getString("channelid");
                            }

                            recommendation.airings.add(airing);
                        }
                    }

                    recommendation.imageUrl = parseImageUrls("image_urls", recommendObj);
                    epiInfo.recommendations.add(recommendation);
                }
            }

            // Categories are read whether or not "recommendations" is present.
            parseCategories(json, epiInfo.categories);

            if (hasValue(json, "airings")) {
                contributorsArray = json.getJSONArray("airings");

                JSONObject airingsObj;
                for (int i = 0; i < contributorsArray.length(); i++) {
                    airingsObj = contributorsArray.getJSONObject(i);
                    Airing airing = new Airing();

                    if (hasValue(airingsObj, "starttime")) {
                        airing.starttime = airingsObj.getString("starttime");
                    }

                    if (hasValue(airingsObj, "duration")) {
                        airing.duration = airingsObj.getInt("duration");
                    }

                    if (hasValue(airingsObj, "channelid")) {
                        airing.channelid = airingsObj.getString("channelid");
                    }

                    // Only top-level airings carry a uuid.
                    if (hasValue(airingsObj, "uuid")) {
                        airing.uuid = airingsObj.getString("uuid");
                    }

                    epiInfo.airings.add(airing);
                }
            }

            JSONObject socialObj;
            // A Social object is attached only when "social" is present; otherwise epiInfo.social
            // keeps its default, and any of the three links may still be unset.
            if (hasValue(json, "social")) {
                socialObj = json.getJSONObject("social");
                MetaProgramInfo.Social social = epiInfo.new Social();

                if (hasValue(socialObj, "facebook_page")) {
                    social.facebookPage = socialObj.getString("facebook_page");
                }

                if (hasValue(socialObj, "tvportal_url")) {
                    social.tvPortalUrl = socialObj.getString("tvportal_url");
                }

                if (hasValue(socialObj, "twitter_hashtag")) {
                    social.twitterHashTag = socialObj.getString("twitter_hashtag");
                }

                epiInfo.social = social;
            }
        } catch (JSONException e) {
            // The exception is logged, not rethrown, so callers receive the object in whatever
            // state parsing reached.
            DebugLog.logError(e);
        }

        return epiInfo;
    }
}
