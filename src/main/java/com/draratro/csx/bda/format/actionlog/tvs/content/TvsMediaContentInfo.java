/*
 * Identifies a media item by ID, name, type and category, all strings that start as null. Each
 * getter states a length range through @Restriction, and the ID getter alone is also marked
 * mandatory, so the ID is the one field expected to be present. Setters store values unchecked.
 */
package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.Restriction;

/**
 * メディアメタ情報。
 */
public class TvsMediaContentInfo {

    /**
     * 最小文字列長。
     */
    public static final int ID_MIN_LENGTH = 1;

    /**
     * 最大文字列長。
     */
    public static final int ID_MAX_LENGTH = 256;

    /**
     * 最小文字列長。
     */
    public static final int NAME_MIN_LENGTH = 1;

    /**
     * 最大文字列長。
     */
    public static final int NAME_MAX_LENGTH = 256;

    /**
     * 最小文字列長。
     */
    public static final int TYPE_MIN_LENGTH = 1;

    /**
     * 最大文字列長。
     */
    public static final int TYPE_MAX_LENGTH = 128;

    /**
     * 最小文字列長。
     */
    public static final int CATEGORY_MIN_LENGTH = 1;

    /**
     * 最大文字列長。
     */
    public static final int CATEGORY_MAX_LENGTH = 128;

    /**
     * メディアを一意に識別するID。
     */
    private String id = null;

    /**
     * メディアの名称。
     */
    private String name = null;

    /**
     * メディアのタイプ。
     */
    private String type = null;

    /**
     * メディアのカテゴリ。
     */
    private String category = null;

    /**
     * コンストラクタ。
     */
    public TvsMediaContentInfo() {
    }

    /**
     * メディアを一意に識別するIDを取得する。
     * @return メディアを一意に識別するID。
     */
    @Restriction(min = ID_MIN_LENGTH, max = ID_MAX_LENGTH, mandatory = true)
    public String getId() {
        // The ID allows up to 256 characters and is marked mandatory; the constructor leaves it
        // null, so callers need to set it.
        return id;
    }

    /**
     * メディアを一意に識別するIDを設定する。
     * @param id メディアを一意に識別するID。
     */
    public void setId(String id) {
        // Null is accepted here even though the getter marks the ID as mandatory.
        this.id = id;
    }

    /**
     * メディアの名称を取得する。
     * @return メディアの名称。
     */
    @Restriction(min = NAME_MIN_LENGTH, max = NAME_MAX_LENGTH)
    public String getName() {
        // Name allows 1 to 256 characters.
        return name;
    }

    /**
     * メディアの名称を設定する。
     * @param name メディアの名称。
     */
    public void setName(String name) {
        // Stored without a length check.
        this.name = name;
    }

    /**
     * メディアのタイプを取得する。
     * @return メディアのタイプ。
     */
    @Restriction(min = TYPE_MIN_LENGTH, max = TYPE_MAX_LENGTH)
    public String getType() {
        // Type and category share the narrower 1 to 128 range.
        return type;
    }

    /**
     * メディアのタイプを設定する。
     * @param type メディアのタイプ。
     */
    public void setType(String type) {
        // Stored as given.
        this.type = type;
    }

    /**
     * メディアのカテゴリを取得する。
     * @return メディアのカテゴリ。
     */
    @Restriction(min = CATEGORY_MIN_LENGTH, max = CATEGORY_MAX_LENGTH)
    public String getCategory() {
        // Category uses the same 1 to 128 bounds as type.
        return category;
    }

    /**
     * メディアのカテゴリを設定する。
     * @param category メディアのカテゴリ。
     */
    public void setCategory(String category) {
        // Stored without a length check.
        this.category = category;
    }

}
