/*
 * Holds a main and sub category pair and converts metadata-library genres into a list of such
 * pairs, one per genre in input order. The converter fills only the main category's string ID and
 * value, so subcategory stays null and the numeric id stays 0.
 */
package com.draratro.txp.csx.dradatec;

import com.draratro.csx.meta.entity.tv.ProgramGenre;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * カテゴリー情報を保持するクラス
 */
public class MetaCategory implements Serializable {
    private static final long serialVersionUID = -6297106217689697820L;

    /**
     * Inner class, so each instance is created through an enclosing MetaCategory, as the converter
     * does.
     */
    public class CategoryObject implements Serializable {
        private static final long serialVersionUID = 373609548374618846L;
        public int id;
        public String idStr;
        public String value;
    }

    public CategoryObject category;

    public CategoryObject subcategory;

    public static class Converter {
        /**
         * @param sources 渡されたリストの要素からのみ変換する。
         */
        public static List<MetaCategory> from(List<ProgramGenre> sources) {
            // A null list gives an empty list, never null.
            List<MetaCategory> categories = new ArrayList<MetaCategory>();
            if (sources == null) {
                return categories;
            }
            for (ProgramGenre source : sources) {
                MetaCategory metaCategory = new MetaCategory();
                CategoryObject categoryObj = metaCategory.new CategoryObject();
                categoryObj.idStr = source.genreId;
                categoryObj.value = source.name;
                metaCategory.category = categoryObj;
                categories.add(metaCategory);
            }
            return categories;
        }
    }

}
