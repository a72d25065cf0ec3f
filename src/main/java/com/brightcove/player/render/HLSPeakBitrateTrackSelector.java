package com.brightcove.player.render;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsTrackSelector;
import com.google.android.exoplayer.hls.Variant;

import java.util.ArrayList;
import java.util.List;

/*
 * Selects peak bitrate constrained adaptive variants.
 */
public class HLSPeakBitrateTrackSelector implements HlsTrackSelector {

  static final String TAG = HLSPeakBitrateTrackSelector.class.getSimpleName();

  private Context context;

  int peakBitrate;

  private DefaultHlsTrackSelector defaultHlsTrackSelector;

  /**
   * The constructor for a platform peak bitrate controller.
   */
  public HLSPeakBitrateTrackSelector(Context context, int peakBitrate) {
    this.context = context;
    this.peakBitrate = peakBitrate;
    // Candidate variants come from the default selector built from the context, and this class
    // only filters its adaptive output.
    this.defaultHlsTrackSelector = DefaultHlsTrackSelector.newDefaultInstance(context);
  }

  @Override
  public void selectTracks(HlsMasterPlaylist playlist, Output output) throws MediaCodecUtil.DecoderQueryException {
    defaultHlsTrackSelector.selectTracks(playlist, new Output() {

      /**
       * Adaptive selection constrained to not exceed the set peak bitrate, falling back to
       * the lowest bitrate variant if all exceed it.
       */
      @Override
      public void adaptiveTrack(HlsMasterPlaylist masterPlaylist, Variant[] variants) {
        // individual representations in the variants list that don't exceed the peak bitrate
        List<Variant> validVariants = new ArrayList<>();

        // the lowest bitrate variant (needed in case all variants were too high)
        Variant lowestBitrateVariant = null;

        for (Variant variant : variants) {
          if (variant.format.bitrate <= peakBitrate) {
            validVariants.add(variant);
          }

          // The lowest bitrate is tracked across all variants regardless of the peak. Strict <
          // keeps the first of equal bitrates.
          if (lowestBitrateVariant == null || variant.format.bitrate < lowestBitrateVariant.format.bitrate) {
            lowestBitrateVariant = variant;
          }
        }

        // For example, with a peak of 1000000, variants at 500000 and 1500000 leave only the
        // 500000 one. With variants at 1500000 and 2000000, only the 1500000 one is used.
        if (!validVariants.isEmpty()) {
          output.adaptiveTrack(masterPlaylist, validVariants.toArray(new Variant [0]));
        }
        else if (lowestBitrateVariant != null) {
          Log.w(TAG, "All variants are higher than the peak bitrate: " + peakBitrate);
          output.adaptiveTrack(masterPlaylist, new Variant [] { lowestBitrateVariant });
        }
        else {
          // This is reached only with an empty variants array, which is forwarded as is.
          Log.e(TAG, "Unable to select tracks below the peak bitrate: " + peakBitrate);
          output.adaptiveTrack(masterPlaylist, variants);
        }
      }

      @Override
      public void fixedTrack(HlsMasterPlaylist playlist, Variant variant) {
        output.fixedTrack(playlist, variant);
      }

    });
  }

}
