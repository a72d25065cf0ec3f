/*
 * Maps each protocol action to the exact wire name passed to its constructor. getActionType turns
 * a received name back into a constant, and getActionName gives the name to send.
 */
package com.draratro.tvsideview.common.unr.cers;

public enum ActionType {

    /**
     *  デバイス登録
     */
    REGISTER("register"),
    /**
     *  システム情報取得
     */
    GET_SYSTEM_INFORMATION("getSystemInformation"),
    /**
     *  使用可能リモートコマンド群取得
     */
    GET_REMOTE_COMMAND_LIST("getRemoteCommandList"),
    /**
     *  テキスト情報取得
     */
    GET_TEXT("getText"),
    /**
     *  テキスト送信
     */
    SEND_TEXT("sendText"),
    /**
     *  コンテント詳細情報取得
     */
    GET_CONTENT_INFORMATION("getContentInformation"),
    /**
     *  各種情報取得
     */
    GET_STATUS("getStatus"),
    /**
     *  パーティ開始コンテント情報取得
     */
    GET_HISTORY_LIST("getHistoryList"),
    /**
     *  Web Servicelist取得
     */
    GET_WEB_SERVICE_LIST("getWebServiceList"),
    /**
     *  コンテント送信
     */
    SEND_CONTENT("sendContent"),
    /**
     *  コンテント受信通知
     */
    GET_CONTENT_URL("getContentUrl"),
    /**
     *  指定コンテント再生
     */
    SEND_CONTENT_URL("sendContentUrl");

    /**
     * Set only by the constructor, so each constant's name is fixed for its lifetime.
     */
    private String mActionName;

    private ActionType(String actionName) {
        mActionName = actionName;
    }

    /**
     * Builds a new array on each call, so callers may change it freely. It lists the same twelve
     * constants in declaration order, like values(), but a newly added constant must also be added
     * here by hand.
     */
    public static ActionType[] getAll() {
    	return  new ActionType[] {
    			REGISTER,
    			GET_SYSTEM_INFORMATION,
    			GET_REMOTE_COMMAND_LIST,
    			GET_TEXT,
    			SEND_TEXT,
    			GET_CONTENT_INFORMATION,
    			GET_STATUS,
    			GET_HISTORY_LIST,
    			GET_WEB_SERVICE_LIST,
    			SEND_CONTENT,
    			GET_CONTENT_URL,
    			SEND_CONTENT_URL
    			};
    }

    /**
     * Scans values() in order and returns the first constant whose name matches exactly, case
     * included. For example, "getStatus" gives GET_STATUS, while "GetStatus", an unknown name or
     * null reaches the throw.
     */
    public static ActionType getActionType(String actionName){
        ActionType[] actions = ActionType.values();
        for(ActionType action : actions) {
            if(action.getActionName().equals(actionName)){
                return action;
            }
        }
    	throw new IllegalArgumentException("Unknown action name");

    }
    public String getActionName() {
    	return mActionName;
    }
}
