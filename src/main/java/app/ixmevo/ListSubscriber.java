/*
 * Last step of the chain built by DeweyInitListener. On the main thread it hands the tick list,
 * the stored device id, and the listener's content, device, transfer data and URL to
 * TransferController.forwardTransferRequest, which enqueues the download.
 */
package app.ixmevo;

import java.util.List;

import rx.functions.Action1;

/** Subscriber: called with tick list and sends transfer request. */
class ListSubscriber implements Action1<List<Integer>> {
    private final DeweyInitListener listener;
    private final String deviceId;

    ListSubscriber(DeweyInitListener outer, String deviceId) {
        this.listener = outer;
        this.deviceId = deviceId;
    }

    @Override
    public void call(List<Integer> ticks) {
        TransferController.forwardTransferRequest(
                listener.controller,
                listener.content,
                listener.device,
                listener.data,
                listener.url,
                deviceId,
                ticks);
    }
}
