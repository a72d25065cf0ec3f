/*
 * Static entry points that decide which res of a content item a device can handle: one for a local
 * player, one for a controller and one for the current device. Each checks its arguments, works
 * out the target res index, joins the protocol-info and vendor PN lists into comma-separated
 * strings and passes them, with item.toString(), to a native matcher. The native call writes its
 * verdict into a fresh ProtocolMatchingResult, which is returned as is. The static block loads the
 * native library and runs native_init before any method can run.
 */
package jp.co.prirolix.dlna.media;

import java.util.List;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.ContentObject;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.util.CommonLoader;
import jp.co.prirolix.util.Log;

/**
 * Protocolのマッチングを行う
 *
 */
public class ProtocolMatching {

    private static final String TAG = "ProtocolMatching";

    /**
     * 0 完全一致
     */
    private static final int NATIVE_PNPARAM_MATCHED = 0;

    /**
     * 1 MIME-TYPE一致
     */
    private static final int NATIVE_MIMETYPE_MATCHED = 1;

    /**
     * 2 不一致
     */
    private static final int NATIVE_NOT_MATCHED = 2;

    /**
     * 画像
     */
    public static final int CONTENT_TYPE_IMAGE = 0;

    /**
     * 音声
     */
    public static final int CONTENT_TYPE_AUDIO = 1;

    /**
     * 映像
     */
    public static final int CONTENT_TYPE_VIDEO = 2;

    /**
     * 不明
     */
    public static final int CONTENT_TYPE_UNKNOWN = 3;

    static {
        CommonLoader.loadLibrary();
        native_init();
    }

    /**
     * マッチング処理,Item用
     *
     * @param item           チェックするItem
     * @param contentType    Item中のres内、対象のコンテンツ種別
     * @param deviceProtocol 端末のProtocolInfoのList
     * @param sinkProtocol   接続先のDMRがサポートするProtocolInfoの配列 ※contentTypeがCONTENT_TYPE_IMAGEの場合にnullを指定可能
     * @param vendorPn       端末が対応する画像のPN・MIMETYPEリスト(List<String>) ※nullを指定可能
     * @return マッチング結果
     */
    public static ProtocolMatchingResult totalMatchProtocolInfoForPlayer(
            ContentItem item,
            int contentType,
            List<ProtocolInfo> deviceProtocol,
            List<ProtocolInfo> sinkProtocol,
            List<String> vendorPn) {
        // Sink protocols are required unless the content type is image, where sinkProtocol may be
        // null and is never serialised; for example, CONTENT_TYPE_AUDIO with a null sink list
        // throws IllegalArgumentException.
        if (item != null &&
                deviceProtocol != null &&
                ((contentType != CONTENT_TYPE_IMAGE && sinkProtocol != null) || contentType == CONTENT_TYPE_IMAGE)) {

            //再生対象ItemはtargetResを指定可
            int targetResIndex = -1;
            if (item.getTargetRes() != null) {
                // indexOf returns -1 when the target res is not in the list, the same value as
                // having no target.
                targetResIndex = item.getAllRes().indexOf(item.getTargetRes());
            }
            //端末のProtocolInfo文字列出力
            String device = ProtocolInfoList2String(deviceProtocol);

            //接続先DMRのprotocol出力（ただし、contentTypeがIMAGEの場合は不要）
            String sink = null;
            if (contentType != CONTENT_TYPE_IMAGE) {
                sink = ProtocolInfoList2String(sinkProtocol);
            }

            //端末のサポートproduct文字列出力
            String productPn = StringList2String(vendorPn);

            ProtocolMatchingResult result = new ProtocolMatchingResult();
            native_totalMatchProtocolInfoForPlayer(item.toString(), targetResIndex, contentType, device, sink, productPn, result);
            Log.v(TAG, "index:" + result.getIndex() + " result:" + result.getMatchResult());
            return result;
        } else {
            //not matched
            Log.d("ProtocolMatching.match", "invalid argument");
            // The message names only item and deviceProtocol, even when a missing sink list is the
            // cause.
            throw new IllegalArgumentException("item or deviceProtocol is null");
        }
    }

