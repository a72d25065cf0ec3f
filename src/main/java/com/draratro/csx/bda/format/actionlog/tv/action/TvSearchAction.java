package com.draratro.csx.bda.format.actionlog.tv.action;

/**
 * Tv検索ログのアクション情報（「キーワード検索アクション」）
 */
public class TvSearchAction extends TvActionBase {

    // アイテムが存在しないので抽象クラスを拡張するのみ。
}
