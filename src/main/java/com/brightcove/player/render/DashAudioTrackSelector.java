/*
 * Wraps another DASH track selector and first reports adaptive audio tracks to the same output. If
 * any audio adaptation set in the period holds more than one representation, every audio set of
 * that period is emitted as one adaptive track over all its representations. The delegate then
 * runs unchanged.
 */
package com.brightcove.player.render;

import android.support.annotation.NonNull;

import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.dash.DashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.util.Util;

public class DashAudioTrackSelector implements DashTrackSelector {

  private DashTrackSelector dashTrackSelector;

  public DashAudioTrackSelector(DashTrackSelector dashTrackSelector) {
    this.dashTrackSelector = dashTrackSelector;
  }

  @Override
  public void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output)
      throws MediaCodecUtil.DecoderQueryException {
    Period period = manifest.getPeriod(periodIndex);
    // Set by the first audio adaptation set with two or more representations. A period whose audio
    // sets each hold one representation adds nothing here.
    boolean hasAudioAdaptiveSet = false;

    for (AdaptationSet adaptationSet : period.adaptationSets) {
      if (isTypeAudio(adaptationSet) && adaptationSet.representations.size() > 1) {
        hasAudioAdaptiveSet = true;
        break;
      }
    }

    if (hasAudioAdaptiveSet) {
      for (int adaptationSetIndex = 0; adaptationSetIndex < period.adaptationSets.size(); adaptationSetIndex++) {
        AdaptationSet adaptationSet = period.adaptationSets.get(adaptationSetIndex);

        if (isTypeAudio(adaptationSet)) {
          // firstIntegersArray(n) yields 0 to n-1, so a set of three representations is reported
          // as {0, 1, 2}.
          output.adaptiveTrack(manifest, periodIndex, adaptationSetIndex, Util.firstIntegersArray(adaptationSet.representations.size()));
        }
      }
    }

    // Runs in every case, so the delegate's selections reach output after any audio tracks added
    // above.
    dashTrackSelector.selectTracks(manifest, periodIndex, output);
  }

  private boolean isTypeAudio(@NonNull AdaptationSet adaptationSet) {
    return adaptationSet.type == AdaptationSet.TYPE_AUDIO;
  }
}
