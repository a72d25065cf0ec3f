package com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink;

/**
 * Outcome passed to a DeepLinkCallback by the launchers in this package.
 */
public enum DeeplinkResult {

    /**
     * 成功しました.
     */
    Success,

    /**
     * 実行環境の状態が不正により実行できません.
     */
    IllegalState,

    /**
     * 渡された引数が不正なため実行できません.
     */
    IllegalArgument,

    /**
     * Android 向け（Android&Web 向けを含む）の場合、アプリ未インストールにより当該 package の Google Play が開かれました.
     */
    OpenMarket,

    /**
     * 認証を必要とするパラメータ指定をしたが、その認証に失敗しました.
     */
    Forbidden,
    
    /**
     * サービスの停止などにより、ユーザーに解決策がないまま deeplink が失敗しました.
     */
    ServiceUnavailable,

    /**
     * リンクの解決先アプリがインストールされていないため実行できませんでした。
     */
    AppNotFound,

    /*
     * 未定義のため実行できません.
     */
    Unsupported,

    /**
     * 上記以外の理由により deeplink を実行できませんでした.
     */
    Unknown,

    ;

    /**
     * 全 enum 値を配列で取得したい場合に使う.
     */
    public static DeeplinkResult[] allValues() {
        // The array is listed by hand, not built from values(), so a new constant must also be
        // added here, in declaration order.
        return new DeeplinkResult[]{
                Success,
                IllegalState,
                IllegalArgument,
                OpenMarket,
                Forbidden,
                ServiceUnavailable,
                AppNotFound,
                Unsupported,
                Unknown,
        };
    }

}