    /**
     * マッチング処理, ContentObject 用(画像/音楽/動画)
     * deviceProtocolは、コントローラのProtocolInfoを指定
     *
     * @param item           チェックするItem
     * @param deviceProtocol コントローラのProtocolInfoのString
     * @param vendorPn       機器が対応する画像のMIMETYPE/PNの組み合わせのList (List<String>)
     * @return マッチング結果
     */
    public static ProtocolMatchingResult totalMatchProtocolInfoForController(
            ContentObject item,
            String deviceProtocol,    // ProtocolInfo, 1つだけなのでString
            List<String> vendorPn) {
        if (item != null && deviceProtocol != null) {

            //再生対象ItemはtargetResを指定可
            int targetResIndex = item.getTargetResIndex();

            //端末のProductPn文字列出力
            String productPn = StringList2String(vendorPn);

            ProtocolMatchingResult result = new ProtocolMatchingResult();
            native_totalMatchProtocolInfoForController(item.toString(), targetResIndex, deviceProtocol, productPn, result);
            Log.v(TAG, "index:" + result.getIndex() + " result:" + result.getMatchResult());
            return result;
        } else {
            //not matched
            Log.d("ProtocolMatching.match", "invalid argument");
            throw new IllegalArgumentException("item or deviceProtocol is null");
        }
    }


    /**
     * ProtocolMatchingの窓口となるメソッド.(画像/音楽/動画)
     *
     * @param item           チェックするItem
     * @param deviceProtocol 端末のProtocolInfoのList
     * @param vendorPn       端末が対応する画像のPN・MIMETYPEリスト(List<String>) ※nullを指定可能
     * @return マッチング結果
     */
    public static ProtocolMatchingResult totalMatchProtocolInfo(
            ContentItem item,
            List<ProtocolInfo> deviceProtocol,
            List<String> vendorPn) {
        if (item != null && deviceProtocol != null) {

            //再生対象ItemはtargetResを指定可
            int targetResIndex = -1;
            if (item.getTargetRes() != null) {
                targetResIndex = item.getAllRes().indexOf(item.getTargetRes());
            }
            //端末のProtocolInfo文字列出力
            String device = ProtocolInfoList2String(deviceProtocol);

            //端末のProductPn文字列出力
            String productPn = StringList2String(vendorPn);

            ProtocolMatchingResult result = new ProtocolMatchingResult();
            // Unlike the player variant, no sink list or content type is passed, so only the
            // device's own protocols take part in the match.
            native_totalMatchProtocolInfo(item.toString(), targetResIndex, device, productPn, result);
            Log.v(TAG, "index:" + result.getIndex() + " result:" + result.getMatchResult());
            return result;
        } else {
            //not matched
            Log.d("ProtocolMatching.match", "invalid argument");
            throw new IllegalArgumentException("item or deviceProtocol is null");
        }
    }

    /**
     * ProtocolInfoのList出力
     *
     * @param list
     * @return plane textのProtocolInfoList
     */
    private static String ProtocolInfoList2String(List<ProtocolInfo> list) {
        StringBuilder sb = new StringBuilder();
        // Entries are joined with commas and no spaces: two entries printing "a" and "b" give
        // "a,b", and an empty list gives "". The list itself must be non-null; each caller checks
        // that first.
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(list.get(i).toString());
        }
        return sb.toString();
    }

    /**
     * Stringのリスト文字列出力
     *
     * @param list
     * @return plane text の Stringの結合、listがnullの場合はnull
     */
    private static String StringList2String(List<String> list) {
        StringBuilder sb = new StringBuilder();
        // A null list returns null, while an empty list returns "", so the two cases stay distinct
        // in the native call.
        if (list == null) return null;
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            // Every element must be non-null, since toString is called on each.
            sb.append(list.get(i).toString());
        }
        return sb.toString();
    }


    /****************************************************************************************************/
    /*
     * native I/F
     */

    private static final native void native_init();

    //for Playing
    private static final native void native_totalMatchProtocolInfoForPlayer(
            String targetItem,
            int targetResIndex,    // -1: 無し, 0..N: index,
            int targetType,
            String deviceProtocol,
            String sinkProtocol,
            String productPn,
            ProtocolMatchingResult result);

    //for Controller
    private static final native void native_totalMatchProtocolInfoForController(
            String item,
            int targetResIndex,    // -1: 無し, 0..N: index,
            String deviceProtocol,    // ProtocolInfo, 1つだけなのでString
            String vendorPn,
            ProtocolMatchingResult result);

    // For Current
    private static final native void native_totalMatchProtocolInfo(
            String targetItem,
            int targetResIndex,    // -1: 無し, 0..N: index,
            String deviceProtocol,
            String productPn,
            ProtocolMatchingResult result);
}
