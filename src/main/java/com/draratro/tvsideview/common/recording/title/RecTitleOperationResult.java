/*
 * Maps status codes from two sources into one set of results for recording-title operations, each
 * carrying its own int value. Recorder and XSRS codes first go through SoapStatus and are then
 * matched by enum. Scalar codes are matched directly as raw ints. Any code that neither mapper
 * recognises becomes ERR_UNKNOWN. The constants' own values are a separate numbering from the
 * incoming codes; for example, scalar 403 maps to ERR_COMMON_FORBIDDEN, whose value is 1000.
 */
package com.draratro.tvsideview.common.recording.title;

import com.draratro.tvsideview.common.soap.SoapStatus;

public enum RecTitleOperationResult {
    SUCCESS(0), //success
    ERR_UNKNOWN(-1), //不明のエラー
    ERR_NETWORK(-2), //ネットワークエラー
    ERR_NETWORK_SOCKET_TIMEOUT(-3), //ネットワークのSOCKETタイムアウト

    /* 共通エラー */
    ERR_COMMON_FORBIDDEN(1000), //指定された操作を実行する権限がない
    ERR_COMMON_NO_SUCH_OBJECT(1001), //指定されたオブジェクトが存在しない
    ERR_COMMON_CONTENT_IS_PROTECTED(1002), //コンテンツが保護されていて操作を実行できない

    /* XSRS固有 */
    ERR_XSRS_UNAVAILAVLE_OPERATION(2000), // 指定された操作を現在実行できない
    ERR_XSRS_OTHER_ERROR_ABOUT_TITLE(2001), // Titleに関するその他のエラー
    ERR_XSRS_NOT_EXIST_REC_CONTENT(2002), // 録画コンテンツが存在しない
    ERR_XSRS_PROTECTED_TITLE(2003), //指定されたTitleは保護されている
    ERR_XSRS_INVALID_POWER_STATUS(2004), //デバイスが無効なPowerStatusになっていて処理を実行できない。
    ERR_XSRS_POWER_TRANSITION_TO_POWER_ON(2005), //パワー状態を停止状態から動作状態へ遷移中
    ERR_XSRS_NEED_DIALOG_INPUT_ACTVILA_HDRL_TITLE(2006), //ACTVILA、HDRL Titleの場合ユーザの確認入力が必要
    ERR_XSRS_RECORDER_BOOTING(3009), //Recorderが起動処理中
    ERR_SCALAR_NOW_ALREADY_RECORDING(4000), //すでに録画中
    ERR_SCALAR_UNMATCHED_REQUEST(4001), // 要求に一致せず
    ERR_SCALAR_TRANSPORT_DISCONNECTED(4002), //トランスポート切れた
    ERR_SCALAR_STORAGE_DOESNOT_EXIST(4003), //ストレージデバイスが存在しない
    ERR_SCALAR_DISPLAY_IS_TURNED_OFF(40005); //ディスプレイがOFFの状態

    /**
     * The number written in the constant's declaration, read only through getValue; neither mapper
     * uses it to look up a constant.
     */
    private int mValue = 0;

    RecTitleOperationResult(int value) {
        mValue = value;
    }

    /**
     * Builds a new array on every call, so callers may change it freely. It lists all 20 constants
     * in declaration order, so a newly added constant must also be added here.
     */
    public static RecTitleOperationResult[] getAllResults() {
        return new RecTitleOperationResult[]{
                SUCCESS,
                ERR_UNKNOWN,
                ERR_NETWORK,
                ERR_NETWORK_SOCKET_TIMEOUT,

                ERR_COMMON_FORBIDDEN,
                ERR_COMMON_NO_SUCH_OBJECT,
                ERR_COMMON_CONTENT_IS_PROTECTED,

                ERR_XSRS_UNAVAILAVLE_OPERATION,
                ERR_XSRS_OTHER_ERROR_ABOUT_TITLE,
                ERR_XSRS_NOT_EXIST_REC_CONTENT,
                ERR_XSRS_PROTECTED_TITLE,
                ERR_XSRS_INVALID_POWER_STATUS,
                ERR_XSRS_POWER_TRANSITION_TO_POWER_ON,
                ERR_XSRS_NEED_DIALOG_INPUT_ACTVILA_HDRL_TITLE,
                ERR_XSRS_RECORDER_BOOTING,

                ERR_SCALAR_NOW_ALREADY_RECORDING,
                ERR_SCALAR_UNMATCHED_REQUEST,
                ERR_SCALAR_TRANSPORT_DISCONNECTED,
                ERR_SCALAR_STORAGE_DOESNOT_EXIST,
                ERR_SCALAR_DISPLAY_IS_TURNED_OFF
        };
    }

