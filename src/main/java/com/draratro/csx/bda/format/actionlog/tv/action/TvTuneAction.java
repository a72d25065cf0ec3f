/*
 * Adds no fields to TvActionBase, only a no-argument constructor.
 */
package com.draratro.csx.bda.format.actionlog.tv.action;

public class TvTuneAction extends TvActionBase {

    public TvTuneAction() {

    }
}
