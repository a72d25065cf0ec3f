package app.recording;

import com.draratro.tvsideview.common.scalar.MediaInfo2;

/**
 * Wraps a MediaInfo2 whose general-purpose fields carry recording data (each getter names the
 * field it reads). The remaining fields are set one by one after construction.
 */
public class RecordingItem {

    public MediaInfo2 item;                // 番組タイトル、チャンネル名など
    public String uuid;                    // UUID
    public int deviceType;                 // デバイスタイプ
    public String dvrId;                   // 機器のシリアル番号
    public String itemId;                  // DMSのコンテンツID
    public String eventId;                 // 番組ID
    public int category;                   // カテゴリ
    public int serviceId;                  // サービスID
    public String destination;             // 録画先
    public String portableTarget;          // ポータブル録画モード
    public String portableTransfer;        // ポータブル転送モード
    public String overwrite;               // 上書き
    public String autoRemove;              // 視聴済み番組を削除ON/OFF
    public String markingId;               // マーキングID
    public boolean omakase;                // おまかせ録画フラグ
    public boolean undeletable;            // 削除不可フラグ
    /**
     * 番組予約予約タイプ
     */
    public static final String VALUE_REMINDER = "reminder";
    /**
     * 番組予約予約タイプ
     */
    public static final String VALUE_RECORDING = "recording";


    public RecordingItem(MediaInfo2 item) {
        this.item = item;

        // 個別にセットする項目は初期化のみ
        uuid = null;
        // Fields outside MediaInfo2 start at null, 0 or false. The DB readers fill them after
        // construction.
        deviceType = 0;
        dvrId = null;
        itemId = null;
        eventId = null;
        category = 0;
        serviceId = 0;
        destination = null;
        portableTarget = null;
        portableTransfer = null;
        overwrite = null;
        autoRemove = null;
        markingId = null;
        omakase = false;
        undeletable = false;
    }

    /**
     * UUIDを取得する
     *
     * @return UUID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * 予約タイプがreminder、または録画状態がrecordingかどうかの判定
     *
     * @return reminderまたはrecordingならtrue
     */
    public boolean isRecordingOrReminder() {
        // getType defaults to "recording" and getRecordingStatus defaults to "notRecording". An
        // item with neither field set therefore returns false.
        return (getType().equals(VALUE_REMINDER) || getRecordingStatus().equals(VALUE_RECORDING)) ? true : false;
    }

    /**
     * おまかせ予約フラグの取得
     *
     * @return おまかせ予約フラグ
     */
    public boolean isOmakase() {
        return omakase;
    }

    /**
     * eventIdが存在するか
     *
     * @return true:eventIdあり false:eventIdなし
     */
    public boolean hasEventId() {
        // Null, empty and "0" all count as no event id.
        return eventId != null && !eventId.isEmpty() && !"0".equals(eventId);
    }

    /**
     * uriの比較
     */
    public Boolean matchesUri(String uri) {
        String checkUri;
        // A null argument matches only when this item's uri is also null.
        if (null == uri) {
            return (getUri() == null);
        }
        checkUri = uri;
        // Each of the two prefixes is rewritten to the second form shown before comparing. An
        // argument in either form then matches a uri stored in the rewritten form. Only the
        // argument is rewritten, never the stored uri.
        checkUri = checkUri.replaceAll("tv:isdbbs4k8k", "tv:isdbs3bs");
        checkUri = checkUri.replaceAll("tv:isdbcs4k8k", "tv:isdbs3cs");

        return checkUri.equals(getUri());
    }

    /**
     * 削除不可フラグの取得
     *
     * @return 削除不可フラグ
     */
    public boolean isUndeletable() {
        return undeletable;
    }

    /**
     * 視聴済み番組を削除ON/OFFを設定する
     */

    public void setAutoRemove(String autoRemove) {
        this.autoRemove = autoRemove;
    }

    /**
     * カテゴリを設定する
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * 保存先を設定する
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * デバイスタイプを設定する
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * イベントIDを設定する
     *
     * @param eventId イベントID
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * おまかせ予約フラグを設定する
     *
     * @param omakase おまかせ予約フラグ
     */
    public void setOmakase(boolean omakase) {
        this.omakase = omakase;
    }

    /**
     * 削除不可フラグを設定する
     *
     * @param undeletable 削除不可フラグ
     */
    public void setUndeletable(boolean undeletable) {
        this.undeletable = undeletable;
    }

    /**
     * DMSのコンテンツID
     *
     * @param itemId DMSのコンテンツID
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * マーキングIDを設定する
     *
     * @param markingId マーキングID
     */
    public void setMarkingId(String markingId) {
        this.markingId = markingId;
    }

