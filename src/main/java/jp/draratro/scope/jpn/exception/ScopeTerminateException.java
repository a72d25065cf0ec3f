/*
 * Turns termination error codes -10 to -23 into messages from a static, read-only table, looked up
 * by the exact code that ScopeException holds.
 */
package jp.draratro.scope.jpn.exception;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>クラス名：Scope終了処理例外クラス</p>
 * <p>説明　　：Scopeの終了処理例外</p>
 */
public final class ScopeTerminateException extends ScopeException {
    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /**
     * Built the same way as the other Scope exception tables; its fourteen keys run in sequence
     * from -10 to -23.
     */
    private static final Map<Integer, String> errMapping = Collections.unmodifiableMap(new HashMap<Integer, String>(){
        private static final long serialVersionUID = 1L;
        {
            put(-10,  "general error.");
            put(-11,  "memory allocation error.");
            put(-12,  "slim dictionary terminate error.");
            put(-13,  "chunk rule dictionary terminate error.");
            put(-14,  "chunk user dictionary terminate error.");
            put(-15,  "semantic feature dictionary terminate error.");
            put(-16,  "attribute user dictionary terminate error.");
            put(-17,  "independent word dictionary and phrase rule dictionary terminate error.");
            put(-18,  "dependency dictionary teminate error.");
            put(-19,  "case frame dictionary terminate error.");
            put(-20,  "kana dictionary terminate error.");
            put(-21,  "word user dictionary save error.");
            put(-22,  "chunk user dictionary save error.");
            put(-23,  "zttribute user dictionary save error.");
        }
    });

    /**
     * コンストラクタ（例外コードからメッセージを取得）
     *
     * @param errCode エラーコード
     */
    public ScopeTerminateException(int errCode) {
        // Stores only the code; no message text is kept in the instance.
        super(errCode);
    }

    /**
     * メッセージの取得
     * @return メッセージ
     */
    @Override
    public String getErrMsg() {
        // A code with no entry, such as -24 or 0, gives null, and getMessage then shows an empty
        // message after the bracketed code.
        return errMapping.get(this.getErrCode());
    }

}
