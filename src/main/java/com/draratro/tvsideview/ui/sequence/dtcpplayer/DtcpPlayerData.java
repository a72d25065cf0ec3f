package com.draratro.tvsideview.ui.sequence.dtcpplayer;

import android.os.Parcelable;

/**
 * What a player flow plays; it travels to the player fragment in its arguments bundle. The
 * subclass decides the flow: RecStreamingData, TuneStreamingData or TransferredContentData.
 */
public abstract class DtcpPlayerData implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
