/*
 * Base for a launchable external player. Subclasses supply availability, display name and the
 * launch itself. The base holds the context, the content and the shared ready flag, and findDevice
 * looks up an installed DIAL app by device uuid and app id.
 */
package com.draratro.tvsideview.functions.externallink;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.dial.AppInfo;
import com.draratro.tvsideview.common.unr.ContentInfo;

/**
 * 各コンテンツリンクターゲットの概念を表す抽象クラス
 */
public abstract class ExternalLinkTarget {

    /**
     * The shown subclasses clear ready while a launch request is pending and set it again when the
     * result arrives or the request fails. A second launch in that window gets Launching.
     */
    public boolean ready = true;
    public boolean launching = false;
    public Context context;
    public ContentInfo contentInfo;

    public static final String TAG = "c";
    public static final String MOBILE_TYPE = "Mobile";

    public ExternalLinkTarget(Context context, ContentInfo contentInfo) {
        this.context = context;
        this.contentInfo = contentInfo;
    }
    /**
     * 利用できるかどうかを返す
     * @param deviceType 対応する端末のタイプ. 実機の場合はUUID
     * @return 利用可否
     */
    public abstract boolean isAvailable(String deviceType, String phase);

    /**
     * 表示される名前を得る
     */
    public abstract String getName();

    /**
     * 実際の再生処理
     * @param deviceType 再生対象の端末タイプ
     * @param packageName 起動するAPKのパッケージ名
     * @param listener 戻り値
     * @return 再生が起動したかどうか （非同期実行する処理では再生完了を待たずに結果しか返すことができないのでこのような仕様になる）
     */
    public abstract boolean launch(String deviceType, String packageName, ExternalLinkManager.LaunchResultListener listener);

    /**
     * DIALデバイス上にpackegeNameで指定されたパッケージがインストールされているかを得る
     * @param deviceType 端末のタイプ
     * @param packageName 調べるパッケージ
     * @return なければnull あればそのAppInfo
     */
    public AppInfo findDevice(String deviceType, String packageName) {
        // Returns null for any null argument; otherwise it returns the first app on the device's
        // DIAL list whose id equals packageName exactly.
        if (context == null || deviceType == null || packageName == null) return null;
        TvSideView tvSideView = (TvSideView)context.getApplicationContext();

        for (AppInfo item : tvSideView.getDialManager().getByUuid(deviceType)) {
            if (item.getId().equals(packageName)) {
                return item;
            }
        }
        return null;
    }
}
