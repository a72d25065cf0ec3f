package com.draratro.csx.bda.format.actionlog.tv.action;

/**
 * Tvリンクログのアクション情報
 */
public class TvLinkAction extends TvDetailedPlacement {

}
