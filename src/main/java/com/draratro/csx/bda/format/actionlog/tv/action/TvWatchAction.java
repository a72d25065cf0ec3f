/*
 * Declares no members of its own, so everything comes from TvReserveActionBase.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

public class TvWatchAction extends TvReserveActionBase {

}
