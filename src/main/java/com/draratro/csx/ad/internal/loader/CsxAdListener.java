package com.draratro.csx.ad.internal.loader;

import com.draratro.csx.ad.internal.param.CsxAdErrorResponse;
import com.draratro.csx.ad.internal.param.CsxAdResponseParams;

/**
 * 広告ロード成否を通知するリスナ。
 */
public interface CsxAdListener {

    /**
     * 広告ロードが完了した際に呼び出される。
     *
     * @param params 広告ロード結果
     */
    void onAdLoaded(CsxAdResponseParams params);

    /**
     * 広告のロードに失敗した際に呼び出される。
     *
     * @param errorResponse 広告ロードに失敗した理由を示すエラー
     */
    void onLoadAdError(CsxAdErrorResponse errorResponse);
}
