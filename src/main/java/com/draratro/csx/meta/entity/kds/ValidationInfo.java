/*
 * Holds a validity flag that is serialized, beside a trusted time kept only in memory.
 */
package com.draratro.csx.meta.entity.kds;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * クライアント信頼性確認情報のエンティティクラス
 */
public class ValidationInfo {

    public boolean valid;

    /**
     * 信頼された時刻 (JSONには含めない)
     */
    @JsonIgnore
    public long trustedTime;

}
