/*
 * A checked exception that carries the ChanToruResponse behind a failure so handlers can inspect
 * it through getResponse; it sets no message or cause.
 */
package com.draratro.tvsideview.common.chantoru;

import app.shared.common.lib.chantoru.ChanToruResponse;

public class ChanToruClientException extends Exception {

    public static final long serialVersionUID = 497150057729920483L;

    public final ChanToruResponse mResponse;

    public ChanToruClientException(ChanToruResponse response) {
        mResponse = response;
    }

    public ChanToruResponse getResponse() {
        return mResponse;
    }
}
