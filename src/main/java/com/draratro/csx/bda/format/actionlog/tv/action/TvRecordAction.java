package com.draratro.csx.bda.format.actionlog.tv.action;

/**
 * Tv録画ログのアクション情報（「番組コンテンツ録画アクション」）
 */
public class TvRecordAction extends TvReserveActionBase {

}
