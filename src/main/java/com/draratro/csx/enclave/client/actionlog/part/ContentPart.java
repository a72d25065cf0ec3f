/*
 * Base for content parts: it holds the ContentTypeId that names the kind of content a log message
 * is about. Subclasses set it through a protected final setter, and a final getter marked required
 * exposes it. The nested enum pairs each content kind with its integer code.
 */
package com.draratro.csx.enclave.client.actionlog.part;

import com.draratro.csx.enclave.client.actionlog.annotation.ValidateActionLog;

/**
 * <p>
 * アクションログ フォーマットの メッセージ要素を構築するクラスをコンテントパートクラスと呼ぶ。<br>
 * 本クラスは、ContentPartの設計を支援する抽象クラスである。<br>
 * <p>
 *
 * @see Part
 */
public abstract class ContentPart extends Part {
    /**
     * Null until a subclass calls setContentTypeId; nothing in this class assigns a default.
     */
    private ContentTypeId contentTypeId = null;

    protected final void setContentTypeId(ContentTypeId contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    @ValidateActionLog(required = true)
    public final ContentTypeId getContentTypeId() {
        return this.contentTypeId;
    }

    /**
     * アクションログの対象となるコンテンツの種類を大分類化した enum
     * <p>
     *
     * @see ContentPart
     */
    public enum ContentTypeId {
        PRIVATE_FOR_APPLICATION(0),
        APPLICATION(1),
        AD(2),
        MUSIC(3),
        MOVIE(4),
        WEB_SITE(5),
        ERROR(
                6),
        /**
         * Codes skip 7 and 41, so ordinal() and getValue() part ways here: CSXWINDOW has ordinal 7
         * but value 8, and META_FRONT_CONTENT has ordinal 40 but value 42.
         */
        CSXWINDOW(8),
        NONE(9),
        BYTESTREAMDATAAMAZONS3(10),
        QRIOCITY_VIDEO(
                11),
        SEARCHFRONTSEARCHINFO(12),
        PHOTO(13),
        CONTAINER(14),
        EXIF_PRINT(
                15),
        FACIAL_RECOGNITION_RESULT_SUMMARY(16),
        API(17),
        CHANNEL(18),
        PROGRAM(19),
        INPUT(
                20),
        CAST(21),
        KEYWORD(22),
        GRACENOTE_MUSIC(23),
        GRACENOTE_MOVIE(
                24),
        CHANNEL_MAPPING_INFO(25),
        FACIAL_RECOGNITION_RESULT(26),
        SPOT(27),
        RSS(
                28),
        FEED(29),
        MESSAGE(30),
        PACKAGE(31),
        FEATURED(32),
        CATEGORY(
                33),
        SNS(34),
        RANKING(35),
        YML(36),
        STORAGE(37),
        API_INFO(38),
        VIDEO(
                39),
        RECORDED_PROGRAM(40),
        META_FRONT_CONTENT(42);

        private int value;

        private ContentTypeId(int value) {
            this.value = value;
        }

        /**
         * Returns the code given in the constructor, not the ordinal.
         */
        public int getValue() {
            return this.value;
        }
    }
}
