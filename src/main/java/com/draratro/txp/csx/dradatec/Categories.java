/*
 * Models a program's main and sub category, each an ID plus a display value, built either from a
 * JSON object or from metadata-library genres. The JSON constructor reads maincategory, falls back
 * to category, and separately reads subcategory; any key that is absent or JSON null yields a
 * placeholder Category with ID -1 and an empty value. The genre converter fills only the main
 * category with a string ID and leaves the sub category as the placeholder. Equality and hashing
 * look only at the two categories' values, so objects built by different routes compare equal when
 * their values match.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.entity.tv.ProgramGenre;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Categories {

    public static final String CATEGORIES = "categories";
    private static final String MAIN_CATEGORY = "maincategory";
    private static final String SUB_CATEGORY = "subcategory";
    private static final String CATEGORY = "category";
    private final Category mMain;
    private final Category mSub;

    /**
     * Non-static so its JSON constructor can call the enclosing Categories' hasValue; creating one
     * therefore needs a Categories instance.
     */
    public class Category {

        private static final String ID = "id";
        private static final String VALUE = "value";

        private final int mId;
        private final String mIdStr;
        private final String mValue;

        /**
         * Placeholder used when a key is missing: numeric ID -1, no string ID, empty value.
         */
        public Category() {
            super();
            mId = -1;
            mIdStr = null;
            mValue = "";
        }

        /**
         * getInt throws JSONException when the id is present but can't be read as a number; mIdStr
         * is always null on this path.
         */
        public Category(JSONObject jobj) throws JSONException {
            super();
            if (hasValue(jobj, ID)) {
                mId = jobj.getInt(ID);
            } else {
                mId = -1;
            }
            mIdStr = null;
            if (hasValue(jobj, VALUE)) {
                mValue = jobj.getString(VALUE);
            } else {
                mValue = "";
            }
        }

        /**
         * Used only by the genre converter, whose IDs are strings; mId stays -1, so the ID is
         * available only through getIdStr.
         */
        private Category(String idStr, String value) {
            super();
            mId = -1;
            mIdStr = idStr;
            mValue = value;
        }

        /**
         * Only mValue is compared. The enclosing Categories, mId and mIdStr do not affect
         * equality, since Categories.equals compares its categories in turn.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Category other = (Category)obj;
            if (mValue == null) {
                if (other.mValue != null) {
                    return false;
                }
            } else if (!mValue.equals(other.mValue)) {
                return false;
            }
            return true;
        }

        public int getId() {
            return mId;
        }

        public String getIdStr() {
            return mIdStr;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * Hashes only mValue to stay consistent with equals, so two categories with value News and
         * IDs 3 and 7 get the same hash.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mValue == null) ? 0 : mValue.hashCode());
            return result;
        }

    }

    /**
     * @param jobj JSONObject of categories
     */
    public Categories(JSONObject jobj) throws JSONException {
        super();
        // maincategory wins when both it and category are present; getJSONObject throws
        // JSONException if the value is not an object.
        if (hasValue(jobj, MAIN_CATEGORY)) {
            final JSONObject obj = jobj.getJSONObject(MAIN_CATEGORY);
            mMain = new Category(obj);
        } else if (hasValue(jobj, CATEGORY)) {
            final JSONObject obj = jobj.getJSONObject(CATEGORY);
            mMain = new Category(obj);
        } else {
            mMain = new Category();
        }
        if (hasValue(jobj, SUB_CATEGORY)) {
            final JSONObject obj = jobj.getJSONObject(SUB_CATEGORY);
            mSub = new Category(obj);
        } else {
            mSub = new Category();
        }
    }

    /**
     * Reached only from Converter; the sub category is always the placeholder here.
     */
    private Categories(String idStr, String value) {
        super();
        mMain = new Category(idStr, value);
        mSub = new Category();
    }

    /**
     * Treats a null object, a missing key and an explicit JSON null alike, so the constructors
     * fall back to defaults instead of throwing.
     */
    private boolean hasValue(JSONObject jobj, String key) {
        if (jobj == null) {
            return false;
        }
        return jobj.has(key) && !jobj.isNull(key);
    }

    /**
     * Two Categories match when both main values and both sub values match, whatever their IDs.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Categories other = (Categories)obj;
        if (mMain == null) {
            if (other.mMain != null) {
                return false;
            }
        } else if (!mMain.equals(other.mMain)) {
            return false;
        }
        if (mSub == null) {
            if (other.mSub != null) {
                return false;
            }
        } else if (!mSub.equals(other.mSub)) {
            return false;
        }
        return true;
    }

    public Category getMainCategory() {
        return mMain;
    }

    public Category getSubCategory() {
        return mSub;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mMain == null) ? 0 : mMain.hashCode());
        result = prime * result + ((mSub == null) ? 0 : mSub.hashCode());
        return result;
    }

    public static class Converter {

        /**
         * Returns null, not an empty array, for a null list; otherwise one Categories per genre in
         * the same order, so two genres give a two-element array whose sub categories are
         * placeholders.
         */
        public static Categories[] from(List<ProgramGenre> sources) {
            if (sources == null) {
                return null;
            }
            final Categories[] result = new Categories[sources.size()];
            for (int i = 0; i < sources.size(); i++) {
                final ProgramGenre category = sources.get(i);
                final String idStr = category.genreId;
                final String value = category.name;
                result[i] = new Categories(idStr, value);
            }
            return result;
        }

    }

}
