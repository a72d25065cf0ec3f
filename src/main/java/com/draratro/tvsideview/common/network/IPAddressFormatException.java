package com.draratro.tvsideview.common.network;

/**
 * IPアドレス書式エラー
 */
public class IPAddressFormatException extends Exception {

    /** シリアルバージョンUID */
    private static final long serialVersionUID = 1L;

}
