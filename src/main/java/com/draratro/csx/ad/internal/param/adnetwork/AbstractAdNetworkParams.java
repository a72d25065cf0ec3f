/*
 * Base class for per-network settings. Each subclass names its network, which CsxAdLoadParams uses
 * as the map key. It also supplies copy() for CsxAdLoadParams.clone and checks required fields in
 * validate.
 */
package com.draratro.csx.ad.internal.param.adnetwork;

import com.draratro.csx.ad.internal.exception.AdException;

/**
 * 広告ネットワーク設定情報保持クラス
 *
 */
public abstract class AbstractAdNetworkParams implements Cloneable {

    public abstract AbstractAdNetworkParams copy();

    /**
     * 広告ネットワーク名を取得する。
     *
     * @return 広告ネットワーク名
     */
    public abstract String getAdNetworkName();

    /**
     * フィールドの整合性(必須項目の設定漏れチェック)を検証する
     *
     * @throws AdException 検証エラーの場合
     */
    public abstract void validate() throws AdException;
}
