/*
 * Builds analysis error messages from integer codes: the constructor turns the code into a lookup
 * key, and getErrMsg reads that key from a shared, read-only table. The raw code stays in the
 * superclass, so ScopeException.getMessage shows it unchanged next to the text it looked up.
 */
package jp.draratro.scope.jpn.exception;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>クラス名：Scopeチャンク構文解析例外クラス</p>
 * <p>説明　　：Scopeの解析例外</p>
 */
public final class ScopeAnalyzeException extends ScopeException {

    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /**
     * Filled by the instance initializer of an anonymous HashMap subclass and wrapped as
     * unmodifiable. Keys -10 to -20 are exact codes; the rest are multiples of -100 from -100 to
     * -2000.
     */
    private static final Map<Integer, String> errMapping = Collections.unmodifiableMap(new HashMap<Integer, String>(){
        private static final long serialVersionUID = 1L;
        {
            put(-10,  "general error.");
            put(-11,  "memory allocation error.");
            put(-12,  "morph filtering error.");
            put(-13,  "slim_ap error.");
            put(-14,  "chunk filtering error.");
            put(-15,  "independent word filtering error.");
            put(-16,  "parser tree intializing error.");
            put(-17,  "parser tree delimiting error.");
            put(-18,  "text reading error.");
            put(-19,  "parameter check error.");
            put(-20,  "required dictionaries are not being opened.");
            put(-100,  "Njlp_Anlyze_Sentence() error.");
            put(-200,  "chunk analyzing error.");
            put(-300,  "independent word analyzing error.");
            put(-400,  "Njlp_Get_Morph() error.");
            put(-500,  "Njlp_Divide_Sentence() error.");
            put(-600,  "Njlp_Get_Divide_Morph() error.");
            put(-700,  "Njlp_Phrase() error.");
            put(-800,  "Njlp_Get_Jiritsu() error.");
            put(-900,  "Njlp_Fukugou_MwId_Set() error.");
            put(-1000,  "Njlp_Get_Phrase() error.");
            put(-1100,  "Njlp_Kakariuke_Analyze() error.");
            put(-1200,  "Njlp_Kakariuke_Get_Kakariuke() error.");
            put(-1300,  "sfeatureDicSearchRelationInoFromWordGp() error.");
            put(-1400,  "sfeatureDicGetRelationInfoFromWordGp() error.");
            put(-1500,  "Njlp_PhraseID_Exp() error.");
            put(-1600,  "Njlp_CaseID_Exp() error.");
            put(-1700,  "Njlp_FeatureID_Exp() error.");
            put(-1800,  "sfeatureDicSearchRelationInoFromWordGpPrefix() error.");
            put(-1900,  "sfeatureDicGetRelationInfoFromWordGpPrefix() error.");
            put(-2000,  "sfeatureDicGetSFeatureNameFromID() error.");
        }
    });

    /**
     * Used only for the message lookup; getErrCode still returns the code that was passed to the
     * constructor.
     */
    private int errCodeKey = 0;
    /**
     * コンストラクタ（例外コードからメッセージを取得）
     *
     * @param errCode エラーコード
     */
    public ScopeAnalyzeException(int errCode) {
        super(errCode);

        // -100以下のエラーコードは100の単位で正規化し、Mapから文字列を取得
        this.errCodeKey = (errCode <= -100) ? errCode / 100 * 100 : errCode;
    }

    /**
     * メッセージの取得
     * @return メッセージ
     */
    @Override
    public String getErrMsg() {
        // Integer division truncates toward zero, so -1234 becomes key -1200 and -150 becomes
        // -100. Codes from -21 to -99, zero, positive codes and codes below -2099 have no entry
        // and give null, which getMessage prints as an empty message after the bracketed code.
        return errMapping.get(errCodeKey);
    }
}
