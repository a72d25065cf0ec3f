/*
 * Base for action parts: it holds the ActionTypeId that classifies a log message. Each concrete
 * action's constructor sets it through the protected setter, and a final getter marked required
 * reads it back. The nested enum maps each action kind to the integer code held in its value
 * field.
 */
package com.draratro.csx.enclave.client.actionlog.part;

import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;

/**
 * <p>
 * アクションログ フォーマットの メッセージ要素を構築するクラスをアクションパートクラスと呼ぶ。<br>
 * 本クラスは、ActionPartの設計を支援する抽象クラスである。<br>
 * <p>
 *
 * @see Part
 * @see com.draratro.csx.enclave.client.actionlog.part.action
 */
public abstract class ActionPart extends Part {

    /**
     * Stays null until a subclass constructor calls setActionTypeId; PlayAction and SearchAction
     * make that call as their first step.
     */
    private ActionTypeId actionTypeId = null;

    protected final void setActionTypeId(ActionTypeId actionTypeId) {
        this.actionTypeId = actionTypeId;
    }

    /**
     * The getter is final, so subclasses can change the id only through setActionTypeId.
     */
    @ValidateActionLog(required = true)
    public final ActionTypeId getActionTypeId() {
        return this.actionTypeId;
    }

    /**
     * クライアントがアクションログをコレクタに送信する目的を大分類化した enum
     * <p>
     *
     * @see ActionPart
     */
    public enum ActionTypeId {
        PRIVATE_FOR_APPLICATION(0),
        REGISTER(
                1),
        VIEW(2),
        INTERESTED_IN(4),
        START(5),
        END(6),
        SUSPEND(7),
        RESUME(8),
        ERROR(9),
        REMOVE(10),
        SHARE(11),
        GENERAL_REPORT_EVENT(12),
        VIEWCONTINUING(13),
        CSXWINDOWSELECTED(14),
        CSXCONTENTLINKAGE(15),
        CALL(16),
        SEARCH(17),
        LOGIN(18),
        MIGRATION(19),
        UPLOAD(20),
        COMPOSE(21),
        ANALYZE(22),
        TUNE(23),
        SELECT(24),
        LINK(25),
        RECORD(26),
        MAP(
                27),
        COUNT(28),
        UTTERANCE(29),
        WATCH(30),
        UNREGISTER(31),
        SUBSCRIBE(32),
        POST(
                33),
        LIKE(34),
        COMMENT(35),
        API(36),
        JUMP(37),
        SIGNUP(38),
        ASSOCIATE(39),
        /**
         * Codes skip 3 and 40, so ordinal() and getValue() differ: PLAY has ordinal 39 but value
         * 41, so use getValue() for the code.
         */
        PLAY(41),
        ADD(42),
        LAUNCH(43),
        RATING(44),
        LIST(45),
        CHOOSE(46),
        PLAYOUT(47),
        EXIT(48),
        TALK_CHAT(49),
        DEVICE_REGISTRATION(50),
        TRANSFER(51);

        private int value;

        private ActionTypeId(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
