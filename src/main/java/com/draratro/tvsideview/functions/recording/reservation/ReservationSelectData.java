/*
 * Holds a batch of reservations as one serializable list laid out as new entries, then modified
 * ones, then omakase ones, with three counts marking where each group ends. Each getter returns a
 * fresh list copied from its slice.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import com.draratro.tvsideview.common.recording.timer.ReservationData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReservationSelectData implements Serializable {

	private static final long serialVersionUID = 1392163001744682953L;

	public List<ReservationData> mList = new ArrayList<ReservationData>();
	
	public int mNumNewReserve;
	public int mNumModifyReserve;
	public int mNumOmakaseReserve;
	
	/**
	 * Expects an empty mList and a single call: counts are overwritten while entries are appended,
	 * and the slice getters assume the list holds exactly these three groups in this order. A null
	 * or empty list counts as 0 and adds nothing.
	 */
	public void addReservationData(List<ReservationData> newList, List<ReservationData> modifyList,List<ReservationData> omakaseList) {

		if(newList != null && newList.size() > 0){
			mNumNewReserve = newList.size();
			mList.addAll(newList);
		} else {
			mNumNewReserve = 0;
		}
		
		if(modifyList != null && modifyList.size() > 0){
			mNumModifyReserve = modifyList.size();
			mList.addAll(modifyList);
		} else {
			mNumModifyReserve = 0;
		}
		
		if(omakaseList != null && omakaseList.size() > 0){
			mNumOmakaseReserve = omakaseList.size();
			mList.addAll(omakaseList);
		} else {
			mNumOmakaseReserve = 0;
		}
	}
	
	public int getNumModifyReservation() {
		return mNumModifyReserve;
	}
	
	public int getNumOfNewReservation() {
		return mNumNewReserve;
	}
	
	public int getNumOmakaseReservation() {
		return mNumOmakaseReserve;
	}
	
	public List<ReservationData> getNewReservationList() {
		
		List<ReservationData> reservationList = new ArrayList<ReservationData>();
		
		if(mNumNewReserve > 0) {
			reservationList.addAll(mList.subList(0, mNumNewReserve));	
		}
		return reservationList;
	}
	
	public List<ReservationData> getModifyReservationList() {
		
		List<ReservationData> reservationList = new ArrayList<ReservationData>();
		// With 2 new, 3 modified and 1 omakase, the slices are indices 0 to 2, 2 to 5 and 5 to 6,
		// end exclusive.
		int endIndex = mNumNewReserve + mNumModifyReserve;
		
		if(mNumModifyReserve > 0) {
			reservationList.addAll(mList.subList(mNumNewReserve, endIndex));
		}
		return reservationList;
	}
	
	public List<ReservationData> getOmakaseReservationList() {
		
		List<ReservationData> reservationList = new ArrayList<ReservationData>();
		int startIndex = mNumNewReserve + mNumModifyReserve;
		int endIndex = startIndex + mNumOmakaseReserve;
		
		if(mNumOmakaseReserve > 0) {
			reservationList.addAll(mList.subList(startIndex, endIndex));
		}
		return reservationList;
	}
}
