package com.draratro.txp.data.reservation;

/**
 * Types of reservation status.
 */
public enum ReservationStatusType {
	/**
	 * RECORDING means the program is being recorded now; NONE is the fallback status.
	 */
	RECORDING,   //番組が録画中
	WHOLE,       //無条件で予約済み ex)"単番組予約"や"番組指定録画"等
	PART,        //絞り込み条件付で予約済み ex)"シリーズ予約"や"放送指定録画"等
	OMAKASE,     //お任せ録画(ルール指定録画)で予約済み
	REMINDER,    //リマインダに登録済み
	NONE;        //いずれの条件にも当てはまらなかった場合
}
