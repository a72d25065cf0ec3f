/*
 * Language entry with a code, a native name, an English name and a domain. A selected flag marks
 * the current choice and is left out of JSON. The two names can be set only through the
 * constructors.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Content;

public class Language extends Content {

    private static final long serialVersionUID = -704610136474266390L;
    /**
     * Package-private fields; outside this package they are reachable only through the getters and
     * setters.
     */
    String domain;
    String code; // 言語コード
    String nativeName; // 現地言語での言語名
    String englishName; // 英語での言語名
    @JsonIgnore
    boolean selected; // 選択されているかどうかのフラグ

    /**
     * The no-argument constructor leaves every string null and selected false.
     */
    public Language() {
    }

    /**
     * A language built this way always starts unselected.
     */
    public Language(String domain, String code, String nativeName, String englishName) {
        this.domain = domain;
        this.code = code;
        this.nativeName = nativeName;
        this.englishName = englishName;
        this.selected = false;
    }

    /**
     * The same as the four-argument form, but sets the selection state explicitly.
     */
    public Language(String domain, String code, String nativeName, String englishName, boolean selected) {
        this.domain = domain;
        this.code = code;
        this.nativeName = nativeName;
        this.englishName = englishName;
        this.selected = selected;
    }

    public String getCode() {
        return this.code;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getEnglishName() {
        return this.englishName;
    }

    public String getNativeName() {
        return this.nativeName;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * 言語の選択状態を設定する
     * 
     * @param selected 選択されているかどうか
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
