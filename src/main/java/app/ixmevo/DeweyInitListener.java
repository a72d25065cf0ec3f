/*
 * Receives the outcome of the DeweyInitializeManager.initializeAsync call started by
 * TransferController.startDeweyTransfer, and keeps the device, content, transfer data and URL
 * captured there. On failure it shows a short message and logs a transfer result. On success it
 * builds an RxJava chain: ConnectionFunc obtains the tick list, ErrorFallback replaces any error
 * with an empty list, and ListSubscriber forwards the list so the download is enqueued.
 * ConnectionFunc and ListSubscriber read the package-visible fields directly.
 */
package app.ixmevo;

import app.devices.DeviceRecordUtils;
import app.recording3.RecordedContentWrapper;

import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;
import com.draratro.tvsideview.util.MessageUtils;
import com.draratro.tvsideview.telvalin.transferprogress.TransferData;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Initialization callback; once success, builds and sends Dewey transfer request. */
class DeweyInitListener implements DeweyInitializeManager.InitializeCallback {
    final TransferController controller;
    final DeviceRecord device;
    final RecordedContentWrapper content;
    final TransferData data;
    final String url;

    DeweyInitListener(TransferController controller, DeviceRecord device,
                      RecordedContentWrapper content, TransferData data, String url) {
        this.controller = controller;
        this.device = device;
        this.content = content;
        this.data = data;
        this.url = url;
    }

    @Override
    public void onFailure(DeweyInitializeManager.DeweyInitializeStatus status) {
        MessageUtils.showMessageResource(
                TransferController.getActivity(controller),
                DeweyInitializeManager.toShortMessageId(status));
        // The logged result code is 10000 plus the status ordinal, so the first status constant
        // logs 10000 and the third logs 10002. Reordering that enum changes the logged codes.
        TransferController.logTransfer(
                controller,
                10000 + status.ordinal(),
                device.getDeviceType().getValue(),
                data.isHd(),
                content.getDurationSeconds(),
                content.getSubtitle(),
                content.getPath(),
                data.getFileSize());
    }

    @Override
    public void onSuccess() {
        TransferController.getTag();
        // The device id is read here, on the calling thread, and then passed along to
        // ListSubscriber for the final request.
        String deviceId = DeweyInitializeManager.getStoredDeviceId(
                TransferController.getActivity(controller).getApplicationContext());

        final ServerAttribute serverAttr = com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils.getServerAttribute(device);
        final String localPath = content.getLocalPath();
        final String imageUrl = content.getImageUrl();

        // The lookup work is subscribed on the io scheduler and results are delivered on the main
        // thread, where ListSubscriber calls into the controller. Because just emits a single
        // flag, the flatMap limit of 1 allows exactly one inner lookup.
        Observable.just(Boolean.valueOf(DeviceRecordUtils.isNasne(device)))
                .flatMap(new ConnectionFunc(this, localPath, imageUrl, serverAttr), 1)
                .onErrorReturn(new ErrorFallback(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ListSubscriber(this, deviceId));
    }
}
