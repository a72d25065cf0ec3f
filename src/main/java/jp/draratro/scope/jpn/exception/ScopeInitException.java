/*
 * Turns initialization error codes into messages through a static, read-only table keyed by the
 * raw code with no normalization, so only codes -10 to -27 find any text.
 */
package jp.draratro.scope.jpn.exception;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>クラス名：Scope初期化例外クラス</p>
 * <p>説明　　：Scopeの初期化例外</p>
 */
public final class ScopeInitException extends ScopeException {
    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /**
     * Built once, when the class loads, by the instance initializer of an anonymous HashMap
     * subclass and wrapped with Collections.unmodifiableMap, so any later put throws
     * UnsupportedOperationException.
     */
    private static final Map<Integer, String> errMapping = Collections.unmodifiableMap(new HashMap<Integer, String>(){
        private static final long serialVersionUID = 1L;
        {
            put(-10,  "general error.");
            put(-11,  "memory allocation error.");
            put(-12,  "slim dictionary initialization error.");
            put(-13,  "chunk rule dictionary initialization error.");
            put(-14,  "chunk user dictionary initialization error.");
            put(-15,  "semantic feature dictionary initialization error.");
            put(-16,  "attribute user dictionary initialization error.");
            put(-17,  "independent word dictionary and phrase rule dictionary initialization error.");
            put(-18,  "dependency dictionary initialization error.");
            put(-19,  "case frame dictionary initialization error.");
            put(-20,  "kana dictionary initialization error.");
            put(-21,  "target pos list reading error.");
            put(-22,  "target word list reading error.");
            put(-23,  "parameter check error.");
            put(-24,  "diff check error.");
            put(-25,  "slim parameter check error.");
            put(-26,  "ini file reading error.");
            put(-27,  "text class initialization error.");
        }
    });

    /**
     * コンストラクタ（例外コードからメッセージを取得）
     *
     * @param errCode エラーコード
     */
    public ScopeInitException(int errCode) {
        // Stores only the code; the message is looked up again on each getErrMsg call.
        super(errCode);
    }

    /**
     * メッセージの取得
     * @return メッセージ
     */
    @Override
    public String getErrMsg() {
        // Looks up the exact code, and any code outside -10 to -27 gives null;
        // ScopeException.getMessage then prints only the bracketed code, for example "[-5] ".
        return errMapping.get(this.getErrCode());
    }
}
