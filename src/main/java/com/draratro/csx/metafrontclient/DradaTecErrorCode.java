/*
 * Pairs each server error code string with the HTTP status that goes with it, grouped by the
 * middle digits: 001 common, 002 middle, 003 critical, 004 business and 005 data access errors.
 * Several codes share one status, for example seven map to 400, so a status alone does not
 * identify a code.
 */
package com.draratro.csx.metafrontclient;

public enum DradaTecErrorCode {

    // Common
    /** リクエストエラー */
    MERR_001001("MERR-001001", 400),

    /** 内部エラー */
    MERR_001002("MERR-001002", 400),

    /** 不正リクエスト */
    MERR_001003("MERR-001003", 400),

    /** 存在しないパス */
    MERR_001004("MERR-001004", 400),

    /** 認証エラー(FrontService用) */
    MERR_001005("MERR-001005", 403),

    /** 許可されていないHTTPメソッドリクエスト */
    MERR_001006("MERR-001006", 405),

    /** リソース取得エラー */
    MERR_001007("MERR-001007", 403),

    // Middle Exception

    /** レスポンス取得エラー */
    MERR_002001("MERR-002001", 500),

    /** JsonからPOJOへのマッピング中にエラー */
    MERR_002002("MERR-002002", 500),

    /** POJOからJsonへのマッピング中にエラー */
    MERR_002003("MERR-002003", 500),

    /** パラメータ取得に失敗 */
    MERR_002004("MERR-002004", 503),

    // Critical Exception

    /** 認証エラー */
    MERR_003001("MERR-003001", 401),

    /** ログアウトエラー */
    MERR_003002("MERR-003002", 400),

    /** 803エラー */
    MERR_003003("MERR-003003", 502),

    /** KDSエラー */
    MERR_003004("MERR-003004", 502),

    /** タイムアウトエラー */
    MERR_003005("MERR-003005", 504),

    /** ネットワークエラー */
    MERR_003006("MERR-003006", 503),

    /** 存在しないリソースにアクセス */
    MERR_003007("MERR-003007", 404),

    // Business Exception

    /** 存在しないユーザーリソース取得・更新・削除リクエスト */
    MERR_004001("MERR-004001", 404),

    /** リソース取得不可(FrontService用) */
    MERR_004002("MERR-004002", 405),

    /** IDの指定が存在しない */
    MERR_004003("MERR-004003", 400),

    /** パラメータの指定が正しくない */
    MERR_004004("MERR-004004", 400),

    /** 存在しないユーザーカテゴリ指定 */
    MERR_004005("MERR-004005", 404),

    /** 存在しないユーザー履歴指定 */
    MERR_004006("MERR-004006", 404),

    /** 存在しないユーザーお気に入り指定 */
    MERR_004007("MERR-004007", 404),

    // Data Access Exception

    /** バリデーションエラー */
    MERR_005001("MERR-005001", 500);

    /**
     * Each string is the constant's name with the underscore turned into a hyphen; for example,
     * MERR_003005 holds "MERR-003005" with status 504.
     */
    private String mErrorCode;
    private int mStatusCode;

    /**
     * Values are set only here and there are no setters, so every constant keeps the pair it was
     * declared with.
     */
    private DradaTecErrorCode(final String errorCode, final int statusCode) {
        mErrorCode = errorCode;
        mStatusCode = statusCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the status declared with the constant, not one read from a response; the declared
     * values range from 400 to 504.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

}
