/*
 * Wraps the key data as a single public string field.
 */
package com.draratro.csx.meta.entity.kds;

/**
 * DTCP共通暗号鍵のエンティティクラス
 */
public class DTCPCommonKey {

    public String keyData;

}
