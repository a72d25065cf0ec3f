package com.draratro.txp.data;

import com.draratro.txp.csx.dradatec.Response;

/**
 * Holds the outcome code of an EPG operation. The no-argument constructor starts at Success, so a
 * failure must overwrite it.
 */
public class EpgResponse {
	
	public EpgResponse() {
		this(EpgResponseCode.Success);
	}

	public EpgResponse(EpgResponseCode code) {
		mCode = code;
	}
	
	/**
	 * An enum of response code.
	 */
	public enum EpgResponseCode {
		Success,				// 成功.
		SuccessButNoContents,	// 成功したが内容がなかった場合.
		InvalidParameter,		// 引数が不正だった場合.
		NetworkError,
		InternalServerError,	// サーバーから返却されたエラー.
		ServerUnavailable,		// サーバーが利用できない場合.
		NotFound,
	}
	
	public void setResponseCode(EpgResponseCode code) {
		mCode = code;
	}
	public void setResponseCode(Response response) {
		mCode = convertEpgResponseCode(response.getErrorCode());
	}
	public void setResponseCode(Response.ResultCode code) {
		mCode = convertEpgResponseCode(code);
	}
	private EpgResponseCode convertEpgResponseCode(Response.ResultCode code) {
		// A null code makes the switch throw NullPointerException.
		switch (code) {
		case OK:
			return EpgResponseCode.Success;
		case InvalidParameter:
			return EpgResponseCode.InvalidParameter;
		case ServerError:
			return EpgResponseCode.InternalServerError;
		case UnavailableError:
			return EpgResponseCode.ServerUnavailable;
		case NotFound:
			return EpgResponseCode.NotFound;
		default:
			break;
		}

		// Any ResultCode not listed above is reported as NetworkError, including values added to
		// ResultCode later.
		return EpgResponseCode.NetworkError;
	}
	
	/**
	 * Utility method to set ResponseCode safely.
	 * 
	 * @param val An instance to be set EpgResponseCode. When value is null, this 
	 * method do nothing.
	 * @param code A value of EpgResponseCode to be set.
	 */
	public static void setSafeResponseCode(EpgResponse val, EpgResponseCode code) {
		if(val == null) {
			return;
		}
		val.setResponseCode(code);
	}
	
	public EpgResponseCode getResponseCode() {
		return mCode;
	}

	private EpgResponseCode mCode;
}
