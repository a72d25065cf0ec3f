/*
 * Holds the audio and video ProtocolInfo lists given at construction and returns the same list
 * objects. A change made through a getter is therefore seen by every other holder of that list.
 */
package jp.co.prirolix.dlna.dmp;

import java.util.List;

import jp.co.prirolix.dlna.ProtocolInfo;

class DlnaMediaPlayer$SinkProtocolInfo
{
  private List<ProtocolInfo> mAudioInfoList;
  private List<ProtocolInfo> mVideoInfoList;
  final DlnaMediaPlayer dlnaPlayer;

  /**
   * The raw List parameters are stored as List<ProtocolInfo> without a check, so a wrong element
   * type fails only where an element is read.
   */
  public DlnaMediaPlayer$SinkProtocolInfo(DlnaMediaPlayer player, List audioInfoList, List videoInfoList)
  {
    super();
      this.dlnaPlayer =player;

    this.mAudioInfoList = audioInfoList;
    this.mVideoInfoList = videoInfoList;
  }

  public List<ProtocolInfo> getAudioInfoList()
  {
    return this.mAudioInfoList;
  }

  public List<ProtocolInfo> getVideoInfoList()
  {
    return this.mVideoInfoList;
  }
}
