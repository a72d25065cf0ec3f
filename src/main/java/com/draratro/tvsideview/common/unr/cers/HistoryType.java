package com.draratro.tvsideview.common.unr.cers;

public enum HistoryType {

	/**
	 *  パーティ開始コンテント種別: video
	 */
	Video,
	/**
	 *  パーティ開始コンテント種別: music
	 */
	Music,
	/**
	 *  パーティ開始コンテント種別: insertDisc
	 */
	InsertDisc,
	/**
	 * パーティ開始コンテント種別: noHistory
	 */
	NoHistory;

    /**
     * Returns a new array each call, in declaration order; keep it in step with the constants.
     */
    public static HistoryType[] getAll() {
    	return  new HistoryType[] {
    			Video,
    			Music,
    			InsertDisc,
    			NoHistory
    			};
    }

}
