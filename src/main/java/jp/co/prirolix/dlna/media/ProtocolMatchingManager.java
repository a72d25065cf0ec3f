/*
 * Keeps a native protocol matcher per instance, unlike ProtocolMatching, whose methods pass every
 * list on each call. The constructor creates the native matcher; setProtocolInfoList and
 * setVendorPnList hand it the device protocol and vendor PN lists; matchForPlay, matchForDownload
 * and match query it about an item or a single protocol info; release() frees it. Play and
 * download results are converted to a PlayCapability plus res index, while match() returns the raw
 * ProtocolMatchingResult. The static block loads the native library and runs native_init once per
 * class load.
 */
package jp.co.prirolix.dlna.media;

import java.util.List;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.PlayCapability;
import jp.co.prirolix.dlna.PlayCapabilityResult;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.util.CommonLoader;
import jp.co.prirolix.util.Log;

/**
 * Protocolのマッチングを行う
 */
public class ProtocolMatchingManager {

    private static final String TAG = "ProtocolMatchingManager";

    static {
        CommonLoader.loadLibrary();
        native_init();
    }

    /*
     * private/package変数
     */
    private     volatile int m_native_pmMgr = 0;	/* protocolInfoMatchingクラスのインスタンス */

    /**
     * コンストラクタ
     */
    public ProtocolMatchingManager() {
        native_new();
    }

    /**
     * リソース解放
     */
    public void release() {
        native_release();
    }

    /**
     * ProtocolInfoリストの登録
     *
     * @param protocolList ProtocolInfoのリスト
     */
    public void setProtocolInfoList(List<ProtocolInfo> protocolList) {
        // The list is handed over as a Java List, not flattened to a string as in
        // ProtocolMatching.
        native_setProtocolInfoList(protocolList);
    }

    /**
     * ProductNameリストの登録
     *
     * @param pnList ProductNameのリスト
     */
    public void setVendorPnList(List<String> pnList) {
        native_setVendorPnList(pnList);
    }

    /**
     * 再生用マッチング処理
     *
     * @param item チェック対象Item
     * @return 再生可能
     */
    public PlayCapabilityResult matchForPlay(
            ContentItem item) {
        if (item != null) {
            //再生対象ItemはtargetResを指定可
            int targetResIndex = -1;
            if(item.getTargetRes() != null){
                // -1 stands for no target res or for a target that is not in the item's list.
                targetResIndex = item.getAllRes().indexOf(item.getTargetRes());
            }
            ProtocolMatchingResult result = new ProtocolMatchingResult();
            native_matchForPlay(item.toString(), targetResIndex, result);
            Log.v(TAG, "for Play index:" + result.getIndex() + " result:" + result.getMatchResult());
            // Only the match code is converted; the res index chosen natively is passed through
            // unchanged.
            return new PlayCapabilityResult(
                    matchResult2playCapability(result.getMatchResult()),
                    result.getIndex());
        } else {
            //not matched
            Log.d("ProtocolMatching.match", "invalid argument");
            throw new IllegalArgumentException("item or deviceProtocol is null");
        }
    }


    /**
     * ダウンロード用マッチング処理
     *
     * @param item チェック対象Item
     * @return 再生可否とインデックス
     */
    public PlayCapabilityResult matchForDownload(
            ContentItem item) {

        PlayCapabilityResult result = null;
        if (item != null) {

            // 書き込み保護されたItemはダウンロード不可
            String writeStatus = item.getWriteStatus();
            if (writeStatus != null) {
                // A case-insensitive "PROTECTED" write status returns IMPOSSIBLE with index -1
                // without consulting the native matcher.
                if (writeStatus.equalsIgnoreCase("PROTECTED")) {
                    Log.d(TAG, "WriteStatus:" + writeStatus);
                    result = new PlayCapabilityResult(PlayCapability.IMPOSSIBLE,
                            -1);
                    return result;
                }
            }

            //ダウンロード対象ItemはtargetResを指定可
            int targetResIndex = -1;
            if(item.getTargetRes() != null){
                targetResIndex = item.getAllRes().indexOf(item.getTargetRes());
            }
            ProtocolMatchingResult inner_result = new ProtocolMatchingResult();
            native_matchForDownload(item.toString(), targetResIndex, inner_result);
            Log.v(TAG, "for Download index:" + inner_result.getIndex() + " result:" + inner_result.getMatchResult());
            result = new PlayCapabilityResult(
                    matchResult2playCapability(inner_result.getMatchResult()),
                    inner_result.getIndex()
            );

        } else {
            //not matched
            Log.d("ProtocolMatching.match", "invalid argument");
            throw new IllegalArgumentException("item or deviceProtocol is null");
        }

        return result;
    }

    /**
     * マッチング処理
     *
     * @param protocolInfo protocolInfo
     *
     * @return マッチング結果
     */
    public ProtocolMatchingResult match(
            ProtocolInfo protocolInfo) {
        if (protocolInfo != null) {
            ProtocolMatchingResult result = new ProtocolMatchingResult();
            // The result is returned unconverted, so callers get the raw match code rather than a
            // PlayCapability.
            native_match(protocolInfo.toString(), result);
            return result;
        } else {
            //not matched
            Log.d("ProtocolMatching.match", "invalid argument");
            throw new IllegalArgumentException("item or deviceProtocol is null");
        }
    }


    /**
     * マッチング結果を再生可能判定用の型へ変換する。
     */
    private static PlayCapability matchResult2playCapability(
            int matchResult
    ) {

        // マッチング結果 -> 再生可能情報の変換表
        PlayCapability playCapability;
        // 10000 maps to PLAYABLE, 10001 to POSSIBLY_PLAYABLE, and 10002 or any other code to
        // IMPOSSIBLE.
        switch (matchResult) {
            // DTV_MVP_PN_MATCHED has the same value as PNPARAM_MATCHED, so a result reported under
            // either name lands here.
            case ProtocolMatchingResult.DTV_MVP_PN_MATCHED:
                playCapability = PlayCapability.PLAYABLE;
                break;
            case ProtocolMatchingResult.MIMETYPE_MATCHED:
                playCapability = PlayCapability.POSSIBLY_PLAYABLE;
                break;
            case ProtocolMatchingResult.NOT_MATCHED:
            default:
                playCapability = PlayCapability.IMPOSSIBLE;
                break;
        }

        return playCapability;
    }

    /****************************************************************************************************/
    /*
     * native I/F
     */

    private static final native void native_init();

    private final native void native_setProtocolInfoList(List<ProtocolInfo> protocolList);

    private final native void native_setVendorPnList(List<String> vendorPnList);

    private final native void native_new();

    private final native void native_release();

    private final native void native_matchForPlay(String targetItem,
                                                  int targetResIndex,
                                                  ProtocolMatchingResult result);

    private final native void native_matchForDownload(String targetItem,
                                                      int targetResIndex,
                                                      ProtocolMatchingResult result);

    private final native void native_match(String protocolInfo, ProtocolMatchingResult result);

}
