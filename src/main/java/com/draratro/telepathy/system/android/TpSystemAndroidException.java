/*
 * Checked exception carrying an integer error code and an optional inner exception. tpInitialize
 * catches it and returns the code from getError.
 */
package com.draratro.telepathy.system.android;

/**
 * 【クラス概要】
 * Android環境における初期化処理で発生する例外処理
 *
 */
public class TpSystemAndroidException extends Exception implements TpSystemAndroidError {
    /** エラーコード */
    private int error_;
    
    /** 例外内部のエラー */
    private Exception orgErr_;
    
    /** コンストラクター */
    public TpSystemAndroidException(String message, Exception orgError, int error) {
        super(message);
        // The code can be replaced later through setError.
        error_ = error;
        orgErr_ = orgError;
    }
    
    public int getError(){
    	return error_;
    }
    
    public Exception getOriginalError(){
    	return orgErr_;
    }
    
    public void setError(int error){
		error_ = error;
	}

}
