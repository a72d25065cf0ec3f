/*
 * Lists the two functions, WOL and Notification. getAll returns a new array of both in order.
 */
package com.draratro.tvsideview.common.unr.cers;

public enum FunctionList {
	/**
	 *  WoL
	 */
	WOL,
	/**
	 *  Notification
	 */
	Notification;

    public static FunctionList[] getAll() {
    	return  new FunctionList[] {
    			WOL,
    			Notification,
    			};
    }

}
