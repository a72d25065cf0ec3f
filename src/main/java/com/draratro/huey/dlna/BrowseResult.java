/*
 * Mutable holder for four integer counters of a browse reply, each with a plain getter and setter.
 * Nothing validates or links the values, and each starts at 0.
 */
package com.draratro.huey.dlna;

class BrowseResult {

    private int mNumberReturned;
    private int mResult;
    private int mTotalMatches;
    private int mUpdateID;

	public BrowseResult() {
	}

	public int getNumberReturned() {
		return mNumberReturned;
	}

	public int getResult() {
		return mResult;
	}

	public int getTotalMatches() {
		return mTotalMatches;
	}

	public int getUpdateID() {
		return mUpdateID;
	}

	public void setNumberReturned(int value) {
		mNumberReturned = value;
	}

	public void setResult(int value) {
		mResult = value;
	}

	public void setTotalMatches(int value) {
		mTotalMatches = value;
	}

	public void setUpdateID(int value) {
		mUpdateID = value;
	}


}
