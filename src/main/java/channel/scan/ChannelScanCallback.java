/*
 * Receives the outcome of a channel list scan: the loaded channel list, null when none could be
 * obtained, or a service error code.
 */
package channel.scan;

import com.draratro.tvsideview.common.scalar.ChannelInfo;

import java.util.List;

/**
 * <PRE>
 * チャンネルリスト取得のコールバックIF
 *
 * </PRE>
 */
public interface ChannelScanCallback {

  /**
   * 取得したチャンネルリスト(取得できなかった場合はnull)を返す
   */
  void onChannelsLoaded(List<ChannelInfo> channels);

  void onChannelsUpdated(List<ChannelInfo> channels);

  void onError(int errorCode);
}
