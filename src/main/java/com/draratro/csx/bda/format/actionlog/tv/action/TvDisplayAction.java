package com.draratro.csx.bda.format.actionlog.tv.action;

/**
 * Tv表示ログのアクション情報
 */
public class TvDisplayAction extends TvActionBase {

    // アイテムが存在しないので抽象クラスを拡張するのみ。
}
