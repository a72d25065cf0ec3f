/*
 * Wraps another DASH track selector and filters the adaptive tracks it reports so that no
 * representation exceeds a fixed peak bitrate. The delegate's calls go to an inner Output, which
 * rebuilds the representation index list before forwarding it to the caller's output. Fixed tracks
 * pass through unchanged. When every candidate exceeds the peak, only the lowest-bitrate one is
 * forwarded.
 */
package com.brightcove.player.render;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.dash.DashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.Representation;

import java.util.ArrayList;
import java.util.List;

/*
  * Selects peak bitrate constrained adaptive tracks.
  */
public class DashPeakBitrateTrackSelector implements DashTrackSelector {

  static final String TAG = DashPeakBitrateTrackSelector.class.getSimpleName();

  private Context context;

  /**
   * Compared inclusively against each representation's format bitrate, so a representation exactly
   * at the peak is kept.
   */
  int peakBitrate;

  private DashTrackSelector dashTrackSelector;

  /**
   * The constructor for a platform peak bitrate controller.
   */
  public DashPeakBitrateTrackSelector(Context context, int peakBitrate, DashTrackSelector dashTrackSelector) {
    this.context = context;
    this.peakBitrate = peakBitrate;
    this.dashTrackSelector = dashTrackSelector;
  }

  @Override
  public void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output) throws MediaCodecUtil.DecoderQueryException {
    // The anonymous Output captures the caller's output, so each adaptive track the delegate
    // selects reaches it only after the filtering below.
    dashTrackSelector.selectTracks(manifest, periodIndex, new Output() {

      /**
       * Adaptive selection constrained to not exceed the set peak bitrate, falling back to
       * the lowest bitrate representation if all exceed it.
       */
      @Override
      public void adaptiveTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex, int[] representationIndices) {
        // individual positions in the representation list that don't exceed the peak bitrate
        List<Integer>                validRepresentationIndices        = new ArrayList<>();
        // the index of the lowest bitrate representation (needed in case all representations were too high)
        int                          lowestBitrateRepresentationIndex  = -1;

        Period period = manifest.getPeriod(periodIndex);

        if (period != null) {
          AdaptationSet adaptationSet = period.adaptationSets.get(adaptationSetIndex);

          if (adaptationSet != null) {
            Representation lowestBitrateRepresentation = null;

            // The scan covers only the representationIndices the delegate passed in.
            for (int rIndex : representationIndices) {
              Representation representation = adaptationSet.representations.get(rIndex);

              if (representation != null) {
                if (representation.format.bitrate <= peakBitrate) {
                  validRepresentationIndices.add(rIndex);
                }

                // The lowest representation is tracked only while no valid one has been found,
                // because once any qualifies the fallback is unused. Example: peak 1000000,
                // bitrates 2000000, 1500000, 800000 at indices 0, 1, 2. Lowest moves to 0, then 1;
                // index 2 is added as valid, and the result is {2}.
                if (validRepresentationIndices.isEmpty() && (lowestBitrateRepresentation == null || representation.format.bitrate < lowestBitrateRepresentation.format.bitrate)) {
                  lowestBitrateRepresentation       = representation;
                  lowestBitrateRepresentationIndex  = rIndex;
                }
              }
            }
          }
        }

        if (!validRepresentationIndices.isEmpty()) {
          output.adaptiveTrack(manifest, periodIndex, adaptationSetIndex, toIntArray(validRepresentationIndices));
        }
        else if (lowestBitrateRepresentationIndex != -1) {
          // Example: bitrates 3000000 and 2000000 with peak 1000000 give no valid index, so only
          // the 2000000 representation's index is forwarded.
          Log.w(TAG, "All representations are higher than the peak bitrate: " + peakBitrate);
          output.adaptiveTrack(manifest, periodIndex, adaptationSetIndex, new int[]{lowestBitrateRepresentationIndex});
        }
        else {
          // Reached when the period or adaptation set is null, every listed representation is
          // null, or representationIndices is empty. The delegate's indices are then forwarded
          // unfiltered.
          Log.e(TAG, "Unable to select tracks below the peak bitrate: " + peakBitrate);
          output.adaptiveTrack(manifest, periodIndex, adaptationSetIndex, representationIndices);
        }
      }

      @Override
      public void fixedTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex, int representationIndex) {
        output.fixedTrack(manifest, periodIndex, adaptationSetIndex, representationIndex);
      }

    });
  }

  /**
   * Unboxes in list order, so forwarded indices keep the delegate's order.
   */
  final int[] toIntArray(List<Integer> integers) {
    int[] tracks = new int[integers.size()];
    for (int i = 0; i < tracks.length; i++) {
      tracks[i] = integers.get(i);
    }
    return tracks;
  }
}
