package com.draratro.tvsideview.common.tuning;

import java.util.List;

/**
 * onChannelList can also receive null, when no client exists or the device has no "tv" scheme.
 */
public interface ChannelListCallback {

    /**
     * 正常にチャンネルリストが取得できた場合に呼び出される
     * @param list チャンネルURIリスト
     */
    public void onChannelList(List<String> list);

    /**
     * チャンネルリストの取得でエラーが発生した場合に呼び出される。
     * @param errorCode エラーステータスコード
     */
    public void onError(int errorCode);
}
