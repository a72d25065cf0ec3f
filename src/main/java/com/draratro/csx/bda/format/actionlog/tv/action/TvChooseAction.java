package com.draratro.csx.bda.format.actionlog.tv.action;

/**
 * Tvセレクトログのアクション情報
 */
public class TvChooseAction extends TvDetailedPlacement {

}
