/*
 * A Runnable that calls the adapter's hideSpinner for its callback's row view and record, which
 * posts the spinner stop and row rebinding to the handler.
 */
package app.recording3;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class ThumbnailRefresh implements Runnable {

    public final ThumbnailCallback callback;
    public final DeviceRecord record;


    public ThumbnailRefresh(ThumbnailCallback callback, DeviceRecord record) {
        this.callback = callback;
        this.record = record;
    }


    @Override
    public void run() {
        DeviceRecordAdapter.hideSpinnerOf(this.callback.adapter, this.callback.view, this.record);
    }

}