    //レコーダーから構成するエラー結果
    public static RecTitleOperationResult getRecTitleOperationResultFromRecorder(int statusCode) {
        // Recorder codes share the XSRS mapping completely, so any change there changes both.
        return getRecTitleOperationResultFromXsrsCode(statusCode);
    }

    public static RecTitleOperationResult getRecTitleOperationResultFromXsrsCode(int statusCode) {
        // The int is interpreted by SoapStatus's own table; this switch only translates the
        // resulting SoapStatus constants.
        SoapStatus status = SoapStatus.getSoapStatus(statusCode);
        switch (status) {
            case SUCCESS:
                return SUCCESS;
            case ERR_UNKNOWN:
                return ERR_UNKNOWN;
            case ERR_NETWORK:
                return ERR_NETWORK;
            case ERR_NETWORK_SOCKET_TIMEOUT:
                return ERR_NETWORK_SOCKET_TIMEOUT;
            case ERR_FORBIDDEN:
                return ERR_COMMON_FORBIDDEN;
            case ERR_NO_SUCH_OBJECT:
                return ERR_COMMON_NO_SUCH_OBJECT;
            // Several names differ across the mapping: CANNOT_PROCESS_REQUEST becomes
            // ERR_XSRS_UNAVAILAVLE_OPERATION, SYSTEM_STARTING_UP becomes
            // ERR_XSRS_RECORDER_BOOTING, and NO_SUCH_TITLE_ID becomes
            // ERR_XSRS_NOT_EXIST_REC_CONTENT.
            case ERR_XSRS_CANNOT_PROCESS_REQUEST:
                return ERR_XSRS_UNAVAILAVLE_OPERATION;
            case ERR_XSRS_SYSTEM_STARTING_UP:
                return ERR_XSRS_RECORDER_BOOTING;
            case ERR_XSRS_OTHER_ERROR_ABOUT_TITLE:
                return ERR_XSRS_OTHER_ERROR_ABOUT_TITLE;
            case ERR_XSRS_NO_SUCH_TITLE_ID:
                return ERR_XSRS_NOT_EXIST_REC_CONTENT;
            case ERR_XSRS_PROTECTED_TITLE:
                return ERR_XSRS_PROTECTED_TITLE;
            case ERR_XSRS_INVALID_POWER_STATUS:
                return ERR_XSRS_INVALID_POWER_STATUS;
            case ERR_XSRS_POWER_TRANSITION_TO_POWER_ON:
                return ERR_XSRS_POWER_TRANSITION_TO_POWER_ON;
            case ERR_XSRS_NEED_DIALOG_INPUT_ACTVILA_HDRL_TITLE:
                return ERR_XSRS_NEED_DIALOG_INPUT_ACTVILA_HDRL_TITLE;
            // Every other SoapStatus falls through to ERR_UNKNOWN below, so this path never yields
            // ERR_COMMON_CONTENT_IS_PROTECTED or any ERR_SCALAR_ result.
            default:
                // nothing to do
        }

        //その他の場合はERR_UNKNOWN
        return ERR_UNKNOWN;
    }

    // スカラエラー対応
    public static RecTitleOperationResult getRecTitleOperationResultFromScalarCode(int statusCode) {
        // Raw scalar codes are matched without SoapStatus. For example, 41201 gives
        // ERR_SCALAR_NOW_ALREADY_RECORDING, whose getValue is 4000. Both -40000 and -40001
        // collapse to ERR_NETWORK. This path never yields ERR_NETWORK_SOCKET_TIMEOUT or any XSRS
        // result.
        switch (statusCode) {
            case 0:
                return RecTitleOperationResult.SUCCESS;
            case -1:
                return RecTitleOperationResult.ERR_UNKNOWN;
            case -40000:
            case -40001:
                return RecTitleOperationResult.ERR_NETWORK;
            case 403:
                return RecTitleOperationResult.ERR_COMMON_FORBIDDEN;
            case 16:
                return RecTitleOperationResult.ERR_SCALAR_TRANSPORT_DISCONNECTED;
            case 40005:
                return RecTitleOperationResult.ERR_SCALAR_DISPLAY_IS_TURNED_OFF;
            case 41000:
                return RecTitleOperationResult.ERR_COMMON_CONTENT_IS_PROTECTED;
            case 41001:
                return RecTitleOperationResult.ERR_COMMON_NO_SUCH_OBJECT;
            case 41020:
                return RecTitleOperationResult.ERR_SCALAR_STORAGE_DOESNOT_EXIST;
            case 41200:
                return RecTitleOperationResult.ERR_SCALAR_UNMATCHED_REQUEST;
            case 41201:
                return RecTitleOperationResult.ERR_SCALAR_NOW_ALREADY_RECORDING;
            default:
                return RecTitleOperationResult.ERR_UNKNOWN;
        }
    }

    /**
     * Returns the declared number, not the status code the constant was mapped from.
     */
    public int getValue() {
        return mValue;
    }
}
