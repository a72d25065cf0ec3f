package com.draratro.tvsideview.common.epg;

import android.os.Bundle;

/**
 * Receives the result code and data that EpgResultReceiver gets back from the EPG service.
 */
public interface EpgResultListener {

    void onResult(int resultCode, Bundle resultData);
}
