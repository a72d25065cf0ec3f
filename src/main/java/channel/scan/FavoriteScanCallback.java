/*
 * Receives the favorite channel lists, one per favorite id in request order, or null, or a service
 * error code.
 */
package channel.scan;

import com.draratro.tvsideview.common.scalar.ChannelInfo;

import java.util.ArrayList;

/**
 * <PRE>
 * お気に入りチャンネルリスト取得のコールバックIF
 *
 * </PRE>
 */

public interface FavoriteScanCallback {
    void onResults(ArrayList<ArrayList<ChannelInfo>> channelArrays);
    void onError(int errorCode);
}
