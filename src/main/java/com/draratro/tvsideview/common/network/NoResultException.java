/*
 * Checked exception signalling that a lookup found no matching result, optionally with a message.
 */
package com.draratro.tvsideview.common.network;

/**
 * 該当する結果がない場合の例外
 *
 */
public class NoResultException extends Exception {

    /** シリアルバージョンUID */
    private static final long serialVersionUID = 1L;

    public NoResultException() {
        super();
    }

    public NoResultException(String message) {
    	super(message);
    }

}
