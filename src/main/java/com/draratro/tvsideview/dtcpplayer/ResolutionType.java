/*
 * Resolution and encoding variants for the player; getAll returns them in declaration order as a
 * new array on each call.
 */
package com.draratro.tvsideview.dtcpplayer;

public enum  ResolutionType {
	res_1080i_mpeg2,
	res_1080i_avc,
	res_720p,
	res_480p,
	res_480p_high,
	res_480p_low,
	res_360p,
	res_180p,
    res_mp4;

	public static ResolutionType[] getAll(){
		return new ResolutionType[]{res_1080i_mpeg2, res_1080i_avc, res_720p, res_480p, res_480p_high, res_480p_low, res_360p, res_180p, res_mp4};
	}
}