    /**
     * 上書きを設定する
     *
     * @param overwrite 上書き
     */
    public void setOverwrite(String overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * ポータブル録画モードを設定する
     *
     * @param portableTarget ポータブル録画モード
     */
    public void setPortableTarget(String portableTarget) {
        this.portableTarget = portableTarget;
    }

    /**
     * ポータブル転送モードを設定する
     *
     * @param portableTransfer ポータブル転送モード
     */
    public void setPortableTransfer(String portableTransfer) {
        this.portableTransfer = portableTransfer;
    }

    /**
     * 機器のシリアル番号を設定する
     *
     * @param dvrId 機器のシリアル番号
     */
    public void setDvrId(String dvrId) {
        this.dvrId = dvrId;
    }

    /**
     * タイトルのURIを設定する
     */
    public void setUri(String uri) {
        // Replaces item with a rebuilt MediaInfo2 whose category is the given value. getUri
        // reads category, so this changes what getUri and matchesUri see.
        this.item = new MediaInfo2.Builder()
                .copyFrom(item)
                .setCategory(uri)
                .build();
    }

    /**
     * サービスIDを設定する
     *
     * @param serviceId サービスID
     */
    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * UUIDを設定する
     *
     * @param uuid UUID
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 視聴済み番組を削除ON/OFFを取得する
     *
     * @return 視聴済み番組を削除ON/OFF
     */
    public String getAutoRemove() {
        return autoRemove;
    }

    /**
     * カテゴリを取得する
     *
     * @return カテゴリ
     */
    public int getCategory() {
        return category;
    }

    /**
     * チャンネル名を取得する
     *
     * @return チャンネル名
     */
    public String getChannelName() {
        return item.subtitle;
    }

    /**
     * 保存先を取得する
     *
     * @return 保存先
     */
    public String getDestination() {
        return destination;
    }

    /**
     * デバイスタイプを取得する
     *
     * @return デバイスタイプ
     */
    public int getDeviceType() {
        return deviceType;
    }

    /**
     * 番組の長さを取得する
     *
     * @return 番組の長さ
     */
    public int getDuration() {
        return item.rating;
    }

    /**
     * 番組IDを取得する
     *
     * @return 番組ID
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * 番組予約IDを取得する
     *
     * @return 番組予約ID
     */
    public String getId() {
        return item.name;
    }

    /**
     * DMSのコンテンツIDを取得する
     *
     * @return DMSのコンテンツID
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * マーキングIDを取得する
     *
     * @return マーキングID
     */
    public String getMarkingId() {
        return markingId;
    }

    /**
     * 番組の重複状態を取得する
     *
     * @return 番組の重複状態
     */
    public String getOverlapStatus() {
        // A null overlap field reads as "notOverlapped", the same text as VALUE_NOT_OVERLAPPED.
        if (item.iconUrl != null) {
            return item.iconUrl;
        } else {
            return "notOverlapped";
        }
    }

    /**
     * 上書きを取得する
     *
     * @return 上書き
     */
    public String getOverwrite() {
        return overwrite;
    }

    /**
     * ポータブル録画モードを取得する
     *
     * @return ポータブル録画モード
     */
    public String getPortableTarget() {
        return portableTarget;
    }

    /**
     * ポータブル転送モードを取得する
     *
     * @return ポータブル転送モード
     */
    public String getPortableTransfer() {
        return portableTransfer;
    }

    /**
     * 画質を取得する
     *
     * @return 画質
     */
    public String getQuality() {
        return item.tag;
    }

    /**
     * 取得できなかった理由を取得する
     *
     * @return 理由
     */
    public int getReasonId() {
        return item.count;
    }

    /**
     * 取得できなかったメッセージを取得する
     *
     * @return メッセージ
     */
    public String getReasonMsg() {
        return item.note;
    }

    /**
     * 機器のシリアル番号を取得する
     *
     * @return 機器のシリアル番号
     */
    public String getDvrId() {
        return dvrId;
    }

    /**
     * 録画の状態を取得する
     *
     * @return 録画の状態
     */
    public String getRecordingStatus() {
        // A null status field reads as the same text as VALUE_NOT_RECORDING.
        if (item.thumbnail != null) {
            return item.thumbnail;
        } else {
            return "notRecording";
        }
    }

    /**
     * 繰り返し設定を取得する
     *
     * @return 繰り返し設定
     */
    public String getRepetition() {
        return item.genre;
    }

    /**
     * @return MediaInfo2
     */
    public MediaInfo2 getItem() {
        return item;
    }

    /**
     * サービスIDを取得する
     *
     * @return サービスID
     */
    public int getServiceId() {
        return serviceId;
    }

    /**
     * 開始時刻を取得する
     *
     * @return 開始時刻
     */
    public String getTitle() {
        // Returns the url field, which both DB readers fill from the start time column.
        return item.url;
    }

    /**
     * タイトルを取得する
     *
     * @return タイトル
     */
    public String getOriginalTitle() {
        return item.author;
    }

    /**
     * 録画のタイプを取得する
     *
     * @return 録画のタイプ
     */
    public String getType() {
        // A null type reads as "recording", the same text as VALUE_RECORDING and DEFAULT_STATE.
        if (item.description != null) {
            return item.description;
        } else {
            return "recording";
        }
    }

    /**
     * タイトルのURIを取得する
     *
     * @return タイトルのURI
     */
    public String getUri() {
        // Reads category, which RecordingDetailDb fills from its uri column.
        return item.category;
    }

    public static final int OVERLAP_NONE = 0;
    @Deprecated public static final int OVERLAP_LEGACY = 1;
    public static final int OVERLAP_ALL = 2;

    public static final String VALUE_NOT_OVERLAPPED = "notOverlapped";
    public static final String VALUE_OVERLAPPED = "Overlapped";
    public static final String VALUE_NOT_RECORDING = "notRecording";

    public static final String DEFAULT_STATE = VALUE_RECORDING;
    /**
     * The Z pattern formats the zone as an offset such as +0900, with no colon.
     */
    public static final String DATE_FORMAT  = "yyyy-MM-dd'T'HH:mm:ssZ";
}
