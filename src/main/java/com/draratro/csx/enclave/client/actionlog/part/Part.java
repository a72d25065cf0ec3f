package com.draratro.csx.enclave.client.actionlog.part;

import com.draratro.csx.enclave.client.actionlog.util.ActionLogValidator;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * アクションログ フォーマットの メッセージ要素を構築するクラスの抽象クラスである。<br>
 * <p>
 *
 * @see com.draratro.csx.enclave.client.actionlog.part.action
 * @see ContentPart
 * @see CommonPart
 */
public abstract class Part {
    private static final String TAG = Part.class.getSimpleName();

    // メッセージ要素数の上限
    private static final long MSG_MAX = 999;

    /**
     * Message fields keyed by name. Getters return this live map, so entries added through it
     * count toward the size limit.
     */
    private Map<String, Object> msg = new HashMap<String, Object>();
    /**
     * Application message fields, kept apart from msg and size-checked separately.
     */
    private Map<String, Object> appMsg = new HashMap<String, Object>();

    /**
     * 動的メッセージ要素の取得
     * 
     * @return 動的メッセージ要素
     */
    public final Map<String, Object> getMsg() {
        // Returns the map itself, so callers see later puts and clears.
        return this.msg;
    }

    /**
     * アプリケーションメッセージ要素の取得
     * 
     * @return アプリケーションメッセージ要素
     */
    public final Map<String, Object> getAppMsg() {
        return this.appMsg;
    }

    /**
     * 動的メッセージ要素の設定
     * 
     * @param key キー
     * @param value 値
     * @return このマップに以前関連付けられていた値、もしくはマッピングが無い場合は null (nullの可能性がある実装のときは、containsKeyで判別する)
     */
    protected final Object putMsg(String key, Object value) {
        // Keys must match the getters' constants, because a different key stores a separate entry
        // the getter never reads.
        return this.msg.put(key, value);
    }

    /**
     * 動的メッセージ要素の取得
     * 
     * @param key キー
     * @return 動的メッセージ要素
     */
    protected final Object getMsg(String key) {
        return this.msg.get(key);
    }

    /**
     * 動的メッセージ要素の削除
     */
    public final void clearMsg() {
        this.msg.clear();
    }

    /**
     * アプリケーションメッセージ要素の設定
     * 
     * @param key キー
     * @param value 値
     * @return このマップに以前関連付けられていた値、もしくはマッピングが無い場合は null (nullの可能性がある実装のときは、containsKeyで判別する)
     */
    protected final Object putAppMsg(String key, Object value) {
        return this.appMsg.put(key, value);
    }

    /**
     * アプリケーションメッセージ要素の取得
     * 
     * @param key キー
     * @return アプリケーションメッセージ要素
     */
    protected final Object getAppMsg(String key) {
        return this.appMsg.get(key);
    }

    /**
     * アプリケーションメッセージ要素の削除
     */
    public final void clearAppMsg() {
        this.appMsg.clear();
    }

    /**
     * バリデートをかける。<br>
     * <p>
     * クライアントからログを送信する前にすべての項目が整合しているかをチェックする。<br>
     * <p>
     *
     * @return true: 整合性保証 / false 整合性保証されない
     */
    public final boolean validate() {
        // Checks run in order and stop at the first failure, which is logged. Subclass rules run
        // before the size limit and before the annotation-based checks.
        if (!validateMsg()) {
            Log.e(TAG, "Message validation failed");
            return false;
        }

        int size = this.msg.size();
        // Up to 999 entries pass: 999 is accepted and 1000 is rejected.
        if (MSG_MAX < size) {
            Log.e(TAG, "Message size over. size = " + size);
            return false;
        }

        if (!validateAppMsg()) {
            Log.e(TAG, "Application message validation failed");
            return false;
        }

        size = this.appMsg.size();
        if (MSG_MAX < size) {
            Log.e(TAG, "Application message size over. size = " + size);
            return false;
        }

        // Runs only after both subclass rules and both size limits pass.
        return ActionLogValidator.validateMessage(this);
    }// validate()

    /**
     * バリデートのルールを設定する。<br>
     * ex) このフィールドだけ値を欠損してもOKなど<br>
     * <p>
     *
     * @return true: 整合性保証 / false 整合性保証されない
     */
    public abstract boolean validateMsg();

    /**
     * アプリケーションメッセージ要素のバリデートのルールを設定する。<br>
     * <p>
     *
     * @return true: 整合性保証 / false 整合性保証されない
     */
    public abstract boolean validateAppMsg();

}
